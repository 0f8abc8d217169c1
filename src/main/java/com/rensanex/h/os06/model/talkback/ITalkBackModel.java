/*
 * Contract with a single operation that takes one call record for upload.
 */
package com.rensanex.h.os06.model.talkback;

import com.rensanex.h.os06.bean.CallRecord;

public interface ITalkBackModel {

	void upLoadCallRecord(CallRecord callRecord);
	
}
