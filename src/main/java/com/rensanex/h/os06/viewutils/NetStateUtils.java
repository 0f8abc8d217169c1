/*
 * Maps a network state code to a status icon. 0 is offline and 2 is an error. 1 is connected,
 * shown with the server icon once a login session id exists and with the plain connection icon
 * before that. Any other code throws IllegalStateException.
 */
package com.rensanex.h.os06.viewutils;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;

public class NetStateUtils {
    public static int netChange(int state) {
        switch (state) {
            case 1:
                if (LoginResultBean.getInstance().getSessionId() == null)
                    return R.drawable.netconnect2;
                else {
                    return R.drawable.server5;
                }
            case 0:
                return R.drawable.netoff2;
            case 2:
                return R.drawable.neterror2;
        }
        throw new IllegalStateException("Unexpected value: " + state);
    }
}
