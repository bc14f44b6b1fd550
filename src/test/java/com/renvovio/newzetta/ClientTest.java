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
import static com.renvovio.newzetta.Client.STATUS_PWD_ERRO;
import static org.junit.Assert.assertEquals;

/** Client's status rules, on Clients started as MainActivity.initClient starts them. */
public class ClientTest extends AppTestBase {

    private final Map<String, List<Integer>> changes = new ConcurrentHashMap<>();

    private List<Integer> changes(String uid) {
        return changes.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** the Client of a camera in App.devices, each status change it reports recorded */
    private Client start(String uid, String password) {
        DeviceInfo device = new DeviceInfo(uid, "Cam", "admin", password);
        App.devices.add(device);
        Client client = new Client(device);
        client.setOnDevStatusChangeListener((status, id) -> changes(id).add(status));
        client.start();
        device.setClient(client);
        return client;
    }

    // unknown UID: connecting -> offline; wrong password: connecting -> password error, no session kept
    @Test
    public void unknownUidGoesOfflineAndWrongPasswordToPasswordError() {
        Client gone = start(UNKNOWN_UID, "888888");
        Client wrong = start(P2P_UID, "wrong");
        waitUntil(() -> changes(UNKNOWN_UID).size() >= 2 && changes(P2P_UID).size() >= 2);

        assertEquals(Arrays.asList(STATUS_CONNECTING, STATUS_OFFLINE), changes(UNKNOWN_UID).subList(0, 2));
        assertEquals(Arrays.asList(STATUS_CONNECTING, STATUS_PWD_ERRO), changes(P2P_UID).subList(0, 2));
        assertEquals(STATUS_OFFLINE, gone.status);
        assertEquals(STATUS_PWD_ERRO, wrong.status);
        assertEquals(0, Camera.get(P2P_UID).sessionCount());
    }

    // the camera closes the session (reboot): offline, then online again after reConTimeMs (5 s)
    @Test
    public void sessionClosedByCameraGoesOfflineThenReconnects() {
        Client client = start(LAN_UID, "888888");
        waitUntil(() -> client.status == STATUS_ONLINE);

        Camera.get(LAN_UID).reboot();
        waitUntil(() -> changes(LAN_UID).size() >= 5);

        assertEquals(Arrays.asList(STATUS_CONNECTING, STATUS_ONLINE, STATUS_OFFLINE, STATUS_CONNECTING, STATUS_ONLINE),
                changes(LAN_UID));
        assertEquals(1, Camera.get(LAN_UID).sessionCount());
    }
}
