package com.rensanex.h.os06.network;

import static org.junit.Assert.assertArrayEquals;

import android.os.Environment;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Resource download (NetWorkUpdateBusiness, function 0x20, option 4): the PC names the banner files,
 * the panel fetches them over HTTP, keeps them as its banner and tells the PC whether all came; the start
 * and end of a file the PC sends are acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

    @Test
    public void panelFetchesTheBannerThePcNames() throws Exception {
        Map<String, byte[]> served = new HashMap<>();
        served.put("/hall.jpg", "picture of the hall".getBytes(StandardCharsets.US_ASCII));
        served.put("/welcome.mp4", "film of the welcome".getBytes(StandardCharsets.US_ASCII));
        HttpServer http = HttpServer.create(new InetSocketAddress(Panel.LOOPBACK, 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        http.start();
        String base = "http://" + Panel.LOOPBACK + ":" + http.getAddress().getPort();
        try {
            Panel.startToMain();
            try (DatagramSocket pc = Panel.peer(Panel.LOOPBACK, GVS_Protocol.COMMON_PORT)) {
                ask(pc, 0x21, base + "/hall.jpg", base + "/welcome.mp4");
                assertArrayEquals(new byte[]{0x21, 0, 6, 1}, Gvs.expect(pc, GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FILES_REPLAY, 10000));
                File banner = new File(Environment.getExternalStorageDirectory(), "banner");
                assertArrayEquals(served.get("/hall.jpg"), Files.readAllBytes(new File(banner, "0.jpg").toPath()));
                assertArrayEquals(served.get("/welcome.mp4"), Files.readAllBytes(new File(banner, "1.mp4").toPath()));
                Panel.waitFor("the banner to be renewed", () -> Panel.event("BANNER_DATA_UPDATE") != null, 2000);

                // one file missing: the PC is told the banner did not all come
                ask(pc, 0x22, base + "/hall.jpg", base + "/gone.jpg");
                assertArrayEquals(new byte[]{0x22, 0, 6, 0}, Gvs.expect(pc, GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FILES_REPLAY, 10000));

                // a file the PC announces (type, number, length) and ends: both acknowledged, the end as received
                byte[] file = {5, 0x78, 0x56, 0x34, 0x12, 0, 4, 0, 0};
                Gvs.toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_START_ASK, file);
                assertArrayEquals(Arrays.copyOf(file, 5), Gvs.expect(pc, GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_START_REPLAY, 5000));
                Gvs.toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FINISH_ASK, file);
                assertArrayEquals(new byte[]{5, 0x78, 0x56, 0x34, 0x12, 1}, Gvs.expect(pc, GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FINISH_REPLAY, 5000));
            }
        } finally {
            http.stop(0);
        }
    }

    /** The list: request number, resource type 6 (banner), then {"resourcesList":[{"fileName":url}...]}. */
    private static void ask(DatagramSocket pc, int number, String... urls) {
        StringBuilder json = new StringBuilder("{\"resourcesList\":[");
        for (int i = 0; i < urls.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"fileName\":\"").append(urls[i]).append("\"}");
        }
        byte[] list = json.append("]}").toString().getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[3 + list.length];
        data[0] = (byte) number;
        data[2] = 6;
        System.arraycopy(list, 0, data, 3, list.length);
        Gvs.toPanel(pc, GVS_Protocol.getPCAddress(), GVS_Protocol.NETWORKUPDATE_FUNCTION, GVS_Protocol.COM_SEND_FILES_ASK, data);
    }
}
