package com.rensanex.h.os06.activity.engineering;

import static com.rensanex.h.os06.Installer.*;
import static com.rensanex.h.os06.Panel.dialogText;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's type and number, and the IP that follows them to the companion system app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAttributeTest {

    @Test
    public void theAddressAndTypeSetTheIp() throws Exception {
        MainActivity main = Panel.startToMain();
        ProjectSetActivity project = open(openSettings(main, "801801"), 1, ProjectSetActivity.class);

        // door station: the unit field holds building and unit (23: building 2, unit 3), then its number
        DeviceAttributeActivity attribute = open(project, 1, DeviceAttributeActivity.class);
        EditText unit = attribute.findViewById(R.id.et_unit);
        EditText number = attribute.findViewById(R.id.et_number);
        assertEquals("1", unit.getText().toString());
        unit.requestFocus();
        click(attribute, R.id.btn_dial_del);
        type(attribute, "23");
        number.requestFocus();
        click(attribute, R.id.btn_dial_del);
        type(attribute, "17"); // a unit has door stations 1 to 16
        click(attribute, R.id.btn_dial_ok);
        assertEquals(attribute.getString(R.string.num_error), dialogText());
        assertEquals("0-1-1", MyApp.getSettingBusiness().readSettingItem("doorNumber"));
        click(attribute, R.id.btn_dial_del);
        click(attribute, R.id.btn_dial_del);
        type(attribute, "5");
        click(attribute, R.id.btn_dial_ok);
        expectIp("OUTDOORSTATION", "2-3-5", GVS_Protocol.strToAddr(GVS_Protocol.DEV_DOORSTATION, "2-3-5-0"));

        // wall station number 7
        attribute = open(project, 1, DeviceAttributeActivity.class);
        click(attribute, R.id.ll_wall_door);
        attribute.<EditText>findViewById(R.id.et_number).requestFocus();
        click(attribute, R.id.btn_dial_del);
        type(attribute, "7");
        click(attribute, R.id.btn_dial_ok);
        expectIp("WALLDOORSTATION", "7", GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE, "7-0"));
    }

    private static void expectIp(String type, String number, byte[] id) throws Exception {
        String ip = ConvertIP.change_IDToIP(id);
        Panel.waitFor("the address to be set", () -> number.equals(MyApp.getSettingBusiness().readSettingItem("doorNumber")), 8000);
        assertEquals(type, MyApp.getSettingBusiness().readSettingItem("doortype"));
        assertEquals(ip, MyApp.getSettingBusiness().readSettingItem("ip"));
        Panel.waitFor("the system app to be told", () -> Panel.systemApp.getIp() != null && ip.equals(Panel.systemApp.getIp().getmIp()), 8000);
        JSONObject addr = Panel.events.stream().filter(e -> "CUSTOM_DEVICE_ADDR_EVENT".equals(e.getEvent()))
                .reduce((a, b) -> b).get().arg;
        assertEquals(number, addr.getString("DEV_NUMBER"));
    }
}
