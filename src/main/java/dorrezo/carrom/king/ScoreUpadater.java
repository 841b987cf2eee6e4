/*
 * Recounts pocketed pieces from the renderer's presents array, where 0 counts as pocketed: slots 2
 * to 10 as whites, 11 to 19 as blacks. It then refreshes the score panel.
 */
package dorrezo.carrom.king;

class ScoreUpadater implements Runnable {
    GameEngine engine;


    public ScoreUpadater(GameEngine engine){
        this.engine = engine;
    }

    @Override
    public void run() {
        try {
            engine.pocketedWhites=0;
            int i;
            for (i = 2; i < 11; i++)
                if (engine.renderer.presents[i] == 0)
                    engine.pocketedWhites++;

            engine.pocketedBlacks=0;
            for (i = 11; i < 20; i++)
                if (engine.renderer.presents[i] == 0)
                    engine.pocketedBlacks++;

            engine.gameFragment.updateScorePanel();
        } catch (Exception e) {
        }
    }
}
