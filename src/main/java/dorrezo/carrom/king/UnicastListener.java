/*
 * Callback that receives a message text together with a Bluetooth device.
 */
package dorrezo.carrom.king;

import android.bluetooth.BluetoothDevice;

abstract class UnicastListener{
    abstract void listen(String message, BluetoothDevice device);
}
