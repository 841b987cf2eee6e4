package dorrezo.carrom.king;

/**
 * Receives the invitation messages sent over Bluetooth and hands each, with its device, to the
 * listener until closeMe().
 */
class BTUnicastServer extends Thread {
    UnicastListener listener;
    boolean done = false;

    BTUnicastServer(UnicastListener listener) {
        this.listener = listener;
    }

    void closeMe() {
        done = true;
    }
}
