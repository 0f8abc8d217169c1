/*
 * Callback that receives the outcome of one snapshot request.
 */
package com.rensanex.h.os06.business.snappic;

public interface ISnapPicCallBack {

    void onSnapPicResult(boolean result, String fileName, Object customParameter);


}
