/*
 * Robolectric tests of network play over Bluetooth with one paired, enabled device. In one test
 * the local side sends the invitation; in another it is the invited side. Both exchange the
 * invitation, answer and token in the comma format that NetworkMgtListener handles. A third test
 * hosts a game and replays a shot sent from the device, and the last checks the request to turn
 * Bluetooth on. phoneSends feeds serialized Strings into a connection on one of the app's server
 * sockets, and sentToPhone reads back what the app wrote.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.idle;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Network play over Bluetooth; Robolectric's Bluetooth shadows stand in for the adapter, the
 * paired device and the sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    static final String PHONE = "11:22:33:44:55:66";
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice phone = ShadowBluetoothDevice.newInstance(PHONE);
    /**
     * Controllers of every screen a test opens, so that each can be paused after the test.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void pairedPhone() {
        shadowOf(phone).setName("Ravi's phone");
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
        shadowOf(adapter).setEnabled(true);
        // Before each test a local player is added and network play is set to go over Bluetooth.
        config(c -> {
            c.addPlayer("Asha", 0);
            c.player[0] = 0;
            c.useBluetooth = true;
        });
    }

    @After
    public void leave() {
        for (ActivityController<?> screen : opened) {
            screen.pause();
        }
    }

    GameSelectorActivity.PlaceholderFragment openMenu() throws InterruptedException {
        ActivityController<GameSelectorActivity> menu = MenuTest.openMenu();
        opened.add(menu);
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu.get());
        // The server socket opens asynchronously, so each test waits for it before the device
        // connects.
        NetworkTest.await("the invitation server", () -> fragment.btunicastServer.serverSocket != null);
        return fragment;
    }

    /** What the app sent to the phone: every socket to it is Robolectric's one shared socket. */
    String sentToPhone() throws Exception {
        // Reads the next serialized String from the socket's output sink.
        BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(BTUnicastServer.INVITATION_UUID);
        return (String) new ObjectInputStream(shadowOf(socket).getOutputStreamSink()).readObject();
    }

    /** The phone connects to a server socket of the app and sends these Strings. */
    static void phoneSends(android.bluetooth.BluetoothServerSocket server, BluetoothDevice phone, String... messages)
            throws Exception {
        // deviceConnected hands the server socket a connection from the device. The Strings are
        // written on one ObjectOutputStream and then flushed, so the app reads them in order.
        BluetoothSocket connection = shadowOf(server).deviceConnected(phone);
        ObjectOutputStream out = new ObjectOutputStream(shadowOf(connection).getInputStreamFeeder());
        for (String message : messages) {
            out.writeObject(message);
        }
        out.flush();
    }

    /**
     * Selecting position 5 on the second player's spinner leads, in these tests, to the
     * paired-device chooser, or to the request to enable Bluetooth when it is off.
     */
    static void chooseNetworkForBlack(Activity menu) {
        ((Spinner) menu.findViewById(R.id.player2_spinner)).setSelection(5);
        idle();
    }

    @Test
    public void aPairedDeviceIsInvitedAndItsAcceptStartsTheGame() throws Exception {
        GameSelectorActivity.PlaceholderFragment menu = openMenu();
        chooseNetworkForBlack(menu.getActivity());
        AlertDialog devices = dialog();
        // The chooser lists each paired device as "name (address)".
        assertEquals("Ravi's phone (" + PHONE + ")", devices.getListView().getItemAtPosition(0));
        devices.getListView().performItemClick(null, 0, 0);
        // The fields follow "1,version,name,address,turn,token": the local player's name, turn 1,
        // and at index 5 the token that the answer must carry.
        String[] invitation = sentToPhone().split(",");
        assertEquals("Asha", invitation[2]);
        assertEquals("1", invitation[4]);
        // The wait dialog's countdown shows the app is now waiting, so the answer below reaches
        // NetworkMgtListener's waiting branch.
        NetworkTest.await("the countdown", () -> ((TextView) dialog().findViewById(R.id.wating_message)).getText()
                .toString().startsWith("Waiting "));

        // "3," plus the token matches gameConfig.networkToken. The app therefore becomes host and
        // starts the game, with the device's address as remoteIp.
        phoneSends(menu.btunicastServer.serverSocket, phone, "3," + invitation[5]);
        NetworkTest.await("the game", () -> shadowOf(menu.getActivity()).peekNextStartedActivity() != null);
        assertTrue(menu.gameConfig.isNetwokHost && menu.gameConfig.useBluetooth);
        assertEquals(PHONE, menu.gameConfig.remoteIp);
    }

    @Test
    public void anInvitationOverBluetoothIsAccepted() throws Exception {
        GameSelectorActivity.PlaceholderFragment menu = openMenu();
        // The address field "-" goes unused. Because the message came from a device, the dialog
        // shows the device's address, and turn 0 is shown as playing for white.
        phoneSends(menu.btunicastServer.serverSocket, phone, "1," + NetworkUtils.NETWORK_APP_VERSION + ",Ravi,-,0,t4");
        NetworkTest.await("the invitation", () -> dialog() != null && dialog().findViewById(R.id.text_message) != null);
        assertEquals("Ravi(@" + PHONE + ") is inviting you to play Carrom 2017 Pro. You will be playing for white.",
                ((TextView) dialog().findViewById(R.id.text_message)).getText().toString());
        press(dialog(), YES);
        // Accepting answers with "3," and the invitation's token, sent back over Bluetooth.
        assertEquals("3,t4", sentToPhone());
        Intent game = shadowOf(menu.getActivity()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(PHONE, menu.gameConfig.remoteIp);
        assertTrue(!menu.gameConfig.isNetwokHost);
    }

    @Test
    public void theHostTakesTheGuestAndReplaysItsShot() throws Exception {
        Screens.gles2();
        // A network game that this device hosts, with token t5 for the guest to present.
        config(c -> {
            c.veryFirstTime = false;
            c.isPlayingNetwok = true;
            c.isNetwokHost = true;
            c.networkToken = "t5";
            c.player[0] = -5;
            c.player[1] = 0;
        });
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class).setup();
        opened.add(screen);
        GameActivity.PlaceholderFragment host = screen.get().childFragment;
        // Robolectric runs no GL thread, so the test calls the renderer's surface callbacks
        // itself.
        host.gameRenderer.onSurfaceCreated(null, null);
        host.gameRenderer.onSurfaceChanged(null, 1080, 1920);
        GameTest.await(host, "the game's server", () -> host.btserverSocket != null, 10);

        // The shot is the fields the test chooses, followed by the engine's remoteDump of the
        // present board.
        String shot = "10#0.1,-0.619,-0.05,-0.3#" + host.engine.remoteDump();
        float piece = host.gameRenderer.yposPieces[14];
        // The guest presents the token first, then sends the shot as message 1.
        phoneSends(host.btserverSocket, phone, "token|t5", "1|" + shot);
        GameTest.await(host, "the replayed shot", () -> host.engine.shootingProgress, 10);
        GameTest.await(host, "the end of the turn", () -> !host.engine.shootingProgress, 60);
        assertTrue(host.gameRenderer.yposPieces[14] != piece || host.engine.breakAtempts < 3);
    }

    @Test
    public void withBluetoothOffItIsTurnedOnAndTheDialogOpens() throws Exception {
        shadowOf(adapter).setEnabled(false);
        ActivityController<GameSelectorActivity> controller = MenuTest.openMenu();
        opened.add(controller);
        GameSelectorActivity.PlaceholderFragment menu = MenuTest.fragment(controller.get());
        BTUnicastServer before = menu.btunicastServer;
        chooseNetworkForBlack(controller.get());
        // With Bluetooth off, choosing network play starts an intent for result that asks the
        // system to enable it, instead of opening the chooser.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        shadowOf(adapter).setEnabled(true);
        // The test passes in the result that the system would deliver once Bluetooth is on. The
        // chooser then opens, and a new invitation server replaces the earlier one.
        menu.onActivityResult(menu.REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
        assertEquals("Choose the paired device to invite", shadowOf(dialog()).getTitle().toString());
        assertNotSame(before, menu.btunicastServer);
        NetworkTest.await("the restarted server", () -> menu.btunicastServer.serverSocket != null);
    }
}
