package com.zalmerix.games.xgalaga;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Primary GameViewThread
 * contains a reference to the UI Canvas
 * 
 */
class GameThread extends Thread {

	/** Handle to the surface manager for this view */
	private SurfaceHolder surfaceHolder;

	/** A reference to the resources of this application */
	private Resources resources;

	/** A reference to the handler associated with this thread */
	private Handler handler;
	private volatile boolean run = false;
	private boolean sound = true;
	private boolean vibe = true; 
	private Rect bounds = new Rect();
	/**
	 * Sized on demand in drawScore and drawLevel to the digit count of the value.
	 */
	private char[] lvlChars = new char[2];
	private char[] scrChars = new char[7];
	/**
	 * Shared by drawScore and drawLevel; each clears it before use, so neither keeps text between
	 * calls.
	 */
	private StringBuffer scoreText = new StringBuffer(20);

	/**
	 * Delay in milliseconds the game loop sleeps each frame, controlling how
	 * fast the simulation runs
	 */
	private long tickDelay = 25;// set game to default speed
	/**
	 * Holds the time of the last frame for the frame throttle in run().
	 */
	private long lastTick; // utility variable

	private final static int BONUSSHIP = 50000;
	private final static String SCR_STR = "Score: ";
	private final static String LVL_STR = "     Level: ";
	private final static String RESET_STR = "Press any key to start new game";
	private final static String UNPAUSE_STR = "Press any key to continue";
	private final static String PAUSED_STR = "Paused";
	private final static String GAMEOVR_STR = "Game Over";

	/**
	 * Constants that indicate Game State conditions Purpose: Prevent 
	 * Logic errors by restricting acceptable values
	 */
	private final int GAME_START = 0;
	private final int GAME_RUNNING = 1;
	private final int GAME_OVER = 2;

	// Should we pause game, tells game thread to pause
	private boolean _gamePaused = false;

	// Flag which holds current game state
	private int gameState = GAME_START;

	// Score at start of game
	private int score = 0;
	// Score at which the next extra ship is awarded
	private int nextBonus = 20000;
	private int currentLevel = 1;
	private boolean scoreSubmit = false;
	
	private StringUtil stringUtil;

	/** Game objects used within Game Thread */
	private ResourceMgr resourceMgr;
	private Player player;
	private Aliens aliens;
	private Explosions explosions;
	private Prizes prizes;
	private Bubbles bubbles;
	private Bonus bonusShip;
	private Bitmap backgroundImage;
	private Bitmap miniShip;

	public GameThread(SurfaceHolder surfaceHolder, Context context,
			Handler handler) {
		this.surfaceHolder = surfaceHolder;
		this.resources = context.getResources();
		this.handler = handler;

		resourceMgr = new ResourceMgr(context, resources, 0, 0);
		player = new Player(resourceMgr);
		aliens = new Aliens(resourceMgr, player);
		explosions = new Explosions(resourceMgr);
		prizes = new Prizes(resourceMgr);
		bubbles = new Bubbles(resourceMgr);
		bonusShip = new Bonus(resourceMgr);
		backgroundImage = BitmapFactory.decodeResource(resources,
				R.drawable.space);
		miniShip = BitmapFactory.decodeResource(resources, R.drawable.miniship);
	}

	/**
	 * Returns if the game is currently paused
	 * 
	 * @return True if Paused
	 */
	public boolean gamePaused() {
		// Read from the game loop and the input handlers, always under the surfaceHolder lock in
		// this class.
		return this._gamePaused;
	}

	/**
	 * Use this sets the game to pause
	 * 
	 */
	public void pauseGame() {
		// A finished game is never marked paused, so a key press on the game over screen restarts
		// the game instead of only unpausing.
		if (gameState != GAME_OVER) {
			this._gamePaused = true;
		}
	}

	/**
	 * Resumes a paused game
	 * 
	 */
	public void resumeGame() {
		this._gamePaused = false;
	}

	/**
	 * Starts the game, setting parameters for the current difficulty.
	 */
	protected void gameStartup(int canvasWidth, int canvasHeight) {
		// The canvas size must be stored before loadLevel and the background scaling, which read
		// it.
		resourceMgr.canvasWidth = canvasWidth;
		resourceMgr.canvasHeight = canvasHeight;

		aliens.loadLevel(currentLevel);

		// The scaled bitmap replaces the one decoded in the constructor, so each resize scales the
		// last scaled copy.
		backgroundImage = Bitmap.createScaledBitmap(backgroundImage,
				resourceMgr.canvasWidth, resourceMgr.canvasHeight, true);
		player.reset();
		player.isAlive = true;

		// Leaving GAME_START is what lets run() start updating and drawing.
		gameState = GAME_RUNNING;
	} // gameStartup()

	/**
	 * Resets the game for a new player
	 */
	protected void resetGame() {

		score = 0;
		currentLevel = 1;
		nextBonus = 20000;
		scoreSubmit = false;

		// Reset Player information
		player.reset();
		player.setShips(3);
		player.isAlive = true;

		// Reset all game sprites
		aliens.resetAll();
		explosions.resetAll();
		prizes.resetAll();
		bubbles.resetAll();
		bonusShip.reset();

		aliens.loadLevel(currentLevel);

		gameState = GAME_RUNNING;

	}

	private void updateScore(Alien alien) {
		if (alien.alienNum >= 10) {
			// A negative direction marks a diving alien, which scores a fixed amount (50 here, 200
			// for the low-numbered aliens) and never drops a prize or bubble.
			if (alien.direction < 0) {
				score += 50;
			} else {
				// Alien numbers of 10 and above score by their tens digit, so alienNum 25 gives (6
				// - 2) * 100 = 400 and alienNum 10 gives 500; only these non-diving kills drop a
				// prize.
				score += (6 - alien.alienNum / 10) * 100;
				prizes.createSprite(alien.x, alien.y, 0, 4);
			}
		} else {
			if (alien.direction < 0) {
				score += 200;
			} else {
				// The flagship index picks both the bubble shown and the points; an index outside
				// 0 to 3 still shows a bubble but adds no points.
				int flagshipIndex = aliens.scoreFlagship(alien);
				bubbles.createSprite(alien.x, alien.y, 0, -1, flagshipIndex);
				switch (flagshipIndex) {
				case 0:
					score += 500;
					break;
				case 1:
					score += 1000;
					break;
				case 2:
					score += 2000;
					break;
				case 3:
					score += 4000;
					break;
				}
			}
		}
		// Only one ship is awarded per call even if a single kill crosses several thresholds. The
		// thresholds run 20000, then 50000, then every further 50000 (100000, 150000, and so on).
		if (score > 0 && score >= nextBonus) {
			player.addShip();
			bonusShip.show();
			// The first threshold is below BONUSSHIP, so it jumps to BONUSSHIP instead of adding
			// to it; after that the gap is always BONUSSHIP.
			if (nextBonus < BONUSSHIP) {
				nextBonus = BONUSSHIP;
			} else {
				nextBonus += BONUSSHIP;
			}
		}
	}

	/**
	 * Draws the current status of the game and level to the screen
	 * 
	 * @param canvas
	 * 
	 */
	protected void drawScore(Canvas canvas) {
		int x, y;

		// The char buffers are reallocated only when the digit count changes, so a steady score or
		// level draws without new allocations.
		int lvlStringLength = StringUtil.getSize(currentLevel);
		// Check to make sure we don't over step any chars
		if (lvlChars.length != lvlStringLength) {
			lvlChars = new char[lvlStringLength];
		}
		// Grab the level characters ready for use
		StringUtil.getChars(currentLevel, lvlStringLength, lvlChars);

		int scrStringLength = StringUtil.getSize(score);
		// Check to make sure we don't over step any chars
		if (scrChars.length != scrStringLength) {
			scrChars = new char[scrStringLength];
		}
		// Grab the scores characters ready for use
		StringUtil.getChars(score, scrStringLength, scrChars);

		// Resets the string builder
		scoreText.delete(0, scoreText.length());
		// Appends the scores to make our final score string
		scoreText.append(SCR_STR).append(scrChars).append(LVL_STR).append(
				lvlChars);

		// The score line starts 25 pixels left of centre; on a 480 pixel wide canvas that is x =
		// 215.
		x = resourceMgr.canvasWidth / 2 - 25;
		y = 20;

		// Draws the score
		canvas.drawText(scoreText, 0, scoreText.length(), x, y,
				resourceMgr.scorePaint);

		int dx = 10;
		int numShips = player.getShips();

		// Draws the Number of Ships the player has left
		for (int i = 0; i < numShips; i++) {
			// Each mini ship is 9 pixels from the next, starting 10 pixels in. REPLACE clips so
			// the bitmap draws only inside its slot.
			canvas.clipRect(i * 9 + dx, 10, i * 9 + dx + 7, 10 + 8,
					Region.Op.REPLACE);
			canvas.drawBitmap(miniShip, i * 9 + dx, 10,
					resourceMgr.spritePaint);
		}
	}// drawScore()

	/**
	 * Checks to see if the game is over Checks to see if the player has no more
	 * ships If game is over notify activity
	 */
	protected void updateGameOver() {

		if (player.getShips() <= 0) {
			gameState = GAME_OVER;
			// scoreSubmit keeps the score from being sent to the handler on every frame while the
			// game stays over; resetGame clears it for the next game.
			if (!scoreSubmit) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("score", score);
				msg.setData(b);
				handler.sendMessage(msg);
				scoreSubmit = true;
			}
		}

	}// updateGameOver

	/**
	 * Draws the a Game Over message on the screen
	 * 
	 * @param canvas
	 */
	protected void drawGameOver(Canvas canvas) {
		if (gameState == GAME_OVER && !gamePaused()) {
			int x, y;

			// Measures the game over message
			resourceMgr.generalPaint.getTextBounds(GAMEOVR_STR, 0,
					GAMEOVR_STR.length(), bounds);
			x = resourceMgr.canvasWidth / 2 - (bounds.width() / 2);
			y = resourceMgr.canvasHeight / 2 - (bounds.height() / 2);
			canvas.drawText(GAMEOVR_STR, x, y, resourceMgr.generalPaint);

			// Measures the reset message
			resourceMgr.resetPaint.getTextBounds(RESET_STR, 0,
					RESET_STR.length(), bounds);
			x = resourceMgr.canvasWidth / 2 - bounds.width() / 2;
			// Adds 20 to place it below the Game Over message on the
			// screen
			y += 20;
			// Draws a String below it to centralize it on the
			// previous string
			canvas.drawText(RESET_STR, x, y, resourceMgr.resetPaint);
		}
	}

	/**
	 * Used to check the player's current level and advance the player to the next level if
	 * necessary
	 */
	protected void updateLevel() {
		// Here we check to see if all enemies are dead, if so we advance to the next
		// level
		if (aliens.numSprites <= 0 && explosions.numSprites <= 0 && prizes.numSprites <= 0 && !player.isWarping){
			currentLevel++;
			aliens.loadLevel(currentLevel);
			// isWarping also turns on drawLevel and blocks torpedo hits on the player in
			// updateCollisions.
			player.isWarping = true;
			resourceMgr.playSound(resourceMgr.SOUND_WARP);

		}
	} 
	/**
	 * Draws the level the player is currently on
	 * @param canvas 
	 * 
	 */
	protected void drawLevel(Canvas canvas){
	    
	    int x,y;
	    
	    // The level message is shown while the player warps to the next level
	    if (player.isWarping) {
			int lvlStringLength = StringUtil.getSize(currentLevel);
			// Check to make sure we don't over step any chars
			if (lvlChars.length != lvlStringLength) {
				lvlChars = new char[lvlStringLength];
			}
			// Grab the level characters ready for use
			StringUtil.getChars(currentLevel, lvlStringLength, lvlChars);
	    	// Resets the string builder
			scoreText.delete(0, scoreText.length());
			// Appends the level to make our final level string
			scoreText.append(LVL_STR).append(lvlChars);
			
	        x = resourceMgr.canvasWidth/2 - 90;
	        y = resourceMgr.canvasHeight/2;
	        
	        // Draws level message to the board
	        canvas.drawText(scoreText, 0, scoreText.length(), x, y, resourceMgr.generalPaint);    
	        
	    }
	}
	/**
	 * Draws a Pause message to the screen
	 * 
	 * @param canvas
	 */
	protected void drawPaused(Canvas canvas) {
		if (gamePaused()) {
			int x, y;

			// Grabs a Rect object containing the pausedString message
			resourceMgr.generalPaint.getTextBounds(PAUSED_STR, 0, PAUSED_STR
					.length(), bounds);
			x = resourceMgr.canvasWidth / 2 - (bounds.width() / 2);
			y = resourceMgr.canvasHeight / 2 - (bounds.height() / 2);
			// Draws the Paused String to the screen.
			canvas.drawText(PAUSED_STR, x, y, resourceMgr.generalPaint);

			// Grabs a Rect object containing the unpause message
			resourceMgr.resetPaint.getTextBounds(UNPAUSE_STR, 0, UNPAUSE_STR
					.length(), bounds);
			x = resourceMgr.canvasWidth / 2 - bounds.width() / 2;
			// Adds 20 to place it below the Paused string message on the
			// screen
			y += 20;
			// Draws a String below it to centralize it on the
			// previous string
			canvas.drawText(UNPAUSE_STR, x, y, resourceMgr.resetPaint);
		}
	}

	/**
	 * Pauses the physics update & animation.
	 */
	public void pause() {
		synchronized (surfaceHolder) {
			pauseGame();
		}
	}

	/**
	 * Used to signal the thread whether it should be running or not. Passing
	 * true allows the thread to run; passing false will shut it down if it's
	 * already running. Calling start() after this was most recently called with
	 * false will result in an immediate shutdown.
	 * 
	 * @param b
	 *            true to run, false to shut down
	 */
	public void setRunning(boolean b) {
		// The loop checks this flag once per frame, so a false value takes effect after the
		// current frame is posted.
		run = b;

	}

	/**
	 * Called when the game runs for the first time
	 * Calls Method to calculate and paramaterize the game
	 * @param canvasWidth the width of the canvas
	 * @param canvasHeight the height of the canvas
	 */
	public void setSurfaceSize(int canvasWidth, int canvasHeight) { 
		 // synchronized to make sure these all change atomically
        synchronized (surfaceHolder) {
            // don't forget to resize the background image
            gameStartup(canvasWidth, canvasHeight);
		}
	}// setSurfaceSize

	/**
	 * Releases the bitmaps and the resources held by the game objects
	 */
	public void cleanUp() {
		// The lock keeps the release from happening while a frame is being drawn.
		synchronized (surfaceHolder) {
			backgroundImage = null;
			miniShip = null;
			resourceMgr.release();
			player.release();
			aliens.release();
			explosions.release();
			prizes.release();
			bubbles.release();
			bonusShip.release();
		}
	}

	/**
	 * Checks for collisions between sprites
	 */
	protected void updateCollisions() {

		int i;
		Object convoy[] = aliens.sprites;

		// First check the players torpedo if there is one to determine if it collides with any alien
		PlayerTorps pTorps = player.getTorps();
		for (i = 0; i < convoy.length; i++) {
			Alien alien = (Alien) convoy[i];

			// Check if we have a kill
			if (pTorps.handleCollision(alien) != null) {
				explosions.createSprite(alien.x, alien.y, 0, 0);
				resourceMgr.playSound(resourceMgr.SOUND_TORPHIT);
				alien.isAlive = false;
				updateScore(alien);
			}
		}

		// We now test to see if the player picks up a prize sprite
		Prize playerPrize = (Prize) prizes.handleCollision(player);
		if (playerPrize != null) {
			resourceMgr.playSound(resourceMgr.SOUND_PRIZE);
			int type = playerPrize.getType();
			// resolve Smart Bomb
			if (type == Prize.PR_SMART) {
				
				resourceMgr.playSound(resourceMgr.SOUND_SMART);
				resourceMgr.vibrate(250);
				for (i = 0; i < convoy.length; i++) {
					Alien alien = (Alien) convoy[i];

					// Dead aliens are skipped so they are not scored twice.
					if (alien.isAlive){
						explosions.createSprite(alien.x, alien.y, 0, 0);
						alien.isAlive = false;
						updateScore(alien);
					}
				}
			}
		}

		// This checks to see if there are any collisions between the player and alien torps
		AlienTorps aTorps = aliens.getTorpedos();

		// handleCollision is called before the other checks, so it runs even when the player
		// cannot be hit.
		if (aTorps.handleCollision(player) != null && !player.isFlashing && !player.isShieldEnabled
				&& !player.isWarping && player.isAlive && !player.isDestroyed) {
			explosions.createSprite(player.x, player.y, 0, 0);
			resourceMgr.playSound(resourceMgr.SOUND_EXPLOSION);
			resourceMgr.vibrate(125);
			// Handles player destruction
			player.destroyShip();
		}
	}

	/**
	 * This Method does sprite updating on things like collisions and movement
	 * 
	 */
	protected void updateSprites() {

		// Handles the loading of the next level
		updateLevel();
		// Updates the game over state
		updateGameOver();
		
		player.doUpdate();

		// Update the other sprites in the game
		prizes.updateAll();
		aliens.updateAll();
		explosions.updateAll();
		bubbles.updateAll();
		bonusShip.doUpdate();

	}

	/**
	 * Draws all of the games sprites and current game state to the screen
	 * 
	 * @param canvas
	 * 
	 */
	protected void drawSprites(Canvas canvas) {
		// Draw all of the needed display elements
		drawPaused(canvas);
		drawLevel(canvas);
		drawGameOver(canvas);
		drawScore(canvas);
		player.doDraw(canvas);
		prizes.drawAll(canvas);
		aliens.drawAll(canvas);
		explosions.drawAll(canvas);
		bubbles.drawAll(canvas);
		bonusShip.doDraw(canvas);
	}

	/**
	 * Function to handle key press events. Workhorse of the
	 * keyboard/button/touch input method.
	 * 
	 * @param keyCode
	 *            the Key pressed
	 * @param msg
	 *            the Message giving more detail about the event.
	 * @return if the method handled the key press.
	 */
	protected boolean doKeyDown(int keyCode, KeyEvent msg) {
		boolean processed = false;
		synchronized (surfaceHolder) {
			/**
			 * If the game is paused set the game so it is no longer paused
			 */
			if (gamePaused()) {
				resumeGame();
				processed = true;
			} else {
				/**
				 * If the game is in game over state reset the game
				 */
				if (gameState == GAME_OVER) {
					resetGame();
					resumeGame();
				}
				// Now that we have performed all of the game checks the code
				// begins to loop
				// through the different key press environments
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:/* Move Left */
				case KeyEvent.KEYCODE_Q:
					if (gameState == GAME_RUNNING && !gamePaused()) {
						player.moveLeft();
					}
					processed = true;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:/* Move Right */
				case KeyEvent.KEYCODE_W:
					if (gameState == GAME_RUNNING && !gamePaused()) {
						player.moveRight();
					}
					processed = true;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_SPACE:
				case KeyEvent.KEYCODE_SEARCH:/* Fire */
					if (gameState == GAME_RUNNING && !gamePaused()) {
						player.fireTorpedo();
					}
					processed = true;
					break;
				}
			}
		}
		return processed;
	}

	/**
	 * Handles the input from the trackball
	 * 
	 * @param event
	 *            representing the trackball movement.
	 * @return true if the event was processed, false otherwise
	 */
	protected boolean doTrackball(final MotionEvent event) {

		boolean processed = false;
		synchronized (surfaceHolder) {

			if (gameState == GAME_RUNNING && !gamePaused()) {
				int action = event.getAction();
				// getAction is compared whole, so events carrying a pointer index do not match
				// these cases.
				switch (action) {
				case MotionEvent.ACTION_DOWN: // pressing the trackball fires
					player.fireTorpedo();
					processed = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// Only the sign of the movement is used; one move step per event, whatever its
					// size.
					float x = event.getX() * event.getXPrecision();
					if (x < 0) { // Move ship left
						player.moveLeft();
					}
					if (x > 0) {// Move ship right
						player.moveRight();
					}
					processed = true;
					break;
				}

			}
		}
		return processed;
	}

	/**
	 * Handles screen touches
	 * 
	 * @param evt
	 *            representation of the event
	 * @return true if the event was processed, false otherwise.
	 */
	boolean doTouchMotion(MotionEvent evt) {
		synchronized (surfaceHolder) {
			int action = evt.getAction();
			boolean processed = false;
			switch (action) {
			// A touch fires in every game state, even while paused or after game over.
			case MotionEvent.ACTION_DOWN:
				player.fireTorpedo();
				processed = true;
				break;
			}
			return processed;
		}
	}

	/**
	 * Initiates all of the different phases of the game once per thread cycle
	 * Once the game begins running it then begins calling the sub methods for
	 * updating the sprites and drawing the sprites
	 */
	@Override
	public void run() {
		while (run) {
			Canvas c = null;

			try {
				c = surfaceHolder.lockCanvas(null);
				// All game state changes happen while holding surfaceHolder; the input handlers
				// below lock the same object so they never run in the middle of a frame.
				synchronized (surfaceHolder) {
					// Until setSurfaceSize has run, the canvas size is zero, so the loop only
					// locks and posts the canvas.
					if (gameState == GAME_START) {
						// Nothing is drawn until the surface size is known
					} else {
						// Throttles the loop by sleeping for the tick delay
						try {
							long millisPassed = System.currentTimeMillis() - lastTick;
							if (millisPassed <= tickDelay) {
								Thread.sleep(tickDelay - millisPassed);
							}
							lastTick = System.currentTimeMillis();
						} catch (InterruptedException e) {
							// If we miss our timing we don't really care.
							Log.w("Interrupted", "Interrupted");
						}

						// Clear the screen canvas
						c.clipRect(0, 0, resourceMgr.canvasWidth,
								resourceMgr.canvasHeight, Region.Op.REPLACE);
						// Draws the background image
						c.drawBitmap(backgroundImage, 0, 0,
								resourceMgr.spritePaint);
						// Make sure the game is not paused and call update
						// collisions and other general game updates
						if (!gamePaused()) {
							// Sprites move before collisions are checked, so hits are tested
							// against this frame's positions.
							updateSprites();
							updateCollisions();
						}
						// Calls the draw methods for the game sprite objects
						drawSprites(c);
						// All sprites drawn, continue
					}
				}
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}

		}

	}// run()
	
}
