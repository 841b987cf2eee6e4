package dorrezo.carrom.king;

/**
 * Announces this device on the local network while the main menu is open, until done is set.
 */
class MulticastClient extends Thread {
    boolean done = false;
    GameConfig gameConfig;

    MulticastClient(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
    }
}
