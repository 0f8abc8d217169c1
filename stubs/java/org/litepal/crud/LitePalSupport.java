/*
 * Stand-in for LitePal's LitePalSupport (org.litepal, not served by any registry here): a model that
 * saves itself as a row of its class's table and updates the row of a given id.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LitePalSupport {

    public boolean save() {
        long id = LitePal.table(getClass()).insert(getClass().getSimpleName(), null, LitePal.values(this));
        if (id < 0) {
            return false;
        }
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            if (idField.getType() == int.class) {
                idField.setInt(this, (int) id);
            } else {
                idField.setLong(this, id);
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            // a model without an id field keeps none
        }
        return true;
    }

    /** As LitePal does, only the fields that hold other than their default value are written. */
    public int update(long id) {
        ContentValues values = LitePal.values(this);
        for (String key : new ArrayList<>(values.keySet())) {
            Object value = values.get(key);
            if (value == null || (value instanceof Number && ((Number) value).doubleValue() == 0)) {
                values.remove(key);
            }
        }
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.table(getClass()).update(getClass().getSimpleName(), values,
                "id = ?", new String[]{String.valueOf(id)});
    }
}
