package dorrezo.carrom.king;

/**
 * Lists the devices found on the local network and invites the chosen one.
 */
class NetworkDialog {
    GameSelectorActivity.PlaceholderFragment fragment;
    GameConfig gameConfig;
    int turn;

    NetworkDialog(GameSelectorActivity.PlaceholderFragment fragment, GameConfig gameConfig, int turn) {
        this.fragment = fragment;
        this.gameConfig = gameConfig;
        this.turn = turn;
    }

    void show() {
    }

    void close() {
    }
}
