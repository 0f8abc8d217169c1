/*
 * Filters finished call records and sends the ones worth keeping as a JSON upload request through
 * GVS_Protocol. A single shared instance is created on the first getInstance call, and it loads a
 * serial number from stored preferences. Each upload takes the next number and saves it back, so
 * numbering carries on across restarts. A record is dropped before any JSON is built if it is an
 * unanswered type-6 call, or a short call with no pickup, unlock or snapshot.
 */
package com.rensanex.h.os06.model.talkback;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.bean.CallRecord;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkBackModel implements ITalkBackModel {

	private static TalkBackModel talkBackModel;
	private String TAG = TalkBackModel.class.getSimpleName();
	private int callNo = 0;

	private TalkBackModel() {
		callNo = SharedPreferencesTool.getInt("file_serial_no", 0);
	}

	public static TalkBackModel getInstance() {
		// Locking on the class object for every call stops two threads from both seeing null and
		// creating two instances with separate counters.
		synchronized (TalkBackModel.class) {
			if (talkBackModel == null) {
				talkBackModel = new TalkBackModel();
			}
			return talkBackModel;
		}
	}

	/**
	 * Pre-increments and persists before returning, so after a stored value of 5 the next number
	 * handed out is 6, and the stored value always matches the last number used.
	 */
	private int getCallNo() {
		SharedPreferencesTool.putInt("file_serial_no", ++this.callNo);
		return this.callNo;
	}

	@Override
	public void upLoadCallRecord(CallRecord callRecord) {
		// call type 6: skip unless the call was picked up
		if (callRecord.getCallType() == 6
				&& !callRecord.isPickFlag()) {
			return;
		}
		// The record is dropped only when both times are under 3 and every flag is false. Ring 2
		// and talk 0 with the door unlocked is still uploaded, while ring 2, talk 1 and no flags
		// is not.
		if (callRecord.getCallTimeLong() < 3
				&& callRecord.getTalkTimeLong() < 3
				&& !callRecord.isUnLocked()
				&& !callRecord.isPickFlag()
				&& !callRecord.isSnapFlag()) {
			return;
		}

		JSONObject mJSONObj = new JSONObject();
		try {
			mJSONObj.put("sourceAddr", callRecord.getSourceAddr());
			mJSONObj.put("destAddr", callRecord.getDestAddr());
			mJSONObj.put("roomNumber", callRecord.getRoomNumber());
			mJSONObj.put("pickFlag", callRecord.isPickFlag() ? "1" : "0");
			mJSONObj.put("talkTime", callRecord.getTalkTimeLong());
			mJSONObj.put("ringTime", callRecord.getCallTimeLong());
			mJSONObj.put("unlockFlag", callRecord.isUnLocked() ? "1" : "0");
			mJSONObj.put("snapFlag", callRecord.isSnapFlag() == false ? "0"
					: "1");
			// picNo is always sent as 0, whatever the record holds.
			mJSONObj.put("picNo", 0);
			mJSONObj.put("picName", callRecord.getPicName());
			mJSONObj.put("callTime", callRecord.getCallTime());

			// getCallNo is evaluated only after every put has succeeded, so a JSONException uses
			// up no serial number. The replace strips every backslash from the serialized text,
			// including escapes added by JSONObject.
			GVS_Protocol.sendCallRecordUploadAsk(GVS_Protocol.getPCAddress(),
					Constants.PCIP, getCallNo(), mJSONObj.toString().replace(
							"\\", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
