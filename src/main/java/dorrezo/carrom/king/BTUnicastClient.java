package dorrezo.carrom.king;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ObjectOutputStream;

/**
 * Sends one String to a paired device, by its address, to its invitation server.
 */
class BTUnicastClient {
    String address;
    Context context;
    BluetoothSocket socket;

    BTUnicastClient(String address, Context context) {
        this.address = address;
        this.context = context;
    }

    /**
     * Always returns true at once; the send runs on its own thread and failures are not reported,
     * as with UnicastClient.
     */
    boolean sendMessage(final String msg) {
        new Thread() {
            @Override
            public void run() {
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    socket = adapter.getRemoteDevice(address)
                            .createRfcommSocketToServiceRecord(BTUnicastServer.INVITATION_UUID);
                    // Discovery is cancelled before connect(), since a running discovery slows the
                    // connection.
                    adapter.cancelDiscovery();
                    socket.connect();
                    // The String is written with Java serialization, which is how the server reads
                    // it back.
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeObject(msg);
                    out.flush();
                } catch (Exception e) {
                }
            }
        }.start();
        return true;
    }
}
