/*
 * Fills devices and a parallel list of labels from the adapter's bonded devices, so a tapped row
 * index picks the matching device. invite sends the invitation from a background client, marks the
 * fragment as waiting and shows its waiting dialog. The invited flag decides what a dismissal
 * does: unless invite or close set it first, closing the list resets the fragment's network
 * players and reloads its spinners.
 */
package dorrezo.carrom.king;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and invites the chosen one over Bluetooth to play the network seat
 * (turn), with the same invitation as NetworkDialog.
 */
class BTNetworkDialog {
    GameSelectorActivity.PlaceholderFragment fragment;
    GameConfig gameConfig;
    int turn;
    AlertDialog dialog;
    List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    boolean invited = false;

    BTNetworkDialog(GameSelectorActivity.PlaceholderFragment fragment, GameConfig gameConfig, int turn) {
        this.fragment = fragment;
        this.gameConfig = gameConfig;
        this.turn = turn;
    }

    void show() {
        List<String> names = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device);
            names.add(device.getName() + " (" + device.getAddress() + ")");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // With no bonded devices the title carries the pairing hint and the list is empty, leaving
        // only Cancel.
        builder.setTitle(devices.isEmpty() ? "No paired devices. Pair the other device in the Bluetooth settings."
                : "Choose the paired device to invite");
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                invite(devices.get(which));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (!invited) {
                    fragment.resetNetworkPlayers();
                    fragment.loadSpinners();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        fragment.applyDialogButtonTheme(dialog);
    }

    void invite(BluetoothDevice device) {
        // The flag is set before the dialog closes after the tap, so the dismiss listener does not
        // reset the network players.
        invited = true;
        new BTUnicastClient(device.getAddress(), fragment.getActivity()).sendMessage(
                NetworkDialog.invitation(gameConfig, turn, BluetoothAdapter.getDefaultAdapter().getAddress()));
        fragment.networkWaitingState = true;
        fragment.showWaitingForDialog(device.getName(), device.getAddress(), null);
    }

    void close() {
        // The flag is set first so that the dismissal this causes does not reset the players.
        invited = true;
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
