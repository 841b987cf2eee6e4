/*
 * Replays a remote opponent's moves, which arrive as "#"-separated command strings. processInput
 * handles the control commands 0 (restore the board from a dump and restart), 20 (swap players and
 * restart) and 30 (network closed) at once, and puts every other command in a 32-slot ring buffer.
 * On this player's turn, each strategize call takes at most one command through doNextAction,
 * which sets up a rotation, striker move or aim move; later strategize calls advance it one step
 * at a time. A shot command is played to the end inside doNextAction. The piece positions are the
 * renderer's own arrays, changed in place.
 */
package dorrezo.carrom.king;

public class NetworkPlayer implements CarromPlayer {
	
	/**
	 * LIMIT is the ring buffer capacity, SLIMIT caps the step count of an aim move, and TLIMIT
	 * caps the step counts of rotations and striker moves.
	 */
	final int LIMIT = 32,
		SLIMIT = 30,
		TLIMIT = 120;
	final float PI = (float)Math.PI;
	
	GameEngine engine;
	GameController controller;
	GameRenderer renderer;
	
	/**
	 * Same array objects as the renderer's, so every write here moves what it draws; index 0 is
	 * moved as the striker and index 19 is the reference for rotation.
	 */
	float xposPieces[], yposPieces[];
	/**
	 * state picks what strategize steps: 0 idle, 1 rotate, 2 striker move, 3 aim move; counter
	 * counts steps up to limit.
	 */
	int counter, limit, state, playerType, playerId;
	float angleInc = 0, diskXInc = 0, diskYInc = 0, diskPlusPieceradius;
	
	/**
	 * Ring buffer: processInput writes at windex, doNextAction reads at rindex, and count holds
	 * the filled slots; the indices and count change only under this object's lock.
	 */
	String buffer[] = new String[LIMIT];	
	int rindex, windex, count = 0;
	/**
	 * Set while a control command is handled, so that doNextAction returns early and sleepMe stops
	 * pausing.
	 */
	boolean bequick = false;
	
	public NetworkPlayer(GameEngine engine, int playerId, int playerType){

		this.engine = engine;
		this.controller = engine.controller;
		this.renderer = engine.renderer;
		this.playerId = playerId;
		this.playerType = playerType;
		counter = 0; limit = 0;
		angleInc = 0; state = 0;
		
		xposPieces = this.renderer.xposPieces;
		yposPieces = this.renderer.yposPieces;			

		rindex = 0; windex = 0;count = 0; bequick = false;
		
		// Stored squared (about 0.011664) so handleOverlapping can compare it directly with
		// distsq's result.
		diskPlusPieceradius = 0.10800001f;
		diskPlusPieceradius *= diskPlusPieceradius;
	}
	
	public void strategize(){
		if(engine.currentPlayer != playerId)return;
		try{
			// An exception while parsing or replaying a command is swallowed, so a malformed
			// message is dropped and the step below still runs.
			doNextAction();
		}catch(Exception ex){}
		// Advances one step per call, so the animation runs at the rate strategize is called.
		if(state == 1){
			rotate();
		}else if(state == 2){
			diskMove();
		}else if(state == 3){
			shootingMove();
		}
	}
	
	public void reset(){
		state = 0;
	}
	
	// queues a received network command, handling the control commands directly
	void processInput(String strin){
		
		// strs[0] is the command code; the fields after it depend on the code.
		String strs[] = strin.split("#");
		
		// abort and restore the board from the
		// dump in the second field
		if("0".equals(strs[0])){
			// Raised before the queue is cleared, so a consumer in the middle of a command returns
			// instead of replaying stale work.
			bequick = true;
			resetQueue();
			synchronized(engine){
				while(engine.shootingProgress || (engine.controller != null && engine.piecesMoving == true))engine.gameFragment.sleepRandomeTime();

				engine.unsaveStop();							
				engine.remoteRestoe(strs[1]);
				engine.stop();
				engine.start();
			}
			bequick = false;
			return;
		}else if("20".equals(strs[0])){ // PLEASE SWAP PLAYERS					
			bequick = true;
			resetQueue();
			boolean swap = false;
			try{
				//get my player type
				int mytype = engine.gameConfig.getPlayerType(Integer.parseInt(strs[1]));
				if(mytype == GameEngine.NETWORK_PLAYER_TYPE)
					swap = true;
			}catch(Exception ex){
				swap = true;
			}
			if(swap == true)
				engine.swapPlayers();
			
			// Label views are updated on the UI thread.
			engine.gameFragment.getActivity().runOnUiThread(new Runnable(){
				public void run(){
					engine.gameFragment.initPlayerLabels();
				}
			});
		
			engine.unsaveStop();			
			engine.start();
			System.gc();					
			bequick = false; 
			
			engine.gameFragment.showToastLong("The network player requested you to play another game.");
			engine.gameFragment.getActivity().runOnUiThread(new Runnable(){
				public void run(){engine.finishDisplay.hide();}
			});
			engine.gameFragment.showProgressDialog();
			engine.gameFragment.hideProgressDialog();
			return;
		}else if("30".equals(strs[0])){ // NETWORK CLOSED					
			engine.gameFragment.doneSockets = true;
			engine.gameFragment.showNetworkClosedDialog();
			return;
		}
				
		// Blocks the network caller while 32 commands are waiting, until doNextAction frees a
		// slot.
		while(this.isfull())
			engine.gameFragment.sleepRandomeTime();
		if("0".equals(strs[0]) == false){
			// The string is stored before count rises under the lock, so isempty turns false only
			// once the slot is filled.
			buffer[windex] = strin;
			synchronized(this){
				++count;
				windex = (windex + 1) % LIMIT;
			}
		}
	}
	
	boolean isfull(){
		synchronized(this){
			return (count == LIMIT);
		}
	}
	
	boolean isempty(){
		synchronized(this){
			return (count == 0);
		}
	}
	
	boolean doNextAction(){
		
		boolean bmydata = true;
		// Polls every 20 ms, and does not return while paused, until a command arrives, bequick
		// is set, an animation is to be stepped or the controller is done.
		while(isempty()){
			// Returns without taking a command while an animation is pending, so strategize can
			// keep stepping it.
			if(bequick == true || state != 0 || (controller != null && controller.done))return bmydata;
			if(engine.paused == true){
				engine.gameFragment.sleepRandomeTime();
				while(engine.paused == true){
					
					if(bequick == true)return bmydata;
					if(controller != null){controller.sleepMe(20);}else{
						try{
							Thread.sleep(20);							
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			}
			if(bequick == true)return bmydata;
			if(controller != null){controller.sleepMe(20);}
			else{
				try{
					Thread.sleep(20);
					}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
		if(buffer[rindex] == null)return bmydata;
		
		if(bequick == true)return bmydata;
		
		String buf = buffer[rindex];
		// The slot is cleared before rindex moves on, so a processInput call that wraps around
		// sees it empty.
		buffer[rindex] = null;
		
		if(bequick == true)return bmydata;
		synchronized(this){
			rindex = (rindex + 1) % LIMIT;
			--count;
		}
		// The commands as GameController sends them: "1#x,y" pieces turned (before the break),
		// "2#x,y" striker moved, "3#x,y" aim moved and "10#x,y,sx,sy#0#dump" the shot.
		String []strs = buf.split("#");
		// values is field 1 split on commas; a command with no field 1 falls back to strs itself.
		String []values = strs.length > 1 ? strs[1].split(",") : strs;
		// The result is true for codes below 10: "3#..." gives true, "10#..." gives false.
		bmydata = Integer.parseInt(strs[0]) < 10;
		switch(Integer.parseInt(strs[0])){
			case 1: 
				if(bequick == true)return bmydata;
				// Ignored once engine.notPlayed is false; it is checked again after
				// finishCurrentTasks, which can sleep.
				if(engine.notPlayed == false)return bmydata;
				float fcos = Float.parseFloat(values[0]), fsin = Float.parseFloat(values[1]);
				this.finishCurrentTasks(GameController.ROTATE_MODE);
				if(bequick == true)return bmydata;
				if(engine.notPlayed == false)return bmydata;
				this.prepareRotation(fcos,fsin);
				break;
			case 2:
				if(bequick == true)return bmydata;
				this.finishCurrentTasks(GameController.ROTATE_MODE);
				this.prepareDiskMove(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
				break;
			case 3:
				if(bequick == true)return bmydata;
				this.finishCurrentTasks(GameController.SHOOTING_MODE);
				this.prepareShootingMove(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
				break;
			case 10:
				// shooting
				float fdcos = Float.parseFloat(values[0]), fdsin = Float.parseFloat(values[1]),
						fscos = Float.parseFloat(values[2]), fssin = Float.parseFloat(values[3]);
				
				boolean swap = false;
				
				if(bequick == true)return bmydata;
				this.finishCurrentTasks(GameController.SHOOTING_MODE);
				if(bequick == true)return bmydata;
				// strs[3] is the dump; strs[6] is the swap flag, and a message with fewer fields
				// throws in parseInt, leaving swap false.
				this.doShooting(fdcos, fdsin, fscos,fssin,strs[3]);
				try{					
					swap = Integer.parseInt(strs[6]) == 1;
				}catch(Exception ex){}
					
				// change the player type
				// now it is mine
				if(bequick == true)return bmydata;
				if(swap){
					engine.local_turn = true;
					// show the information message
					if(engine.isPlayerReversed == true)
						engine.gameFragment.showToastLong("It is "+ engine.gameConfig.playerNames.get(0) + "'s turn.");
					else
						engine.gameFragment.showToastLong("It is "+ engine.gameConfig.playerNames.get(1) + "'s turn.");								
				}else{
					engine.local_turn = false;
				}				
				break;
			case 4:
				if(bequick == true)return bmydata;
				if(engine.notPlayed == false)return bmydata;
				// "4#0" selects UNPUSHED_ON_THE_BOARD and any other number selects NORMAL.
				boolean flag = (Integer.parseInt(strs[1]) == 0);								
				if(flag){
					this.renderer.queenPushed = GameRenderer.UNPUSHED_ON_THE_BOARD;
				}else{
					this.renderer.queenPushed = GameRenderer.NORMAL;
				}								
				break;
			case 5:
				if(bequick == true)return bmydata;
				if(engine.notPlayed == false)return bmydata;
				String strbd = strs[1];
				engine.initializeBoard(false);
				renderer.invalidateGraphics();
				// Each character becomes a digit, so "44" sets presents[0] and presents[1] to 4;
				// copying stops at the shorter of the two lengths.
				for(int i = 0;i < strbd.length() && i < renderer.presents.length;++i)
					renderer.presents[i] = strbd.charAt(i)-'0';
				break;
			case 8:
				if(bequick == true)return bmydata;
				if(engine.notPlayed == false)return bmydata;
				renderer.invalidateGraphics();
				// "8#1" gives +SPIN_MOVE_SPOT; any other value gives the negative.
				if(Integer.parseInt(strs[1]) == 1)
					renderer.spin = GameRenderer.SPIN_MOVE_SPOT;// anti-clock
				else
					renderer.spin = -GameRenderer.SPIN_MOVE_SPOT; // clock
			break;
			case 9:
				if(bequick == true)return bmydata;
				if(engine.notPlayed == false)return bmydata;
				this.finishCurrentTasks(GameController.ROTATE_MODE);
				break;
		}
		return bmydata;
	}
	
	void resetQueue(){
		synchronized(this){
			// Only the indices are reset, and stale strings stay in their slots; state 0 drops any
			// pending animation.
			rindex = 0; windex = 0; count = 0;
			state = 0;	
		}
	}
	
	/**
	 * Runs a pending animation to its end before a new one starts. With newstate 3 it completes a
	 * striker move. With 2 it pulls the aim back to (0,0) and sets aboutToCancel once the aim is
	 * within 0.045 of the centre. In every other case state is left as it is.
	 */
	void finishCurrentTasks(int newstate){	    	
		if(newstate == 3){
			if(state == 2){
				while(state != 0){
					diskMove();
					sleepMe();
				}
			}
		}else if(newstate == 2){
			if(state == 3){
				prepareShootingMove(0,0);
				while(state != 0){
					shootingMove();
	                				controller.readyArrows();
	                				
					if((float)Math.sqrt(renderer.shootingX*renderer.shootingX+renderer.shootingY*renderer.shootingY) < 0.045f)
						renderer.aboutToCancel = true;;
					sleepMe();
				}
        			renderer.arrowReady = false;
			}
		}		
	}
	
	
	void sleepMe(){
		// With bequick set, the loops that call this run with no pause.
		if(bequick == false){
			controller.sleepMe(20);
		}
	}
	
	/**
	 * Finds the signed angle from piece 19's direction to (fcos, fsin) and splits it into steps in
	 * proportion to its size: an angle of PI/2 gives limit 60 and angleInc PI/120.
	 */
	void prepareRotation(float fcos, float fsin){


		if(engine.notPlayed == false)return;				
		
		float xc = xposPieces[19], 
			  yc = yposPieces[19];
		float cc1,cc2,ss1,ss2,angle,hyp = (float)Math.sqrt(xc*xc+yc*yc);
		
		if(hyp == 0)return;
		
		cc1 = xc/hyp; ss1 = yc/hyp;
		cc2 = fcos/hyp; ss2 = fsin/hyp;
		
		// asin of the cross product only covers -PI/2 to PI/2; a negative dot product mirrors the
		// angle, so asin giving PI/6 becomes 5PI/6.
		angle = (float)Math.asin(cc1*ss2 - cc2*ss1);
		
		if(cc1*cc2+ss1*ss2<0){
			if(angle>=0)
				angle =  PI - angle;
			else
				angle = -(PI + angle);
		}
		
		limit = (int)(TLIMIT*Math.abs(angle)/PI);
		
		if(limit > TLIMIT)
			limit = TLIMIT;
		
		// A minimum of one step keeps the division below from being by zero.
		if(limit == 0)limit = 1;				//make min = 1
		
		counter = 0;

		angleInc = angle/limit;				//angle change for each move
		
		state = 1;							//ROTATE_MODE
		// A one-step rotation is applied at once instead of on the next strategize call.
		if(limit == 1)rotate();	
	}
	
	void rotate(){
		
		if(engine.notPlayed == false)return;

		//Rotate opposition fingers
		//limit No of moves...
		float hyp, xc, yc;
		// Turns pieces 2 to 19 about the origin by angleInc and keeps each radius; pieces within
		// 0.045 of the origin stay put, and the 0.9 test is false when a zero hyp gives NaN.
		for(int i = 2;i < 20;++i){
			hyp = (float)Math.sqrt(xposPieces[i]*xposPieces[i]+yposPieces[i]*yposPieces[i]);
			xc = xposPieces[i] / hyp; 
			yc = yposPieces[i] / hyp;
			float ctheta = (float)Math.cos(angleInc);
			float stheta = (float)Math.sin(angleInc);
			
			float cc2 = xc*ctheta - yc*stheta,
				  ss2 = xc*stheta + yc*ctheta;
			if(cc2*cc2+ss2*ss2 > 0.9 && hyp>0.045f){
				xposPieces[i] = (hyp)*cc2;	
				yposPieces[i] = (hyp)*ss2;
			}
		}
		counter++;
		
		if(counter >= limit){
			state =  0;		//IDLE_MODE
		}
	}

	void prepareDiskMove(float xTarget, float yTarget){
		
		float xc = xposPieces[0], 
		yc = yposPieces[0];
		
		// Step count comes from the horizontal distance only: moving from x 0.2 to -0.3 gives
		// 120*0.5/2 = 30 steps.
		limit = (int)(TLIMIT*Math.abs(xc - xTarget)/2);	//calculate number of moves form distance
		
		if(limit > TLIMIT)
			limit = TLIMIT;
		
		if(limit == 0)limit = 1;				//make min = 1
		
		counter = 0;
		diskXInc = (xTarget - xc)/limit;
		diskYInc = (yTarget - yc)/limit;
		
		renderer.shootingMode = false;
		renderer.aboutToCancel = false;
		engine.diskMoving = true;
		renderer.shootingMode = false;
		renderer.readyToShoot = false;
		renderer.shootingX = 0;
		renderer.shootingY = 0;
		state = 2;					//DISK_MOVE_MODE
		// A one-step move is applied at once.
		if(limit == 1)diskMove();	
	}
	
	void diskMove(){
		xposPieces[0] += diskXInc;
		yposPieces[0] += diskYInc;
		handleOverlapping();
		
		counter++;
		
		if(counter >= limit){
			state = 0;			//IDLE_MODE
		}
	}

	
	/**
	 * Raises the striker when it is within the combined radius of any piece whose presents value
	 * is 4, and lowers it otherwise.
	 */
	void handleOverlapping(){
		int i;
		for(i = 1;i < 20;++i){
			if(renderer.presents[i] != 4)continue;
			if(this.controller.distsq(xposPieces[0], yposPieces[0], xposPieces[i], yposPieces[i]) < diskPlusPieceradius){
				renderer.zRaised[0] = true;
				return;
			}
		}
		renderer.zRaised[0] = false;
	}
	
	void prepareShootingMove(float xTarget, float yTarget){	
		
		float xc = renderer.shootingX, 
		yc = renderer.shootingY;
	
		renderer.zRaised[0] = false;
		
		// Step count comes from the sum of x and y distances: moving from (0,0) to (0.1875,0.1875)
		// gives 30*0.375/0.375 = 30 steps.
		limit = (int)(SLIMIT * (Math.abs(xc - xTarget) + Math.abs(yc - yTarget)) / (4*0.09375f));	//calculate number of moves form distance
		
		if(limit > SLIMIT)
			limit = SLIMIT;
		
		if(limit == 0)limit = 1;				//make min = 1
		
		counter = 0;
		diskXInc = (xTarget - xc)/limit;
		diskYInc = (yTarget - yc)/limit;

		renderer.shootingMode = true;
		renderer.readyToShoot = true;		
		controller.diskEscapedThreashold = false;
		engine.diskMoving = true;
		
		renderer.aboutToCancel = false;
		state = 3;				//SHOOTING_MOVE_MODE
		// A one-step aim move is applied at once.
		if(limit == 1)shootingMove();	
	}
	
	void shootingMove(){
		renderer.shootingX += diskXInc;
		renderer.shootingY += diskYInc;
		
		counter++;
		
		if(counter >= limit){
			state = 0;		//IDLE_MODE
		}
	}

	void doShooting(float xDisk, float yDisk, float xShooting, float yShooting, String dump){
		// move disk to destination
    	if(controller.dist(xDisk,yDisk,xposPieces[0], yposPieces[0]) > 0.3){
    		prepareDiskMove(xDisk,yDisk);
    		while(state != 0){
    			diskMove();
    			sleepMe();
    		}
    	}
    	engine.remoteRestoe(dump);
	    // move shooting to destination
	    prepareShootingMove(xShooting, yShooting);
	    while(state != 0){
	    	shootingMove();
			controller.readyArrows();
	    	sleepMe();
	    }
	    // the exact pull, so the shot is the sender's
	    renderer.shootingX = xShooting;
	    renderer.shootingY = yShooting;
	    // shooting
	    renderer.shootingMode = true;
		renderer.readyToShoot = true;	
		// Cleared once the striker and aim are in place, after the two move loops had set it.
		engine.diskMoving = false;
    }
}
