package dorrezo.carrom.king;

/**
 * Collects the announcements of the other devices for the network dialog, until done is set.
 */
class MulticastServer extends Thread {
    boolean done = false;
}
