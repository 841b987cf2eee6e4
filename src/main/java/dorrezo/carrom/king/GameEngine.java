/*
 * Keeps the carrom board state that touch handling, a GameController thread and the renderer all
 * share, and stores it between sessions. start stops any earlier controller, resets defaults in
 * initBeforeLoad, overwrites them from storage in loadPieces, then lets initAfterLoad derive
 * counts and player setup from the loaded state before the new controller starts. stop saves
 * through savePieces, while unsaveStop writes a marker that makes the next load rebuild the
 * starting layout. The touch callbacks turn screen points into board coordinates through
 * getWorldCoords and set flags such as middleTouched, rotateTouched, diskMoving and placingDisk
 * that describe the current gesture. Finished games go to the score store and the game config, and
 * remoteDump and remoteRestoe turn turn state and piece layout into a comma-separated string and
 * back.
 */
package dorrezo.carrom.king;

import android.opengl.Matrix;
import android.util.Log;

import java.util.Date;

/**
 * 
 * Holds the game state and handles touch input, saving and restoring of the
 * board and recording of finished games.
 * 
 */
public class GameEngine {
	/**
	 * Cosine of 30 degrees, used for the row height of the starting layout: 0.09 * COS30 is about
	 * 0.0779.
	 */
	static final float COS30 = 0.8660254F;
	static final float SIN30 = 0.5F;
	static final String DB_PIECES_KEY = "carromPieces";
	/**
	 * Drag threshold before scaling; onMove multiplies it by density, so with density 2 a finger
	 * must move more than 6 px on either axis before a drag begins.
	 */
	static final int MOUSE_MOVE_LIMIT = 3;
	/**
	 * Player type that initAfterLoad turns into a NetworkPlayer; types 1 to 3 become an AutoPlayer
	 * instead.
	 */
	static final int NETWORK_PLAYER_TYPE = 4;

	/**
	 * Scratch output of getWorldCoords and unproject; every call overwrites all three, so read
	 * them straight after the call.
	 */
	float rayX;
	float rayY;
	float rayZ;
	/**
	 * Per-piece velocities, indexed like renderer.xposPieces, saved and restored with the board.
	 */
	float[] speedx;
	float[] speedy;
	float scaleFactor;
	float lastScaleFactor;
	boolean scaling;
	float lastLandedDiskX;
	float lastLandedDiskY;
	int currentPlayer;
	boolean moving;
	boolean startMoving;
	boolean middleTouched;
	boolean rotateTouched;
	boolean rightFromMiddle;
	boolean shootingProgress;
	GameFinishDisplay finishDisplay;
	float diskAbsX;
	float diskAbsY;
	float diskStartX;
	float diskStartY;
	boolean diskTouched;
	float diskCurrentX;
	float diskCurrentY;
	boolean diskMoving;
	float startX;
	float startY;
	float currentX;
	float currentY;
	float diffX;
	float diffY;
	long timeStamp;
	/**
	 * Disk double-tap state: 0 idle, 1 first press, 2 first release within 500 ms, 3 second press
	 * within 500 ms of the first press.
	 */
	int doubleTapState;
	float[] invertedMatrix;
	float[] outPoint;
	float[] normalizedInPoint;
	float[] transformMatrix;
	float[] modelMatrix;
	boolean notPlayed;
	boolean fixCamera;
	int pocketedBlacks;
	int pocketedWhites;
	boolean changeTurn;
	int currentTurnWhites;
	int currentTurnBlacks;
	int dueWhites;
	int dueBlacks;
	int redPotState;
	boolean placingDisk;
	float placingDisky;
	float placingDiskx;
	int breakAtempts;
	boolean strokeHitSomewhere;
	int fixCameraSide;
	int playerCount;
	boolean automatic;
	ScoreUpadater updator;
	GameConfig gameConfig;
	GameRenderer renderer;
	ToastDisplay toastDisplay;
	GameController controller;
	CarromDbAdapter dbAdapter;
	int gameFinished;
	/**
	 * Per-player slots, indexed by currentPlayer, holding where the disk and camera were when that
	 * player last played.
	 */
	float[] lastPlayedDiskPosx;
	float[] lastPlayedDiskPosy;
	float[] lastPlayedCameraAnglex;
	float[] lastPlayedCameraAngley;
	float[] lastPlayedCameraScale;
	float[] lastPlayedCameraDisp;
	/**
	 * Indexed by player; left null when the player's type is outside 1 to 4.
	 */
	CarromPlayer[] autoPlayers;
	int[] playerTypes;
	GameActivity.PlaceholderFragment gameFragment;
	NetworkPlayer networkPlayer;
	boolean piecesMoving;
	SoundThread soundThread;

	// for detecting a second tap on the board
	int boardDoubleTapState;
	/**
	 * Board position and time of the first board tap, compared with the next press in onDown.
	 */
	float boardTapx;
	float boardTapy;
	long boardTimestap;

	float density;

	// network play
	boolean paused;
	boolean local_turn;
	boolean isPlayerReversed;

	/**
	 * Only allocates arrays and sets flags; piece positions are set later by start or
	 * initializeBoard.
	 */
	public GameEngine(GameActivity.PlaceholderFragment gameFragment,
			GameRenderer renderer, float density, CarromDbAdapter dbAdapter,
			GameConfig gameConfig, SoundThread soundThread) {
		boardDoubleTapState = 0;
		boardTapx = 0.0F;
		boardTapy = 0.0F;
		boardTimestap = 0L;

		automatic = false;
		scaling = false;
		lastScaleFactor = 1.0F;
		placingDisk = false;
		breakAtempts = 3;
		strokeHitSomewhere = false;
		changeTurn = true;
		shootingProgress = false;
		notPlayed = true;
		fixCamera = true;
		playerCount = 2;
		currentPlayer = 0;
		currentTurnWhites = 0;
		currentTurnBlacks = 0;
		dueWhites = 0;
		dueBlacks = 0;
		redPotState = 0;
		piecesMoving = false;

		toastDisplay = new ToastDisplay(this);
		updator = new ScoreUpadater(this);
		invertedMatrix = new float[16];
		outPoint = new float[4];
		modelMatrix = new float[16];
		transformMatrix = new float[16];
		normalizedInPoint = new float[4];

		this.gameFragment = gameFragment;
		this.renderer = renderer;
		this.density = density;
		this.dbAdapter = dbAdapter;
		this.gameConfig = gameConfig;
		speedx = new float[20];
		speedy = new float[20];
		finishDisplay = new GameFinishDisplay(this);

		lastPlayedDiskPosx = new float[4];
		lastPlayedDiskPosy = new float[4];
		lastPlayedCameraAnglex = new float[4];
		lastPlayedCameraAngley = new float[4];
		lastPlayedCameraScale = new float[4];
		lastPlayedCameraDisp = new float[4];
		autoPlayers = new CarromPlayer[4];
		playerTypes = new int[4];

		moving = false;
		startMoving = false;
		middleTouched = false;
		rotateTouched = false;
		diskTouched = false;
		diskMoving = false;
		doubleTapState = 0;
		timeStamp = 0L;
		rayX = 0.0F;
		rayY = 0.0F;
		rayZ = 0.0F;
		this.soundThread = soundThread;
	}

	public void start() {
		if (controller != null) {
			controller.done();
			try {
				// join blocks until the previous controller has ended, so it cannot run while the
				// state is rebuilt below.
				controller.join();
			} catch (Exception e) {

			}
		}

		scaling = false;
		moving = false;

		initBeforeLoad(true);
		// loadPieces overwrites the defaults just set, and initAfterLoad must follow it because it
		// counts pocketed pieces from the loaded presents values.
		loadPieces();
		controller = new GameController(this);
		initAfterLoad(true);

		// start rendering now
		renderer.updateEye(0.0F, 0.0F, 0.0F, 0.0F);
		controller.start();

	}

	/**
	 * Resets turn, scoring and shot state to a new-game default; the piece positions themselves
	 * are left to resetPieces or loadPieces.
	 */
	void initBeforeLoad(boolean withView) {
		// set basic settings
		if (withView) {
			renderer.initView();
		}

		// reset display objects
		initValues();

		currentPlayer = 0;
		shootingProgress = false;
		renderer.shootingMode = false;

		notPlayed = true;
		renderer.showArcs = false;

		changeTurn = true;

		redPotState = 0;
		currentTurnWhites = 0;
		currentTurnBlacks = 0;
		dueWhites = 0;
		dueBlacks = 0;

		placingDisk = false;

		strokeHitSomewhere = false;

		breakAtempts = 3;

		gameFinished = 0;

		renderer.shootingX = 0f;
		renderer.shootingY = 0f;

		fixCamera = true;

		piecesMoving = false;

		// reset start positions
		for (int i = 0; i < 20; i++) {
			speedx[i] = 0.0F;
			speedy[i] = 0.0F;
			// Every piece gets the value 4 here; initAfterLoad treats 4 as a piece that may be
			// moving and counts 0 as pocketed.
			renderer.presents[i] = 4;
		}

		// set default disk position
		if (playerCount == 4) {
			lastPlayedDiskPosx[0] = 0.0F;
			lastPlayedDiskPosy[0] = -0.619F;
			lastPlayedDiskPosx[1] = 0.619F;
			lastPlayedDiskPosy[1] = 0.0F;
			lastPlayedDiskPosx[2] = 0.0F;
			lastPlayedDiskPosy[2] = 0.619F;
			lastPlayedDiskPosx[3] = -0.619F;
			lastPlayedDiskPosy[3] = 0.0F;
		} else {
			// Two-player defaults put the disks on opposite baselines, y = -0.619 and 0.619, with
			// camera x angles of -30 and 30 to face each side.
			lastPlayedDiskPosx[0] = 0.0F;
			lastPlayedDiskPosy[0] = -0.619F;
			lastPlayedDiskPosx[1] = 0.0F;
			lastPlayedDiskPosy[1] = 0.619F;

			// set default camera configurations
			lastPlayedCameraAnglex[0] = -30.0F;
			lastPlayedCameraAngley[0] = 0.0F;
			lastPlayedCameraScale[0] = 1.0F;
			lastPlayedCameraDisp[0] = 0.0F;

			lastPlayedCameraAnglex[1] = 30.0F;
			lastPlayedCameraAngley[1] = 0.0F;
			lastPlayedCameraScale[1] = 1.0F;
			lastPlayedCameraDisp[1] = 0.0F;
		}
	}

	/**
	 * Same reset as start but without reading storage, so the pieces go straight to the starting
	 * layout.
	 */
	void initializeBoard(boolean withView) {
		initBeforeLoad(withView);
		resetPieces();
	}

	void initAfterLoad(boolean withConfigUpdates) {
		// guidingWidth is scaled down by 1000, so a setting of 15 gives an arrow width of 0.015.
		renderer.arrowWidth = gameConfig.guidingWidth / 1000.0F;

		pocketedWhites = 0;
		// Indices 2 to 10 count as white pieces and 11 to 19 as black; indices 0 and 1 are in
		// neither count.
		for (int k = 2; k < 11; k++) {
			if (renderer.presents[k] == 0) {
				pocketedWhites++;
			}
		}
		pocketedBlacks = 0;
		for (int k = 11; k < 20; k++) {
			if (renderer.presents[k] == 0) {
				pocketedBlacks++;
			}
		}

		for (int k = 0; k < 20; k++) {
			if (renderer.presents[k] == 4) {
				// A piece counts as moving when its squared speed exceeds 0.001, a speed above
				// about 0.0316; one such piece is enough to set piecesMoving.
				if (speedx[k] * speedx[k] + speedy[k] * speedy[k] > 0.001) {
					piecesMoving = true;
					break;
				}
			}
		}

		gameFragment.updateScorePanelIndirect();

		// A restored game that had already ended shows its result again, posted to the UI thread.
		if (gameFinished != 0) {
			showGameFinished(false);
		}

		if (withConfigUpdates) {
			// load autoplayer configs
			for (int i = 0; i < playerCount; i++) {
				// Types map as 4 to a NetworkPlayer, 1 to 3 to an AutoPlayer, anything else to no
				// automatic player.
				playerTypes[i] = gameConfig.getPlayerType(i);
				if (playerTypes[i] == NETWORK_PLAYER_TYPE) {
					networkPlayer = new NetworkPlayer(this, i, playerTypes[i]);
					autoPlayers[i] = networkPlayer;
				} else if (playerTypes[i] > 0 && playerTypes[i] < 4) {
					autoPlayers[i] = new AutoPlayer(this, i, playerTypes[i]);
				} else {
					autoPlayers[i] = null;
				}
			}

			gameConfig.gameInProgress = true;
			updateAutoPlayerChange();

			// init camera configuration
			fixCamera = gameConfig.cameraFixability;

			// With both players of type 0 the camera follows turns; otherwise it is held on the
			// side of the player of type 0, or on side 0 when player 1 is not of type 0.
			if (playerTypes[0] == 0 && playerTypes[1] == 0) {
				fixCamera = false;
			} else if (playerTypes[1] == 0) {
				fixCameraSide = 1;
			} else {
				fixCameraSide = 0;
			}

			// special case
			if (gameConfig.tableTop) {
				fixCamera = true;
				fixCameraSide = gameConfig.frontPlayer;
				lastPlayedCameraAnglex[0] = 0.0F;
				lastPlayedCameraAnglex[1] = 0.0F;
			}

			// fix camera side for network player
			if (gameConfig.isPlayingNetwok) {
				if (playerTypes[0] == NETWORK_PLAYER_TYPE) {
					fixCameraSide = 1;
				} else if (playerTypes[1] == NETWORK_PLAYER_TYPE) {
					fixCameraSide = 0;
				}
			}

			// init arrow locks
			renderer.showArrows = !gameConfig.hideArrow;
		}
	}

	void updateAutoPlayerChange() {
		// Any type above 0 counts as automatic, which includes the network type 4.
		if (playerTypes[currentPlayer] > 0) {
			automatic = true;
		} else {
			automatic = false;
		}
	}

	public void stop() {
		if (controller != null) {
			controller.done();
			try {
				controller.join();
			} catch (Exception e) {

			}
		}
		// Saving happens after the controller thread has ended, so it cannot change the state
		// while it is being written.
		savePieces();
		finishDisplay.hide();
		controller = null;

	}

	public void unsaveStop() {
		if (controller != null) {
			controller.done();
			try {
				controller.join();
			} catch (Exception e) {

			}
		}
		// Writes the "0" marker, which loadPieces treats as no saved game and answers with
		// resetPieces.
		unsavePieces();
		finishDisplay.hide();
		controller = null;
	}

	/**
	 * reset the values of the various flags and states that define various state
	 * ie. touch or not and shooting or not
	 * 
	 */
	void initValues() {
		// reset flags
		diskTouched = false;
		diskMoving = false;
		doubleTapState = 0;
		timeStamp = 0L;
		middleTouched = false;
		rotateTouched = false;
		rightFromMiddle = false;

		boardDoubleTapState = 0;
		boardTimestap = 0L;
		boardTapx = 0.0F;
		boardTapy = 0.0F;

		placingDisk = false;

		scaleFactor = 0.0F;
		scaling = false;
		lastScaleFactor = 1.0F;

		breakAtempts = 3;

		strokeHitSomewhere = false;

		gameFinished = 0;
		automatic = false;
		piecesMoving = false;

		currentPlayer = 0;
		playerCount = 2;
		renderer.readyToShoot = false;
		renderer.showArrows = true;
	}

	public void onDown(float x, float y) {
		// check for disk touch
		getWorldCoords(x, y);
		// if in shooting mode and automatic is not selected, or the disk is
		// not touched, the touch belongs to the board
		if ((renderer.readyToShoot && !automatic)
				|| !((rayX - renderer.xposPieces[0]) * (rayX - renderer.xposPieces[0])
						+ (rayY - renderer.yposPieces[0])
						* (rayY - renderer.yposPieces[0]) <= 0.031751998F)) {
			// A second board tap counts only within 500 ms and within squared distance 0.1, a
			// radius of about 0.316, of the first; otherwise the state drops to 0 and the block
			// below records this tap as a new first tap.
			if (boardDoubleTapState == 2) {
				if (System.currentTimeMillis() - boardTimestap < 500L
						&& !((rayX - boardTapx) * (rayX - boardTapx)
								+ (rayY - boardTapy) * (rayY - boardTapy) >= 0.1)) {
					boardDoubleTapState = 3;
				} else {
					boardDoubleTapState = 0;
				}
			}
			if (boardDoubleTapState == 0) {
				boardTapx = rayX;
				boardTapy = rayY;
				boardTimestap = System.currentTimeMillis();
				boardDoubleTapState = 1;
			}

			// set context for move handling
			if (boardDoubleTapState != 3) {
				// Squared distance up to 0.041 from the centre, radius about 0.2025, marks the
				// middle; the ring out to about 0.3825 marks rotation only before the first shot,
				// e.g. (0.3, 0) gives 0.09, so rotateTouched with rightFromMiddle true.
				if ((rayX * rayX + rayY * rayY) <= 0.041006256F) {
					middleTouched = true;
				} else if (notPlayed
						&& (rayX * rayX + rayY * rayY <= 0.14630626F)) {
					rotateTouched = true;
					if (rayX > 0.0F) {
						rightFromMiddle = true;
					} else {
						rightFromMiddle = false;
					}
				}
				// Raw screen coordinates are kept because onMove measures the drag threshold in
				// pixels against them.
				startX = x;
				startY = y;
				startMoving = true;
			}
		}
		// the disk is touched
		else {
			// save touch values
			diskStartX = rayX;
			diskStartY = rayY;
			diskAbsX = x;
			diskAbsY = y;
			// With an automatic player the touch is recorded but diskTouched stays false, so
			// onMove and onUp never drag the disk.
			if (!automatic) {
				diskTouched = true;
			}

			// check for double touch
			if (doubleTapState == 2) {
				// check for timeout
				if (System.currentTimeMillis() - timeStamp < 500L) {
					doubleTapState = 3;
				} else {
					doubleTapState = 0;
				}
			}
			// capture double tap
			if (doubleTapState == 0) {
				timeStamp = System.currentTimeMillis();
				doubleTapState = 1;
			}
		}
	}

	public void onMove(float x, float y, int who) {
		// handle this for both cases separately
		if ((who == 0 && !(renderer.readyToShoot))
				|| (who == 1 && renderer.readyToShoot) || automatic) {
			if (startMoving
					&& ((Math.abs(x - startX) > MOUSE_MOVE_LIMIT * density)
							|| (Math.abs(y - startY) > MOUSE_MOVE_LIMIT * density))) {

				diffX = x - startX;
				diffY = y - startY;
				currentX = x;
				currentY = y;
				if (!moving) {
					moving = true;
				}

				// The side is recomputed on every move, so rightFromMiddle follows the finger
				// across x = 0.
				if (rotateTouched) {
					getWorldCoords(x, y);
					if (rayX > 0.0F) {
						rightFromMiddle = true;
					} else {
						rightFromMiddle = false;
					}
				}
			}
		}
		// Only pointer 0 drags the disk; diskCurrentX and diskCurrentY are in board coordinates.
		if (who == 0 && diskTouched) {
			getWorldCoords(x, y);
			diskCurrentX = rayX;
			diskCurrentY = rayY;
			if (!automatic) {
				diskMoving = true;
			}
		}
	}

	public void onUp(float x, float y, int who, boolean realUp) {
		// touch was done basically
		if (startMoving) {
			// no movement occured just touch
			if (who == 0 && !moving && !diskTouched && !renderer.shootingMode
					&& realUp) {
				getWorldCoords(x, y);
				placingDiskx = rayX;
				placingDisky = rayY;
				placingDisk = true;
			}
			startMoving = false;
			moving = false;
			middleTouched = false;
			rotateTouched = false;
		}

		if (who == 0) {
			// disk was touched
			if (diskTouched) {
				diskTouched = false;
				diskMoving = false;

				// check for double tap state
				if (doubleTapState == 1) {
					// A release within 500 ms of the first press arms the second tap; a slower one
					// starts over.
					if (System.currentTimeMillis() - timeStamp < 500L) {
						doubleTapState = 2;
					} else {
						doubleTapState = 0;
					}
				}
			}
		}

		// The board tap follows the same 500 ms release rule as the disk tap.
		if (boardDoubleTapState == 1) {
			if (System.currentTimeMillis() - boardTimestap < 500L) {
				boardDoubleTapState = 2;
			} else {
				boardDoubleTapState = 0;
			}
		}
	}

	public void startScale() {
		scaleFactor = 1.0F;
		lastScaleFactor = 1.0F;
		scaling = true;
	}

	public void onScale(float x) {
		if ((lastScaleFactor < 1.0F && x > 1.0F)
				|| (lastScaleFactor > 1.0F && x < 1.0F)) {
			lastScaleFactor = 1.0F;
		}
		// The gesture's factor is stored as given; startScale set both values to 1 so the first
		// call compares against 1.
		scaleFactor = x;
		lastScaleFactor = x;
	}

	public void stopScale() {
		scaling = false;
	}

	/**
	 * reset the pieces to their starting arrangement
	 */
	void resetPieces() {

		// Piece 0 starts on the lower baseline and piece 1 at the centre; the rest sit on a grid
		// 0.09 apart in x with rows 0.09 * COS30 apart, e.g. piece 4 at (-0.045, 0.0779) lies
		// exactly 0.09 from the centre.
		float xpos[] = renderer.xposPieces, ypos[] = renderer.yposPieces;

		xpos[0] = 0.0F;
		ypos[0] = -0.619F;

		ypos[1] = 0.0F;
		xpos[1] = 0.0F;

		xpos[2] = 0.09F;
		ypos[2] = 0.0F;

		xpos[3] = 0.18F;
		ypos[3] = 0.0F;

		xpos[4] = -0.045F;
		ypos[4] = 0.09F * COS30;

		xpos[5] = -0.09F;
		ypos[5] = 0.18F * COS30;

		xpos[6] = -0.045F;
		ypos[6] = -0.09F * COS30;

		xpos[7] = -0.09F;
		ypos[7] = -0.18F * COS30;

		xpos[8] = -0.18F;
		ypos[8] = 0.0F;

		xpos[9] = 0.09F;
		ypos[9] = -0.18F * COS30;

		xpos[10] = 0.09F;
		ypos[10] = 0.18F * COS30;

		xpos[11] = 0.0F;
		ypos[11] = 0.18F * COS30;

		xpos[12] = 0.045F;
		ypos[12] = 0.09F * COS30;

		xpos[13] = 0.135F;
		ypos[13] = 0.09F * COS30;

		xpos[14] = 0.0F;
		ypos[14] = -0.18F * COS30;

		xpos[15] = 0.045F;
		ypos[15] = -0.09F * COS30;

		xpos[16] = 0.135F;
		ypos[16] = -0.09F * COS30;

		xpos[17] = -0.135F;
		ypos[17] = 0.09F * COS30;

		xpos[18] = -0.09F;
		ypos[18] = 0.0F;

		xpos[19] = -0.135F;
		ypos[19] = -0.09F * COS30;
	}

	/**
	 * get the world coords for the surface
	 * 
	 * @param x
	 * @param y
	 */
	void getWorldCoords(float x, float y) {
		rayX = x;
		rayY = y;
		rayZ = 0.0F;
		unproject();
		// First point of the ray, unprojected at window depth 0.
		float x1 = rayX, y1 = rayY, z1 = rayZ;
		rayX = x;
		rayY = y;
		rayZ = 1.0F;
		unproject();
		float x2 = rayX, y2 = rayY, z2 = rayZ;
		// The ray is cut at world y = 0.11 with factor t = (0.11 - y1) / (y2 - y1), e.g. y1 = 1
		// and y2 = -1 give t = 0.445; board y is the negated world z.
		rayY = 0.11F;
		rayX = (rayY - y1) / (y2 - y1) * (x2 - x1) + x1;
		rayZ = (rayY - y1) / (y2 - y1) * (z2 - z1) + z1;
		rayY = -rayZ;
	}

	public void unproject() {
		float viewport[] = new float[4];
		float projection[] = new float[4];
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = renderer.screenWidth;
		viewport[3] = renderer.screenHeight;
		projection[0] = rayX;
		// Screen y grows downward while OpenGL window y grows upward, so y is flipped against the
		// viewport height.
		projection[1] = viewport[3] - rayY;
		projection[2] = rayZ;
		projection[3] = 1.0F;
		// Pixels map to -1..1, so x = 0 gives -1 and x = screenWidth gives 1; depth 0..1 maps the
		// same way.
		normalizedInPoint[0] = projection[0] * 2.0F / viewport[2] - 1.0F;
		normalizedInPoint[1] = projection[1] * 2.0F / viewport[3] - 1.0F;
		normalizedInPoint[2] = 2.0F * projection[2] - 1.0F;
		normalizedInPoint[3] = 1.0F;
		Matrix.multiplyMM(transformMatrix, 0, renderer.mViewMatrix, 0,
				modelMatrix, 0);
		Matrix.multiplyMM(transformMatrix, 0, renderer.mProjectionMatrix, 0,
				renderer.mViewMatrix, 0);
		// The inverse of projection times view takes normalized device coordinates back to world
		// space.
		Matrix.invertM(invertedMatrix, 0, transformMatrix, 0);
		Matrix.multiplyMV(outPoint, 0, invertedMatrix, 0, normalizedInPoint, 0);
		if (outPoint[3] == 0.0D) {
			Log.e("World coords", "ERROR!");
		}
		// Dividing by w undoes the perspective divide.
		rayX = outPoint[0] / outPoint[3];
		rayY = outPoint[1] / outPoint[3];
		rayZ = outPoint[2] / outPoint[3];
	}

	/**
	 * Load pieces data from storage
	 * 
	 */
	void loadPieces() {
		String value = "";
		try {
			value = dbAdapter.getValue(DB_PIECES_KEY);
		} catch (Exception e) {
			// no data saved
		}

		// Null, empty and the "0" marker from unsaveStop all mean no saved game.
		if (value == null || "".equals(value) || "0".equals(value)) {
			// No matching entry found.
			resetPieces();
		} else {
			String pieces[] = value.split(",");

			// 139 fields are 1 header, 40 positions, 40 speeds, 4 turn fields, 16 camera values, 1
			// notPlayed, 8 disk positions, 20 presents values and 9 score fields.
			if (pieces.length != 139) {
				// invalid data saved
				resetPieces();
			} else {
				// Starting at 1 skips the leading "1" header.
				int base = 1;
				for (int j = 0; j < 20; j++) {
					renderer.xposPieces[j] = Float.parseFloat(pieces[base++]);
					renderer.yposPieces[j] = Float.parseFloat(pieces[base++]);
				}
				for (int j = 0; j < 20; j++) {
					speedx[j] = Float.parseFloat(pieces[base++]);
					speedy[j] = Float.parseFloat(pieces[base++]);
				}

				shootingProgress = "1".equals(pieces[base++]);
				currentPlayer = Integer.parseInt(pieces[base++]);
				playerCount = Integer.parseInt(pieces[base++]);
				renderer.shootingMode = "1".equals(pieces[base++]);

				for (int j = 0; j < 4; j++) {
					lastPlayedCameraAnglex[j] = Float
							.parseFloat(pieces[base++]);
					lastPlayedCameraAngley[j] = Float
							.parseFloat(pieces[base++]);
					lastPlayedCameraScale[j] = Float.parseFloat(pieces[base++]);
					lastPlayedCameraDisp[j] = Float.parseFloat(pieces[base++]);
				}

				notPlayed = "1".equals(pieces[base++]);

				for (int j = 0; j < 4; j++) {
					lastPlayedDiskPosx[j] = Float.parseFloat(pieces[base++]);
					lastPlayedDiskPosy[j] = Float.parseFloat(pieces[base++]);
				}

				for (int j = 0; j < 20; j++) {
					renderer.presents[j] = Integer.parseInt(pieces[base++]);
				}
				changeTurn = "1".equals(pieces[base++]);
				redPotState = Integer.parseInt(pieces[base++]);

				currentTurnWhites = Integer.parseInt(pieces[base++]);
				currentTurnBlacks = Integer.parseInt(pieces[base++]);
				dueWhites = Integer.parseInt(pieces[base++]);
				dueBlacks = Integer.parseInt(pieces[base++]);
				breakAtempts = Integer.parseInt(pieces[base++]);

				strokeHitSomewhere = "1".equals(pieces[base++]);
				gameFinished = Integer.parseInt(pieces[base++]);
			}
		}
	}

	/**
	 * save pieces
	 */
	void savePieces() {
		// Copies the live camera and disk into the current player's slots first, so they are part
		// of the saved string.
		savePreprocessing();
		// The "1" header is skipped by loadPieces and keeps saved data from matching the "0"
		// marker; any field added here must be read at the same place in loadPieces and the 139
		// count raised.
		String data = "1";

		// save physics
		for (int j = 0; j < 20; j++) {
			data = data + "," + renderer.xposPieces[j] + ","
					+ renderer.yposPieces[j];
		}
		for (int j = 0; j < 20; j++) {
			data = data + "," + speedx[j] + "," + speedy[j];
		}

		// Booleans go out as "1" or "0"; loadPieces reads anything other than "1" as false.
		data += "," + (shootingProgress ? "1" : "0");
		data += "," + currentPlayer;
		data += "," + playerCount;
		data += "," + (renderer.shootingMode ? "1" : "0");

		// save camera angles
		for (int i = 0; i < 4; i++) {
			data = data + "," + lastPlayedCameraAnglex[i] + ","
					+ lastPlayedCameraAngley[i] + "," + lastPlayedCameraScale[i]
					+ "," + lastPlayedCameraDisp[i];
		}

		data += "," + (notPlayed ? "1" : "0");
		for (int i = 0; i < 4; i++) {
			data = data + "," + lastPlayedDiskPosx[i] + ","
					+ lastPlayedDiskPosy[i];
		}
		for (int j = 0; j < 20; j++) {
			data += "," + renderer.presents[j];
		}

		// save misc settings like score board turn state
		data += "," + (changeTurn ? "1" : "0");
		data += "," + redPotState;
		data += "," + currentTurnWhites;
		data += "," + currentTurnBlacks;
		data += "," + dueWhites;
		data += "," + dueBlacks;
		data += "," + breakAtempts;
		data += "," + (strokeHitSomewhere ? "1" : "0");
		data += "," + gameFinished;

		dbAdapter.addValue(DB_PIECES_KEY, data);
	}

	void savePreprocessing() {
		lastPlayedCameraAnglex[currentPlayer] = renderer.xangle;
		lastPlayedCameraAngley[currentPlayer] = renderer.yangle;
		lastPlayedCameraScale[currentPlayer] = renderer.scale;
		lastPlayedCameraDisp[currentPlayer] = renderer.eyedisp;
		// A disk being dragged outside shooting mode is saved at lastLandedDiskX and
		// lastLandedDiskY, not where the finger holds it.
		if (!renderer.shootingMode && diskMoving) {
			renderer.xposPieces[0] = lastLandedDiskX;
			renderer.yposPieces[0] = lastLandedDiskY;
		}

	}

	void unsavePieces() {
		dbAdapter.addValue(DB_PIECES_KEY, "0");
		gameConfig.gameInProgress = false;
	}

	void updateScorePanel() {
		if (null != gameFragment) {
			// Posted to the UI thread; skipped when no fragment is attached.
			gameFragment.getActivity().runOnUiThread(updator);
		}
	}

	void showToast(String text) {
		toastDisplay.setText(text);
		if (null != gameFragment) {
			gameFragment.getActivity().runOnUiThread(toastDisplay);
		}
	}

	void showGameFinished(boolean runnableReq) {
		String winner;
		int playerType;
		// 1 means player 0 won; any other value is shown as a win for player 1.
		if (gameFinished == 1) {
			winner = gameConfig.getPlayerName(0);
			playerType = playerTypes[0];
		} else {
			winner = gameConfig.getPlayerName(1);
			playerType = playerTypes[1];
		}
		finishDisplay.setWinner(winner, playerType);
		// true runs the display on the calling thread, false posts it to the UI thread.
		if (runnableReq) {
			finishDisplay.run();
		} else {
			gameFragment.getActivity().runOnUiThread(finishDisplay);
		}
		gameConfig.gameInProgress = false;
	}

	/**
	 * Player ids, scores and the front side are swapped together so each score stays with its
	 * player.
	 */
	void swapPlayers() {
		int temp = gameConfig.player[0];
		gameConfig.player[0] = gameConfig.player[1];
		gameConfig.player[1] = temp;
		temp = gameConfig.score1;
		gameConfig.score1 = gameConfig.score2;
		gameConfig.score2 = temp;
		if (gameConfig.frontPlayer == 0) {
			gameConfig.frontPlayer = 1;
		} else {
			gameConfig.frontPlayer = 0;
		}
	}

	void recordGameFinished() {
		// a new game record starts from 0-0
		if (gameConfig.gameId == -1) {
			gameConfig.score1 = 0;
			gameConfig.score2 = 0;
		}

		if (gameFinished == 1) {
			gameConfig.score1++;
		} else {
			gameConfig.score2++;
		}

		String pname1 = gameConfig.getPlayerName(0);
		String pname2 = gameConfig.getPlayerName(1);

		int tempScore1 = gameConfig.score1;
		int tempScore2 = gameConfig.score2;

		// The higher score is stored first: score1 2 and score2 5 store player 1's name with 5,
		// then player 0's with 2.
		if (tempScore2 > tempScore1) {
			tempScore1 = gameConfig.score2;
			tempScore2 = gameConfig.score1;
			pname1 = gameConfig.getPlayerName(1);
			pname2 = gameConfig.getPlayerName(0);
		}

		try {
			Date date = new Date();
			if (gameConfig.gameId == -1) {
				gameFragment.scoreDbAdapter.createEntry(date, date, pname1,
						pname2, tempScore1, tempScore2);
				// The new row's id is taken as the largest id, and later games update that row.
				gameConfig.gameId = gameFragment.scoreDbAdapter.getMaxId();
			} else {
				gameFragment.scoreDbAdapter.updateKey(gameConfig.gameId, date,
						pname1, pname2, tempScore1, tempScore2);
			}
		} catch (Exception e) {
			// A storage failure only shows a toast; the team record below is still added.
			showToast("Failed to save the game board record...");
		}

		// record the game when the two teams differ
		int p1 = gameConfig.player[0];
		int p2 = gameConfig.player[1];
		// Games where both sides are the same team are not added to the config.
		if (p1 != p2) {
			boolean p1won = false;
			int tr = 2;
			if (gameFinished == 1) {
				p1won = true;
			} else if (gameFinished == 2) {
				p1won = false;
			}

			// tr becomes 0 for redPotState 3, 1 for 13 and 2 otherwise.
			if (redPotState == 3) {
				tr = 0;
			} else if (redPotState == 13) {
				tr = 1;
			}

			gameConfig.addGame(p1, p2, p1won, tr);
		}
	}

	String remoteDump() {
		int type = 0;
		// Turn fields and then one x, y, presents triple per piece, 20 triples in all.
		String data = type + "#" + currentPlayer;
		data += "," + (notPlayed ? "1" : "0");
		data += "," + redPotState;
		data += "," + dueWhites;
		data += "," + dueBlacks;
		data += "," + breakAtempts;
		data += "," + gameFinished;
		for (int i = 0; i < 20; i++) {
			data += "," + renderer.xposPieces[i];
			data += "," + renderer.yposPieces[i];
			data += "," + renderer.presents[i];
		}
		return data;
	}

	void remoteRestoe(String encoding) {
		String[] pieces = encoding.split(",");
		// At least 67 fields are needed, 7 turn fields plus 20 triples; shorter input and an
		// out-of-range player index return without changing anything, and extra fields are
		// ignored.
		if (pieces.length < 7 + 20 * 3) {
			return;
		}
		int base = 0;
		int player = Integer.parseInt(pieces[base++]);
		if (player < 0 || player >= playerCount
				|| player >= playerTypes.length) {
			return;
		}
		currentPlayer = player;
		notPlayed = "1".equals(pieces[base++]);
		redPotState = Integer.parseInt(pieces[base++]);
		dueWhites = Integer.parseInt(pieces[base++]);
		dueBlacks = Integer.parseInt(pieces[base++]);
		breakAtempts = Integer.parseInt(pieces[base++]);
		gameFinished = Integer.parseInt(pieces[base++]);
		for (int i = 0; i < 20; i++) {
			renderer.xposPieces[i] = Float.parseFloat(pieces[base++]);
			renderer.yposPieces[i] = Float.parseFloat(pieces[base++]);
			renderer.presents[i] = Integer.parseInt(pieces[base++]);
		}
	}
}
