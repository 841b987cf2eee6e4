/*
 * Listens on the given port and joins the discovery group when it is a multicast address. For each
 * datagram of the form version,name,id whose id differs from this device's own, it passes the
 * name, the sender's address and the version to the dialog's found method.
 */
package dorrezo.carrom.king;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * Collects the announcements of the other devices for the network dialog, until done is set.
 */
class MulticastServer extends Thread {
    boolean done = false;
    int port;
    NetworkDialog dialog;

    MulticastServer(int port, NetworkDialog dialog) {
        this.port = port;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try (MulticastSocket socket = new MulticastSocket(port)) {
            InetAddress group = InetAddress.getByName(NetworkUtils.DISCOVERY_GROUP);
            if (group.isMulticastAddress()) {
                socket.joinGroup(group);
            }
            // The half-second timeout wakes the loop even when nothing arrives, so done is
            // rechecked within about half a second.
            socket.setSoTimeout(500);
            byte[] buffer = new byte[512];
            while (!done) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String[] parts = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split(",");
                // Packets with any other number of fields, and this device's own announcements,
                // are skipped.
                if (parts.length == 3 && !MulticastClient.DEVICE_ID.equals(parts[2])) {
                    dialog.found(parts[1], packet.getAddress().getHostAddress(), parts[0]);
                }
            }
        } catch (Exception e) {
        }
    }
}
