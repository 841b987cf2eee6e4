package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.NO;
import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.idle;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Network play over Wi-Fi, on this machine only: the app against a peer that speaks its
 * messages over loopback, and two game screens of the app playing one board.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    static final int PORT = 5446;
    final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void leave() {
        for (ActivityController<?> screen : opened) {
            screen.pause();
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The peer's announcement, as its main menu sends it. */
    static void announce(String name) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = (NetworkUtils.NETWORK_APP_VERSION + "," + name + ",peer").getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), PORT));
        }
    }

    /** The peer takes the next message sent to its invitation port. */
    static CompletableFuture<String> peerReceives() throws Exception {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", PORT + 1));
        return CompletableFuture.supplyAsync(() -> {
            try (ServerSocket s = server; Socket connection = s.accept();
                 ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
                return (String) in.readObject();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The menu's invitation server steps aside while the peer uses the port, and comes back. */
    static void stopServer(GameSelectorActivity.PlaceholderFragment menu) throws Exception {
        menu.unicastServer.closeMe();
        menu.unicastServer.join();
    }

    static void startServer(GameSelectorActivity.PlaceholderFragment menu) {
        menu.unicastServer = new UnicastServer(PORT + 1, new NetworkMgtListener(menu, menu.gameConfig), true, menu.gameConfig);
        menu.unicastServer.start();
    }

    GameSelectorActivity openMenu() {
        config(c -> {
            c.addPlayer("Asha", 0);
            c.player[0] = 0;
            c.startingPort = PORT;
        });
        ActivityController<GameSelectorActivity> menu = MenuTest.openMenu();
        opened.add(menu);
        return menu.get();
    }

    /** Chooses Network for the black seat and invites the device the list shows. */
    static String invite(GameSelectorActivity menu) throws Exception {
        ((Spinner) menu.findViewById(R.id.player2_spinner)).setSelection(5);
        idle();
        AlertDialog devices = dialog();
        for (int i = 0; i < 50 && devices.getListView().getCount() == 0; i++) {
            announce("Ravi");
            Thread.sleep(100);
            idle();
        }
        assertEquals("Ravi (127.0.0.1)", devices.getListView().getItemAtPosition(0));
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu);
        stopServer(fragment);
        CompletableFuture<String> invitation = peerReceives();
        devices.getListView().performItemClick(null, 0, 0);
        String message = invitation.get(10, TimeUnit.SECONDS);
        startServer(fragment);
        await("the countdown", () -> ((TextView) dialog().findViewById(R.id.wating_message)).getText()
                .toString().matches("Waiting \\d+ more seconds for Ravi\\(@127.0.0.1\\)"));
        return message;
    }

    @Test
    public void aFoundDeviceIsInvitedAndItsAnswersAreTaken() throws Exception {
        GameSelectorActivity menu = openMenu();
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu);
        String[] invitation = invite(menu).split(",");
        assertEquals("1", invitation[0]);
        assertEquals(NetworkUtils.NETWORK_APP_VERSION, invitation[1]);
        assertEquals("Asha", invitation[2]);
        assertEquals("1", invitation[4]);
        assertEquals(fragment.gameConfig.networkToken, invitation[5]);

        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("4");
        await("the rejection", () -> "The invitation was rejected.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-2, fragment.gameConfig.player[1]);
        WaitingThread countdown = fragment.waitingThread;
        await("the countdown to stop", () -> !countdown.isAlive());

        String token = invite(menu).split(",")[5];
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("3,wrong");
        Thread.sleep(500);
        idle();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("3," + token);
        await("the game", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment.gameConfig.isPlayingNetwok && fragment.gameConfig.isNetwokHost);
        assertEquals(-5, fragment.gameConfig.player[1]);
    }

    @Test
    public void anInvitationIsShownAndAnswered() throws Exception {
        GameSelectorActivity menu = openMenu();
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu);
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("1,v0.1,Ravi,127.0.0.1,0,t1");
        await("the version dialog", () -> dialog() != null && dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("not compatible"));

        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("1," + NetworkUtils.NETWORK_APP_VERSION + ",Ravi,127.0.0.1,0,t1");
        await("the invitation", () -> dialog().findViewById(R.id.text_message) != null);
        AlertDialog invitation = dialog();
        assertEquals("Ravi(@127.0.0.1) is inviting you to play Carrom 2017 Pro. You will be playing for white.",
                ((TextView) invitation.findViewById(R.id.text_message)).getText().toString());
        stopServer(fragment);
        CompletableFuture<String> answer = peerReceives();
        press(invitation, NO);
        assertEquals("4", answer.get(10, TimeUnit.SECONDS));
        assertEquals(-2, fragment.gameConfig.player[1]);

        startServer(fragment);
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("1," + NetworkUtils.NETWORK_APP_VERSION + ",Ravi,127.0.0.1,0,t2");
        await("the second invitation", () -> dialog() != invitation && dialog().findViewById(R.id.text_message) != null);
        stopServer(fragment);
        answer = peerReceives();
        idle();
        press(dialog(), YES);
        assertEquals("3,t2", answer.get(10, TimeUnit.SECONDS));
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        GameConfig config = fragment.gameConfig;
        assertTrue(config.isPlayingNetwok && !config.isNetwokHost);
        assertEquals("127.0.0.1", config.remoteIp);
        assertEquals("t2", config.networkToken);
        assertEquals(4, config.getPlayerType(1));
        assertEquals(0, config.getPlayerType(0));
    }
}
