/*
 * show opens an empty list and starts a MulticastServer, stored on the fragment, that calls found
 * for each announcement. found adds new addresses on the UI thread and keeps the adapter rows and
 * addresses in the same order, so invite can match a tapped row to its address. invite sends the
 * invitation to the port after the starting one and puts the fragment in its waiting state. Every
 * dismissal stops the search, and one without an invitation also resets the fragment's network
 * players.
 */
package dorrezo.carrom.king;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lists the devices found on the local network and invites the chosen one to play the network
 * seat (turn): the invitation is "1,version,name,address,turn,token".
 */
class NetworkDialog {
    GameSelectorActivity.PlaceholderFragment fragment;
    GameConfig gameConfig;
    int turn;
    AlertDialog dialog;
    ArrayAdapter<String> adapter;
    List<String> addresses = new ArrayList<String>();
    boolean invited = false;

    NetworkDialog(GameSelectorActivity.PlaceholderFragment fragment, GameConfig gameConfig, int turn) {
        this.fragment = fragment;
        this.gameConfig = gameConfig;
        this.turn = turn;
    }

    void show() {
        adapter = new ArrayAdapter<String>(fragment.getActivity(), android.R.layout.simple_list_item_1);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Searching for players on this network...");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                invite(which);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                stopSearch();
                if (!invited) {
                    fragment.resetNetworkPlayers();
                    fragment.loadSpinners();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        fragment.applyDialogButtonTheme(dialog);

        // The search starts only after the adapter exists, since found writes to it. It listens on
        // the starting port, the port MulticastClient announces to.
        fragment.multicastServer = new MulticastServer(gameConfig.startingPort, this);
        fragment.multicastServer.start();
    }

    /**
     * Called from the search thread for each announcement; a device is listed once.
     */
    void found(final String name, final String address, final String version) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Devices announce once a second, so the same address arrives again and again, and
                // this check keeps one row for each.
                if (!addresses.contains(address)) {
                    addresses.add(address);
                    adapter.add(name + " (" + address + ")");
                }
            }
        });
    }

    void invite(int which) {
        invited = true;
        String name = adapter.getItem(which);
        // Cuts the " (address)" suffix that found appended, so a row of the form name (address)
        // becomes name; lastIndexOf keeps a name that itself contains " (".
        name = name.substring(0, name.lastIndexOf(" ("));
        String address = addresses.get(which);
        new UnicastClient(address, gameConfig.startingPort + 1)
                .sendMessage(invitation(gameConfig, turn, NetworkUtils.getLocalIpAddress()));
        fragment.networkWaitingState = true;
        fragment.showWaitingForDialog(name, address, null);
    }

    /**
     * The invitation to play the seat turn, under a new token; the name is this device's player.
     */
    static String invitation(GameConfig gameConfig, int turn, String localAddress) {
        // Each invitation puts a fresh random token on the shared config, replacing any earlier
        // one.
        gameConfig.networkToken = Long.toHexString(new Random().nextLong());
        // For turn 0 the name sent is seat 1's player, and for any other turn it is seat 0's.
        return "1," + NetworkUtils.NETWORK_APP_VERSION + "," + gameConfig.getPlayerName(turn == 0 ? 1 : 0)
                + "," + localAddress + "," + turn + "," + gameConfig.networkToken;
    }

    void stopSearch() {
        if (fragment.multicastServer != null) {
            fragment.multicastServer.done = true;
        }
    }

    void close() {
        invited = true;
        stopSearch();
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
