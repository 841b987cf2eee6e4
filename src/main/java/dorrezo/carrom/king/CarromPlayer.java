package dorrezo.carrom.king;

/**
 * A player that the game controller runs by itself: a machine player or a network player.
 */
interface CarromPlayer {
    /**
     * Called by the controller on each step of this player's turn.
     */
    void strategize();

    /**
     * Called when the turn passes, to drop any state left from the last turn.
     */
    void reset();
}
