/*
 * Plans and animates a computer-controlled carrom shot through repeated strategize calls made
 * while engine.currentPlayer matches playerId. The search works backwards from a hole to a striker
 * spot. calculateBackSpeed's per-step friction model gives the speed the chosen piece needs. From
 * that come where and how fast the striker must hit it, optionally through up to three relaying
 * pieces and up to three wall bounces, and finally a spot on the baseline. Helpers hand results to
 * each other through shared fields (speedx/speedy, the new* group, xc/yc, sspeedx/sspeedy,
 * accuX/accuY), so each output must be read before the next helper call overwrites it. Once a plan
 * exists, the state machine slides the striker (index 0 of the renderer arrays) to its spot,
 * animates the pull-back and releases the shot, with pauses between.
 */
package dorrezo.carrom.king;

import java.util.Random;

public class AutoPlayer implements CarromPlayer {

	/**
	 * The planned striker spot and launch velocity per step, written by findPlaceForDisk or by the
	 * fallback in findPieceForHoles and read by the animations.
	 */
	float diskposx, diskposy, diskspeedx, diskspeedy;

	/**
	 * Scratch results passed between helpers: speedx/speedy from calculateBackSpeed, sspeed* from
	 * tagDiskPosition, xa..yb the baseline ends, xc/yc the tagged spot, and the new* group from
	 * findSomeOtherPiece and calculateSpeedAtBoarder.
	 */
	float speedx, speedy, sspeedx, sspeedy, sspeed, accuX, accuY, xa, ya, xb, yb, xc, yc, newx1, newy1, newu2, newcosalpha, newsinalpha, newcosbeta, newsinbeta, newv1, newx4, newy4;
	float totalShootingX, totalShootingY;
	private float adjustedX;
	private float adjustedY;
	private int k;	
	/**
	 * Inclusive index ranges of own and opposing pieces, set by calculatePiecesRange.
	 */
	int smallPiece, largePiece, smallPieceOpp, largePieceOpp;
	final float HOLE_RADIUS = 0.063f;
	final int REDIR_START = 4;
	/**
	 * preProcess adds at most nine own pieces plus index 1 to candidates. holesOrder keeps hole
	 * indices 0 to 3 ahead of 4 to 7, and each group is shuffled only within itself.
	 */
	int candidateCount=0, candidates[]=new int[16], holesOrder[]=new int[] {0,1,2,3,4,5,6,7}, probLimit=0;
	float holesx[]=new float[]{-HOLE_RADIUS,HOLE_RADIUS,-HOLE_RADIUS,HOLE_RADIUS}, holesy[]=new float[]{HOLE_RADIUS,HOLE_RADIUS,-HOLE_RADIUS,-HOLE_RADIUS};

	float residual=0;
	/**
	 * stepI counts calls against steps during pauses and animations.
	 */
	int state, stepI, steps=20;
	
	float xoffset=0, yoffset=0;
	
	GameEngine engine;
	GameController controller;
	GameRenderer renderer;
	
	int playerId; // 0 or 1. 0 for bottom player. 1 for top player.
	int playerType;
	
	float hitEnergyLoss;
	
	Random generator;
	
	AutoPlayer(GameEngine engine, int playerId, int playerType) {
		
		this.engine = engine;
		this.controller = engine.controller;
		this.renderer = engine.renderer;
		this.playerId = playerId;
		this.playerType = playerType;

		hitEnergyLoss = 0.00001f;
		
		// Must run before any search, because it replaces the default hole tables and sets the
		// baseline ends for this seat.
		calculatePiecesRange();
		
		state = 0;		
		generator =  new Random(System.currentTimeMillis());

	}

	/**
	 * A successful findPieceForHoles already increments state, so together with the increment
	 * below state goes from 0 to 2 and the first pause is skipped. A failed search passes through
	 * that pause. From state 10 on, doShooting repeats until reset.
	 */
	public void strategize() {
	
		if ( engine.currentPlayer == playerId ) {
			
			if ( state == 0 ) {
				findPieceForHoles();
				preparePause(10);
				++state;
				
			} else if ( state == 1 ) { //shooting pause
				pauseIt();
				
			} else if ( state == 2 ) {
				prepareDiskMoveAnimation();
				++state;
			
			} else if ( state == 3 ) {
				doDiskMoveAnimation();

			} else if ( state == 4 ) { //shooting pause
				preparePause(10);
				++state;
				
			} else if ( state == 5 ) {
				pauseIt();
				
			} else if ( state == 6 ) {
				prepareShootingMotion();
				++state;
			
			} else if ( state == 7 ) {
				doShootingMotion();
			
			} else if ( state == 8 ) { //shooting pause
				preparePause(10);
				++state;
				
			} else if ( state == 9 ) {
				pauseIt();
				
			} else {
				doShooting();
			}
		}
	}
	
	/**
	 * Only state is cleared, so probLimit and the shuffled hole order carry over to the next turn.
	 */
	public void reset() {
		state = 0;
	}
	
	/**
	 * Tries patterns in order of l. For l 0 to 3 the striker goes straight to the contact point
	 * with zero to three pieces relaying the hit, and 4 to 7 repeat these with wall bounces
	 * allowed. Every hole is paired with every candidate, and the first workable plan ends all
	 * loops.
	 */
	void findPieceForHoles() {

		preProcess();
		int i, j=0, p, q;
		// The local speedx and speedy shadow the fields that calculateBackSpeed writes, which is
		// why those fields are read through this.
		float x1, x2, y1, y2, u2, cosalpha, sinalpha, speedx, speedy, dist;
		float sintheta;
		boolean foundSomething=false, foundDiskPlace=false;

		for ( int l=0; l<8 && !foundSomething; ++l ) {

			for ( int jn=0; jn<8 && !foundSomething; ++jn ) {
				j = holesOrder[jn];
				
				x2 = holesx[j];
				y2 = holesy[j];
				
				for ( int in=0; in<candidateCount && !foundSomething; ++in ) {
					i = candidates[in];

					//know i, so know x1, y1
					if ( renderer.presents[i] != 4 ) continue;
					x1 = renderer.xposPieces[i];
					y1 = renderer.yposPieces[i];
					
					//find if any piece in between x2,y2 and x1,y1
					if ( !isNoInbetween(x1, y1, x2, y2, i, -1, 0.045f) ) continue;
				
					//add accuracy
					addAccuracy(x1, y1, x2, y2);				
					// From the shifted aim point, calculateBackSpeed finds the speed that brings
					// the piece to the hole still moving at 0.0036 per step against 0.0018 per
					// step of friction.
					x1 = accuX;
					y1 = accuY;
					
					//find speed needed at x1,y1 to arrive at x2,y2 with the given end speed
					calculateBackSpeed(x2, y2, 0.0036f, x1, y1, 0.0018f);

					//get u2 for piece after hitting it
					speedx = this.speedx;
					speedy = this.speedy;
					u2 = (float) Math.sqrt(speedx*speedx + speedy*speedy);
					cosalpha = speedx/u2;
					sinalpha = speedy/u2;
					
					if ( l==0 || l==4 ) { //in the direction of holes
						foundDiskPlace = findPlaceForDisk(u2, cosalpha, sinalpha,   x1, y1, i, l==4);

					} else if ( l==1 || l==5 ) { //one piece in between
						// k is a field, while isNoInbetween loops over its own local k, so this
						// counter is not disturbed. On success findSomeOtherPiece leaves k's
						// required speed and position in the new* fields.
						for ( k=1; k<20 && !foundDiskPlace; ++k ) {
							if ( i==k || renderer.presents[k]!=4 ) continue;
							if ( !findSomeOtherPiece(u2, cosalpha, sinalpha	,	x1, y1,		renderer.xposPieces[k], renderer.yposPieces[k],		i, k) ) continue;
							
							foundDiskPlace = findPlaceForDisk(newu2, newcosalpha, newsinalpha	,	newx1, newy1,	k, l==5);
							if ( foundDiskPlace ) break;
						}
					
					} else if ( l==2 || l==6 ) { //two pieces in between
						for ( k=1; k<20 && !foundDiskPlace; ++k ) {
							if ( i==k || renderer.presents[k]!=4 ) continue;
							if ( !findSomeOtherPiece(u2, cosalpha, sinalpha	,	x1, y1,		renderer.xposPieces[k], renderer.yposPieces[k],		i, k) ) continue;
							
							// The second relay p must drive k, so its call starts from the new*
							// values that the k step left.
							for ( p=1; p<20 && !foundDiskPlace; ++p ) {							
								if ( i==p || i==k || renderer.presents[p]!=4 ) continue;
								if ( !findSomeOtherPiece(newu2, newcosalpha, newsinalpha	,	newx1, newy1,	renderer.xposPieces[p], renderer.yposPieces[p],		p, k) ) continue;
								
								foundDiskPlace = findPlaceForDisk(newu2, newcosalpha, newsinalpha	,	newx1, newy1,	p, l==6);
								if ( foundDiskPlace) break;
							}
						}
						
					} else if ( l == 3 || l == 7 ) { //three pieces in between
						for ( k=1; k<20 && !foundDiskPlace; ++k ) {
							if ( i==k || renderer.presents[k]!=4 ) continue;
							if ( !findSomeOtherPiece(u2, cosalpha, sinalpha	,	x1, y1,		renderer.xposPieces[k], renderer.yposPieces[k],		i, k) ) continue;
							
							for ( p=1; p<20 && !foundDiskPlace; ++p ) {							
								if ( i==p || i==k || renderer.presents[p]!=4 ) continue;
								if ( !findSomeOtherPiece(newu2, newcosalpha, newsinalpha	,	newx1, newy1,	renderer.xposPieces[p], renderer.yposPieces[p],		p, k) ) continue;
								
								for ( q=1; q<20 && !foundDiskPlace; ++q ) {
									if ( i==q || i==k || i==p || renderer.presents[q]!=4 ) continue;
									if ( !findSomeOtherPiece(newu2, newcosalpha, newsinalpha	,	newx1, newy1,	renderer.xposPieces[q], renderer.yposPieces[q],		q, p) ) continue;
									
									foundDiskPlace = findPlaceForDisk(newu2, newcosalpha, newsinalpha	,	newx1, newy1,	q, l==7);
									if ( foundDiskPlace ) break;
								}
							}
						}
					}

					if ( foundDiskPlace ) {
						foundSomething = true;
						// Together with the increment in strategize, this moves state past the
						// first pause.
						++state;
						break;
					}
				}
			}
		}
		
		if ( !foundSomething ) {
				
			// Fallback: start at the baseline midpoint, let the controller find a free spot, then
			// read that spot back.
			controller.currentDiskxpos = (this.xa+this.xb)/2;
			controller.currentDiskypos = (this.ya+this.yb)/2;
			
			controller.findPlaceToDisk();
			
			diskposx = controller.currentDiskxpos;
			diskposy = controller.currentDiskypos;

			for ( int in=0; in<candidateCount && !foundSomething; ++in ) {
				i = candidates[in];

				if ( renderer.presents[i] != 4 ) continue;
				
				x1 = renderer.xposPieces[i];
				y1 = renderer.yposPieces[i];

				dist = controller.dist(diskposx, diskposy, x1, y1);
				sintheta = (y1-diskposy)/dist;
				
				// The velocity points at the first present candidate's centre at 0.108899996, the
				// same cap that tagDiskPosition enforces.
				diskspeedx = 0.108899996f*((x1-diskposx)/dist);
				diskspeedy = 0.108899996f*sintheta;
				
				break;
			}
		}
	}

	/**
	 * After redPotState 3 or 13 only own present pieces are tried. Otherwise, with exactly one own
	 * piece left and redPotState 0, only index 1 is tried. In the remaining cases own pieces are
	 * tried, and index 1 is added when fewer than five remain and the opponent has at least as
	 * many. Example: 3 own and 3 opposing gives 3 - 3 = 0 < 1, so index 1 is added.
	 */
	void preProcess() {

		boolean redPotted = ( engine.redPotState == 3 
									|| engine.redPotState == 13 );
		
		if ( redPotted ) {
			//consider only own pieces
			candidateCount = 0;
			int i;
			for ( i=smallPiece; i<=largePiece; ++i ) {
				if ( renderer.presents[i] == 4 ) {
					candidates[candidateCount++] = i;
				}
			}
			
		} else { //consider only red or condition 5
			int largePiecesLeft = 0;
			for ( int i=smallPiece; i<=largePiece; ++i ) {
				if ( renderer.presents[i] == 4 ) {
					++largePiecesLeft;
				}
			}
			if ( largePiecesLeft == 1 && engine.redPotState == 0 ) {
				candidates[0] = 1;
				candidateCount = 1;
			} else { //consider all pieces
				
				candidateCount = 0;
				for ( int i=smallPiece; i<=largePiece; ++i )
					if ( renderer.presents[i] == 4 ) {
						candidates[candidateCount++] = i;
					}

				//5th condition
				if (largePiecesLeft < 5) {
					int largePiecesOppLeft = 0;
					for (int i = smallPieceOpp; i <= largePieceOpp; ++i) {
						if (renderer.presents[i] == 4) {
							largePiecesOppLeft++;
						}
					}
					if ( (largePiecesLeft - largePiecesOppLeft) < 1) {
						// Index 1 is added without a presence check; findPieceForHoles skips it if
						// it is off the board.
						candidates[candidateCount++] = 1;
					}
				}
			}
		}
		
		if ( candidateCount != 0 ) {
			// With no candidates nothing is shuffled and probLimit keeps its value.
			randomizeIntArray(candidates, 0, candidateCount-1);
			randomizeIntArray(holesOrder, 0, 3);
			randomizeIntArray(holesOrder, 4, 7);
			initAccuracyProbabilities();
		}
	}

	/**
	 * A nonzero probLimit is halved on each search, and 4 becomes 0. Type 1 therefore cycles 64,
	 * 32, 16, 8, 0, 64, type 2 cycles 8, 0, 8, and other types always get 0, which means exact
	 * aim.
	 */
	void initAccuracyProbabilities() {
		
		if ( probLimit != 0 ) {
			probLimit /= 2;
			if ( probLimit == 4 ) probLimit = 0;
			
		} else if ( playerType == 1 ) {
			probLimit = 64;
			
		} else if ( playerType == 2 ) {
			probLimit = 8;
			
		} else {
			probLimit = 0;
		}
	}
	
	/**
	 * random ends in [-probLimit, -probLimit/2) or [probLimit/2, probLimit). That makes the
	 * sideways offset between about 0.016 and 0.032 whatever probLimit is. Example: probLimit 64
	 * and random 40 give 40*0.045/89.6 ≈ 0.020.
	 */
	void addAccuracy(float x, float y, float targetx, float targety) {
	
		if ( probLimit == 0 ) {
			accuX = x;
			accuY = y;
			
		} else {
		
			int random = generator.nextInt();
			
			if ( random < 0 ) {
				random = -random;
			}
			random %= probLimit;
			
			if ( random < probLimit/2 ) {
				random -= probLimit;
			}
	
			float dist = controller.dist(x, y, targetx, targety);
			float costheta = (targetx-x)/dist;
			float sintheta = ((targety-y)/dist);
			float accu = random*0.045f/(probLimit*1.4f);
			
			// (sintheta, -costheta) is the piece-to-target direction turned a quarter turn
			// clockwise.
			accuX = x + sintheta*accu;
			accuY = y - costheta*accu;
		}
	}
	
	/**
	 * Shuffles anArray[startIndex..endIndex] in place, both ends inclusive, in Sattolo's manner:
	 * slot i swaps only with a later slot i+1..endIndex. Example: for 0 to 3, i = 2 must take slot
	 * 3.
	 */
	void randomizeIntArray(int anArray[], int startIndex, int endIndex) {
		
		int i, rindex, temp;
		for ( i=startIndex; i<endIndex; ++i ) {
			int r = generator.nextInt();
			if ( r < 0 ) {
				r = -r;
			}
			rindex = r%(endIndex-i) + (i+1);
			temp = anArray[i];
			anArray[i] = anArray[rindex];
			anArray[rindex] = temp;
		}
	}
	
	/**
	 * Player 1 is player 0 mirrored through the centre: its baseline is at y = +0.619 with xa to
	 * the right of xb, which is why tagDiskPosition reverses its bound tests.
	 */
	void calculatePiecesRange()
	{
		if ( playerId==0 ) {
			smallPiece = 2;
			largePiece = 10;
			smallPieceOpp = 11;
			largePieceOpp = 19;
			
			this.holesx = new float[] { 0.83699995f, -0.83699995f, 0.83699995f, -0.83699995f,
										0.963f, -0.963f, 0.963f, -0.963f };
			this.holesy = new float[] { 0.83699995f, 0.83699995f, -0.83699995f, -0.83699995f,
										0.963f, 0.963f, -0.963f, -0.963f };
			this.xa = -0.543f;
			this.ya = -0.619f;
			this.xb = 0.543f;
			this.yb = -0.619f;
			
		} else if ( playerId==1 ) {
			smallPiece = 11;
			largePiece = 19;
			smallPieceOpp = 2;
			largePieceOpp = 10;
			
			this.holesx = new float[] { -0.83699995f, 0.83699995f, -0.83699995f, 0.83699995f,
					-0.963f, 0.963f, -0.963f, 0.963f };
			this.holesy = new float[] { -0.83699995f, -0.83699995f, 0.83699995f, 0.83699995f,
					-0.963f, -0.963f, 0.963f, 0.963f };
			this.xa = 0.543f;
			this.ya = 0.619f;
			this.xb = -0.543f;
			this.yb = 0.619f;
		}
	}

	/**
	 * Steps backwards from the end, undoing one step of motion and adding back friction, until the
	 * covered length reaches the distance; the speed then left is the launch velocity. Example:
	 * end speed 0.0036 and friction 0.0018 over 0.1 take ten steps (0.0036 + 0.0054 + ... + 0.0198
	 * = 0.117), giving 0.0036 + 10*0.0018 = 0.0216.
	 */
	void calculateBackSpeed(float endX, float endY, float endSpeed, float startX, float startY, float friction) {
		
		float distToTravel = controller.dist(endX,endY, startX,startY);
		float cosx = (endX-startX)/distToTravel;
		float sinx = (endY-startY)/distToTravel;
		float endSpeedX = endSpeed*cosx;
		float endSpeedY = endSpeed*sinx;
		
		while ( distToTravel > 0 ) {
			
			endX -= endSpeedX;
			endY -= endSpeedY;

			distToTravel -= (float) Math.sqrt(endSpeedX*endSpeedX + endSpeedY*endSpeedY);
			
			if(distToTravel<=0) {

				endSpeedX += friction*cosx;
				endSpeedY += friction*sinx;

			} else {

				endSpeedX += friction*cosx;
				endSpeedY += friction*sinx;
			}
		}
		
		speedx = endSpeedX;
		speedy = endSpeedY;
	}

	/**
	 * Traces the striker back from x4,y4 to its first wall crossing at 0.9 - radius, mirrors the
	 * position and reverses that velocity component, adding 0.01 to its size. If the path is clear
	 * it stores the bounce point and the velocity before the bounce in the new* fields, so the
	 * caller can trace again from there.
	 */
	boolean calculateSpeedAtBoarder( float x4, float y4, float cosbeta, float sinbeta, float v1, float friction, float radius, int i ) {

		float cosx, sinx, endX, endY, endSpeed, endSpeedX, endSpeedY, boundry;
		boolean igc=false;
		
		cosx = cosbeta;
		sinx = sinbeta;
		endSpeed = v1;
		
		//will hit a wall. So find point of collision
		endSpeedX = endSpeed*cosx;
		endSpeedY = endSpeed*sinx;
		endX = x4;
		endY = y4;
		boundry = 0.9f-radius;
		
		do {
			endX -= endSpeedX;
			endY -= endSpeedY;

			endSpeedX += friction*cosx;
			endSpeedY += friction*sinx;

			igc = false;
			if(endX > boundry) {
				endX = boundry-(endX-boundry);
				endSpeedX = -endSpeedX+0.01f;
				igc = true;

			} else if(endX < -boundry) {
				endX = -boundry+(-boundry-endX);
				endSpeedX = -endSpeedX-0.01f;
				igc = true;
			}
			
			if(endY >= boundry) {
				endY = boundry-(endY-boundry);
				endSpeedY = -endSpeedY+0.01f;
				igc = true;

			} else if(endY <= -boundry) {
				endY = -boundry+(-boundry-endY);
				endSpeedY = -endSpeedY-0.01f;
				igc = true;
			}

		} while( !igc );
		
		//check if shooting from the wall to x4,y4 is not disturbed by some other piece
		if( !isNoInbetween(endX, endY, x4, y4, i, -1, 0.063f) ) return false;
		
		//find cosbeta, sinbeta and v1 before moving to x4,y4
		newx4 = endX;
		newy4 = endY;
		newv1 = (float) Math.sqrt(endSpeedX*endSpeedX + endSpeedY*endSpeedY);
		newcosbeta = endSpeedX/newv1;
		newsinbeta = endSpeedY/newv1;
		
		return true;
	}
	
	/**
	 * Returns false if any present piece 1 to 19 other than i and j lies close enough to block a
	 * disc of this radius moving from x1,y1 to x2,y2. controller.costheta and sintheta are used as
	 * the angle between the path and each piece, giving its distance along the path (z) and from
	 * the line. The limit is 0.045 + radius + 0.009, so 0.117 for radius 0.063.
	 */
	boolean isNoInbetween(float x1, float y1, float x2, float y2, int i, int j, float radius) {
		
		float dist12, dist13, dist45, sintheta, z, x3, y3;
		dist12 = controller.dist(x1, y1, x2, y2);

		for ( int k=1; k<20; ++k ) {
			
			//piece whose presence is to be checked
			if ( i==k || j==k || renderer.presents[k]!=4 )
				continue;
			
			//check if k in between
			x3 = renderer.xposPieces[k];
			y3 = renderer.yposPieces[k];

			//find distance of k from x1,y1
			dist13 = controller.dist(x1, y1, x3, y3);

			//find angles
			controller.findangles((x2-x1), (y2-y1), (x3-x1), (y3-y1));

			z = dist13*controller.costheta;
			if ( z < -radius )
				//there is no problem with k
				continue;

			// if path is blocked
			dist45 = dist13 - 0.045f - radius - 0.009000001f;
			// A piece whose near edge projects past the end point cannot block.
			if ( dist45*controller.costheta > dist12 ) {
				continue;

			} else {
				sintheta = dist13*controller.sintheta;
				if ( sintheta < 0 )
					sintheta = -sintheta;

				if ( sintheta < 0.045f + radius + 0.009000001f )
					return false;
			}
		}
		
		return true;
	}

	/**
	 * The contact point lies 0.108 behind the piece against its travel direction. The striker then
	 * moves along alpha minus the cut angle at speed v1. With redirections, each of up to three
	 * wall bounces is traced back, and a baseline spot is tried after each one.
	 */
	boolean findPlaceForDisk(float u2, float cosalpha, float sinalpha,  float x1, float y1, int i, boolean redirections) {

		float costheta, sintheta, cosbeta, sinbeta, v1, tg, x4, y4;
		boolean igc=false, foundDiskPlace=false;
		
		x4 = x1-0.108f*cosalpha;
		y4 = y1-0.108f*sinalpha;
		
		if ( invalidPosition(x4, y4, 0.063f) ) return false;

		tg = 0;
		igc = true;
		foundDiskPlace = false;
		
		while ( !foundDiskPlace ) {
			// igc alternates each pass, so tg runs 0, 1, -1, 2, -2 degrees and so on.
			if ( igc ) {
				tg = -tg;
			} else {
				tg = (float)(-tg + Math.PI/180);
			}
			if ( !igc ) {
				igc = true;
			} else {
				igc = false;
			}

			if ( tg > 1.5009831567151233 ) // about 86 degrees
				break;
			
			// v1 grows as 1/cos of the cut angle. Example: u2 = 0.02 head-on gives (0.000224 +
			// 0.00001)/0.016 ≈ 0.0146.
			costheta = (float) Math.cos(tg);
			sintheta = (float) Math.sin(tg);

			//find striker speed v1
			v1 = (0.56f*u2*u2 + hitEnergyLoss)/
						(0.8f*u2*costheta);

			cosbeta = cosalpha*costheta + sinalpha*sintheta;
			sinbeta = sinalpha*costheta - cosalpha*sintheta;

			boolean tagged;
			if( redirections ) {

				newx4 = x4;
				newy4 = y4;
				newcosbeta = cosbeta;
				newsinbeta = sinbeta;
				newv1 = v1;
				
				int rds; //redirections done
				boolean success=false;
				residual = 0;
				
				// The target piece is excluded only on the first trace, whose segment ends at its
				// contact point.
				for( rds=0; rds<3 && !success; ++rds ) {
					
					if ( !calculateSpeedAtBoarder(newx4, newy4,
										newcosbeta, newsinbeta, newv1, 0.001f, 0.063f, rds==0?i:-1) ) break;
					
					success = tagDiskPosition(newx4, newy4, newcosbeta, newsinbeta, newv1, -1);
				}
				tagged = success;

			} else {
				residual = 0;
				tagged = tagDiskPosition(x4, y4, cosbeta, sinbeta, v1, i);
			}
			
			// Only a position that tagDiskPosition accepted is taken: a failed call may leave xc,yc
			// off the baseline or from an earlier attempt.
			if ( tagged && !invalidDiskPosition(xc, yc) ) {
				
				foundDiskPlace = true;
				
				diskposx = xc;
				diskposy = yc;
				diskspeedx = sspeedx;
				diskspeedy = sspeedy;
			}
		}
		return foundDiskPlace;
	}

	/**
	 * Finds how piece k must hit the piece at x1,y1 so that piece leaves with speed u2 along
	 * alpha. k's contact point lies 0.09 behind the struck piece, its path there must be clear,
	 * and the cut must stay within 60 degrees. The new* fields are written only on success.
	 */
	boolean findSomeOtherPiece( float u2, float cosalpha, float sinalpha,   float x1, float y1,
										float x5, float y5,   int i, int k ) {
	
		//sets newx1, newy1, newcosalpha, newsinalpha, newu2
		float x4, y4, speed;
		x4 = x1-0.09f*cosalpha;
		y4 = y1-0.09f*sinalpha;
		
		if ( invalidPosition(x4, y4, 0.045f) ) return false;
		if ( !isNoInbetween(x4, y4, x5, y5, i, k, 0.045f) ) return false;
		
		//finding aim angle
		float dist45 = controller.dist(x4, y4, x5, y5);
		
		// This is the cosine between k's travel and alpha. Impact speed is about u2/cos, so u2 =
		// 0.02 at 0.8 needs 0.00081/0.032 ≈ 0.0253.
		float costheta = -(((x5-x4)/dist45)*cosalpha) - sinalpha*((y5-y4)/dist45);	
		if(costheta < 0.5)
		return false;

		//hit the striker with this speed
		speed = (2*u2*u2 + hitEnergyLoss)/(2*u2*costheta);
		
		//back speed to reach x4,y4
		calculateBackSpeed(x4, y4, speed, x5, y5, 0.0018f);
		
		float newspeedx = this.speedx;
		float newspeedy = this.speedy;
		newu2 = (float) Math.sqrt(newspeedx*newspeedx + newspeedy*newspeedy);
		newcosalpha = newspeedx/newu2;
		newsinalpha = newspeedy/newu2;
		newx1 = x5;
		newy1 = y5;
		
		return true;
	}

	/**
	 * Returns false when the striker line is level, when the striker would move away from x4,y4,
	 * when the spot falls off the baseline or between 0.02 and 0.099 from either end, when the
	 * path is blocked, or when the launch speed exceeds 0.108899996.
	 */
	boolean tagDiskPosition(float x4, float y4, float cosbeta, float sinbeta, float v1, int pieceToRemove) {

		float cotbeta;

		if( sinbeta == 0 ) return false;

		cotbeta = cosbeta/sinbeta;
		yc = 0;
		xc = 0;

		//find xc,yc
		if( engine.playerCount!=4) {
			yc = ya;
			// Follows the line of travel back to the baseline height yc.
			xc = x4 - cotbeta*(y4-yc);

			//check if it moves forward
			if( ((x4-xc)*cosbeta + (y4-yc)*sinbeta) <= 0 )
				return false;
		}
		
		if( engine.playerCount!=4) {
			// Example for player 0, with xb = 0.543: xc = 0.48 lies between 0.444 and 0.523 and is
			// rejected, while 0.53 is kept.
			if( engine.currentPlayer==0 ) {
				if( xc > xb ) return false;
				if( xc < xa ) return false;
				if( xc > xb - 0.036000002f - 0.063f && xc < xb - 0.02 ) return false;
				if( xc < xa + 0.036000002f + 0.063f && xc > xa + 0.02 ) return false;
			} else {
				if( xc < xb ) return false;
				if( xc > xa ) return false;
				if( xc > xa - 0.036000002f - 0.063f && xc < xa - 0.02 ) return false;
				if( xc < xb + 0.036000002f + 0.063f && xc > xb + 0.02 ) return false;
			}
		} //else not for multiplayer game
		 
		if ( !isNoInbetween(xc, yc, x4, y4, pieceToRemove, -1, 0.063f) ) return false;
		
		//back speed to reach x4,y4
		calculateBackSpeed(x4, y4, v1, xc, yc, 0.001f);
		
		sspeedx = speedx;
		sspeedy = speedy;
		sspeed = (float) Math.sqrt(sspeedx*sspeedx+sspeedy*sspeedy);

		if ( sspeed > 0.108899996f ) {
			return false;
		}

		return true;
	}
	
	/**
	 * True when a disc of this radius at x,y would cross the ±0.9 edge.
	 */
	boolean invalidPosition( float x, float y, float radius ) {
			
		float boundry = 0.9f - radius;
		
		if ( x > boundry || x < -boundry || y > boundry || y < -boundry )
			return true;

		return false;
	}

	/**
	 * True when x,y is closer than 0.108 to any present piece 1 to 19.
	 */
	boolean invalidDiskPosition( float x, float y ) {

		for ( int i=1; i<20; ++i )
			if ( renderer.presents[i]==4 ) {
				if ( controller.dist(x, y, renderer.xposPieces[i], renderer.yposPieces[i]) < 0.10800001f )
					return true;
			}
		return false;
	}

	/**
	 * pauseIt advances on call steps + 1, so a pause of 10 lasts 11 calls.
	 */
	void preparePause(int steps) {
		this.steps = steps;
		stepI = 0;
	}
	
	void pauseIt() {
		++stepI;
		if ( stepI > steps ) {
			++state;
		}
	}

	/**
	 * Sets up a 50-call slide of the striker from its current place to diskposx, diskposy.
	 */
	void prepareDiskMoveAnimation() {
		stepI = 0;
		steps = 50;
		
		xoffset = (diskposx-renderer.xposPieces[0])/steps;
		yoffset = (diskposy-renderer.yposPieces[0])/steps;

		renderer.presents[0] = 4;
		renderer.zRaised[0] = true;
		renderer.shootingMode = false;
	}
	
	void doDiskMoveAnimation() {
		
		++stepI;
		
		// The final call snaps to the exact target, so rounding errors in the summed offsets
		// cannot leave the striker off its spot.
		if ( stepI >= steps ) {
			renderer.zRaised[0] = false;
			renderer.xposPieces[0] = diskposx; 
			renderer.yposPieces[0] = diskposy;
			
			++state;
			controller.nt_diskMoved = true;

		} else {
			renderer.xposPieces[0] += xoffset;
			renderer.yposPieces[0] += yoffset;
			controller.nt_diskMoved = true;
		}
	}
	
	/**
	 * The pull-back points opposite to the planned velocity, with length speed/0.33 + 0.045.
	 * Example: (0, 0.1) gives (0, about -0.348).
	 */
	void prepareShootingMotion() {
		
		float speed, sinx;
		
		stepI = 0;
		steps = 50;

		renderer.shootingMode = true;
		renderer.readyToShoot = true;
		engine.diskMoving = true;
		renderer.aboutToCancel = false;
		renderer.shootingX = 0;
		renderer.shootingY = 0;

		//find total shooting motion
		speed = (float) Math.sqrt(diskspeedx*diskspeedx + diskspeedy*diskspeedy);
		sinx = diskspeedy/speed;
		
		totalShootingX = (-diskspeedx/0.33f) - ((diskspeedx/speed)*0.045f);
		totalShootingY = (-diskspeedy/0.33f) - (0.045f*sinx);
		
		xoffset = totalShootingX/steps;
		yoffset = totalShootingY/steps;
	}
	
	void doShootingMotion() {
		
		++stepI;

		if ( stepI >= steps ) {
			renderer.shootingX = totalShootingX;
			renderer.shootingY = totalShootingY;
			
			++state;
			controller.nt_shootingMoved = true;

		} else {
			renderer.shootingX += xoffset;
			renderer.shootingY += yoffset;
			controller.nt_shootingMoved = true;
		}
	}
	
	/**
	 * Runs on every call once state reaches 10, until reset.
	 */
	void doShooting() {

		renderer.shootingMode = true;
		renderer.readyToShoot = true;
		engine.diskMoving = false;
	}
}
