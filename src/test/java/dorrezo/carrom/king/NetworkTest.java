package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.NO;
import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.idle;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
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
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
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
    /**
     * The announcement port, written to the config as startingPort; invitations use PORT + 1 and
     * game connections PORT + 2.
     */
    static final int PORT = 5446;
    /**
     * Screens opened by a test, paused by leave when it ends.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void leave() {
        // Screens are paused, not destroyed.
        for (ActivityController<?> screen : opened) {
            screen.pause();
        }
    }

    /**
     * Polls every 20 ms and calls the idle helper between checks, so the main thread can handle
     * replies from background threads. It fails after 20000 ms.
     */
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
    /** A port of the peer's, taken by the test in the peer's place. */
    static ServerSocket listen(int port) throws java.io.IOException {
        // The socket is made unbound so reuse can be set before bind. That lets the test take a
        // port that the app's server has just closed.
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        // Only accept waits up to 10 s; reads on accepted sockets are not limited by this.
        server.setSoTimeout(10000);
        return server;
    }

    static CompletableFuture<String> peerReceives() throws Exception {
        // Binding happens on the calling thread before the future starts, so the port is already
        // listening when the app sends.
        ServerSocket server = listen(PORT + 1);
        // One connection is accepted and one serialized String read. Any failure, including the
        // accept timeout, fails the future, and get then throws.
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
        // join waits until the server thread ends, so PORT + 1 is free for listen.
        menu.unicastServer.closeMe();
        menu.unicastServer.join();
    }

    static void startServer(GameSelectorActivity.PlaceholderFragment menu) {
        // A new server with the same port, listener and config as the menu's own.
        menu.unicastServer = new UnicastServer(PORT + 1, new NetworkMgtListener(menu, menu.gameConfig), true, menu.gameConfig);
        menu.unicastServer.start();
    }

    GameSelectorActivity openMenu() {
        config(c -> {
            c.addPlayer("Asha", 0);
            c.player[0] = 0;
            // Every network test runs on the fixed ports derived from PORT.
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
        // Announcements are sent again up to 50 times, 100 ms apart, until the device list has a
        // row.
        for (int i = 0; i < 50 && devices.getListView().getCount() == 0; i++) {
            announce("Ravi");
            Thread.sleep(100);
            idle();
        }
        assertEquals("Ravi (127.0.0.1)", devices.getListView().getItemAtPosition(0));
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu);
        // The peer takes PORT + 1 before the click, so the invitation goes to the test.
        stopServer(fragment);
        CompletableFuture<String> invitation = peerReceives();
        devices.getListView().performItemClick(null, 0, 0);
        String message = invitation.get(10, TimeUnit.SECONDS);
        // The server is back before the answers that the callers send to PORT + 1.
        startServer(fragment);
        // The countdown text shows that the menu is waiting for the invited device's answer.
        await("the countdown", () -> ((TextView) dialog().findViewById(R.id.wating_message)).getText()
                .toString().matches("Waiting \\d+ more seconds for Ravi\\(@127.0.0.1\\)"));
        return message;
    }

    @Test
    public void aFoundDeviceIsInvitedAndItsAnswersAreTaken() throws Exception {
        GameSelectorActivity menu = openMenu();
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu);
        // Fields from the test's checks: [0] 1, [1] the app version, [2] the inviter's name, [4]
        // 1, [5] the config's token. Field [3] is not checked.
        String[] invitation = invite(menu).split(",");
        assertEquals("1", invitation[0]);
        assertEquals(NetworkUtils.NETWORK_APP_VERSION, invitation[1]);
        assertEquals("Asha", invitation[2]);
        assertEquals("1", invitation[4]);
        assertEquals(fragment.gameConfig.networkToken, invitation[5]);

        // Answer "4" is a rejection: a toast, black seat value -2, and the countdown thread ends.
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("4");
        await("the rejection", () -> "The invitation was rejected.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-2, fragment.gameConfig.player[1]);
        WaitingThread countdown = fragment.waitingThread;
        await("the countdown to stop", () -> !countdown.isAlive());

        String token = invite(menu).split(",")[5];
        // An acceptance carries "3," plus the token. With a wrong token, no game is started within
        // 500 ms.
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("3,wrong");
        Thread.sleep(500);
        idle();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        // With the token from the invitation, the game starts, this device is the host, and the
        // black seat is the network value -5.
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
        // Version v0.1 does not match NETWORK_APP_VERSION, so the menu only shows the "not
        // compatible" dialog.
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("1,v0.1,Ravi,127.0.0.1,0,t1");
        await("the version dialog", () -> dialog() != null && dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("not compatible"));

        // Field [4] 0 gives the text "playing for white".
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("1," + NetworkUtils.NETWORK_APP_VERSION + ",Ravi,127.0.0.1,0,t1");
        await("the invitation", () -> dialog().findViewById(R.id.text_message) != null);
        AlertDialog invitation = dialog();
        assertEquals("Ravi(@127.0.0.1) is inviting you to play Carrom 2017 Pro. You will be playing for white.",
                ((TextView) invitation.findViewById(R.id.text_message)).getText().toString());
        stopServer(fragment);
        CompletableFuture<String> answer = peerReceives();
        // Declining sends "4" back and sets the black seat to -2, the same as a rejection on the
        // host side.
        press(invitation, NO);
        assertEquals("4", answer.get(10, TimeUnit.SECONDS));
        assertEquals(-2, fragment.gameConfig.player[1]);

        startServer(fragment);
        GameConfig config = accept(menu, "t2");
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(config.isPlayingNetwok && !config.isNetwokHost);
        assertEquals("127.0.0.1", config.remoteIp);
        assertEquals("t2", config.networkToken);
        // The invited device is a guest: seat 1 has type 4 and seat 0 type 0.
        assertEquals(4, config.getPlayerType(1));
        assertEquals(0, config.getPlayerType(0));
    }

    /** Mira's invitation to play white comes in and is accepted; the answer goes back to Mira. */
    static GameConfig accept(GameSelectorActivity menu, String token) throws Exception {
        GameSelectorActivity.PlaceholderFragment fragment = MenuTest.fragment(menu);
        // The invitation carries field [4] 0 and the given token, so accepting must answer "3,"
        // plus that token.
        new UnicastClient("127.0.0.1", PORT + 1).sendMessage("1," + NetworkUtils.NETWORK_APP_VERSION + ",Mira,127.0.0.1,0," + token);
        await("the invitation", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.text_message) != null);
        // The menu's server is down until the answer is read, then back for later invitations.
        stopServer(fragment);
        CompletableFuture<String> answer = peerReceives();
        press(dialog(), YES);
        assertEquals("3," + token, answer.get(10, TimeUnit.SECONDS));
        startServer(fragment);
        return fragment.gameConfig;
    }

    @Test
    public void anInvitationSeatsThePlayersThatItsRowsShow() throws Exception {
        // On a first start the first player is added on the menu, and then an invitation comes.
        config(c -> c.startingPort = PORT);
        // No players are set here, so the menu opens with its add-player dialog.
        ActivityController<GameSelectorActivity> first = MenuTest.openMenu();
        opened.add(first);
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.username)).setText("Asha");
        press(add, YES);
        GameConfig config = accept(first.get(), "t5");
        // The only player, just added, takes the white seat.
        assertEquals(0, config.player[0]);
        assertEquals(4, config.getPlayerType(1));
        first.pause();
        opened.remove(first);

        // A network player listed before the local one leaves the local one in the seat.
        config(c -> {
            c.addPlayer("Net", 4);
            c.addPlayer("Ravi", 0);
            c.player[0] = 2;
        });
        ActivityController<GameSelectorActivity> menu = MenuTest.openMenu();
        opened.add(menu);
        // With a type-4 entry and another player in the config, white seat 2, chosen before, stays
        // 2 after accepting.
        assertEquals(2, accept(menu.get(), "t6").player[0]);
    }

    @Test
    public void anInvitationServerWhosePortIsTakenEnds() throws Exception {
        // The test holds PORT + 1, so the server's bind fails.
        try (ServerSocket taken = new ServerSocket(PORT + 1)) {
            UnicastServer server = new UnicastServer(PORT + 1, null, true, config(c -> c.startingPort = PORT));
            server.start();
            // The thread must end within 5 s instead of staying alive.
            server.join(5000);
            assertFalse(server.isAlive());
        }
    }

    GameActivity.PlaceholderFragment openGame(Screens.ConfigChange change) {
        config(change);
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class).setup();
        opened.add(screen);
        GameActivity.PlaceholderFragment game = screen.get().childFragment;
        // The renderer is called by hand, with a 1080×1920 surface and one frame, so piece
        // positions exist before any touch.
        game.gameRenderer.onSurfaceCreated(null, null);
        game.gameRenderer.onSurfaceChanged(null, 1080, 1920);
        game.gameRenderer.onDrawFrame(null);
        return game;
    }

    static void sameBoard(GameActivity.PlaceholderFragment a, GameActivity.PlaceholderFragment b) {
        // Checks presents for pieces 0 to 19. Positions are compared, within 1e-4, only for pieces
        // after 0 whose presents value is 4.
        for (int i = 0; i < 20; i++) {
            assertEquals("piece " + i, a.gameRenderer.presents[i], b.gameRenderer.presents[i]);
            if (i > 0 && a.gameRenderer.presents[i] == 4) {
                assertEquals("piece " + i, a.gameRenderer.xposPieces[i], b.gameRenderer.xposPieces[i], 1e-4);
                assertEquals("piece " + i, a.gameRenderer.yposPieces[i], b.gameRenderer.yposPieces[i], 1e-4);
            }
        }
        assertEquals(a.engine.pocketedWhites, b.engine.pocketedWhites);
        assertEquals(a.engine.pocketedBlacks, b.engine.pocketedBlacks);
        assertEquals(a.engine.redPotState, b.engine.redPotState);
        assertEquals(a.engine.currentPlayer, b.engine.currentPlayer);
    }

    @Test
    public void twoDevicesPlayOneBoard() throws Exception {
        Screens.gles2();
        config(c -> {
            c.addPlayer("Asha", 0);
            c.addPlayer("Ravi", 0);
            c.veryFirstTime = false;
            c.startingPort = PORT;
            c.networkToken = "t3";
            c.isPlayingNetwok = true;
        });
        // Host: white is local seat 0 and black is the network seat -5. The guest below uses the
        // mirror image.
        GameActivity.PlaceholderFragment host = openGame(c -> {
            c.isNetwokHost = true;
            c.player[0] = 0;
            c.player[1] = -5;
        });
        // A connection with another token is dropped.
        Socket intruder = null;
        // Tries up to 100 times, 50 ms apart, until the host listens on PORT + 2.
        for (int i = 0; i < 100 && intruder == null; i++) {
            try {
                intruder = new Socket("127.0.0.1", PORT + 2);
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        try (Socket s = intruder) {
            // The stream header is flushed before the input stream is made. Making an
            // ObjectInputStream blocks until the other side's header arrives, so both sides must
            // write first or they wait forever.
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(s.getOutputStream());
            out.flush();
            new ObjectInputStream(s.getInputStream());
            out.writeObject("token|wrong");
            out.flush();
            s.setSoTimeout(5000);
            // -1 means the host closed the connection after the wrong token; the 5 s timeout turns
            // a missed close into a failure.
            assertEquals(-1, s.getInputStream().read());
        }
        GameActivity.PlaceholderFragment guest = openGame(c -> {
            c.isNetwokHost = false;
            c.remoteIp = "127.0.0.1";
            c.player[0] = -5;
            c.player[1] = 1;
        });
        // Both screens hold an output stream once they are connected.
        GameTest.await(host, "the guest", () -> host.outputStream != null && guest.outputStream != null, 20);

        // Before the break the pieces turn on both boards.
        float x19 = host.gameRenderer.xposPieces[19];
        // A drag from x 0.25 to 0.45 in ten 0.02 steps, 30 ms apart, turns the pieces before the
        // break.
        GameTest.touch(host, android.view.MotionEvent.ACTION_DOWN, 0.25f, -0.1f);
        for (int i = 1; i <= 10; i++) {
            GameTest.touch(host, android.view.MotionEvent.ACTION_MOVE, 0.25f + 0.02f * i, -0.1f);
            Thread.sleep(30);
        }
        GameTest.touch(host, android.view.MotionEvent.ACTION_UP, 0.45f, -0.1f);
        GameTest.await(host, "the turned pieces", () -> host.gameRenderer.xposPieces[19] != x19
                && Math.abs(guest.gameRenderer.xposPieces[19] - host.gameRenderer.xposPieces[19]) < 1e-3, 20);

        // Each shot, before and after the break, is replayed on the other board.
        for (int shot = 0; shot < 3; shot++) {
            // currentPlayer 0 is the host's white seat; the guest plays otherwise.
            boolean hostPlays = host.engine.currentPlayer == 0;
            GameActivity.PlaceholderFragment player = hostPlays ? host : guest;
            // The two sides shoot from opposite y values, -0.3 for the host and 0.3 for the guest.
            GameTest.shoot(player, 0.1f, hostPlays ? -0.3f : 0.3f);
            GameActivity.PlaceholderFragment other = hostPlays ? guest : host;
            // The other board must start the same shot. Then both must finish, with up to 60 s,
            // before the boards are compared.
            GameTest.await(other, "the replay", () -> other.engine.shootingProgress, 20);
            GameTest.await(host, "the end of the turn", () -> !host.engine.shootingProgress
                    && !guest.engine.shootingProgress, 60);
            sameBoard(host, guest);
        }

        // Next game on one side starts the next game on the other, with the seats swapped.
        press(host.getActivity(), R.id.button_hide_show);
        // The game is marked finished by hand so the results box offers Next Game.
        host.engine.gameFinished = 1;
        host.showResultsBox();
        press(host.getActivity(), R.id.buttonNextGame);
        // The guest's seats swap: its network seat moves from 0 to 1, and piece 2 is back on a
        // fresh board.
        GameTest.await(guest, "the next game", () -> guest.gameConfig.player[1] == -5, 20);
        assertEquals(4, guest.gameRenderer.presents[2]);
        // New Board leaves the board, and the guest shows a notice that the other player left.
        press(host.getActivity(), R.id.buttonNewBoard);
        GameTest.await(guest, "the notice", () -> dialog() != null && dialog().isShowing()
                && shadowOf(dialog()).getMessage() != null
                && shadowOf(dialog()).getMessage().toString().equals("The network player has left the board..."), 20);
    }

    @Test
    public void aGuestSendsItsTokenAtOnceAndKeepsOneConnectionOverAPause() throws Exception {
        Screens.gles2();
        // The test takes the host's game port, PORT + 2, and stands in for the host.
        try (ServerSocket host = listen(PORT + 2)) {
            // Headers go out before input is read, the same order the guest's side needs. The 500
            // ms read limit makes a token sent late fail the future.
            CompletableFuture<String> token = CompletableFuture.supplyAsync(() -> {
                try (Socket connection = host.accept()) {
                    ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
                    out.flush();
                    ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
                    // well before the guest's first keep-alive, a second after its game starts
                    connection.setSoTimeout(500);
                    return (String) in.readObject();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            openGame(c -> {
                c.addPlayer("Asha", 0);
                c.veryFirstTime = false;
                c.startingPort = PORT;
                c.networkToken = "t4";
                c.isPlayingNetwok = true;
                c.isNetwokHost = false;
                c.remoteIp = "127.0.0.1";
                c.player[0] = -5;
                c.player[1] = 0;
            });
            // The guest's first message is "token|" plus its config token.
            assertEquals("token|t4", token.get(10, TimeUnit.SECONDS));
        }
        // The host has gone: the guest waits between tries, and is paused and resumed meanwhile.
        Thread.sleep(300);
        opened.get(0).pause();
        opened.get(0).resume();
        // After the pause and resume the guest must connect once, within 10 s. A second connection
        // within 3 s fails the test.
        try (ServerSocket host = listen(PORT + 2); Socket connection = host.accept()) {
            host.setSoTimeout(3000);
            try {
                host.accept().close();
                fail("a second connection from the guest");
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
