/*
 * Runs one lesson of an animated tutorial on the shared renderer, with the step field choosing
 * which prepare/play pair runs. start puts the GameEngine in automatic mode, then prepare resets
 * the pieces, moves piece 0 to an x chosen by the step and rests the finger beside it. play clears
 * the renderer's aiming flags and starts a Tutor thread, plus a GameController thread for every
 * step except 0. stop signals and joins those threads. The camera methods slide renderer.eyedisp
 * in 20 ms frames and come in pairs, where a move followed by its reset returns the eye to 0.
 */
package dorrezo.carrom.king;

public class TuteEngine {

	TuteActivity.PlaceholderFragment fragment;
	TuteRenderer renderer;
	GameEngine gameEngine;
	GameController controller;
    Tutor tutor;

    /**
     * resetFinger passes this as z, and positionFinger adds 0.11, so a resting finger sits at
     * fingerZ 0.16.
     */
    static final float FINGER_TOUCH_HEIGHT = 0.05F;
    static final float FINGER_TOUCH_DIST = -0.14F;
    static final float FINGER_REST_HEIGHT = 0.2F;
    static final float FINGER_REST_DIST = -0.3F;

        /**
         * Total eyedisp covered by one camera sweep, split into 15 frames of about 0.1333 each.
         */
        float CAMERA_DIST = 2.0f;
    /**
     * Chooses the lesson for both prepare and play: 0, 1 and 2 select steps 1 to 3, and any other
     * value selects step 4, so it must not change between the two calls.
     */
    int step = 0;

	TuteEngine(TuteActivity.PlaceholderFragment fragment, SoundThread soundFX) {
		this.fragment = fragment;
		this.renderer = fragment.renderer;
		gameEngine = new GameEngine(null, renderer, 0, null, null, soundFX);
		step = 0;
	}

	void start() {
		gameEngine.initBeforeLoad(true);
		gameEngine.automatic = true;
        renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);

		gameEngine.notPlayed = false;
		// Piece and finger are placed before play starts the threads that act on them.
		prepare();
		play();
	}

	void prepare() {

        if (step == 0)
            prepareStep1();
        else if (step == 1)
            prepareStep2();
        else if (step == 2)
            prepareStep3();
        else
            prepareStep4();
	}

	void play() {

		// These flags are cleared before any thread starts, so a lesson never begins mid-aim from
		// a previous run.
		renderer.shootingMode = false;
        renderer.readyToShoot = false;
        gameEngine.diskMoving = true;
		renderer.aboutToCancel = false;
		renderer.arrowReady = false;
        renderer.finger2 = false;

        if (step == 0)
            playStep1();
        else if (step == 1)
            playStep2();
        else if (step == 2)
            playStep3();
        else
            playStep4();
	}

	void prepareStep1() {

		gameEngine.resetPieces();
        renderer.xposPieces[0] = 0.2715f;

        resetFinger(renderer.xposPieces[0]);
	}

	void playStep1() {

		// Step 1 runs only the Tutor; stop finds a controller through gameEngine.controller, not
		// through this field.
		controller = null;
		tutor = new Tutor(this);
		tutor.start();
	}

	void prepareStep2() {

        gameEngine.resetPieces();
        renderer.xposPieces[0] = 0.362f;

        resetFinger(renderer.xposPieces[0]);
	}

	void playStep2() {
        controller = new GameController(gameEngine);
        // The engine holds the controller so stop can find, signal and join it later.
        gameEngine.controller = controller;
        controller.start();
		tutor = new Tutor(this);
		tutor.start();
	}

    void prepareStep3() {

        gameEngine.resetPieces();
        renderer.xposPieces[0] = 0.362f;

        resetFinger(renderer.xposPieces[0]);
    }

    void playStep3() {

         controller = new GameController(gameEngine);
         gameEngine.controller = controller;
         controller.start();
            tutor = new Tutor(this);
        tutor.start();
    }

    void prepareStep4() {

        gameEngine.resetPieces();
        renderer.xposPieces[0] = -0.362f;

        resetFinger(renderer.xposPieces[0]);
    }

    void playStep4() {

        controller = new GameController(gameEngine);
        gameEngine.controller = controller;
        controller.start();
        tutor = new Tutor(this);
        tutor.start();
    }

	/**
	 * Signals each thread with done() and waits in join(), the Tutor first and then the
	 * controller; an exception from join is swallowed, and both references are cleared so the next
	 * play creates fresh threads.
	 */
	void stop() {
		if ( tutor != null ) {
            if ( tutor != null ) {
                tutor.done();
                try {
                    tutor.join();
                } catch(Exception e) {}
                tutor = null;
            }

        }

        controller = gameEngine.controller;
        if ( controller != null ) {
            controller.done();
            try {
                controller.join();
            } catch (Exception e) {}
            controller = null;
            gameEngine.controller = null;
        }
	}

    void resetFinger(float xoffset) {
        // Example: xoffset 0.2715 gives fingerX -0.0285, fingerY -0.919 and fingerZ 0.16; with
        // -0.362 (step 4) fingerX is -0.662.
        positionFinger(FINGER_REST_DIST + xoffset, -0.919F, FINGER_TOUCH_HEIGHT);
    }

    void positionFinger(float x, float y, float z) {
        renderer.fingerX = x;
        renderer.fingerY = y;
        renderer.fingerZ = 0.11F + z;
    }

    /**
     * Takes 15 frames of about 300 ms in all to reach eyedisp 2.0, then jumps to -1.8667 so
     * resetCameraForward can continue from the opposite side.
     */
    public void moveCameraForward() {
        renderer.eyedisp = 0.0f;

        for (int i = 0; i < 15; i++) {
            renderer.eyedisp += (CAMERA_DIST / 15.0F);
            renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);

            sleepMe(1);
        }

        renderer.eyedisp = -CAMERA_DIST + (CAMERA_DIST / 15.0F);
        renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public void resetCameraForward() {
        renderer.eyedisp = -CAMERA_DIST + (CAMERA_DIST / 15.0F);

        // 14 increments of 0.1333 from -1.8667 land at 0, completing the loop begun by
        // moveCameraForward.
        for (int i = 0; i < 14; i++) {
            renderer.eyedisp += (CAMERA_DIST / 15.0F);
            renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);

            sleepMe(1);
        }

        // Set exactly, to drop rounding left by the 14 float additions.
        renderer.eyedisp = 0.0f;
        renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Mirror of moveCameraForward: eyedisp falls to -2.0, then jumps to 1.8667 for
     * resetCameraBackward.
     */
    public void moveCameraBackward() {
        renderer.eyedisp = 0.0f;

        for (int i = 0; i < 15; i++) {
            renderer.eyedisp -= (CAMERA_DIST / 15.0F);
            renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);

            sleepMe(1);
        }

        renderer.eyedisp = CAMERA_DIST - (CAMERA_DIST / 15.0F);
        renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public void resetCameraBackward() {
        renderer.eyedisp = CAMERA_DIST - (CAMERA_DIST / 15.0F);

        for (int i = 0; i < 14; i++) {
            renderer.eyedisp -= (CAMERA_DIST / 15.0F);
            renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);

            sleepMe(1);
        }

        renderer.eyedisp = 0.0f;
        renderer.updateEye(0.0f, 0.0f, 0.0f, 0.0f);
    }

	void sleepMe(int steps) {
        try {
            // Sleeps steps × 20 ms; an interrupt is swallowed, so the sleep can end early without
            // the caller knowing.
            Thread.sleep(steps * 20);
        } catch(Exception e) {}
	}
}
