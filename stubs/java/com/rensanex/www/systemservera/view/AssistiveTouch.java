package com.rensanex.www.systemservera.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensanex.www.systemservera.AssistiveTouchInterface;

/**
 * Stand-in for the companion system app's floating-button service
 * (com.rensanex.www.systemservera/.view.AssistiveTouch, which AssistiveTouchHelper binds).
 * It keeps whether the button is shown (mini mode) and answers from it; nothing is drawn.
 * Tests register it with Robolectric for that component name, as the device's system would
 * (e.g. ShadowApplication.setComponentNameAndServiceForBindService).
 */
public class AssistiveTouch extends Service {
    private boolean shown = false;

    private final AssistiveTouchInterface.Stub binder = new AssistiveTouchInterface.Stub() {
        @Override
        public void showMiniMode() {
            shown = true;
        }

        @Override
        public void hideMiniMode() {
            shown = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isShown() {
        return shown;
    }
}
