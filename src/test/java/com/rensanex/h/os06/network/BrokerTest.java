package com.rensanex.h.os06.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.rensanex.general.toolutil.MD5Util;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The broker (RabbitMqConnect, MqttBusiness, DevControlBusiness): Debian's RabbitMQ server, started here
 * on the run's broker port with the panel's account (its MAC without colons, the MD5 of it as password),
 * delivers the sync server's device-control command to its handler; the answer goes back on the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest {

    private static final String BROKER = "/usr/lib/rabbitmq/bin/rabbitmq-server";
    private static final String MAC = "02:00:00:00:00:09";

    @Test
    public void syncServerOpensTheDoorThroughTheBroker() throws Exception {
        String account = MAC.replace(":", "");
        Process broker = startBroker(account, MD5Util.getMD5(account));
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(Panel.LOOPBACK);
        factory.setPort(Panel.mqPort);
        factory.setUsername(account);
        factory.setPassword(MD5Util.getMD5(account));
        try (Connection server = connect(factory); Channel channel = server.createChannel();
             DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putString("MAC_BURN_FLAG", "1").putString("mac", MAC).commit();
            channel.queueDeclare(account, true, false, false, null);
            channel.queueDeclare("sync_server", true, false, false, null);
            Panel.startToMain();
            Panel.waitFor("the panel on its queue", () -> consumers(channel, account) == 1, 20000);

            // the sync server asks the panel to open the door for an app of room 01-01-0101
            String unlock = "{\"code\":\"unlock\",\"lockNo\":0,\"sourceAddr\":\"APP:13800000000\",\"roomNumber\":\"01-01-0101\"}";
            channel.basicPublish("", account, null, unlock.getBytes(StandardCharsets.UTF_8));

            // the door opens as an app's unlock: reported to the PC, answered on the broker
            byte[] report = Gvs.expect(pc, GVS_Protocol.ENTRANCEGUARD_FUNCTION, GVS_Protocol.COM_UNLOCK_REPORT_ASK, 10000);
            assertEquals(1, report[2]);
            assertEquals(UnlockBusiness.APP_UNLOCK, report[3]);
            assertTrue(new String(Arrays.copyOfRange(report, 6, report.length), StandardCharsets.US_ASCII).contains("APP:13800000000"));
            GetResponse[] answer = new GetResponse[1];
            Panel.waitFor("the answer", () -> (answer[0] = get(channel)) != null, 10000);
            JSONObject json = new JSONObject(new String(answer[0].getBody(), StandardCharsets.UTF_8));
            assertEquals("unlock", json.getString("code"));
            assertEquals("ok", json.getString("result"));
        } finally {
            broker.descendants().forEach(ProcessHandle::destroy);
            broker.destroy();
            broker.waitFor();
        }
    }

    /** A broker of its own for this run, under target/rabbitmq, with the panel's account as its user. */
    private static Process startBroker(String user, String password) throws Exception {
        assertTrue(BROKER + " is missing: .ci/run installs Debian's rabbitmq-server", new File(BROKER).canExecute());
        File home = new File("target/rabbitmq/" + Panel.mqPort).getAbsoluteFile();
        home.mkdirs();
        Files.write(new File(home, "rabbitmq.conf").toPath(), ("listeners.tcp.default = " + Panel.LOOPBACK + ":" + Panel.mqPort
                + "\ndefault_user = " + user + "\ndefault_pass = " + password + "\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(home, "enabled_plugins").toPath(), "[].".getBytes(StandardCharsets.US_ASCII));
        ProcessBuilder builder = new ProcessBuilder(BROKER).redirectErrorStream(true).redirectOutput(new File(home, "out.log"));
        builder.environment().put("HOME", home.getPath());
        builder.environment().put("RABBITMQ_NODENAME", "panel" + Panel.mqPort + "@localhost");
        builder.environment().put("RABBITMQ_NODE_IP_ADDRESS", Panel.LOOPBACK);
        builder.environment().put("RABBITMQ_NODE_PORT", String.valueOf(Panel.mqPort));
        builder.environment().put("RABBITMQ_DIST_PORT", String.valueOf(Panel.freePort()));
        builder.environment().put("RABBITMQ_CONFIG_FILE", home + "/rabbitmq");
        builder.environment().put("RABBITMQ_ENABLED_PLUGINS_FILE", home + "/enabled_plugins");
        builder.environment().put("RABBITMQ_MNESIA_BASE", home + "/mnesia");
        builder.environment().put("RABBITMQ_LOG_BASE", home + "/log");
        return builder.start();
    }

    /** The broker's connection for the sync server, once the broker takes it. */
    private static Connection connect(ConnectionFactory factory) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return factory.newConnection();
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the broker did not start", e);
                }
                Thread.sleep(200);
            }
        }
    }

    private static long consumers(Channel channel, String queue) {
        try {
            return channel.queueDeclarePassive(queue).getConsumerCount();
        } catch (Exception e) {
            return 0;
        }
    }

    private static GetResponse get(Channel channel) {
        try {
            return channel.basicGet("sync_server", true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
