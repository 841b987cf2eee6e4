/*
 * Turns invitation traffic for the main menu into dialogs, answers and the start of a hosted game.
 * listen gets the raw text and, when it came over Bluetooth, the sending device. It splits the
 * text on commas and hands the fields to handle on the UI thread, because handle opens dialogs,
 * shows toasts and starts activities. handle reads and clears the fragment's networkWaitingState,
 * waitingThread and waitingDialog. answer replies over Bluetooth when there is a device, and
 * otherwise over the network to the address the invitation carried.
 */
package dorrezo.carrom.king;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Toast;

/**
 * Handles the invitation messages that reach the main menu, on the UI thread: an invitation
 * "1,version,name,address,turn,token"; and, while this device waits on its own invitation, the
 * answers "3,token" (accepted), "4" (rejected) and "5" (versions differ).
 */
class NetworkMgtListener extends UnicastListener {
    GameSelectorActivity.PlaceholderFragment fragment;
    GameConfig gameConfig;

    NetworkMgtListener(GameSelectorActivity.PlaceholderFragment fragment, GameConfig gameConfig) {
        this.fragment = fragment;
        this.gameConfig = gameConfig;
    }

    @Override
    void listen(final String message, final BluetoothDevice device) {
        try {
            // Any exception raised here or in handle ends in the empty catch blocks, and the
            // message is then dropped without an answer. A message with too few fields raises one,
            // as does a fragment with no activity.
            fragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        handle(message.split(","), device);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    void handle(String[] parts, BluetoothDevice device) {
        if ("1".equals(parts[0])) {
            // While this device waits for an answer to its own invitation, an incoming invitation
            // is dropped unanswered.
            if (fragment.networkWaitingState) {
                return;
            }
            if (!NetworkUtils.NETWORK_APP_VERSION.equals(parts[1])) {
                // The "5" answer is sent before the local dialog opens. parts[3] serves as the
                // reply address only when device is null.
                answer(device, parts[3], "5");
                fragment.showVersionNotCompatibleDialog();
                return;
            }
            // The address shown is the Bluetooth device's when there is one, and otherwise the
            // address written in the invitation. parts[4] is the turn, and parts[5] is the token
            // that an accept sends back.
            fragment.showInivitationDialog(parts[2], device == null ? parts[3] : device.getAddress(),
                    Integer.parseInt(parts[4]), null, device, parts[5]);
            return;
        }
        // Answers count only while waiting, so one that arrives after stopWaiting, or with no
        // invitation out, ends here.
        if (!fragment.networkWaitingState) {
            return;
        }
        if ("3".equals(parts[0])) {
            // Only the answer to this device's own invitation starts the game.
            if (!gameConfig.networkToken.equals(parts[1])) {
                return;
            }
            stopWaiting();
            gameConfig.isPlayingNetwok = true;
            gameConfig.isNetwokHost = true;
            // Over Bluetooth the remote address is the device's hardware address, as BluetoothTest
            // checks. With no device, a fixed all-zero address is stored.
            gameConfig.remoteIp = device == null ? "0.0.0.0" : device.getAddress();
            fragment.dbAdapter.addValue("carromPieces", "0");
            fragment.initFreshBoard();
            fragment.startActivity(new Intent(fragment.getActivity(), GameActivity.class));
        } else if ("4".equals(parts[0]) || "5".equals(parts[0])) {
            stopWaiting();
            fragment.resetNetworkPlayers();
            fragment.loadSpinners();
            if ("4".equals(parts[0])) {
                Toast.makeText(fragment.getActivity(), "The invitation was rejected.", Toast.LENGTH_SHORT).show();
            } else {
                fragment.showVersionNotCompatibleDialog();
            }
        }
    }

    /**
     * Waiting is cleared in three places: the flag that handle checks, the waiting thread's done
     * flag and the dialog. The thread and the dialog may each be null.
     */
    void stopWaiting() {
        fragment.networkWaitingState = false;
        if (fragment.waitingThread != null) {
            fragment.waitingThread.done = true;
        }
        if (fragment.waitingDialog != null) {
            fragment.waitingDialog.dismiss();
        }
    }

    /** Sends an answer back the way the invitation came. */
    void answer(BluetoothDevice device, String address, String message) {
        if (device != null) {
            new BTUnicastClient(device.getAddress(), fragment.getActivity()).sendMessage(message);
        } else {
            // With no device, the answer goes over the network on startingPort + 1, to the address
            // taken from the invitation.
            new UnicastClient(address, gameConfig.startingPort + 1).sendMessage(message);
        }
    }
}
