package dorrezo.carrom.king;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.UUID;

/**
 * Receives the invitation messages sent over Bluetooth, one String per connection, and hands
 * each, with the device it came from, to the listener until closeMe().
 */
class BTUnicastServer extends Thread {
    /**
     * Client and server share this UUID, so devices built with different values cannot invite each
     * other.
     */
    static final UUID INVITATION_UUID = UUID.fromString("6F0C2B1E-58A4-4C0B-9C8E-3A1D2B7E4F10");

    UnicastListener listener;
    boolean done = false;
    BluetoothServerSocket serverSocket;

    BTUnicastServer(UnicastListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth missing or off the thread ends at once and nothing is received.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord("carromthreed invitations", INVITATION_UUID);
        } catch (IOException e) {
            return;
        }
        while (!done) {
            BluetoothSocket connection = null;
            try {
                connection = serverSocket.accept();
                // Only String is read from the stream, as UnicastServer does.
                ObjectInputStream in = GameActivity.PlaceholderFragment.openMessageStream(connection.getInputStream());
                // The listener runs on this thread, so a slow listener delays the next accept().
                listener.listen((String) in.readObject(), connection.getRemoteDevice());
                // One message per connection: the connection is closed once the listener returns.
                connection.close();
            } catch (Exception e) {
                // A message that could not be read still closes its connection.
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Closing the socket makes a blocked accept() throw, so the loop sees done and ends.
     */
    void closeMe() {
        done = true;
        try {
            serverSocket.close();
        } catch (Exception e) {
        }
    }
}
