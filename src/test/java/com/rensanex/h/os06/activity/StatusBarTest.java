package com.rensanex.h.os06.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 4: the main screen's status bar shows the time, the date and the network state. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

    static int icon(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void showsTheClockAndFollowsTheNetwork() throws Exception {
        MainActivity main = Panel.startToMain();
        TextView date = main.findViewById(R.id.tv_date);
        TextView time = main.findViewById(R.id.tv_time);
        ImageView net = main.findViewById(R.id.iv_net_state);

        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        Panel.waitFor("today's date", () -> today.equals(date.getText().toString()), 5000);
        String shown = time.getText().toString();
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d:\\d\\d"));
        Panel.waitFor("the clock to move", () -> !shown.equals(time.getText().toString()), 5000);

        network(false);
        Panel.waitFor("the network-off icon", () -> icon(net) == R.drawable.netoff2, 5000);
        network(true);
        Panel.waitFor("the connected icon", () -> icon(net) == R.drawable.netconnect2 || icon(net) == R.drawable.server5, 5000);
    }
}
