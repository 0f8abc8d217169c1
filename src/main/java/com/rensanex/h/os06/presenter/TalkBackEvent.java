/*
 * Carries one event as a JSONObject and moves it between Android components as a Parcelable.
 * Writing puts the whole object into the parcel as a single JSON string. CREATOR reads that string
 * back and parses it into a new JSONObject through the protected constructor, so the receiver gets
 * its own object rather than the sender's. None of the public string constants is read anywhere in
 * this class; they are there for other code to share.
 */
package com.rensanex.h.os06.presenter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkBackEvent implements Parcelable {
    public static final String RING_EVENT = "RINGING";
    public static final String HAND_UP_EVENT = "HAND_UP";
    public static final String TALKING_EVENT = "TALKING";
    public static final String MONITOR_EVENT = "MONITORRING";
    public static final String UNLOCK_EVENT = "UNLOCK";
    public static final String CALL_TURN_EVENT = "CALL_TURN";
    public static final String CALL_TRANSFER_EVENT = "CALL_TRANSFER";
    public static final String ANALOG_RADIO_EVENT = "ANALOG_RADIO_EVENT";
    public static final String CALL_PUSH_APP = "CALL_PUSH_APP";
    public static final String CALL_OUT_EVENT = "CALL_OUT";
    public static final String USER_CALLOUT_EVENT = "USER_CALL_OUT";
    public static final String USER_UNLOCK_EVENT = "USER_UNLOCK";
    public static final String USER_HANDUP_EVENT = "USER_HAND_UP";
    public static final String SUSPEND_EVENT = "SUSPEND";
    public static final String USER_ANALOG_EVENT = "USER_ANALOG_EVENT";
    public static final String USER_TALKBACK_ENABLE_EVENT = "USER_TALKBACK_ENABLE";
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final String RING_COUNT_EVENT = "RING_COUNT";
    public static final String SUSPEND_COUNT_EVENT = "SUSPEND_COUNT";
    public static final String TALK_COUNT_EVENT = "TALK_COUNT";
    public static final String MONITOR_COUNT_EVENT = "MONITOR_COUNT";

    public static final String EVENT_MODULE_NAME = "EVENT_MODULE_NAME";

    public static final String HANDUP_NORMAL = "HandUp Normal";
    public static final String HANDUP_INTERRUPT = "HandUp Interrupt";
    public static final String HANDUP_TIMEOUT = "HandUp TimeOut";
    public static final String HANDUP_ERRO = "HandUp Erro";
    public static final String HANDUP_NO_ANSWER = "HandUp No Answer";
    public static final String HANDUP_DISCONNECTED = "HandUp Disconnected";
    public static final String HANDUP_NO_USER = "HandUp No User";
    public static final String HANDUP_BUSY = "HandUp Busy";
    public static final String HANDUP_TURN = "HandUp Turn";
    public static final String HANDUP_TRANSFER = "HandUp Transfer";
    /**
     * getMessage and setMessage hand out and replace this reference directly, so callers share the
     * same object and can change it.
     */
    private JSONObject message;

    public static final Creator<TalkBackEvent> CREATOR = new Creator<TalkBackEvent>() {

        @Override
        public TalkBackEvent createFromParcel(Parcel source) {
            String talkBackEvent = source.readString();
            return new TalkBackEvent(talkBackEvent);
        }

        @Override
        public TalkBackEvent[] newArray(int size) {
            // Required by Creator for typed arrays; every element starts as null.
            return new TalkBackEvent[size];
        }
    };


    /**
     * If the text is not valid JSON, the exception is only printed and message stays null.
     */
    protected TalkBackEvent(String json) {
        try {
            this.message = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public JSONObject getMessage() {
        return message;
    }

    public void setMessage(JSONObject message) {
        this.message = message;
    }

    public TalkBackEvent(JSONObject message) {
        this.message = message;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toString gives the compact JSON text that the parsing constructor accepts, which is what
        // makes the parcel round trip work.
        dest.writeString(message.toString());
    }
}
