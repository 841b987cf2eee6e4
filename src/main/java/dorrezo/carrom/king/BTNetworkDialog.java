package dorrezo.carrom.king;

/**
 * Lists the devices paired over Bluetooth and invites the chosen one.
 */
class BTNetworkDialog {
    GameSelectorActivity.PlaceholderFragment fragment;
    GameConfig gameConfig;
    int turn;

    BTNetworkDialog(GameSelectorActivity.PlaceholderFragment fragment, GameConfig gameConfig, int turn) {
        this.fragment = fragment;
        this.gameConfig = gameConfig;
        this.turn = turn;
    }

    void show() {
    }

    void close() {
    }
}
