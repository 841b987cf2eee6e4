package dorrezo.carrom.king;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.UUID;

/**
 * Announces this device on the local network while the main menu is open, until done is set:
 * once a second it sends "version,name,id" to the discovery group on the starting port.
 */
class MulticastClient extends Thread {
    /** Tells this device's own announcements apart from the others'. */
    static final String DEVICE_ID = UUID.randomUUID().toString();

    boolean done = false;
    GameConfig gameConfig;

    MulticastClient(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
    }

    /**
     * The name shown to the others: the first named player, else the white seat's player.
     */
    String deviceName() {
        return gameConfig.playerNames.size() > 0 ? gameConfig.playerNames.get(0) : gameConfig.getPlayerName(0);
    }

    @Override
    public void run() {
        // The socket closes when the loop ends or throws.
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress group = InetAddress.getByName(NetworkUtils.DISCOVERY_GROUP);
            // The message is built once, so a later name change shows only in the next thread.
            byte[] message = (NetworkUtils.NETWORK_APP_VERSION + "," + deviceName() + "," + DEVICE_ID).getBytes("UTF-8");
            while (!done) {
                try {
                    // A failed send is skipped and tried again after the next sleep.
                    socket.send(new DatagramPacket(message, message.length, group, gameConfig.startingPort));
                } catch (Exception e) {
                }
                // This sets the once-a-second rate; an interrupt ends the thread through the outer
                // catch.
                sleep(1000);
            }
        } catch (Exception e) {
        }
    }
}
