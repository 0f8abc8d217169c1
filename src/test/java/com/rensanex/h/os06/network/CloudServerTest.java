package com.rensanex.h.os06.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.stubs.cloud.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The cloud server over HTTP (CloudServeBussiniss, CloudFunctionManager): the panel logs in at its start
 * and keeps its session; a cell code from the management PC (function 0x90) has it log in again with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServerTest {

    @Test
    public void panelLogsInToTheCloudWithItsCellCode() throws Exception {
        CloudServer cloud = new CloudServer(Panel.cloudPort);
        try {
            Panel.startToMain();
            Panel.waitFor("the login", () -> !cloud.sessions.isEmpty(), 10000);
            JSONObject login = cloud.asks.get(0);
            assertEquals("login", login.getString("action"));
            assertEquals(MyApp.getSettingBusiness().readSettingItem("doorNumber"), login.getString("roomNumber"));
            assertEquals("0", login.getString("devType"));
            assertFalse(login.getString("account").isEmpty() || login.getString("pwd").isEmpty());
            Panel.waitFor("the session to be kept", () -> cloud.sessions.containsKey(LoginResultBean.getInstance().getSessionId()), 5000);

            try (DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT)) {
                // the PC asks the panel's cloud account: its MAC without colons
                Gvs.toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.CLOUD_MANAGE_FUNCTION, GVS_Protocol.COM_CLOUD_ACCOUNT_ASK, new byte[0]);
                String account = ascii(Gvs.expect(pc, GVS_Protocol.CLOUD_MANAGE_FUNCTION, GVS_Protocol.COM_CLOUD_ACCOUNT_REPLY, 5000));
                assertEquals(MyApp.getSettingBusiness().readSettingItem("mac").replace(":", ""), account);

                // the PC gives the cell code: kept, told back, and the panel logs in again with it
                Gvs.toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.CLOUD_MANAGE_FUNCTION, GVS_Protocol.COM_CLOUD_CELLCODE_ASK, "C-0815\0".getBytes(StandardCharsets.US_ASCII));
                assertEquals("C-0815", ascii(Gvs.expect(pc, GVS_Protocol.CLOUD_MANAGE_FUNCTION, GVS_Protocol.COM_CLOUD_CELLCODE_REPLY, 5000)));
                Panel.waitFor("the second login", () -> cloud.sessions.size() == 2, 10000);
                List<JSONObject> asks = cloud.asks;
                assertEquals("C-0815", asks.get(asks.size() - 1).getString("cellCode"));
                assertEquals("C-0815", MyApp.getSettingBusiness().readSettingItem("CELL_CODE"));
                Panel.waitFor("the new session to be kept", () -> asks.get(asks.size() - 1) == cloud.sessions.get(LoginResultBean.getInstance().getSessionId()), 5000);
                assertTrue(LoginResultBean.getInstance().getUserId().endsWith("@C-0815"));
            }
        } finally {
            cloud.stop();
        }
    }

    /** A zero-ended ASCII string. */
    private static String ascii(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }
}
