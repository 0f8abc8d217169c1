package com.rensanex.h.os06.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.cloud_talkback.CloudBussiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.presenter.TalkBackEvent;
import com.rensanex.stubs.cloud.CloudServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cloud talk-back (CloudTalkBackBusiness over YZXCloudModule) and the remote-video cloud (CloudManage,
 * CloudBussiness): the panel's side runs up to where the cloud would answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTalkTest {

    public static final List<JSONObject> talk = new CopyOnWriteArrayList<>();

    /** Keeps the talk-back events (an EventBus subscriber must be a public class). */
    public static class Talk {
        @Subscribe
        public void onTalk(TalkBackEvent event) {
            talk.add(event.getMessage());
        }
    }

    @Test
    public void indoorUnitPushesItsCallToTheAppsOfItsRoom() throws Exception {
        CloudServer cloud = new CloudServer(Panel.cloudPort);
        cloud.bindAppAccount("1-1-101", "app-alice");
        try {
            Panel.startToMain();
            EventBus.getDefault().register(new Talk());
            Panel.waitFor("the login", () -> cloud.sessions.containsKey(LoginResultBean.getInstance().getSessionId()), 10000);
            byte[] indoor = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, "01-01-0101-1");
            try (DatagramSocket unit = Panel.peer(ConvertIP.change_IDToIP(indoor), GVS_Protocol.COMMON_PORT)) {
                // the unit's call goes to the apps: the panel asks the cloud for the room's accounts, rings,
                // and hands the call ask for each account to the cloud SDK
                Gvs.toPanel(unit, indoor, GVS_Protocol.CLOUD_MANAGE_FUNCTION, GVS_Protocol.COM_CLOUD_PUSHTO_ASK, new byte[0]);
                assertArrayEquals(new byte[]{1}, Gvs.expect(unit, GVS_Protocol.CLOUD_MANAGE_FUNCTION, GVS_Protocol.COM_CLOUD_PUSHTO_REPLY, 5000));
                Panel.waitFor("the ringing", () -> talk.stream().anyMatch(e -> "RINGING".equals(e.optString("EVENT_TYPE"))
                        && "IS:1-1-101-1".equals(e.optString("DEST"))), 10000);
                JSONObject asked = cloud.asks.get(cloud.asks.size() - 1);
                assertEquals("appAccountList", asked.getString("action"));
                assertEquals("1-1-101", asked.getString("roomNumber"));
                Panel.waitFor("the call ask to the app", () -> ShadowLog.getLogsForTag("CloudTalkBackProtocol").stream()
                        .anyMatch(l -> l.msg.contains("\"destination\":\"app-alice\"")), 5000);
                // the cloud SDK stand-in reaches no cloud: its answer is the failure
                Panel.waitFor("the SDK's answer", () -> ShadowLog.getLogsForTag("YZXCloudModule").stream()
                        .anyMatch(l -> l.msg.endsWith("not sent to app-alice")), 5000);

                // the remote-video cloud: the unit asks the panel's cloud id
                Gvs.toPanel(unit, indoor, GVS_Protocol.CLOUD_FUNCTION, GVS_Protocol.COM_CLOUD_GETCID_ASK, new byte[0]);
                byte[] cid = Gvs.expect(unit, GVS_Protocol.CLOUD_FUNCTION, GVS_Protocol.COM_CLOUD_GETCID_REPLY, 5000);
                assertEquals(CloudBussiness.getInstance().getLocalCid() + "#admin#", new String(Arrays.copyOf(cid, cid.length - 1), StandardCharsets.US_ASCII));
            }
        } finally {
            cloud.stop();
        }
    }
}
