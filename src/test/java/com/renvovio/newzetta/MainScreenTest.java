package com.renvovio.newzetta;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTestBase {

    private static String status(ListView list, int i) {
        View item = list.getAdapter().getView(i, null, list);
        return ((TextView) item.findViewById(R.id.tv_status)).getText().toString();
    }

    // J1: the saved cameras are listed with the status each one's Client reaches
    @Test
    public void startListsSavedCamerasWithTheirStatus() {
        saveCamera(LAN_UID, "Door", "888888");
        saveCamera(P2P_UID, "Yard", "wrong");
        saveCamera(UNKNOWN_UID, "Gone", "888888");

        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.lv_live_device);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.tv_status_online), status(list, 0));
        assertEquals(main.getString(R.string.tv_status_pwd_error), status(list, 1));
        assertEquals(main.getString(R.string.tv_status_offline), status(list, 2));
    }
}
