package com.rensanex.general.face_recognition.data;

import org.litepal.crud.LitePalSupport;

public class Face extends LitePalSupport {
    private long id = 0;
    private String uniqueFaceId;
    private String feature;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUniqueFaceId() {
        return uniqueFaceId;
    }

    public void setUniqueFaceId(String uniqueFaceId) {
        this.uniqueFaceId = uniqueFaceId;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    @Override
    public String toString () {
        return "Face{"
                + "faceID=" + id
                + ", feature='" + feature + "'"
                + "}";
    }
}
