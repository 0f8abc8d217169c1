/*
 * Stand-in for com.yzxtcp.listener.ILoginListener of the UCS (云之讯) cloud SDK, which no registry
 * serves: the result of UCSManager.connect (reason 300107 means logged in).
 */
package com.yzxtcp.listener;

import com.yzxtcp.data.UcsReason;

public interface ILoginListener {

    void onLogin(UcsReason reason);
}
