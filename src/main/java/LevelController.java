/**
 * Runs one level of a sports game as a set of static state, driven by a fixed tick in which each
 * update call advances the timers by 100. startLevel sets up the rounds, stages and scene; update
 * then applies the player physics, records a result through recordScore and, once the idle time
 * passes a limit, moves on to the next round or stage via loadLevel and switchSide, pushing screen
 * actions onto ActionStack. Levels from 54 up are throws scored by points or target hits; lower
 * levels are runs scored by time. Results go into scores and into the records and bests arrays
 * inherited from SaveData.
 */
public final class LevelController extends SaveData
{
	/**
	 * Animation mode passed to AnimationDriver.initMode: 1 while sideFlipped is set, 0 otherwise.
	 */
	private static int mode;
		
	public static int levelId;
	public static int world;
		
	public static int placeOrder[];

	/**
	 * Indexed [roundIndex - 1][stageIndex]; startLevel allocates it after roundCount and
	 * stageCount are set.
	 */
	public static int scores[][]; 
	public static int cameraHandle;
	/**
	 * Returned by getViewSlope: 491 on levels 55 and 57, 245 on other levels from 54 up, 0 below
	 * 54.
	 */
	private static int viewSlope;
	public static int playerSprite;
	public static int elapsedTime;
	public static boolean hasNewRecord;
	public static int recordStage;
	public static boolean hasNewBest;
	public static int bestStage;
	public static int recordLap;
	public static int bestRound;
	public static int hudSprite;
	public static int hudActor;
	public static int partnerSprite;
	public static int targetSprites[];
	public static boolean targetHit[];
	public static int wind;
	public static int currentScore;
	public static boolean inPlay;
	/**
	 * Grows by 100 per tick once a result is recorded; update compares it with a limit of 3500 or
	 * 8500 before moving on.
	 */
	public static int idleTime;
	/**
	 * Physics runs only once this exceeds 3000, so a value of 0 gives 30 idle ticks and a value of
	 * 3000 starts it on the next tick.
	 */
	public static int spawnTimer;
	public static int stageIndex;
	public static int stageCount;
	public static int unusedCounter;
	public static int gameMode;
	public static int roundCount;
	public static int roundIndex;
	public static int competitors[];
	public static int standingPoints[]; 
	public static boolean isEarly;
	public static boolean canAdvance;
	public static int bonusPoints;
	public static int bonusTime;
	public static int bonusCount;
	public static boolean isPaused;
	private static boolean needsReset;
	private static boolean resultRanked;
	private static boolean limitReached;
	
	public static boolean sideFlipped;
	public static boolean initialized;
	public static boolean inCooldown;
	public static boolean hitFlags[];
	private static int tickCounter;
	private static int cycleLength;
	private static int pauseTimer;
	public static int playerId;
	public static boolean landed;
	public static boolean launched;
	public static boolean airborne;
	public static boolean levelFinished;
	
	/*
	 * playerSprite = item of the player in levels below 54. Its velocity is also set here. 
	 * Its position and velocity are obtained from ItemTable.
	 */
	
	private static int throwScore;

	/**
	 * Scene offset per world, used only when world is below 6.
	 */
	private static int[] levelOffsets = {-10000, -40000, -150000, -20000, -40000, -160000};		
	
	public static void startLevel(int levelNo)
	{
		levelFinished = false;
		resultRanked = false;
		needsReset = false;
		canAdvance = false;	
		limitReached = false;
		isEarly = levelNo < 48;
	
		if (gameMode == 0) Ranking.rankDirty = true;													
					
		Ranking.needsRefresh = true;
		roundIndex =  1;
		mode = 0;			
		levelId = levelNo;		
		inPlay = false;
		hasNewRecord = false;
		hasNewBest = false;
		hitFlags = new boolean[3];
		idleTime = 0;
		spawnTimer = 0;
		stageIndex = 0;
						
		// Must be set before applyProjection so the projection is rebuilt for this level.
		if (levelNo >= 54) if (levelNo == 55 || levelNo == 57) viewSlope = 491; else viewSlope = 245;
		else viewSlope = 0;

		HudRenderer.applyProjection();
		cycleLength = 2000;			
		tickCounter = 0;					

		// Worlds 0 to 5 are run levels; worlds 7 and 9 are five-target levels with one stage; the
		// remaining worlds are throws over three stages.
		if (world < 6)
		{
			spawnTimer = 0;
			stageCount = 1;				
			SceneLoader.initScene(levelOffsets[world], (world >= 3) ? true : false);
			cameraHandle = SceneLoader.createBlock(20, 0, levelOffsets[world], -200);
			switchSide();			
			elapsedTime = 0;
		}
		else
		{
			if (world == 7 || world == 9)
			{				
				spawnTimer = 0;
				stageCount = 1;
				targetSprites = new int[5]; 
				targetHit = new boolean[5]; 							
				elapsedTime = 0;	
			}
			else 
			{
				spawnTimer = 3000;
				stageCount = 3;
				targetSprites = new int[1];
			}			
			SceneLoader.spawnTargets(world);
			cameraHandle = SceneLoader.createBlock(20, 0, 0, -300);
			resetRound();	
		}
		
		ItemTable.init();
		GameScreen.initLevel(levelNo);
		MenuScreen.hudLevel = levelNo;
		// Allocated after the branch above because that branch sets stageCount.
		scores = new int[roundCount][stageCount];
		
		if (gameMode == 1 && levelId >= 48)
		{ 
			// Without this world's bit in shownPopups the method returns without pushing action 25.
			if (lacksFlags(1 << world) == true)
			{
				return;
			}
			ActionStack.push(25);
			return;
		}
		else if (gameMode != 1 && levelId >= 48) Ranking.spawnRow();		
	}
	
	public static void stopLevel()
	{
		resetState();
	}
	
	private static void resetState()
	{
		sideFlipped = false;
		AnimationDriver.stop();		
		ItemTable.clear();
	}

	public static void update()
	{				
		if (needsReset == true)
		{				
			if (gameMode != 1)
			{
				Ranking.spawnRow();				
			}
			ActionStack.push(67);
			needsReset = false;
		}
				
		// Assigns and tests in one step: true while a result is in and the idle time is still
		// under 3500.
		if ((canAdvance = inPlay == true && idleTime < 3500))
		{
			// resultRanked makes the ranking run once per result; loadLevel clears it for the next
			// attempt.
			if (resultRanked == false)
			{
				boolean flag;
				if (world >= 6 && world != 7 && world != 9) flag = true;
				else flag =false;
				
				Ranking.rankOrder(roundCount, flag);
				resultRanked = true;
				if (gameMode == 2 && stageIndex == stageCount - 1)
				{
					// Stores the player's place i + 1 (the position that holds row 0), but only
					// when no place is stored yet (0) or the stored one is worse.
					if (StateFlags.bonusStage == false)
					{
						for (int i = 0; i < 6; ++i)
							if (placeOrder[i] == 0 && 
							   (SaveData.history[StateFlags.level] == 0 || SaveData.history[StateFlags.level] > i + 1))
							{
								SaveData.history[StateFlags.level] = i + 1;
								break;
							}
					}
					else
					{
						AnimationDriver.updateScores();
						Ranking.sortByValue();
						// In a bonus stage the place is stored only on the last bonus event.
						if (Ranking.stage + 1 == StateFlags.bonusEvents)
						{
							for (int i = 0; i < 6; ++i)
								if (Ranking.order[i] == 0 && 
								   (SaveData.history[StateFlags.level] == 0 || SaveData.history[StateFlags.level] > i + 1))
								{
									SaveData.history[StateFlags.level] = i + 1;
									break;
								}
						}
					}
				}
			}		
		}

		int limit;
		
		// A new best in the current stage and round holds the result on screen for 8500 instead of
		// 3500.
		if (hasNewBest == true && bestStage == stageIndex && bestRound == roundIndex) limit = 8500;		
		else limit = 3500;
		
		if (limit == 8500 && idleTime < 8500)
		{
			if (canAdvance == false)
			{
				if (limitReached == false) limitReached = true;
			}
		}
				
				
		if (inPlay == true && idleTime > limit)
		{
			// In gameMode 1, every round of a stage is played before the stage advances.
			if  (gameMode == 1)
			{
				if (roundIndex < roundCount)
				{
					++roundIndex;	
					
					if (levelId < 54) switchSide(); 					
					else loadLevel(levelId);	
					ActionStack.push(25);
					return;
				}
				else
				{
					// First tick after the last round: ranks the stage, pushes 65 when more stages
					// remain or replaces the top with 64 and saves, then clears needsRefresh so
					// the next tick advances the stage.
					if (Ranking.needsRefresh == true)
					{
						Ranking.rankDirty = true;
						boolean flag;
						if (world >= 6 && world != 7 && world != 9) flag = true;
						else flag =false;
						Ranking.rankOrder(roundCount, flag);

						if (stageIndex < stageCount - 1) ActionStack.push(65);
						else 
						{
							ActionStack.replaceTop(64);
							SaveData.save();	
						}
						Ranking.needsRefresh = false;
						return;
					}
					
					roundIndex = 1;
					if (stageIndex < stageCount) ++stageIndex;

					spawnTimer = 0;

					if (stageIndex >= stageCount)					
					{
						ActionStack.replaceTop(64);	
						return;
					}
					
					if (levelId < 54) switchSide(); 
					else loadLevel(levelId);
					ActionStack.push(25);
					return;
				}
			}
			else
			{		
				// Other modes hand the ranking to Ranking.advance and return, so the stage
				// advances on a later tick.
				if (Ranking.needsRefresh == true)
				{
					Ranking.advance();
					return;
				}
				
				if (stageIndex < stageCount) ++stageIndex;				

				spawnTimer = 0;
				
				if (stageIndex >= stageCount)					
				{
					// Past the last stage the screen changes only after a further 500; with limit
					// 3500 that is once idleTime exceeds 4000.
					if (idleTime > limit + 500) ActionStack.replaceTop(64);
					idleTime += 100;
					return;
				}												
				if (levelId < 54) switchSide(); 
				else loadLevel(levelId);			
			}
		}
		
		if (inPlay == true) idleTime += 100;

		if ( (spawnTimer += 100) > 3000) 
		{
			AnimationDriver.update();
			if (levelId >= 54)
			{			
				int[] player = ItemTable.get(playerId).position;
				int vel[] = ItemTable.get(playerId).velocity;			
				// Before launch the velocity follows the aim input each tick: lastX 5 gives vel[0]
				// 40, and lastY -2 in a non-target world gives vel[2] -48 - 14 = -62.
				if (airborne == false) 
				{
					vel[1] = -2000;
					vel[0] = 8 * AnimationDriver.lastX;
					if (world == 7 || world == 9) vel[2] = 24;
					else vel[2] = -48;
			
					if (AnimationDriver.lastY < 0) vel[2] += 7 * AnimationDriver.lastY;
					else if (AnimationDriver.lastY > 0) vel[2] += 7 * AnimationDriver.lastY;
					
					if (world == 8 || world == 9 || world == 11) vel[0] += 3 * wind; 			
				}
				else 
				{				
					if (landed == false)
					{
						// Once launched is set by recordScore, the player is pinned at a fixed
						// position for the rest of the attempt.
						if (launched == true) {player[0] = 819200; player[1] = 0; player[2] = 0;}
						// Each tick adds velocity times 5, so vel[1] -2000 lowers the height by
						// 10000 per tick until it drops under 1310720.
						player[1] += (vel[1] * 100) / 20;
						player[0] += (vel[0] * 100) / 20;
						player[2] += (vel[2] * 100) / 20;
						
						landed = (player[1] < 1310720) ? true : false;
						
						if (world == 7 || world == 9)
						{						
							if (landed == true)
							{
								boolean isXInRange;
								boolean isZInRange;
								int hitCount = 0;

								// A target is hit when the landing z lies between -24576 and 0 and
								// x is within 8192 of that target's x.
								for (int j = 0; j < 5; ++j) 
								{			
									if (player[2] < 0 && player[2] > - 24576) isZInRange = true;
									else isZInRange = false;
									
									int[] ball = ItemTable.get(targetSprites[j]).position;
									if (player[0] > ball[0] - 8192 && player[0] < ball[0] + 8192) isXInRange = true;
									else isXInRange = false;
									
									if (isZInRange == true && isXInRange == true) targetHit[j] = true;
									// targetHit is only cleared when a level loads, so hits add up
									// over several throws. The player is put back at the start
									// until all five have been hit.
									if (targetHit[j] == true) ++hitCount;
								}
								// Below five hits the landing is undone and the player returns to
								// the start for another throw.
								if (hitCount < 5)
								{
									AnimationDriver.initMode(5);
									landed = false;
									airborne = false;
									player[0] = 0;
									player[1] = 1638400;
									player[2] = -16384;
								}	
							}
						}
						else 
						{
							// The distance from the aim point (x 0, z -24576) is scaled by 34 and
							// passed through ArrayOps.fromFixed on each axis.
							int dx = Math.abs(player[0] * 34) ;
							int dz = Math.abs((player[2] + 24576) * 34);
							dx = ArrayOps.fromFixed(dx);
							dz = ArrayOps.fromFixed(dz);
							// The larger axis decides the score: with dx 20 and dz 5 the score is
							// 109 - 20 = 89, and any result past 109 is clamped to 0.
							throwScore = (dx > dz) ? (109 - dx) : (109 - dz);
							if (throwScore < 0) throwScore = 0;
						}					
					}
					else	
					{						
                        // recordScore sets inPlay, so a landing is scored only once.
                        if (inPlay == false)                    
                        {
                        	launched = true;
                        	recordScore(); 	
                        }
					}             
				}					
				if (world == 7 || world == 9) elapsedTime += 100;	                                 		
			}	   
			else /* i.e. levelId < 54 */
			{			
				int[] playerVel = ItemTable.get(playerSprite).velocity;	
				// Speed equals the energy percent, and the position moves by 1.5 times it per
				// tick.
				playerVel[0] = AnimationDriver.getEnergyPercent();	
					
				int[] position = ItemTable.get(playerSprite).position;
				position[0] += (15 * playerVel[0]) / 10;
				position[2] += playerVel[2];
						
				int[] player = ItemTable.get(playerSprite).data;	
				int[] camera = ItemTable.get(cameraHandle).position;	
				
				tickCounter += 100;
				// Higher energy shortens the three-frame step cycle, floored at 600.
				cycleLength = 3682500 / AnimationDriver.getEnergyPercent();
								
				if (cycleLength < 600) cycleLength = 600;
				
				// Example with cycleLength 900: each third is 300, tickCounter 0 to 299 shows
				// frame 1, 300 to 599 frame 2, 600 to 899 frame 3, then wraps to 0; frame 4 is
				// shown during cooldown.
				if (tickCounter > (cycleLength / 3) * 3 - 1) tickCounter = 0;
				player[2] = (inCooldown == true) ? 4 : (1 + (tickCounter / (cycleLength / 3)));	
				camera[0] = position[0];
			
				if (sideFlipped == true) 
				{					
					elapsedTime += 100;
					// The run is timed only while sideFlipped is set and ends when x first passes
					// 0.
					if (position[0] > 0 && inPlay == false) recordScore();
					
					if (world > 2)
					{																								
						int[] cloud = ItemTable.get(partnerSprite).position;															
						int[] dimension = ItemTable.get(partnerSprite).data;
						
						int halfWidth = dimension[11] >> 1;
	
						// An obstacle left behind by more than half its width is moved forward by
						// its full width.
						if (cloud[0] < position[0] - halfWidth && position[0] + halfWidth < 0) cloud[0] += dimension[11];
								
						// The hit flags mark a window in front of the obstacle that grows with
						// speed: at speed 100 it runs from 9392 to 1638 before the obstacle's x.
						if (inCooldown == false && AnimationDriver.flagged == false
								&& position[0] < cloud[0] - 1638 && position[0] > cloud[0] - (8192 + 12 * playerVel[0])) 
						{														
							hitFlags[0] = true;
							hitFlags[1] = true;
						}
						else 
						{
							hitFlags[0] = false;
							hitFlags[1] = false;
						}					
						// A flagged action starts a cooldown that lasts 6 ticks, until pauseTimer
						// exceeds 500.
						if (AnimationDriver.flagged == true)
						{
							AnimationDriver.flagged = false;
							inCooldown = true;
							pauseTimer = 0;
						}
								
						if (inCooldown == true)
						{												
							pauseTimer += 100;
							if (pauseTimer > 500) inCooldown = false;
						}
						else if (position[0] > cloud[0] - 1638 && position[0] < cloud[0] + 1638) AnimationDriver.resetEnergy();
					}	                                                                                                                                                                                        
							
				}	                                         								
			}
		}

		GameScreen.updateScroll();
	}
	
	public static void draw(int arg)
	{					
		// The HUD is drawn only once ItemTable is ready; the screen is drawn every time.
		if (ItemTable.isReady()) HudRenderer.drawHud(arg);
		GameScreen.drawScreen();
	}

	/**
	 * Resets the per-attempt state and rebuilds the scene for the next round or stage; needsReset
	 * makes the next update add a ranking row and push action 67 outside gameMode 1.
	 */
	private static void loadLevel(int levelNo)
	{		
		Effects.stopAll();
		Effects.play(9);
		
		Ranking.needsRefresh = true;
		
		inCooldown = false;
		inPlay = false;
		hitFlags = new boolean[3];
		idleTime = 0;
		spawnTimer = 0;
		elapsedTime = 0;
		resultRanked = false;
		limitReached = false;
		GameScreen.initLevel(levelNo);
				
		HudRenderer.applyProjection();
		if (gameMode != 1) needsReset = true;
		// Throw levels start physics on the next tick, target levels 55 and 57 wait 30 ticks, and
		// all other levels rebuild the run scene.
		if (levelNo == 54 || levelNo == 56 || levelNo == 58 || levelNo == 59)
		{		
			spawnTimer = 3000;	
			resetState();
			cameraHandle = SceneLoader.createBlock(20, 0, 0, -300);
			SceneLoader.spawnTargets(world);
			resetRound();
		}
		else 
		{
			if (levelNo == 55 || levelNo == 57)
			{			
				spawnTimer = 0;	
				targetHit = new boolean[5]; 								
				elapsedTime = 0;	
		
				resetState();
				cameraHandle = SceneLoader.createBlock(20, 0, 0, -300);
				
				SceneLoader.spawnTargets(world);
				resetRound();	
			}
			else 
			{
				spawnTimer = 0;				
				SceneLoader.initScene(levelOffsets[world], (world >= 3) ? true : false);
				cameraHandle = SceneLoader.createBlock(20, 0, levelOffsets[world], -200);
				switchSide();	
				elapsedTime = 0;
			}
		}
	}
	private static void recordScore()
	{	
		// Levels 54 and up, other than 55 and 57, are scored by points, where higher is better;
		// all others are scored by time, where lower is better.
		if (levelId >= 54 &&  (levelId == 55 || levelId == 57) == false) 
		{
			currentScore =  throwScore;
			int earlierTotal = 0;
			for (int i = 0; i < stageIndex; ++i) earlierTotal += scores[roundIndex - 1][i];
			int runningTotal = earlierTotal + currentScore;
			
			if (stageIndex == 2 && runningTotal > 0)
			{
				if (runningTotal > records[world]) {records[world] = runningTotal; hasNewRecord = true; recordStage = stageIndex; recordLap = roundIndex;}	
				if (runningTotal > bests[world]) {bests[world] = runningTotal; hasNewBest = true; bestStage = stageIndex; bestRound = roundIndex;}			
			}
		}
		else /* all cases where score is time based */
		{
			// The time is truncated to a multiple of 10, so 12345 becomes 12340.
			currentScore =  elapsedTime / 10;
			currentScore *= 10;
	
			if (currentScore < records[world]) {records[world] = currentScore;	hasNewRecord = true; recordStage = stageIndex; recordLap = roundIndex;}	
			// -1 in bests marks a time not yet set, which any result replaces.
			if (currentScore < bests[world] || bests[world] == -1) {bests[world] = currentScore; hasNewBest = true; bestStage = stageIndex; bestRound = roundIndex;}			
		}
		// Setting inPlay blocks any further scoring and starts the idle count in update.
		inPlay = true;	
		scores[roundIndex - 1][stageIndex] = currentScore;
	}
	
	public static int getViewSlope()
	{
		return viewSlope;
	}

	/**
	 * Clears the throw state, and in worlds 8, 9 and 11 draws a wind from -50 to 50, with 0
	 * replaced by 1.
	 */
	private static void resetRound()
	{
		landed = false;
		launched = false;
		airborne = false;
		throwScore = 0;
		wind = 0;

		GameScreen.initLevel(levelId);
		AnimationDriver.initMode(5);		
		if (world == 8 || world == 9 || world == 11) 
		{
			wind = -50 + Util.random(101);
			if (wind == 0) wind = 1;
		}
	}
	
	/**
	 * Codes 0 and 1 change x velocity and codes 2 and 3 change z velocity by 10; any other code is
	 * ignored.
	 */
	public static void nudge(int arg)
	{
		int[] player = ItemTable.get(playerId).velocity;
		switch (arg)
		{
			case 0: player[0] -= 10; break;
			case 1: player[0] += 10; break;
			case 2: player[2] -= 10; break;
			case 3: player[2] += 10; break;							
		}
	}
	
    /*
     * Toggles sideFlipped and restarts the animation in the matching mode.
     */
	private static void switchSide()
	{
		sideFlipped = !sideFlipped;
		if (sideFlipped == true) mode = 1;
		else mode = 0;			
		// After a result, resetState clears sideFlipped and loadLevel calls this method again with
		// inPlay already false, so below level 54 the side ends up flipped with mode 1 once both
		// calls finish.
		if (inPlay == true)
		{
            resetState();
            loadLevel(levelId);
		}
        AnimationDriver.initMode(mode);
	    AnimationDriver.restart();	
        initialized = true;
	}
	
	public static boolean lacksFlags(int flag)
	{
		// True unless every bit of flag is set in shownPopups.
		return ( (SaveData.shownPopups & flag) != flag) ? true : false;	
	}
	
	/**
	 * Sets the given bits in shownPopups, which makes lacksFlags return false for them.
	 */
	public static void addFlags(int flag)
	{
		SaveData.shownPopups |= flag;
	}
}
