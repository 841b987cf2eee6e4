/*
 * Runs the carrom game's frame loop on its own thread. Each iteration turns the touch state left
 * in GameEngine into camera moves, striker placement and aiming, fires the shot, and advances the
 * pieces through collisions, rim bounces, friction and pockets. After a shot settles it applies
 * the queen, penalty, break and win rules, then passes or keeps the turn. Positions live in the
 * renderer's arrays and speeds in the engine's arrays, which the constructor shares by reference,
 * so every write here is what gets drawn next. Physics runs in two phases: run fills the
 * newpos/newspeed scratch arrays, collisionHandling corrects them, and finishspeedup commits each
 * moving piece back; blocking animations sleep frame by frame, and done() cuts them short because
 * each loop checks it or sleeps through sleepMe. In a network game the loop also sends local moves
 * and pings through the game fragment.
 */
package dorrezo.carrom.king;

/**
 * Runs as its own thread: start() executes run(), which loops until done() is called or
 * engine.gameFinished becomes non-zero. This class takes no locks around the engine and renderer
 * fields it shares, and done is its only volatile field.
 */
public class GameController extends Thread {
    /**
     * Velocity of each piece in board units per frame. The constructor points this at
     * engine.speedx (and speedy at engine.speedy), so a write here changes engine state. Going by
     * how run counts pocketed pieces, index 0 is the striker, 1 the queen, 2–10 the white pieces
     * and 11–19 the black ones.
     */
    float speedx[];
    float speedy[];
    /**
     * Next-frame velocities worked out on each iteration of run; collisionHandling changes them
     * and finishspeedup copies them back into speedx/speedy.
     */
    float newspeedx[];
    float newspeedy[];
    /**
     * Predicted next-frame centres, kept as doubles for the collision geometry. run fills them,
     * collisionHandling moves them and finishspeedup commits them to the renderer. replacePiece
     * also writes them, so a returned piece is not pulled back to a stale spot.
     */
    double newposx[];
    double newposy[];
    /**
     * Piece indices ordered by squared distance from the striker, with the matching distances in
     * sortedDists. Slot 0 is set to the striker in the constructor and the sort only touches slots
     * 1–19, so the striker stays first.
     */
    int sortedItems[];
    float sortedDists[];
    /**
     * Set by done(), usually from another thread; volatile makes that write visible to the main
     * loop and to every animation loop that tests it.
     */
    volatile boolean done;

    //array used internally to contain positions of disk after every stroke
    float lastPlayedDiskPosx[];
    float lastPlayedDiskPosy[];
    /**
     * Camera settings stored per view slot (0 or 1 in a two-player game), next to the per-player
     * striker spots above. Each of these arrays is the engine's own, shared by reference.
     */
    float lastPlayedCameraAnglex[];
    float lastPlayedCameraAngley[];
    float lastPlayedCameraScale[];
    float lastPlayedCameraDisp[];
    /**
     * Orientation per view slot, allocated here with four slots. run fills only slots 0 and 1, and
     * only when playerCount is not 4; adjustPlayerChange copies the chosen slot into the renderer.
     */
    boolean lastPlayedCameraRatateXFirst[];
    float lastPlayedCameraUpZ[];
    float lastPlayedCameraUpY[];

    //here are few constants used in the controller
    final float BORDER_ENERGY_LOSS_SQR = 0.01F;
    /**
     * Speed magnitude that applyFriction removes from a piece each frame; the striker uses the
     * smaller DISK_FRICTION instead.
     */
    final float PIECES_FRICTION = 0.0018F;
    final float DISK_FRICTION = 0.001F;
    /**
     * Subtracted from the weighted sum of squared speeds in every collision, so each hit loses a
     * fixed amount of energy rather than a share of it.
     */
    final float HIT_ENERGY_LOSS = 0.00001F;
    final float MIN_SPEED_AT_HOLE = 0.0036F;
    /**
     * Angle in radians (about two degrees) that one drag step turns the pieces by.
     */
    final float PIECES_ROTATE_ANGLE = 0.034906585F;

    /**
     * Base pause in milliseconds between loop iterations and between animation frames.
     */
    static final int SLEEP_TIME = 20;

    // the network player's animation states
    static final int ROTATE_MODE = 2;
    static final int SHOOTING_MODE = 3;

    int networkCounter;//sending frequency to the network
    /**
     * Counts loop iterations between pings. The limit it is compared with starts at
     * NETWORK_PING_SEND_LIMIT and is doubled by sendToNetwork.
     */
    int networkPingCounter;
    int network_ping_send_limit;
    /**
     * Number of iterations sendToNetwork waits between two state messages during a local turn.
     */
    final int NETWORK_SEND_LIMIT = 50;
    final int NETWORK_PING_SEND_LIMIT = 50;

    //here are some constants used in shooting
    static final float WEIGHT_FACTOR = 0.4F;
    /**
     * Launch speed per unit of pull left after the 0.045 dead zone. WEIGHT_FACTOR above is the
     * alpha that collisionHandling gives the striker.
     */
    static final float SHOOT_DIST_SPEED_FACTOR = 0.33F;

    //here are some variable used for calculation of collision etc
    float sintheta;
    float costheta;
    /**
     * Outputs of finddangles, read straight after the call by collisionHandling; they act as
     * return values and carry nothing between frames.
     */
    double sindtheta;
    double cosdtheta;

    //here are renderer variables which are used for readying for shot
    float arrowX[];
    float arrowY[];
    float arrowAngle[];
    float arrowLen[];

    /**
     * Longest pull reached during the current aim; readyCross points the cancel cross along it.
     */
    float lastHighShootingX;
    float lastHighShootingY;
    /**
     * Set once the pull has gone past the 0.045 dead zone. Only after that can pulling back inside
     * the zone show the cancel cross.
     */
    boolean diskEscapedThreashold;

    float currentDiskxpos;//current position of disk to find place for it
    float currentDiskypos;

    /**
     * Last fixCamera and table-top settings this thread acted on. run compares them with the
     * engine on each iteration to spot a change.
     */
    boolean trackFixedCamera;
    boolean trackTableTop;

    int lastCameraChangedDir;//last camera view

    /**
     * Pending updates for sendToNetwork. Each is set when the piece rotation, striker spot or aim
     * changes, and cleared when its message is built.
     */
    boolean nt_rotatedPieces;
    boolean nt_diskMoved;
    boolean nt_shootingMoved;

    GameEngine engine;
    GameRenderer renderer;

    /**
     * Shares the engine's speed and last-played arrays rather than copying them, so writes through
     * these fields are engine state. The scratch arrays hold 20 entries, one per piece.
     */
    GameController(GameEngine engine) {
        this.engine = engine;
        this.renderer = engine.renderer;
        this.speedx = engine.speedx;
        this.speedy = engine.speedy;
        this.newspeedx = new float[20];
        this.newspeedy = new float[20];
        this.newposx = new double[20];
        this.newposy = new double[20];
        this.lastPlayedDiskPosx = engine.lastPlayedDiskPosx;
        this.lastPlayedDiskPosy = engine.lastPlayedDiskPosy;
        this.lastPlayedCameraAnglex = engine.lastPlayedCameraAnglex;
        this.lastPlayedCameraAngley = engine.lastPlayedCameraAngley;
        this.lastPlayedCameraScale = engine.lastPlayedCameraScale;
        this.lastPlayedCameraDisp = engine.lastPlayedCameraDisp;
        this.lastPlayedCameraRatateXFirst = new boolean[4];
        this.lastPlayedCameraUpZ = new float[4];
        this.lastPlayedCameraUpY = new float[4];
        // sortedItems[0] and sortedDists[0] are set only here. collisionHandling never writes slot
        // 0, which keeps the striker first in its ordering.
        this.sortedItems = new int[20];
        this.sortedItems[0] = 0;
        this.sortedDists = new float[20];
        this.sortedDists[0] = 0;
        this.done = false;

        this.arrowX = new float[16];
        this.arrowY = new float[16];
        this.arrowAngle = new float[16];
        this.arrowLen = new float[16];
        // Angle zero (cos 1, sin 0) until findangles is first called.
        this.costheta = 1;
        this.sintheta = 0.0F;

        this.currentDiskxpos = 0F;
        this.currentDiskypos = 0F;

        this.lastHighShootingX = 0.0F;
        this.lastHighShootingY = 0.0F;
        this.diskEscapedThreashold = false;

        this.network_ping_send_limit = NETWORK_PING_SEND_LIMIT;

        // -1 matches no view slot, so the next adjustPlayerChange always copies a stored camera
        // into the renderer.
        this.lastCameraChangedDir = -1;

        this.networkCounter = 0;
        this.networkPingCounter = 0;
        this.nt_rotatedPieces = false;
        this.nt_diskMoved = false;
        this.nt_shootingMoved = false;
    }

    /**
     * Asks the loop to stop: it exits at the next loop check, animation loops stop stepping, and
     * sleepMe stops sleeping.
     */
    public void done() {
        done = true;
    }

    /**
     * Seeds the scratch state and camera, then loops. Each iteration handles, in order: table-top
     * and fixed-camera changes, touch input (board, piece rotation, zoom, striker slide, aim,
     * shot), pocketing, physics, end-of-turn rules after a short settle, the double-tap mode
     * toggle, the network send, and a pause.
     */
    @Override
    public void run() {
        int i;
        long lastDiskChanged;
        int diskMoveMultiplier;
        float diskCurrentX, diskCurrentY;//current position of touch
        float diskStartX, diskStartY;//position of touch from which the move was started
        float shootingX, shootingY;
        boolean diskJustMoved;
        boolean placeIt;
        boolean diskXChanged, diskYChanged;
        long currentTime;
        float xpos, ypos;
        boolean conflict;
        float radius;
        float xmin, xmax;
        float speed;
        float distsqr;
        float hx, hy;
        float px, py;
        boolean changingPlayer;
        int changingPlayerIndex;
        boolean stillFalling;
        boolean mayCollide;
        boolean tableTop;
        int tableTopCameraView;
        boolean adjustViewChange;

        // The striker slides faster as this grows. Each sideways step adds 2 up to 9, a depth step
        // halves it, and it goes back to 1 after a 500 ms pause or when the drag ends.
        diskMoveMultiplier = 1;//for disk
        diskJustMoved = false;
        i = 0;
        changingPlayer = false;
        changingPlayerIndex = 0;
        lastDiskChanged = 0L;

        //initialize
        for (i = 0; i < 20; i++) {
            // Seed the predicted positions from what is drawn now, so the first frame starts from
            // real positions, and lower every piece.
            this.newposx[i] = renderer.xposPieces[i];
            this.newposy[i] = renderer.yposPieces[i];
            renderer.zRaised[i] = false;
        }

        // The two view slots look at the board from opposite sides, hence the opposite up-vector Z
        // values.
        if (engine.playerCount != 4) {
            this.lastPlayedCameraRatateXFirst[0] = true;
            this.lastPlayedCameraUpZ[0] = -1.0F;
            this.lastPlayedCameraUpY[0] = 0.0F;
            this.lastPlayedCameraRatateXFirst[1] = true;
            this.lastPlayedCameraUpZ[1] = 1.0F;
            this.lastPlayedCameraUpY[1] = 0.0F;
        }
        renderer.aboutToCancel = false;

        // The striker's remembered landing spot starts where the current player last shot from.
        engine.lastLandedDiskX = this.lastPlayedDiskPosx[engine.currentPlayer];
        engine.lastLandedDiskY = this.lastPlayedDiskPosy[engine.currentPlayer];

        this.lastCameraChangedDir = -1;
        trackFixedCamera = engine.fixCamera;
        // With lastCameraChangedDir reset to -1, this snaps the renderer to the stored camera for
        // the current view without moving the striker, because earlierCamera is false.
        adjustPlayerChange(false, true);

        diskJustMoved = false;

        diskEscapedThreashold = false;
        renderer.arrowReady = false;
        this.lastHighShootingX = 0.0F;
        this.lastHighShootingY = 0.0F;

        networkCounter = 0;
        networkPingCounter = 0;
        network_ping_send_limit = NETWORK_PING_SEND_LIMIT;
        this.nt_rotatedPieces = false;
        this.nt_diskMoved = false;
        this.nt_shootingMoved = false;

        //start in table top view if it is configured
        trackTableTop = engine.gameFragment != null && engine.gameConfig != null && engine.gameConfig.tableTop;
        // Start flat with no animation, because long_move is false.
        if (trackTableTop)
            setTableTop(false);

        // Each pass is one frame; a finished game also leaves through the break in the end-of-turn
        // code.
        while (!done && engine.gameFinished == 0) {
            // Arcs appear only before the first stroke and only when player 0's type is 0. They
            // are hidden once a stroke counts as played.
            if (engine.notPlayed && !renderer.showArcs && engine.playerTypes[0] == 0) {
	            //render arcs for tooltip purpose
                renderer.showArcs = true;
            }
            if (!engine.notPlayed && renderer.showArcs) {
                renderer.showArcs = false;
            }

            // Adds one extra pause while the network side is not ready; the rest of the iteration
            // still runs.
            if (engine.gameConfig != null && engine.gameConfig.isPlayingNetwok && !engine.gameFragment.controllerReadyToGo) {
                sleepMe(SLEEP_TIME);
            }

            //find out if a new table top is requested
            tableTop = engine.gameFragment != null && engine.gameConfig != null && engine.gameConfig.tableTop;
            // tableTopCameraView stays -1 unless table-top mode is left in this iteration. In that
            // case it names the side that was fixed during table top.
            tableTopCameraView = -1; adjustViewChange = false;
            // Entering table top fixes the camera to the current player's side and tilts flat over
            // 20 frames. It also zeroes the stored x tilts, so later restores keep the flat view.
            if (tableTop && !trackTableTop && engine.gameFragment != null && engine.gameConfig != null) {
                engine.gameConfig.frontPlayer = engine.currentPlayer;
                engine.fixCameraSide = engine.currentPlayer;
                engine.fixCamera = true;
                trackTableTop = tableTop;
                adjustViewChange = true;
                setTableTop(true);
                lastPlayedCameraAnglex[0] = 0.0F;
                lastPlayedCameraAnglex[1] = 0.0F;
            } else if (!tableTop && trackTableTop && engine.gameFragment != null && engine.gameConfig != null) {
                //leave table top and pick the camera side
                engine.fixCamera = engine.gameConfig.cameraFixability;
                tableTopCameraView = engine.fixCameraSide;
                // Picks the fixed side from the player types. When both types are 0 the camera is
                // not fixed; otherwise the side whose type is 0 is used, checking slot 1 first.
                if (engine.playerTypes[0] == 0 && engine.playerTypes[1] == 0) {
                    engine.fixCamera = false;
                } else if (engine.playerTypes[1] == 0) {
                    engine.fixCameraSide = 1;
                } else {
                    engine.fixCameraSide = 0;
                }
                trackTableTop = tableTop;
                //reset the preferred camera angles
                lastPlayedCameraAnglex[0] = -30.0F;
                lastPlayedCameraAnglex[1] = 30.0F;
                int currentLocalView = engine.currentPlayer;
                if (engine.fixCamera)
                    currentLocalView = engine.fixCameraSide;
                // When the local view keeps the same side, the tilt is animated here from flat
                // back to ±30 degrees. When the side changes, the view-change block below handles
                // it.
                if (tableTopCameraView != currentLocalView) {
	                //the view change below adjusts the camera
                    adjustViewChange = true;
                }else if (tableTopCameraView == 0) {
                    unsetTableTop(true, -30.0F);
                } else {
                    unsetTableTop(true, 30.0F);
                }
            }
            // Runs when the fixed-camera setting changed or a table-top change asked for it. The
            // view is chosen before trackFixedCamera is updated, so the camera is saved into the
            // slot being left and lastCameraChangedDir names that slot. adjustPlayerChange then
            // moves to the new slot if it differs.
            if (trackFixedCamera != engine.fixCamera || adjustViewChange) {
                int currentView = engine.currentPlayer;
                if (trackFixedCamera)
                    currentView = engine.fixCameraSide;
                if (tableTopCameraView != -1)
                    currentView = tableTopCameraView;
                this.lastCameraChangedDir = currentView;
                lastPlayedCameraAnglex[currentView] = renderer.xangle;
                lastPlayedCameraAngley[currentView] = renderer.yangle;
                lastPlayedCameraScale[currentView] = renderer.scale;
                lastPlayedCameraDisp[currentView] = renderer.eyedisp;
                trackFixedCamera = engine.fixCamera;
                adjustPlayerChange(true, true);
            }
            // The save above may have stored the flat table-top tilt in a slot. So after leaving
            // table top, the stored tilts are put back to -30 and 30.
            if (tableTopCameraView != -1) {
                lastPlayedCameraAnglex[0] = -30.0F;
                lastPlayedCameraAnglex[1] = 30.0F;
            }

            // Input is handled while no shot is in flight, or in automatic mode, or when there is
            // no game fragment.
            if (!engine.shootingProgress || engine.automatic || engine.gameFragment == null)
                //process user shooting operation
            {
                //ready board when needed
                if (engine.boardDoubleTapState == 3) {
                    //make scaling animation
                    animateScale();
                }

                // Each drag step is used once: diffX/diffY are cleared and the start point moves
                // to the current point after handling.
                if (engine.moving && (engine.diffX != 0.0F || engine.diffY != 0.0F)) {
                    if (engine.rotateTouched && !engine.automatic)
                        //rotate the pieces around the centre
                    {
                        float dtheta = 0.0F;
                        // The larger drag component decides the direction. Vertical drags are
                        // reversed when rightFromMiddle is set, and horizontal drags are reversed
                        // on the upper half of the screen, so the pieces turn the way the finger
                        // goes round.
                        if (Math.abs(engine.diffY) >= Math.abs(engine.diffX))
                        {
                            if (engine.rightFromMiddle) {
                                engine.diffY = -engine.diffY;
                            }
                            if (engine.diffY > 0)
                                dtheta = PIECES_ROTATE_ANGLE;
                            else if (engine.diffY < 0)
                                dtheta = -PIECES_ROTATE_ANGLE;
                        } else {
                            if (engine.currentY < renderer.screenHeight / 2.0F) {
                                engine.diffX = -engine.diffX;
                            }
                            if (engine.diffX > 0)
                                dtheta = PIECES_ROTATE_ANGLE;
                            else if (engine.diffX < 0)
                                dtheta = -PIECES_ROTATE_ANGLE;
                        }
                        // Only pieces 2–19 turn; the striker and the queen stay put.
                        for (i = 2; i < 20; i++) {
                            float x = renderer.xposPieces[i];
                            float y = renderer.yposPieces[i];
                            // Rotates each piece by dtheta about the board centre using the
                            // angle-sum identities. With d the distance from the centre and a its
                            // angle, the new point is (d·cos(a+dθ), d·sin(a+dθ)). Example: a piece
                            // at (0.1, 0) with dθ ≈ 0.0349 moves to about (0.09994, 0.00349).
                            double d = Math.sqrt(x * x + y * y);

                            double sina = y / d;
                            double cosa = x / d;
                            double sindtheta = Math.sin(dtheta);
                            double cosdtheta = Math.cos(dtheta);

                            double sinatheta = sindtheta * cosa + cosdtheta * sina;
                            double cosatheta = cosdtheta * cosa - sindtheta * sina;

                            renderer.xposPieces[i] = (float) (d * cosatheta);
                            renderer.yposPieces[i] = (float) (d * sinatheta);
                        }
                        renderer.arcAngle += 57.2957764F * dtheta;//converting radians to degrees
                        engine.diffX = engine.diffY = 0.0F;
                        engine.startX = engine.currentX;
                        engine.startY = engine.currentY;
                        this.nt_rotatedPieces = true;
                    } else
                    //rotate the board
                    {
                        // dx, dy and dz are the per-frame steps for x tilt, y turn and eye shift.
                        // Each stays zero when the camera is already at its limit.
                        int dx = 0, dy = 0;
                        float dz = 0;

                        // View 0. Vertical drags tilt x between -80 and 0 degrees, except in
                        // table-top mode. Horizontal drags turn y within ±35 degrees. Horizontal
                        // drags that started in the middle shift the eye within ±0.7.
                        if (((!trackFixedCamera && engine.currentPlayer == 0) ||
                                (trackFixedCamera && engine.fixCameraSide == 0))) {
                            if (Math.abs(engine.diffY) >= Math.abs(engine.diffX)) {
                                if (!tableTop) {
	                                if (engine.diffY < 0) {
		                                if (renderer.xangle > -80.0F) {
			                                dx = -3;
		                                }
	                                } else if (engine.diffY > 0) {
		                                if (renderer.xangle < 0) {
			                                dx = 3;
		                                }
	                                }
                                }
                            } else {
                                if (!engine.middleTouched) {
                                    //rotate along y-axis
                                    if (engine.currentY < renderer.screenHeight / 2.0F) {
                                        engine.diffX = -engine.diffX;
                                    }
	                                if (engine.diffX > 0) {
		                                if (renderer.yangle < 35.0F) {
			                                dy = 2;
		                                }
	                                } else if (engine.diffX < 0) {
		                                if (renderer.yangle > -35.0F) {
			                                dy = -2;
		                                }
	                                }
                                } else {
                                    if (engine.diffX > 0) {
	                                    if (renderer.eyedisp < 0.7) {
		                                    dz = 0.05F;
	                                    }
                                    } else if (engine.diffX < 0) {
	                                    if (renderer.eyedisp > -0.7) {
		                                    dz = -0.05F;
	                                    }
                                    }
                                }
                            }
                        } else if ((!trackFixedCamera && engine.currentPlayer == 1) ||
                                (trackFixedCamera && engine.fixCameraSide == 1 && engine.playerCount == 2)) {
                            // View 1 mirrors view 0. The x tilt stays between 0 and 80 degrees,
                            // and the eye shift goes the other way for the same drag.
                            if (Math.abs(engine.diffY) >= Math.abs(engine.diffX)) {
                                if (!tableTop) {
	                                if (engine.diffY < 0) {
		                                if (renderer.xangle < 80.0F) {
			                                dx = 3;
		                                }
	                                } else if (engine.diffY > 0) {
		                                if (renderer.xangle > 0) {
			                                dx = -3;
		                                }
	                                }
                                }
                            } else {
                                if (!engine.middleTouched) {
                                    //rotate along y-axis
                                    if (engine.currentY < renderer.screenHeight / 2.0F) {
                                        engine.diffX = -engine.diffX;
                                    }
	                                if (engine.diffX > 0) {
		                                if (renderer.yangle < 35.0F) {
			                                dy = 2;
		                                }
	                                } else if (engine.diffX < 0) {
		                                if (renderer.yangle > -35.0F) {
			                                dy = -2;
		                                }
	                                }
                                } else {
                                    if (engine.diffX < 0) {
	                                    if (renderer.eyedisp < 0.7) {
		                                    dz = 0.05F;
	                                    }
                                    } else if (engine.diffX > 0) {
	                                    if (renderer.eyedisp > -0.7) {
		                                    dz = -0.05F;
	                                    }
                                    }
                                }
                            }
                        }

                        // Argument order matches the calls in adjustPlayerChange: y-angle step,
                        // x-angle step, scale step, eye-shift step.
                        renderer.updateEye(dy, dx, 0, dz);
                        engine.diffX = engine.diffY = 0.0F;
                        engine.startX = engine.currentX;
                        engine.startY = engine.currentY;
                    }
                }

                // One pinch event gives one 0.05 step: zoom in while scale is under 1.6, zoom out
                // while it is above 0.8. scaleFactor is reset to 1 so the same event is not
                // applied twice.
                if (engine.scaling) {
                    float dsx = 0.0F;

	                if (engine.scaleFactor > 1) {
		                if (renderer.scale < 1.6F) {
			                dsx = 0.05F;
		                }
	                } else if (engine.scaleFactor < 1) {
		                if (renderer.scale > 0.8) {
			                dsx = -0.05F;
                   		}
	                }
                    engine.scaleFactor = 1F;

                    renderer.updateEye(0.0F, 0, dsx, 0.0F);
                }

                //update disk position if it is moving
	            diskCurrentX = engine.diskCurrentX;
	            // The touch values are copied once per iteration for the striker and aim code
	            // below. The engine's start points are moved only when a step is actually taken.
	            diskCurrentY = engine.diskCurrentY;
	            diskStartX = engine.diskStartX;
	            diskStartY = engine.diskStartY;
	            
	            //trigger turn for automatic player
	            if (!engine.shootingProgress && engine.autoPlayers[engine.currentPlayer] != null) { //an AI player
	                // Called on every iteration while no shot is in flight and the current slot
	                // has an automatic player; each automatic player gets reset() after every
	                // turn.
	                engine.autoPlayers[engine.currentPlayer].strategize();
	            }

                // Outside shooting mode, a drag slides the striker along the baseline; inside it,
                // a drag sets the pull.
                if (!renderer.shootingMode) {
                    if (engine.diskMoving && !engine.automatic) {
                        xpos = renderer.xposPieces[0];
                        ypos = renderer.yposPieces[0];
                        // Sideways range for the striker centre. findPlaceToDisk and the idle
                        // clamp use the same ±0.543 limit.
                        xmin = -0.543F;
                        xmax = 0.543F;

                        currentTime = System.currentTimeMillis();
                        diskXChanged = false;
                        if (engine.playerCount == 2) {
                            // A step needs a finger move over 0.01 divided by the multiplier, and
                            // moves the striker 0.001 times the multiplier. Sustained dragging
                            // therefore steps the multiplier through 1, 3, 5, 7, 9; from 9 on, the
                            // striker follows 1.8 times the finger move. Example: at multiplier 5,
                            // a finger move of 0.003 (over 0.002) shifts the striker 0.005.
                            if ((diskCurrentX - diskStartX) > 0.01 / diskMoveMultiplier && xpos < xmax) {
                                if (diskMoveMultiplier >= 8)//make it faster
                                    xpos = xpos + 1.8F * (diskCurrentX - diskStartX);
                                else
                                    xpos = (float) (xpos + 0.001 * diskMoveMultiplier);
                                if (xpos > xmax)
                                    xpos = xmax;
                                diskXChanged = true;
                            } else if ((diskCurrentX - diskStartX) < (-0.01 / diskMoveMultiplier) && xpos > xmin) {
                                if (diskMoveMultiplier >= 8)//make it faster
                                    xpos = xpos + 1.8F * (diskCurrentX - diskStartX);
                                else
                                    xpos = (float) (xpos - 0.001 * diskMoveMultiplier);
                                if (xpos < xmin)
                                    xpos = xmin;
                                diskXChanged = true;
                            }
                        }
                        if (diskXChanged) {
                            engine.diskStartX = diskCurrentX;
                            if (diskMoveMultiplier < 8)
                                diskMoveMultiplier += 2;
                            lastDiskChanged = currentTime;
                        }
                        diskYChanged = false;
                        // Depth moves 0.001 at a time inside a narrow band: -0.64 to -0.599 for
                        // player 0 and 0.599 to 0.64 for player 1. Each step needs a finger move
                        // over 0.01.
                        if (engine.playerCount == 2) {
	                        if (engine.currentPlayer == 0) {
		                        if ((diskCurrentY - diskStartY) > 0.01 && ypos < -0.59900004F) {
			                        ypos = (float) (ypos + 0.001);
			                        diskYChanged = true;
		                        } else if ((diskCurrentY - diskStartY) < -0.01 && ypos > -0.64000005F) {
			                        ypos = (float) (ypos - 0.001);
			                        diskYChanged = true;
		                        }
	                        } else {
		                        if ((diskCurrentY - diskStartY) < -0.01 && ypos > 0.59900004F) {
			                        ypos = (float) (ypos - 0.001);
			                        diskYChanged = true;
		                        } else if ((diskCurrentY - diskStartY) > 0.01 && ypos < 0.64000005F) {
			                        ypos = (float) (ypos + 0.001);
			                        diskYChanged = true;

		                        }
	                        }
                        }
                        if (diskYChanged) {
                            engine.diskStartY = diskCurrentY;
                            if (diskMoveMultiplier > 1)
                                diskMoveMultiplier /= 2;
                            lastDiskChanged = currentTime;
                        }

                        // Checks the squared distance against every piece on the board (presents
                        // value 4). On an overlap the striker is drawn raised and the landing spot
                        // is not updated, so releasing there falls back to findPlaceToDisk.
                        if (diskXChanged || diskYChanged) {
                            radius = 0.011664002F;
                            conflict = false;
                            for (i = 1; i < 20; i++) {
                                if (renderer.presents[i] == 4 && distsq(xpos, ypos, renderer.xposPieces[i], renderer.yposPieces[i]) < radius) {
                                    conflict = true;
                                    break;
                                }
                            }
                            if (conflict) {
                                renderer.zRaised[0] = true;
                            } else {
                                renderer.zRaised[0] = false;
                                engine.lastLandedDiskX = xpos;
                                engine.lastLandedDiskY = ypos;
                            }
                            renderer.xposPieces[0] = xpos;
                            renderer.yposPieces[0] = ypos;
                            this.nt_diskMoved = true;
                        }
                        //slow down again after a pause in the disk movement
                        if ((currentTime - lastDiskChanged) > 500L) {
                            diskMoveMultiplier = 1;
                        }
                        diskJustMoved = true;
                    } else {
	                    diskMoveMultiplier = 1;
                    }
                    // On release, findPlaceToDisk moves the striker to the nearest free legal
                    // spot, and that spot becomes the landing point.
                    if (!engine.diskMoving && diskJustMoved) {
                        diskJustMoved = false;

                        renderer.zRaised[0] = false;
                        this.currentDiskxpos = renderer.xposPieces[0];
                        this.currentDiskypos = renderer.yposPieces[0];
                        findPlaceToDisk();
                        engine.lastLandedDiskX = this.currentDiskxpos;
                        engine.lastLandedDiskY = this.currentDiskypos;

                        renderer.xposPieces[0] = engine.lastLandedDiskX;
                        renderer.yposPieces[0] = engine.lastLandedDiskY;
                        this.nt_diskMoved = true;
                    }
                } else if (engine.diskMoving) {
                    // While the cancel cross is showing, aim input is ignored.
                    if (!renderer.aboutToCancel) {
                        shootingX = renderer.shootingX;
                        shootingY = renderer.shootingY;
                        diskXChanged = false;
                        diskYChanged = false;
                        if (!engine.automatic) {
                            // With no board drag or pinch, each axis of the pull changes only
                            // after the finger has moved over 0.01 and while that axis is inside
                            // ±0.375. The pull is 0.75 times the finger move.
                            if (!engine.moving && !engine.scaling) {
                                if ((diskCurrentX - diskStartX) > 0.01 && shootingX < 0.375F) {
                                    shootingX = (diskCurrentX - diskStartX) * 0.75F;
                                    diskXChanged = true;
                                } else if ((diskCurrentX - diskStartX) < (-0.01 / diskMoveMultiplier) && shootingX > -0.375F) {
                                    shootingX = (diskCurrentX - diskStartX) * 0.75F;
                                    diskXChanged = true;
                                }
                                if ((diskCurrentY - diskStartY) > 0.01 && shootingY < 0.375F) {
                                    shootingY = (diskCurrentY - diskStartY) * 0.75F;
                                    diskYChanged = true;
                                } else if ((diskCurrentY - diskStartY) < -0.01 && shootingY > -0.375F) {
                                    shootingY = (diskCurrentY - diskStartY) * 0.75F;
                                    diskYChanged = true;
                                }
                            } else {
                                // Otherwise both axes follow the finger, and the pull is clamped
                                // to length 0.375 (0.140625 is 0.375 squared). Example: a finger
                                // move of (0, 0.6) gives 0.45, which is clamped to (0, 0.375).
                                shootingX = (diskCurrentX - diskStartX) * 0.75F;
                                shootingY = (diskCurrentY - diskStartY) * 0.75F;
                                distsqr = shootingX * shootingX + shootingY * shootingY;
                                if (distsqr >= 0.140625F) {
                                    distsqr = (float) Math.sqrt(distsqr);
                                    shootingX = 0.375F * shootingX / distsqr;
                                    shootingY = 0.375F * shootingY / distsqr;
                                }
                                renderer.shootingX = shootingX;
                                diskXChanged = true;
                                diskYChanged = true;
                            }
                        }
                        if (diskXChanged || diskYChanged || engine.automatic) {
                            if (diskMoveMultiplier < 8)
                                diskMoveMultiplier += 2;
                            // The length is clamped to 0.375 again, whichever branch set it,
                            // before it is stored for drawing.
                            float diff = (float) Math.sqrt(shootingX * shootingX + shootingY * shootingY);

                            if (diff > 0.375F) {
                                shootingX = 0.375F * shootingX / diff;
                                shootingY = 0.375F * shootingY / diff;
                            }
                            renderer.shootingX = shootingX;
                            renderer.shootingY = shootingY;

                            readyArrows();

                            renderer.readyToShoot = true;
                            // 0.045 is the dead zone: a shorter pull does not shoot. Above it, the
                            // cancel state is cleared and the longest pull is remembered. Coming
                            // back below it after having left it shows the cancel cross.
                            if (diff >= 0.045F) {
                                renderer.aboutToCancel = false;
                                this.diskEscapedThreashold = true;
                                if ((diff * diff) > (this.lastHighShootingX * this.lastHighShootingX + this.lastHighShootingY * this.lastHighShootingY)) {
                                    this.lastHighShootingX = shootingX;
                                    this.lastHighShootingY = shootingY;
                                }
                            } else {
                                if (this.diskEscapedThreashold) {
                                    //ready to cancel
                                    renderer.aboutToCancel = readyCross();
                                } else {
                                    renderer.aboutToCancel = false;
                                }
                            }
                            this.nt_shootingMoved = true;
                        }
                    }
                } else if (renderer.readyToShoot) { //fire the shot
                    // Release with a ready aim: the arrows are rebuilt from the final pull. The
                    // shot fires if the pull is past the dead zone; otherwise shooting mode is
                    // left.
                    readyArrows();
                    float diff = (float) Math.sqrt(renderer.shootingX * renderer.shootingX + renderer.shootingY * renderer.shootingY);
                    if (diff >= 0.045F) {
                        //send to network
                        sendShotToNetwork();

                        // The dead zone is taken off the pull length, and the launch speed is 0.33
                        // of what remains, pointing opposite to the pull. Example: a pull of (0,
                        // -0.2) becomes (0, -0.155), giving speed (0, 0.05115).
                        renderer.shootingX -= renderer.shootingX * 0.045F / diff;
                        renderer.shootingY -= renderer.shootingY * 0.045F / diff;

                        // speedx and speedy are the engine's arrays, so this sets the striker
                        // moving for the physics step later in this same iteration.
                        speedx[0] = -renderer.shootingX * SHOOT_DIST_SPEED_FACTOR;
                      	speedy[0] = -renderer.shootingY * SHOOT_DIST_SPEED_FACTOR;
                        speed = (float)Math.sqrt(speedx[0] * speedx[0] + speedy[0] * speedy[0]);
                        if (speed != 0) {
	                        engine.soundThread.playD(speed);

	                        //animate the shot
                            while (!done) {
                                // Plays the pull snapping back. Each frame the pull moves one
                                // launch-speed step toward zero; since that step is 0.33 of the
                                // starting length, it takes three full frames plus a part frame
                                // sized by what is left.
                                diff = (float) Math.sqrt(renderer.shootingX * renderer.shootingX + renderer.shootingY * renderer.shootingY);
                                if ((diff - speed) < 0) {
                                    sleepMe((long) (SLEEP_TIME * diff / speed));
                                    break;
                                } else
                                    sleepMe(SLEEP_TIME);

                                renderer.shootingX += speedx[0];
                                renderer.shootingY += speedy[0];
                            }
                            // Marks the shot as in flight and remembers where this player shot
                            // from; adjustPlayerChange restores the striker there on this player's
                            // next turn.
                            engine.shootingProgress = true;
                            this.lastPlayedDiskPosx[engine.currentPlayer] = renderer.xposPieces[0];
                            this.lastPlayedDiskPosy[engine.currentPlayer] = renderer.yposPieces[0];
                            engine.piecesMoving = true;
                        }
                    } else {
                        renderer.shootingMode = false;
                    }
                    // Resets the aim, cancel state and multiplier for the next aim.
                    // strokeHitSomewhere starts false and is set by the physics step when any
                    // piece above index 1 moves.
                    renderer.readyToShoot = renderer.arrowReady = false;
                    renderer.shootingX = renderer.shootingY = 0.0F;
                    this.lastHighShootingX = this.lastHighShootingY = 0.0F;
                    diskMoveMultiplier = 1;
                    renderer.aboutToCancel = false;
                    this.diskEscapedThreashold = false;
                    engine.strokeHitSomewhere = false;//initial condition
                } else if (renderer.aboutToCancel) { //cancel shooting
                    // Cancel: drops the aim without shooting.
                    renderer.readyToShoot = renderer.arrowReady = false;
                    renderer.shootingX = renderer.shootingY = 0.0F;
                    this.lastHighShootingX = this.lastHighShootingY = 0.0F;
                    diskMoveMultiplier = 1;
                    renderer.aboutToCancel = false;
                    this.diskEscapedThreashold = false;
                    engine.piecesMoving = false;
                }
            }

            // A tap places the striker directly when it lands in the current player's placement
            // zone. Zones exist only when playerCount is not 4.
            if (!engine.automatic && engine.placingDisk && !renderer.shootingMode) {
                placeIt = false;
                if (engine.playerCount != 4) {
	                if (engine.currentPlayer == 1 && engine.placingDiskx > -0.606F && engine.placingDiskx < 0.606F && engine.placingDisky > 0.44150004F && engine.placingDisky < 0.7975001F) {
		                placeIt = true;
	                } else if (engine.currentPlayer == 0 && engine.placingDiskx > -0.606F && engine.placingDiskx < 0.606F && engine.placingDisky < -0.44150004F && engine.placingDisky > -0.7975001F) {
		                placeIt = true;
	                }
                }
                if (placeIt) {
                    this.currentDiskxpos = engine.placingDiskx;
                    // Only the tapped x is used and the depth is kept; placeDisk then finds a free
                    // spot and slides the striker there.
                    this.currentDiskypos = renderer.yposPieces[0];
                    placeDisk();
                    this.nt_diskMoved = true;
                }
            }
            // Cleared on every iteration, so a tap is handled at most once. Taps during shooting
            // mode or automatic play are dropped.
            engine.placingDisk = false;

            // presents values: 4 means on the board, 1–3 falling into a pocket, 0 gone. A falling
            // piece counts down once per iteration, so it vanishes three iterations after it
            // starts falling.
            stillFalling = false;
            for (i = 0; i < 20; i++) {
                if (renderer.presents[i] != 0) {
                    if (renderer.presents[i] < 4) {
                        stillFalling = true;
                        renderer.presents[i]--;
                    } else {
                        px = renderer.xposPieces[i];
                        py = renderer.yposPieces[i];
                        hx = hy = 0.0F;
                        // Picks the corner pocket in the piece's quadrant; a piece exactly on an
                        // axis counts as being on the positive side.
                        if (px >= 0) {
	                        hx = 0.83699995F;
                        } else {
	                        hx = -0.83699995F;
                        }
                        if (py >= 0) {
	                        hy = 0.83699995F;
                        }  else {
	                        hy = -0.83699995F;
                        }
                        if (hx != 0 && hy != 0) {
                            // Inside the squared pocket threshold, the piece starts falling: it
                            // plays a sound by speed, snaps into the pocket and stops.
                            if (distsq(hx, hy, px, py) < 0.00099225F) {
                                speed = (float) Math.sqrt(engine.speedx[i] * engine.speedx[i] + engine.speedy[i] * engine.speedy[i]);
                                if (i == 0) {
	                                engine.soundThread.playDhole(speed);
                                } else {
	                                engine.soundThread.playPhole(speed);
                                }
                                renderer.presents[i]--;
                                //make it go to the place to die
                                renderer.xposPieces[i] = hx;
                                renderer.yposPieces[i] = hy;
                                engine.speedx[i] = engine.speedy[i] = 0.0F;
                                // Turn rules when playerCount is not 4. Pocketing the queen while
                                // its state is 0 keeps the turn and sets state 1. Pocketing your
                                // own colour keeps the turn (whites for player 0, blacks for
                                // player 1). Both colours are added to the turn's counts and the
                                // totals.
                                if (engine.playerCount != 4) {
	                                if (i == 1 && engine.redPotState == 0) {
		                                engine.changeTurn = false;
		                                engine.redPotState = 1;
	                                } else if (i >= 2 && i <= 10) {
		                                if (engine.currentPlayer == 0) {
			                                engine.changeTurn = false;
		                                }
		                                engine.currentTurnWhites++;
		                                engine.pocketedWhites++;
		                                engine.updateScorePanel();
	                                } else if (i >= 11 && i < 20) {
		                                if (engine.currentPlayer == 1) {
			                                engine.changeTurn = false;
		                                }
		                                engine.currentTurnBlacks++;
		                                engine.pocketedBlacks++;
		                                engine.updateScorePanel();
	                                }
                                }
                                // Keeps movingAnything true, so the end of turn waits for the fall
                                // to finish.
                                stillFalling = true;
                            }
                        }
                    }
                }
            }

            // Predicts the next positions. Pieces on the board with speed move one speed step;
            // every other piece copies its current state, so collisionHandling and the commit see
            // every index.
            mayCollide = false;
            for (i = 0; i < 20; i++) {
                if (renderer.presents[i] != 4) {
                    this.newposx[i] = renderer.xposPieces[i];
                    this.newposy[i] = renderer.yposPieces[i];
                    newspeedx[i] = speedx[i];
                    newspeedy[i] = speedy[i];
                } else {
                    if ((speedx[i] != 0 || speedy[i] != 0)){
                        this.newposx[i] = renderer.xposPieces[i] + speedx[i];
                        this.newposy[i] = renderer.yposPieces[i] + speedy[i];
                        newspeedx[i] = speedx[i];
                        newspeedy[i] = speedy[i];
                        //a moving carrom man means the stroke hit something
                        if (i > 1)
                            engine.strokeHitSomewhere = true;
                        mayCollide = true;
                    } else {
	                    this.newposx[i] = renderer.xposPieces[i];
	                    this.newposy[i] = renderer.yposPieces[i];
	                    newspeedx[i] = speedx[i];
	                    newspeedy[i] = speedy[i];
                    }
                }
            }
            // After collisions, finishspeedup applies rim bounces and friction and commits each
            // piece that still has speed. A piece left with zero speed is not written back.
            if (mayCollide) {
                collisionHandling();
                for (i = 0; i < 20; i++) {
                    if (newspeedx[i] != 0 || newspeedy[i] != 0)
                        finishspeedup(i);
                }
            }
            //find whether pieces are moving
            boolean movingAnything = false;
            // A piece counts as moving if its speed is over 0.001 or it is falling. With nothing
            // falling and no speed anywhere, movingAnything stays false.
            if (stillFalling || mayCollide)
                for (i = 0; i < 20; i++) {
                    if ((float) Math.sqrt(newspeedx[i] * newspeedx[i] + newspeedy[i] * newspeedy[i]) > 0.001 || (renderer.presents[i] != 0 && renderer.presents[i] != 4)) {
                        movingAnything = true;
                    }
                }
            if (!movingAnything) {
                // The first still frame after a shot starts the settle countdown and zeroes all
                // speeds.
                if (engine.shootingProgress && changingPlayer == false) {
                    changingPlayer = true;
                    changingPlayerIndex = 0;
                    for (i = 0; i < 20; i++) {
                        newspeedx[i] = speedx[i] = 0.0F;
                        newspeedy[i] = speedy[i] = 0.0F;
                    }
                }
                // During a local free turn in a game without four players, keeps the striker
                // inside its baseline band and sideways range on every still frame.
                if (!engine.shootingProgress && changingPlayer == false && !engine.automatic && engine.playerCount != 4) { //turn is free and striker can be placed
                    if (engine.currentPlayer == 0) {
	                    if (renderer.yposPieces[0] < -0.64000005F) {
		                    renderer.yposPieces[0] = -0.64000005F;
	                    } else if (renderer.yposPieces[0] > -0.59900004F) {
		                    renderer.yposPieces[0] = -0.59900004F;
	                    }
                    } else {
	                    if (renderer.yposPieces[0] > 0.64000005F) {
		                    renderer.yposPieces[0] = 0.64000005F;
	                    } else if (renderer.yposPieces[0] < 0.59900004F) {
		                    renderer.yposPieces[0] = 0.59900004F;
	                    }

                    }
                    if (renderer.xposPieces[0] > 0.543F) {
	                    renderer.xposPieces[0] = 0.543F;
                    }   else if (renderer.xposPieces[0] < -0.543F) {
	                    renderer.xposPieces[0] = -0.543F;
                    }
                }
            }

            if (changingPlayer != false) {
                changingPlayerIndex++;
                // The countdown needs 23 iterations (about 0.46 s at 20 ms each) before the turn
                // is scored.
                if (changingPlayerIndex > 22) {
                    changingPlayer = false;
                    engine.shootingProgress = false;
                    renderer.showArcs = false;//hide arcs
                    int playerIndex = engine.currentPlayer;
		            int currentView = playerIndex;
		            if (trackFixedCamera)
			            currentView = engine.fixCameraSide;
		            // Saves the camera of the view just played, so adjustPlayerChange can restore
		            // it later.
		            lastPlayedCameraAnglex[currentView] = renderer.xangle;
		            lastPlayedCameraAngley[currentView] = renderer.yangle;
		            lastPlayedCameraScale[currentView] = renderer.scale;
		            lastPlayedCameraDisp[currentView] = renderer.eyedisp;
                    // Striker pocketed: a penalty is owed, and a queen pocketed in the same turn
                    // goes back to the board. Falling has finished by now, so the striker's
                    // presents value is 0.
                    if (renderer.presents[0] < 4) {
                        engine.showToast("Penalizing for pocketing the striker.");
                        checkPenalties(playerIndex);
                        if (engine.redPotState == 1) {
                            replacePiece(1);
                            engine.redPotState = 0;
                        }
                    }
                    // Queen covering: a queen in state 1 or 2 is covered when the shooter pocketed
                    // their own colour this turn. That gives state 3 for player 0 and 13 for
                    // player 1; finishGame accepts a winning finish only at state 3 or more.
                    if (engine.redPotState == 1 ||
                            engine.redPotState == 2  ) {
	                    if (engine.playerCount != 4) {
		                    if (playerIndex == 0 && engine.currentTurnWhites > 0) {
			                    engine.redPotState = 3;
			                    engine.showToast("Queen is covered.");
		                    } else if (playerIndex == 1 && engine.currentTurnBlacks > 0) {
			                    engine.redPotState = 13;
			                    engine.showToast("Queen is covered.");
		                    }
	                    }
                    }

                    //print current turn state
                    if (playerIndex == 0 && engine.currentTurnBlacks > 0 && engine.currentTurnWhites == 0) {
	                    engine.showToast("Pockected opposite piece" + ((engine.currentTurnBlacks > 1) ? "s" : "") + ".");
                    } else if (playerIndex == 1 && engine.currentTurnBlacks == 0 && engine.currentTurnWhites > 0) {
	                    engine.showToast("Pockected opposite piece" + ((engine.currentTurnWhites > 1) ? "s" : "") + ".");
                    }

                    if (engine.gameFragment != null) {
                        engine.updateScorePanel();
                        //check for game finishing
                        finishGame();
                        if (engine.gameFinished != 0) {
                            engine.recordGameFinished();
                            engine.showGameFinished(false);
                            done = true;
                            break;//exit from thread
                        }

                        // An uncovered queen gets one more turn: state 1 becomes 2 with a
                        // reminder. A state still at 2 here was not covered in that turn, so the
                        // queen goes back to the board.
                        if (engine.redPotState == 2) {
	                        replacePiece(1);
	                        engine.redPotState = 0;
                        }  else if (engine.redPotState == 1) {
	                        engine.redPotState = 2;
	                        String what = "white";
	                        if (playerIndex == 1)
		                    what = "black";
	                        engine.showToast("Pocket a " + what + " piece to cover the Queen in this shot.");
                        }
                        // Returns the pieces owed from checkPenalties.
                        performPenalties();
                        engine.updateScorePanel();

                        //check if piece has not been played
                        if (engine.notPlayed && !engine.strokeHitSomewhere) {
	                        // Break retry: while notPlayed, a stroke that moved no piece above
	                        // index 1 uses up an attempt, and the same player retries while
	                        // attempts remain.
	                        engine.breakAtempts--;

                            if (engine.breakAtempts > 0) {
	                            engine.changeTurn = false;
	                            engine.showToast("Retry the break. " + engine.breakAtempts + " attempt" + ((engine.breakAtempts > 1)?"s":"") + " left." );
                            } else {
	                            engine.notPlayed = false;
                            }
                        }

                        if (engine.strokeHitSomewhere) {
	                        engine.notPlayed = false;
                        }

                        // changeTurn starts true each turn and is cleared by any pocketing that
                        // keeps the turn.
                        if (engine.changeTurn) {
	                        engine.currentPlayer = (playerIndex + 1) % engine.playerCount;
                        }
                    }

                    // The striker may have been pocketed, so it is put back on the board before
                    // the next turn.
                    renderer.presents[0] = 4;//raise up the striker

                    engine.doubleTapState = 0; //make sure second tap avoids mistaken striker move
                    renderer.shootingMode = false;

                    //change camera position if enabled
                    adjustPlayerChange(true, false);

                    // changeTurn is reset only after adjustPlayerChange, because that method reads
                    // it to decide whether to swing the camera.
                    engine.changeTurn = true;
                    engine.currentTurnWhites = engine.currentTurnBlacks = 0;

                    //update autoplayers
                    if (engine.gameFragment != null)
                    	engine.updateAutoPlayerChange();
                    //reset autoplayers
                    for (i = 0; i < engine.playerCount; i++) {
	                    if (engine.autoPlayers[i] != null) {
		                    engine.autoPlayers[i].reset();
	                    }
                    }
                    engine.piecesMoving = false;
                }
            }

            // A double tap toggles shooting mode and clears the pull.
            if (engine.doubleTapState == 3) {
	            renderer.shootingMode = !renderer.shootingMode;
	            engine.doubleTapState = 0;
	            diskMoveMultiplier = 1;
	            renderer.shootingX = renderer.shootingY = 0.0F;
            }

            // Sent after this frame's state changes, so any message carries this frame's
            // positions.
            if (engine.gameConfig != null && engine.gameConfig.isPlayingNetwok) {
	            sendToNetwork();
            }

            sleepMe(SLEEP_TIME);
        }
    }

    /**
     * Skips the sleep once done is set and ignores interrupts. Only done stops the loop; an
     * interrupt just ends one pause early.
     */
    void sleepMe(long msec) {
        try {
            if (!done) Thread.sleep(msec);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Moves currentDiskxpos to the free striker spot nearest to it along the baseline. It tries
     * the spot itself first, then alternates right and left in steps of 0.01. A spot is rejected
     * when it lies in a cut band or is too close to a piece on the board; currentDiskypos is kept.
     * If no spot is found, the clamped value stays.
     */
    void findPlaceToDisk() {
        int j;
        float newxpos, newypos;
        boolean conflict;
        int i;
        float[] xs, ys;
        boolean cut;

        xs = renderer.xposPieces;
        ys = renderer.yposPieces;

        if (this.currentDiskxpos > 0.543F) {
	        this.currentDiskxpos = 0.543F;
        }
        if (this.currentDiskxpos < -0.543F) {
	        this.currentDiskxpos = -0.543F;
        }

        float radius = 0.011664002F;
        // The loop runs only for two players; for any other count, only the clamp above applies.
        for (j = 0; engine.playerCount == 2; j++) {
            if (engine.playerCount == 2) {
                // Gives up once both probes have left the ±0.543 range.
                if (!(this.currentDiskxpos + j * 0.01F <= 0.543F || this.currentDiskxpos - j * 0.01F >= -0.543F))
                    return;//no player square left

                //check place to the right
                newxpos = this.currentDiskxpos + j * 0.01F;
                newypos = this.currentDiskypos;
                cut = false;
                // Example: x = 0.48 is inside a cut band, so the probes go 0.49/0.47, 0.50/0.46
                // and so on. The left probe reaches 0.44, below the band, at j = 4 and is used if
                // free, before the right probe clears the band at j = 5.
                if ((newxpos > -0.5229999828338623 && newxpos < -0.44399998F) ||
                        (newxpos < 0.5229999828338623 && newxpos > 0.44399998F))
                    cut = true;
                if (newxpos < 0.543F && !cut) {
                    conflict = false;
                    for (i = 1; i < 20; i++) {
                        if (renderer.presents[i] == 4 && distsq(newxpos, newypos, xs[i], ys[i]) < radius) {
                            conflict = true;
                            break;
                        }
                    }
                    if (!conflict) {
                        this.currentDiskxpos = newxpos;
                        this.currentDiskypos = newypos;
                        return;
                    }
                }

                //check place to the left
                newxpos = this.currentDiskxpos - j * 0.01F;
                newypos = this.currentDiskypos;
                cut = false;
                if ((newxpos > -0.5229999828338623 && newxpos < -0.44399998F) ||
                        (newxpos < 0.5229999828338623 && newxpos > 0.44399998F))
                    cut = true;
                if (newxpos > -0.543F && !cut) {
                    conflict = false;
                    for (i = 1; i < 20; i++) {
                        if (renderer.presents[i] == 4 && distsq(newxpos, newypos, xs[i], ys[i]) < radius) {
                            conflict = true;
                            break;
                        }
                    }
                    if (!conflict) {
                        this.currentDiskxpos = newxpos;
                        this.currentDiskypos = newypos;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Points the camera at the current view slot: the current player, or the fixed side when the
     * camera is fixed. With earlierCamera, it also brings the striker back to where this player
     * last shot from, and in two-player games eases camera and striker over 20 frames. firstTime
     * leaves the striker where it is drawn and skips the raise. A lastCameraChangedDir other than
     * the new slot then snaps the renderer to that slot's stored camera.
     */
    void adjustPlayerChange(boolean earlierCamera, boolean firstTime) {
        float yangledelta, xangledelta, eyedispdelta;
        float xposdelta, yposdelta;
        float scaledelta;
        int i;

        int currentView = engine.currentPlayer;
        if (trackFixedCamera)
	        currentView = engine.fixCameraSide;
        // Stored x tilts are kept negative for slot 0 and positive for slot 1.
        if (lastPlayedCameraAnglex[0] > 0F) lastPlayedCameraAnglex[0] = -lastPlayedCameraAnglex[0];
        if (lastPlayedCameraAnglex[1] < 0F) lastPlayedCameraAnglex[1] = -lastPlayedCameraAnglex[1];
        if (earlierCamera) {
	        this.currentDiskxpos = this.lastPlayedDiskPosx[engine.currentPlayer];
	        this.currentDiskypos = this.lastPlayedDiskPosy[engine.currentPlayer];
	        findPlaceToDisk();
	        if (engine.playerCount == 2) {
		        // Turns y by 180 degrees plus the difference to the stored angle, split over 20
		        // frames. Example: yangle 10 and stored 5 give 8.75 per frame, 175 in all; the
		        // snap below then sets the exact stored values.
		        yangledelta = (180F - renderer.yangle + lastPlayedCameraAngley[currentView]) / 20F;
		        xangledelta = (-lastPlayedCameraAnglex[currentView] - renderer.xangle) / 20F;
		        scaledelta = (lastPlayedCameraScale[currentView] - renderer.scale) / 20F;
		        eyedispdelta = (-lastPlayedCameraDisp[currentView] - renderer.eyedisp) / 20F;
		        xposdelta = (this.currentDiskxpos - renderer.xposPieces[0]) / 20F;
		        yposdelta = (this.currentDiskypos - renderer.yposPieces[0]) / 20F;
		        if (!firstTime)
			        renderer.zRaised[0] = true;
		        for (i = 0; i < 20 && !done; i++) {
			        // The camera moves only when changeTurn is set and the slot differs from
			        // lastCameraChangedDir. The loop still pauses for its 20 frames either way.
			        if (engine.changeTurn && this.lastCameraChangedDir != currentView)
				        renderer.updateEye(yangledelta, xangledelta, scaledelta, eyedispdelta);
			        if (!firstTime) {
				        renderer.xposPieces[0] += xposdelta;
				        renderer.yposPieces[0] += yposdelta;
			        }
			        sleepMe(SLEEP_TIME);
		        }
	        }
	        if (!firstTime) {
		        renderer.xposPieces[0] = this.currentDiskxpos;
		        renderer.yposPieces[0] = this.currentDiskypos;
		        renderer.zRaised[0] = false;
	        }
	        engine.lastLandedDiskX = this.currentDiskxpos;
	        engine.lastLandedDiskY = this.currentDiskypos;
        }
        // Applies the same tilt sign rule to the live camera.
        if (currentView == 0 && renderer.xangle > 0) {
	        renderer.xangle = -renderer.xangle;
	        renderer.updateEye(0, 0, 0, 0);
        } else if (currentView == 1 && renderer.xangle < 0) {
	        renderer.xangle = -renderer.xangle;
	        renderer.updateEye(0, 0, 0, 0);
        }

        if (this.lastCameraChangedDir != currentView) {
	        renderer.xangle = lastPlayedCameraAnglex[currentView];
	        renderer.yangle = lastPlayedCameraAngley[currentView];
	        renderer.scale = lastPlayedCameraScale[currentView];
	        renderer.eyedisp = lastPlayedCameraDisp[currentView];
	        renderer.rotateXFirst = this.lastPlayedCameraRatateXFirst[currentView];
	        renderer.upZ = this.lastPlayedCameraUpZ[currentView];
	        renderer.upY = this.lastPlayedCameraUpY[currentView];
	        renderer.updateEye(0F, 0F, 0F, 0F);
	        this.lastCameraChangedDir = currentView;
        }
    }

	/**
	 * When long_move is set, tilts x to 0 over 20 frames; either way it then sets the tilt
	 * exactly, so no rounding from the steps remains.
	 */
	void setTableTop(boolean long_move) {
		float xangledelta;
		int i;
		if (long_move) {
			xangledelta = (0F - renderer.xangle) / 20F;
			for (i = 0; i < 20 && !done; i++) {
				renderer.updateEye(0F, xangledelta, 0F, 0F);
				sleepMe(SLEEP_TIME);
			}
		}
		renderer.xangle = 0F;
		renderer.updateEye(0F, 0, 0F, 0F);
	}

	/**
	 * Steps toAngle/20 per frame, which reaches toAngle only from a flat start (x tilt 0, as
	 * table-top mode leaves it). The final assignment sets the angle exactly.
	 */
	void unsetTableTop(boolean long_move, float toAngle) {
		float xangledelta;
		int i;
		if (long_move) {
			xangledelta = toAngle / 20F;
			for (i = 0; i < 20 && !done; i++) {
				renderer.updateEye(0F, xangledelta, 0F, 0F);
				sleepMe(SLEEP_TIME);
			}
		}
		renderer.xangle = toAngle;
		renderer.updateEye(0F, 0, 0F, 0F);
	}

    /**
     * Commits piece i for this frame: rim bounce, wall sound, friction, then the predicted speed
     * and position are copied into the shared arrays. The radius is 0.063 for the striker and
     * 0.045 otherwise, so on each axis a centre stays within 0.9 minus the radius of the board
     * centre.
     */
    void finishspeedup(int i) {
        float radius;
        boolean hitBoundry;
        float wallSpeed;
        wallSpeed = 0.0F;

        radius = 0.045F;
        if (i == 0) radius = 0.063F;

        //reflect the piece off the rim
        hitBoundry = false;
        float marked_ball = 0.9F - radius;
        if (this.newposx[i] > marked_ball)
        {
            // Mirrors the overshoot back inside and reverses the speed, adding 0.01 toward the
            // centre. Example: a piece (limit 0.855) predicted at 0.87 with speed 0.03 ends at
            // 0.84 with speed -0.02, and wallSpeed gets the rebound size 0.02.
            this.newposx[i] = marked_ball - (this.newposx[i] - marked_ball);
            newspeedx[i] = -newspeedx[i] + 0.01F;
            wallSpeed = -newspeedx[i];
            hitBoundry = true;
        } else if (this.newposx[i] < -marked_ball) {
            this.newposx[i] = -marked_ball + (-marked_ball - this.newposx[i]);
            newspeedx[i] = -newspeedx[i] - 0.01F;
            wallSpeed = newspeedx[i];
            hitBoundry = true;
        }
        // Each axis is handled separately, so a corner hit bounces both; wallSpeed then holds the
        // y rebound.
        if (this.newposy[i] > marked_ball) {
            this.newposy[i] = marked_ball - (this.newposy[i] - marked_ball);
            newspeedy[i] = -newspeedy[i] + 0.01F;
            wallSpeed = -newspeedy[i];
            hitBoundry = true;
        } else if (this.newposy[i] < -marked_ball) {
            this.newposy[i] = -marked_ball + (-marked_ball - this.newposy[i]);
            newspeedy[i] = -newspeedy[i] - 0.01F;
            wallSpeed = newspeedy[i];
            hitBoundry = true;
        }

        // Only pieces on the board make wall sounds; falling ones do not.
        if (hitBoundry && renderer.presents[i] == 4) {
	        if (i == 0)
		        engine.soundThread.playDwall(wallSpeed);
	        else
		        engine.soundThread.playPwall(wallSpeed);
        }
        // Friction comes after the bounce, so the extra rebound speed is slowed too.
        applyFriction(i);
        speedx[i] = newspeedx[i];
        speedy[i] = newspeedy[i];
        renderer.xposPieces[i] = (float) this.newposx[i];
        renderer.yposPieces[i] = (float) this.newposy[i];
    }

    /**
     * Reduces the speed magnitude of piece i by a fixed amount and keeps its direction by scaling
     * both components. Example: speed 0.01 under piece friction 0.0018 becomes 0.0082 (factor
     * 0.82). A speed at or below the friction, zero included, gives factor 0, so there is no
     * division by zero; anything left under 0.001 is zeroed.
     */
    void applyFriction(int i) {
        //apply friction
        float friction = PIECES_FRICTION;
        if (i == 0) friction = DISK_FRICTION;
        float newspeedi = (float) Math.sqrt(newspeedx[i] * newspeedx[i] + newspeedy[i] * newspeedy[i]);
        float fricspeedi = newspeedi - friction;
        float fricfactor = 0;
        if (fricspeedi <= 0) {
            fricfactor = 0.0F;
        } else fricfactor = fricspeedi / newspeedi;
        newspeedx[i] *= fricfactor;
        newspeedy[i] *= fricfactor;
        if ((float) Math.sqrt(newspeedx[i] * newspeedx[i] + newspeedy[i] * newspeedy[i]) < 0.001) {
            newspeedx[i] = newspeedy[i] = 0.0F;
        }
    }


    /**
     * Resolves overlaps among the predicted positions. Pairs are scanned in order of distance from
     * the striker, and each overlapping pair with relative motion gets new speeds and positions.
     * Passes repeat, up to 20, until one finds nothing; one collision sound is played for the
     * frame at the end.
     */
    void collisionHandling() {
        boolean foundSomething = true;

        int i, j, k, s, t, tmp;
        float collide_ball_i, alpha;
        double mustdist;
        double v1x, v1y, v1;
        double px, py, p, q, r;
        double sinalpha, cosalpha, cosbeta;
        double newpositionx, newpositiony;
        double a, b, bsq4ac, u2;
        double ijx, ijy, ij;
        double u2x, u2y, v2x, v2y;
        double bttime, factor;
        double btposxi, btposyi, btposxj, btposyj;
        double newspeedxi, newspeedyi, newspeedxj, newspeedyj;
        double expectedEnergy, actualEnergy;
        float oldspeedxi, oldspeedyi, oldspeedxj, oldspeedyj;
        float speedj, newSoundSpeed, soundSpeed;
        int soundCount;

        soundCount = 0;
        soundSpeed = 0.0F;

        //storing distances from the striker in an array
        //and sorting it to keep track of distances
        for (i = 1; i < 20; i++) {
            // Pieces off the board get distance 10, so they sort last.
            if(renderer.presents[i]!= 4) {
                sortedDists[i] = 10.0F;
            } else {
                sortedDists[i] = (float)distdsq(this.newposx[i], this.newposy[i], this.newposx[0], this.newposy[0]);
            }
            sortedItems[i] = i;
        }

        //sort the sortedDists
        int tmpitem;
        float tmpdist;
        // Insertion sort of slots 1–19 by squared distance, smallest first.
        for (i = 2; i < 20; i++) {
            tmpitem = sortedItems[i];
            tmpdist = sortedDists[i];
            for (j = i - 1; j > 0; j--) {
                if (sortedDists[j] <= tmpdist) break;
                sortedDists[j + 1] = sortedDists[j];
                sortedItems[j + 1] = sortedItems[j];
            }
            // When the inner loop ends, j is one slot below the insert position, so it steps up
            // before storing.
            j++;
            if (j != i) {
                sortedDists[j] = tmpdist;
                sortedItems[j] = tmpitem;
            }
        }

        //when a collision occurs, pieces speeds change and we need to iterate again
        for (k = 0; k < 20 && foundSomething; k++) {
            foundSomething = false;
            for (s = 0; s < 20; s++) {
                i = sortedItems[s];
                if (renderer.presents[i] != 4)
                    continue;

                //the striker is bigger and weighs differently
	            collide_ball_i = 0.045F;
	            alpha = 1.0F;
                // The striker has the bigger radius and alpha WEIGHT_FACTOR; every other piece
                // uses alpha 1.
                if (i == 0) {
	                collide_ball_i = 0.063F;
	                alpha = WEIGHT_FACTOR;
                }
	            // t starts after s and slot 0 holds the striker, so j is never the striker.
	            for (t = s + 1; t < 20; t++) {
                    j = sortedItems[t];
                    if (renderer.presents[j] != 4)
                        continue;
                    mustdist = 0.045F + collide_ball_i;
                    // Contact distance is 0.045 plus the first piece's radius, compared in squared
                    // form.
                    if (distdsq(this.newposx[i], this.newposy[i], this.newposx[j], this.newposy[j]) > (mustdist * mustdist))
                        continue;

                    //let the moving piece be the hitting one
                    if (i != 0 && newspeedx[i] == 0 && newspeedy[i] == 0) {
                        // Makes i the moving piece when the first one is at rest; the striker is
                        // never swapped out of i.
                        tmp = i;
                        i = j;
                        j = tmp;
                    }

                    //finds relative velocity between them
                    v1x = newspeedx[i] - newspeedx[j];
                    v1y = newspeedy[i] - newspeedy[j];
                    // No relative motion means no impact; skipping here also avoids dividing by v1
                    // below.
                    if (Math.abs(v1x) < 0.000000001 && Math.abs(v1y) < 0.000000001)
                        continue;

                    //find relative angle
                    v1 = Math.sqrt(v1x * v1x + v1y * v1y);
                    foundSomething = true;
                    // p is the centre distance from i to j.
                    px = newposx[j] - newposx[i];
                    py = newposy[j] - newposy[i];
                    p = Math.sqrt(px * px + py * py);
                    // finddangles needs two non-zero vectors: p is above 0 here and v1 is not near
                    // zero. The angle it returns is between the centre line and the reverse of the
                    // relative velocity.
                    if (p > 0) {
                        //find angles between velocity difference line and joining line
                        finddangles(px, py, -v1x, -v1y);
                        cosalpha = cosdtheta;
                        sinalpha = sindtheta;
                    } else {
                        cosalpha = 1;
                        sinalpha = 0;
                    }
                    q = mustdist;
                    // r is how far to move i back along its relative path so the centres are
                    // exactly q apart: solving |p − r·u| = q, with u the reverse motion direction,
                    // gives r = p·cosα + √(q² − p²·sin²α). cosbeta is then the cosine of the angle
                    // between the relative motion and the centre line at contact.
                    r = p * cosalpha + Math.sqrt(q * q - (p * p * sinalpha * sinalpha));
                    cosbeta = Math.sqrt(q * q - (p * p * sinalpha * sinalpha)) / q;
                    //move i back to the point of contact
                    newpositionx = newposx[i] - (r * v1x / v1);
                    newpositiony = newposy[i] - (r * v1y / v1);

                    //model the collision as a ball hitting a stationary piece,
                    //losing HIT_ENERGY_LOSS of energy in the hit
                    a = (alpha * alpha) + alpha;
                    // In j's frame, i hits a still j at speed v1: j leaves along the centre line
                    // with speed u2, and i keeps v2 = v1 − α·u2. Putting that into |v1|² = |v2|² +
                    // α·u2² + HIT_ENERGY_LOSS gives a·u2² + b·u2 + HIT_ENERGY_LOSS = 0 with these
                    // a and b.
                    b = -2.0F * alpha * v1 * cosbeta;
                    bsq4ac = b * b - 4 * a * HIT_ENERGY_LOSS;
                    // A negative discriminant is treated as 0, which gives u2 = −b/(2a).
                    if (bsq4ac > 0)
                        bsq4ac = Math.sqrt(bsq4ac);
                    else
                        bsq4ac = 0;
                    u2 = (-b + bsq4ac) / (2 * a);

                    //j goes out along the line joining the centres
                    ijx = newposx[j] - newpositionx;
                    // j's push points from i's contact position to j's current centre.
                    ijy = newposy[j] - newpositiony;
                    ij = Math.sqrt(ijx * ijx + ijy * ijy);
                    u2x = u2 * ijx / ij;
                    u2y = u2 * ijy / ij;
                    v2x = -alpha * u2x + v1x;
                    v2y = -alpha * u2y + v1y;

                    //part of the frame spent after the contact
                    bttime = r / v1;
                    // bttime is the share of the frame step after contact, capped at one frame.
                    // Example: r 0.006 with relative speed 0.02 gives 0.3.
                    if (bttime > 1) bttime = 1;

                    // An impact counts toward the sound only when the relative speed is over 0.01
                    // and at least one piece moves faster than 0.01. The loudness is the largest
                    // approach speed along the centre line.
                    if (v1 > 0.01) {
                        speedj = (float) Math.sqrt(newspeedx[j] * newspeedx[j] + newspeedy[j] * newspeedy[j]);
                        if ((float) Math.sqrt(newspeedx[i] * newspeedx[i] + newspeedy[i] * newspeedy[i]) > 0.01 || speedj > 0.01) {
                            soundCount++;
                            newSoundSpeed = (float) (v1 * cosbeta);
                            if (soundSpeed < newSoundSpeed)
                                soundSpeed = newSoundSpeed;
                        }
                    }

                    //places the pieces at the collision position
                    btposxi = newposx[i] - (newspeedx[i] * bttime);
                    // Both pieces are wound back to where they stood at contact; further down they
                    // are advanced by the same share along their new speeds.
                    btposyi = newposy[i] - (newspeedy[i] * bttime);
                    btposxj = newposx[j] - (newspeedx[j] * bttime);
                    btposyj = newposy[j] - (newspeedy[j] * bttime);

                    //remember old speeds to test for conservation of energy
                    oldspeedxj = newspeedx[j];
                    oldspeedyj = newspeedy[j];
                    oldspeedxi = newspeedx[i];
                    oldspeedyi = newspeedy[i];

                    // Adding j's old velocity takes the results from j's frame back to the board
                    // frame.
                    newspeedxi = v2x + oldspeedxj;
                    newspeedyi = v2y + oldspeedyj;
                    newspeedxj = u2x + oldspeedxj;
                    newspeedyj = u2y + oldspeedyj;

                    expectedEnergy = (oldspeedxi * oldspeedxi + oldspeedyi * oldspeedyi) + alpha * (oldspeedxj * oldspeedxj + oldspeedyj * oldspeedyj) - HIT_ENERGY_LOSS;
                    actualEnergy = (newspeedxi * newspeedxi + newspeedyi * newspeedyi) + alpha * (newspeedxj * newspeedxj + newspeedyj * newspeedyj);
                    // Rescales both new velocities by one factor so the alpha-weighted sum of
                    // squared speeds equals the old sum minus HIT_ENERGY_LOSS. When nothing would
                    // be left, both pieces stop; an all-zero result keeps the previous speeds.
                    if (expectedEnergy <= 0) {
                        newspeedx[j] = newspeedy[j] = 0.0F;
                        newspeedx[i] = newspeedy[i] = 0.0F;
                    } else if (actualEnergy != 0) {
                        factor = Math.sqrt(expectedEnergy / actualEnergy);
                        newspeedx[i] = (float) (newspeedxi * factor);
                        newspeedy[i] = (float) (newspeedyi * factor);
                        newspeedx[j] = (float) (newspeedxj * factor);
                        newspeedy[j] = (float) (newspeedyj * factor);
                    }
                    //moves it to proper position depending on new speed
                    newposx[i] = (float) ((newspeedx[i] * bttime) + btposxi);
                    newposy[i] = (float) ((newspeedy[i] * bttime) + btposyi);
                    newposx[j] = (float) ((newspeedx[j] * bttime) + btposxj);
                    newposy[j] = (float) ((newspeedy[j] * bttime) + btposyj);
                }
            }
        }
        // At most one sound per frame; the second argument is 1 for one to three impacts and 2 for
        // four or more.
        if (soundCount > 0) {
            if (soundCount > 4)
                soundCount = 4;
            engine.soundThread.playDpiece(soundSpeed, ((soundCount - 1) / 3) + 1);
        }
    }

	/**
	 * Squared distance, compared with squared thresholds so no square root is needed.
	 */
	float distsq(float x1, float y1, float x2, float y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    double distdsq(double x1, double y1, double x2, double y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((double) ((x1 - x2) * (x1 - x2)) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Cosine and sine of the signed angle from vector a1 to a2: the dot and cross products divided
     * by the product of the lengths, written into costheta and sintheta. Example: a1 = (1,0) and
     * a2 = (0,1) give cos 0 and sin 1. Both vectors must be non-zero.
     */
    void findangles(float a1x, float a1y, float a2x, float a2y) {
        double s1 = Math.sqrt(a1x * a1x + a1y * a1y);
        double s2 = Math.sqrt(a2x * a2x + a2y * a2y);
        costheta = (float) ((a1x * a2x + a1y * a2y) / (s1 * s2));
        sintheta = (float) ((a1x * a2y - a2x * a1y) / (s1 * s2));
    }

    /**
     * Double version writing cosdtheta and sindtheta; the values pass through float, so they carry
     * only float precision.
     */
    void finddangles(double a1x, double a1y, double a2x, double a2y) {
        double s1 = Math.sqrt(a1x * a1x + a1y * a1y);
        double s2 = Math.sqrt(a2x * a2x + a2y * a2y);
        cosdtheta = (float) ((a1x * a2x + a1y * a2y) / (s1 * s2));
        sindtheta = (float) ((a1x * a2y - a2x * a1y) / (s1 * s2));
    }

    /**
     * Builds the aiming guide by running the shot ahead of time. The striker starts at its current
     * spot with the launch speed the fire code uses, moves one speed step per loop, bounces at
     * ±0.837 with the same 0.01 kick, and slows by DISK_FRICTION. Each rim bounce closes an arrow
     * from the last start point to the hit point, and the rest point closes the last one. The
     * arrows are published with arrowCount; a pull inside the dead zone only clears arrowReady.
     */
    void readyArrows() {
        int count;
        float speedX, speedY;
        float dispX, dispY, diff, cost, sint;
        float marked_pos;
        float endX, endY, startX, startY;
        double dist, costheta, sintheta, sinalpha;
        float newspeedi, fricspeedi, fricfactor;
        boolean dirChanged, zeroChanged;

        count = 0;

        diff = (float) Math.sqrt(renderer.shootingX * renderer.shootingX + renderer.shootingY * renderer.shootingY);
        if (diff >= 0.045F) {
            startX = renderer.xposPieces[0];
            startY = renderer.yposPieces[0];
            dispX = startX;
            dispY = startY;
            speedX = -(renderer.shootingX - renderer.shootingX * 0.045F / diff) * SHOOT_DIST_SPEED_FACTOR;
            speedY = -(renderer.shootingY - renderer.shootingY * 0.045F / diff) * SHOOT_DIST_SPEED_FACTOR;

	        // The same limit that finishspeedup gives the striker (0.9 − 0.063).
	        marked_pos = 0.83699995F;
            endX = endY = 0F;
            //simulate the striker path and record one arrow per rim bounce
            while (speedX != 0 || speedY != 0) {
                dispX += speedX;
                dispY += speedY;
                dirChanged = false;
                zeroChanged = false;
                // On a hit, the end point is where the straight line from the segment start
                // crosses the rim, found by similar triangles from the overshooting position.
                if (dispX > marked_pos) {
                    endX = marked_pos;
                    // When the overshoot equals the start on this axis, that ratio cannot be
                    // formed; the end is set to the start and the segment is not recorded.
                    if (dispX == startX) {
	                    endY = startY;
                        zeroChanged = true;
                    } else
	                    endY = (endX - startX) * (dispY - startY) / (dispX - startX) + startY;//at the point
                    dirChanged = true;
                    dispX = marked_pos - (dispX - marked_pos);
                    speedX = -speedX + 0.01F;
                } else if (dispX < -marked_pos) {
                    endX = -marked_pos;
                    if (dispX == startX) {
	                    endY = startY;
                        zeroChanged = true;
                    } else
	                    endY = (endX - startX) * (dispY - startY) / (dispX - startX) + startY;
                    dirChanged = true;
                    dispX = -marked_pos + (-marked_pos - dispX);
                    speedX = -speedX - 0.01F;
                }
                if (dispY > marked_pos) {
                    endY = marked_pos;
                    if (dispY == startY) {
	                    endX = startX;
                        zeroChanged = true;
                    } else
	                    endX = (endY - startY) * (dispX - startX) / (dispY - startY) + startX;
                    dirChanged = true;
                    dispY = marked_pos - (dispY - marked_pos);
                    speedY = -speedY + 0.01F;
                } else if (dispY < -marked_pos) {
                    endY = -marked_pos;
                    if (dispY == startY) {
	                    endX = startX;
                        zeroChanged = true;
                    } else
	                    endX = (endY - startY) * (dispX - startX) / (dispY - startY) + startX;
                    dirChanged = true;
                    dispY = -marked_pos + (-marked_pos - dispY);
                    speedY = -speedY - 0.01F;
                }

                newspeedi = (float) Math.sqrt(speedX * speedX + speedY * speedY);
                fricspeedi = newspeedi - DISK_FRICTION;
                if (fricspeedi <= 0) {
	                fricfactor = 0F;
                } else {
                    fricfactor = fricspeedi / newspeedi;
                }
                speedX *= fricfactor;
                speedY *= fricfactor;

                // The simulation stops once both speed components are under 0.0001.
                if (Math.abs(speedX) < 0.0001 && Math.abs(speedY) < 0.0001) {
                    speedX = 0;
                    speedY = 0;
                }

                // Only frames with a rim hit close a segment.
                if (!dirChanged || zeroChanged) {
	                continue;
                }
                diff = (float) Math.sqrt(distsq(startX, startY, endX, endY));
                if (diff == 0) {
	                continue;
                }
                // The first arrow is 0.063 shorter and starts 0.9 of that distance past the
                // striker's centre along its direction, so it begins near the striker's edge.
                arrowLen[count] = diff;
                if (count == 0)
	                arrowLen[count] -= 0.063F;

                cost = (endX - startX) / diff;
                sint = (endY - startY) / diff;
                // The angle is in degrees: acos gives 0–180, and a negative sine makes the angle
                // negative.
                arrowAngle[count] = (float) (180.0 * Math.acos(cost) / Math.PI);
                if (sint < 0)
	                arrowAngle[count] = -arrowAngle[count];
                if (count == 0) {
	                startX += 0.063F * cost * 0.9F;
	                startY += 0.063F * sint * 0.9F;
                }

                //find angle subtended at center
                dist = Math.sqrt(startX * startX + startY * startY);
                // arrowX/arrowY are the start point turned by minus the arrow's angle, that is,
                // written in the arrow's own frame. Example: a start at (0, −0.5433) with the
                // arrow pointing up (90 degrees) gives (−0.5433, 0).
                costheta = startX / dist;
                sintheta = startY / dist;
                sinalpha = cost * sintheta - sint * costheta;
                arrowX[count] = (float) (dist * (cost * costheta + sint * sintheta));
                arrowY[count] = (float) (dist * sinalpha);
                count++;
                startX = endX;
                startY = endY;
                // With 16 slots, the loop stops after 16 arrows; the closing arrow is added only
                // while fewer than 15 exist.
                if (count > 15) {
	                break;
                }
            }

            endX = dispX;
            endY = dispY;
            diff = (float) Math.sqrt(distsq(startX, startY, endX, endY));
            if (diff != 0 && count < 15) {
                // The closing arrow ends at the rest point and is shortened by the arrowhead
                // width.
                arrowLen[count] = diff - renderer.arrowHeadWidth;
                if (count == 0)
	                arrowLen[count] -= 0.063F;
                cost = (endX - startX) / diff;
                sint = (endY - startY) / diff;
                arrowAngle[count] = (float) (180.0 * Math.acos(cost) / Math.PI);
                if (sint < 0)
	                arrowAngle[count] = -arrowAngle[count];
                if (count == 0) {
	                startX += 0.063F * cost * 0.9F;
	                startY += 0.063F * sint * 0.9F;
                }

                //find angle subtended at center
                dist = Math.sqrt(startX * startX + startY * startY);
                costheta = startX / dist;
                sintheta = startY / dist;
                sinalpha = cost * sintheta - sint * costheta;
                arrowX[count] = (float) (dist * (cost * costheta + sint * sintheta));
                arrowY[count] = (float) (dist * sinalpha);
                count++;
            }

            //swap the arrays with the renderer
            float[] tmp;
            // Swaps the arrays instead of copying: the renderer gets the arrays just filled, and
            // this object keeps the old ones to fill next time. arrowCount and arrowReady are set
            // after all four swaps.
            tmp = renderer.arrowX;
            renderer.arrowX = arrowX;
            arrowX = tmp;

            tmp = renderer.arrowY;
            renderer.arrowY = arrowY;
            arrowY = tmp;

            tmp = renderer.arrowAngle;
            renderer.arrowAngle = arrowAngle;
            arrowAngle = tmp;

            tmp = renderer.arrowLen;
            renderer.arrowLen = arrowLen;
            arrowLen = tmp;
            renderer.arrowCount = count;
            renderer.arrowReady = true;
        } else {
            renderer.arrowReady = false;
        }
    }

    /**
     * Places a cross 0.2 ahead of the striker in the shot direction, opposite to the longest pull,
     * and returns true; it returns false when that pull is under 0.001. The two strokes are the
     * shot direction turned by +45 and −45 degrees (0.707 ≈ cos 45°). Each stroke's position is
     * written in its own frame, the same way readyArrows does it.
     */
    boolean readyCross() {
        float diff;
        float cost, sint;
        float dist;
        float costheta, sintheta;
        float cosalpha, sinalpha;
        float crossAngle, startX, startY;

        diff = (float) Math.sqrt(this.lastHighShootingX * this.lastHighShootingX + this.lastHighShootingY * this.lastHighShootingY);
        if (diff < 0.001) {
            return false;
        } else {
            cost = -this.lastHighShootingX / diff;
            sint = -this.lastHighShootingY / diff;
            startX = renderer.xposPieces[0];
            startY = renderer.yposPieces[0];
            crossAngle = (float) (180.0 * Math.acos(cost) / Math.PI);
            if (sint < 0) crossAngle = -crossAngle;
            startX += 0.2F * cost;
            startY += 0.2F * sint;
            dist = (float) Math.sqrt(startX * startX + startY * startY);
            costheta = startX / dist;
            sintheta = startY / dist;

            //the two strokes of the cross at +45 and -45 degrees
            float cost2, sint2, cost3, sint3;
            cost2 = 0.707F * (cost - sint);
            sint2 = 0.707F * (sint + cost);
            cost3 = 0.707F * (cost + sint);
            sint3 = 0.707F * (sint - cost);

            cosalpha = costheta * cost2 + sintheta * sint2;
            sinalpha = sintheta * cost2 - costheta * sint2;
            renderer.crossX1 = dist * cosalpha;
            renderer.crossY1 = dist * sinalpha;
            cosalpha = costheta * cost3 + sintheta * sint3;
            sinalpha = sintheta * cost3 - costheta * sint3;
            renderer.crossX2 = dist * cosalpha;
            renderer.crossY2 = dist * sinalpha;
            renderer.crossAngle = crossAngle;
            return true;
        }

    }

    /**
     * Moves currentDiskxpos/currentDiskypos to a free spot, slides the raised striker there over
     * 10 frames, then sets that exact spot as both the drawn position and the landing point.
     * Callers set currentDiskxpos and currentDiskypos first.
     */
    void placeDisk() {
        int i;
        float xposdelta, yposdelta;

        this.findPlaceToDisk();
        xposdelta = (this.currentDiskxpos - renderer.xposPieces[0]) / 10F;
        yposdelta = (this.currentDiskypos - renderer.yposPieces[0]) / 10F;
        renderer.zRaised[0] = true;
        for (i = 0; i < 10 && !done; i++) {
            renderer.xposPieces[0] += xposdelta;
            renderer.yposPieces[0] += yposdelta;
            sleepMe(SLEEP_TIME);
        }
        renderer.zRaised[0] = false;
        engine.lastLandedDiskX = this.currentDiskxpos;
        engine.lastLandedDiskY = this.currentDiskypos;
        renderer.xposPieces[0] = engine.lastLandedDiskX;
        renderer.yposPieces[0] = engine.lastLandedDiskY;
    }

    /**
     * Returns piece what to the board. It looks for a spot whose squared distance to every other
     * piece on the board is at least 0.0081 (distance 0.09). The centre is tried first, then rings
     * spaced 0.01125 apart out to 0.9, each with 20 points π/10 apart; with no free spot, it uses
     * the centre. The piece is then animated rising and gliding there.
     */
    void replacePiece(int what) {
        int i, j;
        int foundPlace;
        float xcurrent = 0, ycurrent = 0;
        float radius, xdiff, ydiff, angle, tmpx, tmpy;
        final int maxtries = 20;
        boolean conflict;
        float[] xs, ys;

        xs = renderer.xposPieces;
        ys = renderer.yposPieces;

        //find free place to put it, starting at the centre
        conflict = false;
        for (i = 0; i < 20; i++) {
            if (i == what) continue;
            if (renderer.presents[i] == 4) {
                if (distsq(0, 0, xs[i], ys[i]) < 0.0081F) {
                    xcurrent = 0;
                    ycurrent = 0;
                    conflict = true;
                    break;
                }
            }
        }
        if (!conflict) {
            foundPlace = 1;
            xcurrent = 0;
            ycurrent = 0;
        } else foundPlace = 0;
        //then search circles of growing radius
        for (radius = 0.01125F, tmpx = 0, tmpy = 0; foundPlace == 0 && radius < 0.90000004F; radius += 0.01125F) {
            for (j = 0, angle = 0.0F; j < maxtries; j++, angle = (float) (angle + Math.PI / 10)) {
                tmpx = radius * (float) Math.cos(angle);
                tmpy = radius * (float) Math.sin(angle);
                conflict = false;
                for (i = 0; i < 20; i++) {
                    if (i == what) continue;
                    if (renderer.presents[i] == 4) {
                        if (distsq(tmpx, tmpy, xs[i], ys[i]) < 0.0081F) {
                            conflict = true;
                            break;
                        }
                    }
                }
                if (!conflict) {
                    foundPlace = 1;
                    xcurrent = tmpx;
                    ycurrent = tmpy;
                    break;
                }
            }
        }
        if (foundPlace == 0) {
            xcurrent = 0F;
            ycurrent = 0F;
        }

        if (!done) {
            // presents counts up one step per frame back to 4, taking four frames from 0.
            while (renderer.presents[what] < 4) {
                renderer.presents[what]++;
                sleepMe(SLEEP_TIME);
            }
            renderer.zRaised[what] = true;
            sleepMe(SLEEP_TIME);
            // A 20-frame glide from wherever the piece was drawn, such as the pocket.
            xdiff = (xcurrent - xs[what]) / 20F;
            ydiff = (ycurrent - ys[what]) / 20F;
            for (i = 0; i < 20; i++) {
                xs[what] += xdiff;
                ys[what] += ydiff;
                sleepMe(SLEEP_TIME);
            }
        }
        // The final values are set even when done skipped the animation. newposx/newposy are
        // updated too, so the collision scratch matches.
        renderer.presents[what] = 4;
        xs[what] = xcurrent;
        ys[what] = ycurrent;
        this.newposx[what] = xcurrent;
        this.newposy[what] = ycurrent;
        renderer.zRaised[what] = false;
    }

    /**
     * Striker-foul penalty: the shooter owes the pieces of their own colour pocketed this turn,
     * plus one. Example: player 0 pockets two whites and the striker, so dueWhites grows by 3.
     * Four-player games owe nothing.
     */
    void checkPenalties(int playerIndex) {
        if (engine.playerCount == 4) {
	        return;
        }
        if (playerIndex == 0) {
	        engine.dueWhites += engine.currentTurnWhites + 1;
        } else {
	        engine.dueBlacks += engine.currentTurnBlacks + 1;
        }
    }

    /**
     * Returns owed pieces from the lowest index up, using only pieces that are gone from the board
     * (presents 0), until the debt is paid or none are left. Each return lowers the pocketed
     * count, but not below zero.
     */
    void performPenalties() {

        //white
        for (int i = 2; i <= 10 && engine.dueWhites > 0; i++) {
            if (renderer.presents[i] == 0) {
                replacePiece(i);
                engine.dueWhites--;
	            if (engine.pocketedWhites > 0)
	                engine.pocketedWhites--;
                engine.updateScorePanel();
            }
        }

        //black
        for (int i = 11; i <= 19 && engine.dueBlacks > 0; i++) {
            if (renderer.presents[i] == 0) {
                replacePiece(i);
                engine.dueBlacks--;
	            if (engine.pocketedBlacks > 0)
	                engine.pocketedBlacks--;
                engine.updateScorePanel();
            }
        }
    }

	/**
	 * Double-tap zoom over 20 frames. When scale is above 1.2, it zooms out to 1.0 with a centred
	 * eye; otherwise it zooms in to 1.4 and shifts the eye opposite to the tap x, clamped to ±0.7.
	 * The exact values are set at the end, and boardDoubleTapState is cleared so the zoom runs
	 * once per double tap.
	 */
	private void animateScale() {
		float scalediff, scaletogo;
		float eyediff, eyetogo = 0.0f;

		boolean scaleIn = false;
		if (renderer.scale > 1.2F) {
			scaletogo = 1.0F;
		} else {
			scaletogo = 1.4F;
			scaleIn = true;
		}

		if (scaleIn) {
			eyetogo = -engine.boardTapx;
			if (eyetogo > 0.7F)
				eyetogo = 0.7F;
			if (eyetogo < -0.7F)
				eyetogo = -0.7F;
		}

		scalediff = (scaletogo - renderer.scale) / 20F;
		eyediff = (eyetogo - renderer.eyedisp) / 20F;
		for (int i = 0; i < 20 && !done; i++) {
			renderer.updateEye(0F, 0, scalediff, eyediff);
			sleepMe(SLEEP_TIME);
		}

		renderer.scale = scaletogo;
		renderer.eyedisp = eyetogo;
		renderer.updateEye(0F, 0, 0F, 0F);
		engine.boardDoubleTapState = 0;
	}

    /**
     * Sets engine.gameFinished once either colour is fully pocketed (nine pieces): 1 in every case
     * that goes to the whites (player 0) and 2 in every case that goes to the blacks (player 1).
     * Pocketing the last of your own colour wins only with the queen in state 3 or more.
     * Otherwise, or when you finish the other colour, the opponent wins; four-player games are not
     * judged.
     */
    private void finishGame() {
        // count number of pockected pieces
        int pocketedMyPieces = 0;
        // pocketedMyPieces always counts the whites and pocketedOppPieces the blacks, whoever is
        // shooting.
        for (int i = 2; i <= 10; i++) {
	        if (engine.renderer.presents[i] == 0) {
		        pocketedMyPieces++;
	        }
	    }
        int pocketedOppPieces = 0;
        for (int i = 11; i <= 19; i++)	{
	        if (engine.renderer.presents[i] == 0) {
		        pocketedOppPieces++;
	        }
	    }

        if (engine.playerCount == 4) {
	        return;
        }
        if (engine.currentPlayer == 0) { //player 1
            if (pocketedOppPieces == 9) {               //mistake finish
                engine.gameFinished = 2;
            } else if (pocketedMyPieces == 9 && engine.redPotState >= 3) { // My Win
                engine.gameFinished = 1;
            } else if (pocketedMyPieces == 9 && engine.redPotState < 3) { // Really mistake
                engine.gameFinished = 2;
            }
        } else if (engine.currentPlayer == 1) {
            if (pocketedMyPieces == 9) {              // Mistake end
                engine.gameFinished = 1;
            } else if (pocketedOppPieces == 9 && engine.redPotState >= 3) {// true win
                engine.gameFinished = 2;
            } else if (pocketedOppPieces == 9 && engine.redPotState < 3) { // mistake
                engine.gameFinished = 1;
            }
        }
    }

    /**
     * Sends a fired shot, only in a network game on a local turn. It resets both counters so the
     * periodic sender waits a full cycle, and a failed send closes the sockets.
     */
    void sendShotToNetwork() {
        if (engine.gameConfig != null && engine.gameConfig.isPlayingNetwok && engine.playerTypes[engine.currentPlayer] != GameEngine.NETWORK_PLAYER_TYPE) {
            networkCounter = 0;
            networkPingCounter = 0;
        } else {
	        return;
        }
        // Message type 10 carries the striker position and pull, then the engine dump after a
        // second '#'.
        // The values are sent whole, so the other side replays exactly the same shot.
        String shotMessage = "10" + "#" + renderer.xposPieces[0] + "," + renderer.yposPieces[0] +
	        "," + renderer.shootingX + "," + renderer.shootingY;

	    //append the engine state dump
        shotMessage += "#" + engine.remoteDump();
        if (engine.gameFragment.outputStream != null) {
            try {
                engine.gameFragment.sendOutMessage(shotMessage);
            } catch (Exception ex) {
                engine.gameFragment.closeSockets();
            }
        }
    }

    /**
     * Called once per loop iteration in a network game, sending pings at growing gaps. On a local
     * turn it sends at most one state message per NETWORK_SEND_LIMIT + 1 calls, choosing rotation
     * first, then striker spot, then aim, and leaves the other flags for later calls. A ping goes
     * out only when no state message does.
     */
    void sendToNetwork() {
        String finalMessage;
        boolean pingMessageSent = false;
        finalMessage = null;

        if (networkPingCounter < network_ping_send_limit) {
            networkPingCounter++;
        } else {
            networkPingCounter = 0;
            // The gap doubles from 50 to 100, 200 and 400 calls, then stays there. The flag is
            // raised on the call after the counter reaches the limit, which is the 51st call at
            // first.
            if (network_ping_send_limit < NETWORK_PING_SEND_LIMIT * 8)
                network_ping_send_limit *= 2;
            pingMessageSent = true;
        }

        if (engine.playerTypes[engine.currentPlayer] != GameEngine.NETWORK_PLAYER_TYPE) { //it is my turn
            //send these messages only when it is my turn or i am supposed to move
            if (networkCounter < NETWORK_SEND_LIMIT) {
                networkCounter++;
                if (pingMessageSent) {
                    engine.gameFragment.pingServer();
                }
                return;
            } else {
                networkCounter = 0;
            }

            if (this.nt_rotatedPieces) {
                // A rotation message carries only piece 19's coordinates, to eight decimals.
                finalMessage = "1" + "#" +
	                String.format("%.8f", renderer.xposPieces[19]) +
	                "," + String.format("%.8f", renderer.yposPieces[19]);
                this.nt_rotatedPieces = false;
            } else if (this.nt_diskMoved) {
                finalMessage = "2" + "#" +
	                String.format("%.8f", renderer.xposPieces[0]) +
	                "," +  String.format("%.8f", renderer.yposPieces[0]);
                this.nt_diskMoved = false;
            } else if (this.nt_shootingMoved) {
                finalMessage = "3" + "#" +
	                String.format("%.8f", renderer.shootingX) +
	                "," + String.format("%.8f", renderer.shootingY);
                this.nt_shootingMoved = false;
            }

            if (finalMessage != null) {
                if (engine.gameFragment.outputStream != null) {
                    try {
                        engine.gameFragment.sendOutMessage(finalMessage);
                    } catch (Exception ex) {
                        engine.gameFragment.closeSockets();
                    }
                }
            } else if (pingMessageSent) {
                engine.gameFragment.pingServer();
            }
        } else {
            // On the remote player's turn, only pings are sent.
            if (pingMessageSent) {
                engine.gameFragment.pingServer();
            }
        }
    }//network sender

}
