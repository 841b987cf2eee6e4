/*
 * Plays a scripted tutorial on its own thread. It animates a simulated finger, a second finger,
 * the striker and the camera by writing fields of the engine's renderer and game engine. run picks
 * one of four scripts from engine.step. Each script shows a hint through the fragment, then calls
 * small motion helpers; these interpolate a value over a number of steps and pause 20 ms per step
 * through sleepMe. The helpers start from the renderer's current values, so the order of calls
 * decides where each motion begins. Calling done() removes every pause, and the rest of the script
 * then runs without delays.
 */
package dorrezo.carrom.king;

class Tutor extends Thread{

    /**
     * Volatile so that a done() call from another thread is seen by the running script; once it is
     * true, every sleepMe returns at once.
     */
    volatile boolean done = false;
    TuteEngine engine;
    TuteRenderer renderer;

    /**
     * The renderer is taken from the engine once, and every script writes to that same object.
     */
    Tutor(TuteEngine engine){
        this.engine = engine;
        this.renderer = engine.renderer;
    }

    @Override
    public void run(){
        // Steps 0, 1 and 2 pick the first three scripts, and any other value, negatives included,
        // runs doStep4. Each script runs once, then the thread ends.
        if(engine.step ==0){
            doStep1();
            return;
        }
        if(engine.step ==1){
            doStep2();
            return;
        }
        if(engine.step ==2){
            doStep3();
            return;
        }
        doStep4();
    }

    /**
     * Teaches shooting: switching mode by double tap, aiming and releasing, shooting straight from
     * the second tap, cancelling by dragging back, and toggling the mode with two double taps.
     */
    void doStep2(){
        engine.fragment.setQuickMessage("Double tap to change the striker to the 'SHOOTING' mode");
        sleepMe(120);
        doubleTap();
        // doubleTap toggles shootingMode, so setting it here forces it on whatever it was before.
        renderer.shootingMode = true;
        liftZ(5);
        engine.fragment.setQuickMessage("The striker becomes yellow in 'SHOOTING' mode");
        sleepMe(10);
        liftFinger(20);
        sleepMe(10);

        sleepMe(120);
        engine.fragment.setQuickMessage("Aim using the arrow and shoot");
        sleepMe(100);
        touchDisk(20);
        sleepMe(20);
        // The drag is relative. 20 steps of (0.0084375, -0.015625) move both the finger and the
        // shooting offset, which doubleTap reset to zero.
        moveForShooting(0.16875f, -0.3125f, 20);
        sleepMe(30);

        liftZ(5);
        // Releases the shot by setting readyToShoot on and diskMoving off. The loop below then
        // waits for piecesMoving to clear, so the next hint starts only after the board settles.
        renderer.shootingMode = true;
        renderer.readyToShoot = true;
        engine.gameEngine.diskMoving = false;
        sleepMe(30);
        liftFinger(20);
        sleepMe(20);
        while(engine.gameEngine.piecesMoving){
            sleepMe(10);
        }
        sleepMe(10);

        engine.fragment.setQuickMessage("After a shooting, striker come back to the 'MOVING' mode");
        sleepMe(100);
        touchDisk(20);
        sleepMe(20);
        // Brings the striker and finger back along the baseline, since moveDisk changes only x.
        moveDisk(-0.2715f, 40, true);
        sleepMe(10);
        liftFinger(20);
        sleepMe(20);
        sleepMe(10);

        engine.fragment.setQuickMessage("Aim the second tap to shoot directly from 'MOVING' mode");
        sleepMe(150);
        // The finger is still down after the second tap, so the aim drag follows with no separate
        // touch.
        doubleTap();
        renderer.shootingMode = true;
        moveForShooting(-0.135f, -0.25f, 20);
        sleepMe(30);

        liftZ(5);
        renderer.shootingMode = true;
        renderer.readyToShoot = true;
        engine.gameEngine.diskMoving = false;
        sleepMe(30);
        liftFinger(20);
        sleepMe(50);
        while(engine.gameEngine.piecesMoving){
            sleepMe(10);
        }
        sleepMe(10);

        engine.fragment.setQuickMessage("Retract the shot to cancel");
        sleepMe(100);
        doubleTap();
        renderer.shootingMode = true;
        moveForShooting(-0.135f, -0.25f, 20);
        sleepMe(20);
        // The backward drag undoes the forward one and leaves the shooting offset near zero before
        // release.
        moveForShooting(0.135f, 0.25f, 20);
        sleepMe(20);
        liftFinger(20);
        renderer.shootingMode = true;
        renderer.readyToShoot = true;
        engine.gameEngine.diskMoving = false;

        // Waits while aboutToCancel stays set, then clears the shooting state by hand so the
        // striker is back in moving mode.
        while(renderer.aboutToCancel){
            sleepMe(20);
        }
        renderer.aboutToCancel = false;
        renderer.shootingMode = false;
        renderer.readyToShoot = false;
        engine.gameEngine.diskMoving = true;
        sleepMe(10);

        engine.fragment.setQuickMessage("Double Tap to change the mode");
        sleepMe(100);
        // shootingMode was set false above, so this doubleTap turns it on and the next one turns
        // it off again.
        doubleTap();
        liftZ(5);
        sleepMe(10);
        liftFinger(20);
        sleepMe(50);

        engine.fragment.setQuickMessage("Double Tap again (or press 'Back' button) to change the mode");
        sleepMe(100);
        doubleTap();
        liftZ(5);
        sleepMe(10);
        liftFinger(20);


        engine.fragment.setQuickMessage("Back to the 'MOVING' mode");
        sleepMe(50);

        touchDisk(20);
        sleepMe(20);
        moveDisk(0.362f, 40, true);
        sleepMe(20);
        liftFinger(20);
        sleepMe(10);
        sleepMe(50);

        engine.fragment.setQuickMessage("Press Next to Continue..");
    }

    /**
     * Teaches the view: drag to move, double tap to zoom, pinch, horizontal drag to rotate and
     * vertical drag to tilt. It then repeats the view changes with a second finger while aiming,
     * and ends by firing that shot.
     */
    void doStep3(){
        // The resting finger position; each gesture returns here before the next hint.
        float fingerRestX = renderer.fingerX;
        float fingerRestY = renderer.fingerY;

        engine.fragment.setQuickMessage("Drag from the middle of the board to move it.");
        sleepMe(100);
        moveFinger(0, 0, 0.16f, 30);
        sleepMe(20);
        // Eases eyedisp to 0.3 over 40 steps, about 800 ms, and later back to 0 the same way.
        moveCameraBackward(0.3f, 40);
        sleepMe(10);
        liftZ(5);
        sleepMe(30);
        putZ(5);
        sleepMe(10);
        moveCameraBackward(0, 40);
        liftZ(5);
        moveFinger(fingerRestX, fingerRestY, 0.31f, 30);

        sleepMe(10);
        engine.fragment.setQuickMessage("Double Tap the board to Zoom In.");
        sleepMe(50);
        moveFinger(-0.5f, -0.3f, 0.31f, 30);
        sleepMe(20);

        doubleTapBoard();
        // Hands the zoom to the game engine as state 3 with a tap at x -0.5, then waits until the
        // state is moved off 3.
        engine.gameEngine.boardTapx = -0.5f;
        engine.gameEngine.boardDoubleTapState =3;
        while(engine.gameEngine.boardDoubleTapState ==3){
            sleepMe(20);
        }

        sleepMe(10);
        engine.fragment.setQuickMessage("Double Tap again to Zoom Out.");
        sleepMe(10);
        doubleTapBoard();
        engine.gameEngine.boardTapx = -0.5f;
        engine.gameEngine.boardDoubleTapState =3;
        while(engine.gameEngine.boardDoubleTapState ==3){
            sleepMe(20);
        }

        sleepMe(10);
        moveFinger(fingerRestX, fingerRestY, 0.31f, 30);
        sleepMe(10);
        // Moving again to the same spot keeps the finger still for another 30 steps, because each
        // step still sleeps.
        moveFinger(fingerRestX, fingerRestY, 0.31f, 30);
        sleepMe(10);

        // Parks the second finger off to the left and hovering, before it is shown.
        renderer.finger2 = false;
        renderer.finger2X = -1.5f;
        renderer.finger2Y = 0;
        renderer.finger2Z = 0.31f;

        engine.fragment.setQuickMessage("Or just pinch to Zoom In / Out.");

        renderer.finger2 = true;
        sleepMe(50);
        // withZoom 0 only places the fingers. The later calls with 1.3 and 1.0 also ease scale in
        // and back out.
        multiTouchMove(0.1f, -0.2f, -0.2f, -0.1f, 30, 0);
        sleepMe(10);
        multiTouchLift(0.16f, 0.16f, 5);
        sleepMe(5);
        multiTouchMove(0.1f, -0.5f, -0.5f, -0.1f, 10, 1.3f);
        sleepMe(25);
        sleepMe(30);
        sleepMe(5);
        multiTouchMove(0.1f, -0.2f, -0.2f, -0.1f, 10, 1.0f);
        sleepMe(25);
        multiTouchLift(0.31f, 0.31f, 5);
        sleepMe(10);
        // Sends the first finger to rest and the second back to its parked spot.
        multiTouchMove(fingerRestX, fingerRestY, -1.5f, 0, 30, 0);
        renderer.finger2 = false;

        sleepMe(30);
        engine.fragment.setQuickMessage("Drag the board horizontally to rotate.");
        sleepMe(50);

        moveFinger(0.3f, -0.4f, 0.31f, 30);
        putZ(3);
        // A drag with the finger down: yangle eases to -20 while the finger slides to x -0.3, and
        // the next drag returns the angle to 0.
        rotateBoard(-20f, -0.3f, 40);
        liftZ(3);
        sleepMe(50);

        putZ(3);
        rotateBoard(0, 0.3f, 40);
        sleepMe(10);
        liftZ(3);

        sleepMe(10);
        moveFinger(fingerRestX, fingerRestY, 0.31f, 30);
        sleepMe(10);

        engine.fragment.setQuickMessage("Drag the board vertically to tilt.");
        sleepMe(50);

        moveFinger(-0.5f, -0.1f, 0.31f, 30);
        putZ(3);
        // The same with xangle and a vertical drag.
        tiltBoard(0, -0.7f, 30);
        liftZ(3);
        sleepMe(50);

        putZ(3);
        tiltBoard(-30, -0.1f, 30);
        sleepMe(10);
        liftZ(3);

        sleepMe(10);
        moveFinger(fingerRestX, fingerRestY, 0.31f, 30);
        sleepMe(10);

        engine.fragment.setQuickMessage("While aiming, use the other finger(s) to change view.");
        sleepMe(50);
        doubleTap();
        renderer.shootingMode = true;
        moveForShooting(0.135f, -0.25f, 20);
        sleepMe(30);

        renderer.finger2X = -1.5f;
        renderer.finger2Y = 0;
        renderer.finger2Z = 0.31f;
        renderer.finger2 = true;
        // Passing the first finger's current position keeps the aim still while the second finger
        // comes in.
        multiTouchMove(renderer.fingerX, renderer.fingerY, -0.6f, -0.4f, 30, 0);
        sleepMe(10);
        // Each view change presses the second finger to 0.16, drags, then lifts it to 0.31, while
        // the first finger stays down aiming.
        multiTouchLift(0.16f, 0.16f, 3);

        // Drives finger2X instead of the first finger, so the aim is left as it is.
        rotateBoard2(20f, -0.3f, 40);
        multiTouchLift(0.16f, 0.31f, 3);
        sleepMe(10);

        multiTouchLift(0.16f, 0.16f, 3);
        rotateBoard2(0, -0.6f, 40);
        sleepMe(10);
        multiTouchLift(0.16f, 0.31f, 3);

        sleepMe(10);
        sleepMe(50);

        multiTouchLift(0.16f, 0.16f, 3);
        sleepMe(10);
        tiltBoard2(0, -0.8f, 30);
        sleepMe(10);
        multiTouchLift(0.16f, 0.31f, 3);

        sleepMe(50);
        multiTouchLift(0.16f, 0.16f, 3);
        sleepMe(10);
        tiltBoard2(-30, -0.4f, 30);
        sleepMe(10);
        multiTouchLift(0.16f, 0.31f, 3);

        sleepMe(10);
        multiTouchMove(renderer.fingerX, renderer.fingerY, -1.5f, 0, 30, 0);
        renderer.finger2 = false;

        sleepMe(30);
        liftZ(5);
        // Fires the aimed shot the same way as in doStep2.
        renderer.shootingMode = true;
        renderer.readyToShoot = true;
        engine.gameEngine.diskMoving = false;
        sleepMe(30);
        moveFinger(fingerRestX, fingerRestY, 0.31f, 30);
        sleepMe(50);
        while(engine.gameEngine.piecesMoving){
            sleepMe(10);
        }

        engine.fragment.setQuickMessage("Press Next/Quit to finish..");
    }

    /**
     * Teaches placing the striker: dragging it between -0.543 and 0.543, then tapping points on
     * its line.
     */
    void doStep1(){
        engine.fragment.setQuickMessage("Drag to move the striker");
        sleepMe(100);
        touchDisk(20);
        sleepMe(20);
        moveDisk(-0.543f, 40, true);
        sleepMe(10);
        moveDisk(0.543f, 50, true);
        sleepMe(10);
        liftFinger(20);
        sleepMe(30);

        engine.fragment.setQuickMessage("Or Tap the board");
        sleepMe(50);
        // A tap puts the finger down on the striker's line, and the striker then slides there
        // alone (withFinger false) in 10 steps.
        tapDiskline(0, 30);
        moveDisk(0, 10, false);
        sleepMe(20);
        liftZ(2);
        tapDiskline(-0.543f, 30);
        moveDisk(-0.543f, 10, false);
        sleepMe(20);
        liftZ(2);
        tapDiskline(0.2715f, 30);
        moveDisk(0.2715f, 10, false);
        sleepMe(20);
        liftFinger(20);
        engine.fragment.setQuickMessage("Press Next to Continue..");
    }

    /**
     * A short closing script with one drag, a mode change and one shot. After the pieces stop, it
     * shows the finish alert when showAlert is set.
     */
    void doStep4(){

        engine.fragment.setQuickMessage("Drag to move the striker");
        sleepMe(100);
        touchDisk(20);
        sleepMe(20);
        moveDisk(0.362f, 40, true);
        sleepMe(10);
        liftFinger(20);
        sleepMe(30);


        engine.fragment.setQuickMessage("Double tap to change the striker to the 'SHOOTING' mode");
        sleepMe(50);
        doubleTap();
        renderer.shootingMode = true;
        liftZ(5);
        sleepMe(20);
        engine.fragment.setQuickMessage("The striker becomes yellow in 'SHOOTING' mode");
        liftFinger(20);
        sleepMe(10);
        sleepMe(70);


        engine.fragment.setQuickMessage("Aim using the arrow and shoot");
        sleepMe(50);
        touchDisk(20);
        sleepMe(20);
        moveForShooting(0.16875f, -0.3125f, 20);
        sleepMe(60);

        liftZ(5);
        renderer.shootingMode = true;
        renderer.readyToShoot = true;
        engine.gameEngine.diskMoving = false;
        sleepMe(30);
        liftFinger(20);
        sleepMe(20);
        while(engine.gameEngine.piecesMoving){
            sleepMe(10);
        }
        sleepMe(30);
        if(engine.fragment.showAlert){
            engine.fragment.showFinishAlert();
        }

    }

    /**
     * Hovers over the striker, presses, lifts and presses again, leaving the finger down so a
     * caller can drag an aim next. It then toggles shootingMode and resets readiness, the cancel
     * flag and the shooting offset.
     */
    void doubleTap(){
        pointToDisk(20);
        sleepMe(10);
        touchDisk(5);
        sleepMe(5);
        liftZ(5);
        sleepMe(10);
        touchDisk(5);

        renderer.shootingMode = !renderer.shootingMode;
        renderer.readyToShoot = false;
        engine.gameEngine.diskMoving = true;
        renderer.aboutToCancel = false;
        renderer.shootingX = 0;
        renderer.shootingY = 0;
        sleepMe(5);
    }

    /**
     * Presses and lifts twice where the finger already is, without changing any mode.
     */
    void doubleTapBoard(){
        sleepMe(10);
        putZ(5);
        sleepMe(5);
        liftZ(5);
        sleepMe(5);
        putZ(5);
        sleepMe(5);
        liftZ(5);
    }

    /**
     * Moves by (x, y) relative to the finger, in equal steps. Unlike moveFinger there is no final
     * snap, so float rounding can leave a tiny error.
     */
    void moveForShooting(float x, float y, int steps){
        renderer.shootingMode = true;
        renderer.readyToShoot = true;
        engine.gameEngine.diskMoving = true;
        renderer.aboutToCancel = false;
        float xdiff = x / steps;
        float ydiff = y / steps;
        for(int i=0;i<steps;++i) {
            renderer.fingerX += xdiff;
            renderer.fingerY += ydiff;
            renderer.shootingX += xdiff;
            renderer.shootingY += ydiff;
            sleepMe(1);
        }
    }

    /**
     * Puts the finger down at 0.16 at the striker's x and a fixed y offset from it. pointToDisk
     * uses the same spot, hovering at 0.31.
     */
    void touchDisk(int steps){
        moveFinger(renderer.xposPieces[0], renderer.yposPieces[0]-30.08f, 0.16f, steps);
    }

    void pointToDisk(int steps){
        moveFinger(renderer.xposPieces[0], renderer.yposPieces[0]-30.08f, 0.31f, steps);
    }

    void tapDiskline(float x, int steps){
        moveFinger(x, renderer.yposPieces[0]-30.08f, 0.16f, steps);
    }

    /**
     * 0.31 and 0.16 are the hover and touch heights used throughout.
     */
    void liftZ(int steps){
        moveFinger(renderer.fingerX, renderer.fingerY, 0.31f, steps);
    }

    void putZ(int steps){
        moveFinger(renderer.fingerX, renderer.fingerY, 0.16f, steps);
    }

    /**
     * Raises the finger while moving it 14.4 down and left, away from the striker.
     */
    void liftFinger(int steps){
        moveFinger(renderer.fingerX - 14.4f, renderer.fingerY - 14.4f, 0.31f, steps);
    }

    /**
     * Interpolates linearly from the current position, adding (target - start)/steps each step.
     * For example, x from 0 to 0.3 in 30 steps adds 0.01 every 20 ms. The final assignments remove
     * float drift. With steps 0 the division gives infinity or NaN, but the loop is skipped and
     * the finger jumps straight to the target.
     */
    void moveFinger(float targetX, float targetY, float targetZ, int steps){
        float xOffset = (targetX-renderer.fingerX)/steps;
        float yOffset = (targetY-renderer.fingerY)/steps;
        float zOffset = (targetZ-renderer.fingerZ)/steps;
        for(int i=0;i<steps;i++){
            renderer.fingerX+=xOffset;
            renderer.fingerY+=yOffset;
            renderer.fingerZ+=zOffset;
            if(steps>0) {
                sleepMe(1);
            }
        }
        renderer.fingerX = targetX;
        renderer.fingerY = targetY;
        renderer.fingerZ = targetZ;
    }

    /**
     * Slides the striker along x only, with the same interpolation and final snap as moveFinger.
     * withFinger also carries the finger, which makes the move a drag rather than a tap.
     */
    void moveDisk(float targetX, int steps, boolean withFinger){
        float xOffset = (targetX-renderer.xposPieces[0])/steps;
        for(int i=0;i<steps;i++){
            if(withFinger) {
                renderer.fingerX += xOffset;
            }
            renderer.xposPieces[0]+=xOffset;
            if(steps>0) {
                sleepMe(1);
            }
        }
        if(withFinger) {
            renderer.fingerX = targetX;
        }
        renderer.xposPieces[0] = targetX;
    }

    // Each step lasts 20 ms; skipped once the tutorial is stopped.
    void sleepMe(int steps){
        if(!done) {
            try {
                Thread.sleep(steps * 20);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Eases eyedisp toward place and calls updateEye after every step and once more at the end.
     * eyedisp itself is not snapped to place.
     */
    public void moveCameraBackward(float place, int steps){
        float distDiff = (place - renderer.eyedisp)/steps;
        for(int i=0;i<steps;++i) {
            renderer.eyedisp += distDiff;
            renderer.updateEye(0,0,0,0);
            sleepMe(1);
        }
        renderer.updateEye(0,0,0,0);
    }

    /**
     * Interpolates yangle and the first finger's x together. The finger is snapped to targetX at
     * the end, but the angle is not.
     */
    void rotateBoard(float angle, float targetX, int steps){
        float xOffset = (targetX - renderer.fingerX)/steps;
        float distDiff = (angle - renderer.yangle)/steps;
        for(int i=0;i<steps;++i) {
            renderer.yangle += distDiff;
            renderer.fingerX += xOffset;
            renderer.updateEye(0,0,0,0);
            sleepMe(1);
        }
        renderer.fingerX = targetX;
        renderer.updateEye(0,0,0,0);
    }

    void tiltBoard(float angle, float targetY, int steps) {
        float yOffset = (targetY - renderer.fingerY)/steps;
        float distDiff = (angle - renderer.xangle)/steps;
        for(int i=0;i<steps;++i) {
            renderer.xangle += distDiff;
            renderer.fingerY += yOffset;
            renderer.updateEye(0,0,0,0);
            sleepMe(1);
        }
        renderer.fingerY = targetY;
        renderer.updateEye(0,0,0,0);
    }

    /**
     * Same as rotateBoard, but moves finger2X.
     */
    void rotateBoard2(float angle, float targetX, int steps){
        float xOffset = (targetX - renderer.finger2X)/steps;
        float distDiff = (angle - renderer.yangle)/steps;
        for(int i=0;i<steps;++i) {
            renderer.yangle += distDiff;
            renderer.finger2X += xOffset;
            renderer.updateEye(0,0,0,0);
            sleepMe(1);
        }
        renderer.finger2X = targetX;
        renderer.updateEye(0,0,0,0);
    }

    void tiltBoard2(float angle, float targetY, int steps) {
        float yOffset = (targetY - renderer.finger2Y)/steps;
        float distDiff = (angle - renderer.xangle)/steps;
        for(int i=0;i<steps;++i) {
            renderer.xangle += distDiff;
            renderer.finger2Y += yOffset;
            renderer.updateEye(0,0,0,0);
            sleepMe(1);
        }
        renderer.finger2Y = targetY;
        renderer.updateEye(0,0,0,0);
    }


    /**
     * Moves both fingers toward absolute targets with no final snap. scale changes only when
     * withZoom is positive, and updateEye is then called each step.
     */
    void multiTouchMove(float x1, float y1, float x2, float y2, int steps, float withZoom){
        float x1Offset = (x1-renderer.fingerX)/steps;
        float y1Offset = (y1-renderer.fingerY)/steps;
        float x2Offset = (x2-renderer.finger2X)/steps;
        float y2Offset = (y2-renderer.finger2Y)/steps;
        float zoomDiff = (withZoom-renderer.scale)/steps;

        for(int i=0;i<steps;i++){
            renderer.fingerX+=x1Offset;
            renderer.fingerY+=y1Offset;
            renderer.finger2X+=x2Offset;
            renderer.finger2Y+=y2Offset;
            if(withZoom>0.0f) {
                renderer.scale+=zoomDiff;
                renderer.updateEye(0, 0, 0, 0);
            }
            sleepMe(1);
        }
    }

    /**
     * Eases both finger heights together; 0.16 is down and 0.31 is up.
     */
    void multiTouchLift(float z1, float z2, int steps){
        float zOffset = (z1-renderer.fingerZ)/steps;
        float z2Offset = (z2-renderer.finger2Z)/steps;
        for(int i=0;i<steps;i++){
            renderer.fingerZ+=zOffset;
            renderer.finger2Z+=z2Offset;
            sleepMe(1);
        }
    }

    /**
     * Sets the flag that sleepMe checks. A sleep already under way is not interrupted.
     */
    void done(){
        done = true;
    }



}
