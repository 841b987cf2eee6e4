package dorrezo.carrom.king;

import android.bluetooth.BluetoothDevice;

/**
 * Handles the invitation messages that reach the main menu.
 */
class NetworkMgtListener extends UnicastListener {
    GameSelectorActivity.PlaceholderFragment fragment;
    GameConfig gameConfig;

    NetworkMgtListener(GameSelectorActivity.PlaceholderFragment fragment, GameConfig gameConfig) {
        this.fragment = fragment;
        this.gameConfig = gameConfig;
    }

    @Override
    void listen(String message, BluetoothDevice device) {
    }
}
