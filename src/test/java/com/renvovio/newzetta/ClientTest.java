package com.renvovio.newzetta;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.camera.Camera;

import static com.renvovio.newzetta.Client.STATUS_CONNECTING;
import static com.renvovio.newzetta.Client.STATUS_OFFLINE;
import static com.renvovio.newzetta.Client.STATUS_ONLINE;
import static org.junit.Assert.assertEquals;

/** Client's status rules, on Clients started as MainActivity.initClient starts them. */
public class ClientTest extends AppTestBase {

    /**
     * The status listener runs on the Client's thread while the test reads on the main thread,
     * hence the concurrent collections.
     */
    private final Map<String, List<Integer>> changes = new ConcurrentHashMap<>();

    private List<Integer> changes(String uid) {
        return changes.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** the Client of a camera in App.devices, each status change it reports recorded */
    private Client start(String uid, String password) {
        DeviceInfo device = new DeviceInfo(uid, "Cam", "admin", password);
        App.devices.add(device);
        Client client = new Client(device);
        // The listener is set before start() so the first CONNECTING is recorded.
        client.setOnDevStatusChangeListener((status, id) -> changes(id).add(status));
        client.start();
        // Stored on the device so that stopClients stops this Client after the test.
        device.setClient(client);
        return client;
    }

    // the camera closes the session (reboot): offline, then online again after reConTimeMs (5 s)
    @Test
    public void sessionClosedByCameraGoesOfflineThenReconnects() {
        Client client = start(LAN_UID, "888888");
        waitUntil(() -> client.status == STATUS_ONLINE);

        Camera.get(LAN_UID).reboot();
        // Waits for at least 5 changes, the full sequence asserted below.
        waitUntil(() -> changes(LAN_UID).size() >= 5);

        assertEquals(Arrays.asList(STATUS_CONNECTING, STATUS_ONLINE, STATUS_OFFLINE, STATUS_CONNECTING, STATUS_ONLINE),
                changes(LAN_UID));
        // Exactly one session after the reconnect: the old one is not kept.
        assertEquals(1, Camera.get(LAN_UID).sessionCount());
    }

    // the camera drops the session between the connect and the login (it answers -20015, not a wrong
    // password): offline, then online again after reConTimeMs, as for any other lost session
    @Test
    public void loginFailingOtherwiseThanByPasswordGoesOfflineThenReconnects() {
        Client client = start(LAN_UID, "888888");
        waitUntil(() -> Camera.get(LAN_UID).sessionCount() == 1);     // connected; the login follows within 500 ms
        Camera.get(LAN_UID).reboot();
        // The reboot comes before the login finishes, so no ONLINE appears between the first
        // CONNECTING and OFFLINE.
        waitUntil(() -> client.status == STATUS_ONLINE);

        assertEquals(Arrays.asList(STATUS_CONNECTING, STATUS_OFFLINE, STATUS_CONNECTING, STATUS_ONLINE),
                changes(LAN_UID));
    }
}
