/*
 * Runs as a repeating timer task that moves the game's enemies, lane by lane, on each tick. run
 * repeats the last key, repaints, and then either drives the boss on stages that are multiples of
 * 3 or steps each lane's code in game.field through a countdown state machine. hitLanes, hitLane
 * and hitBoss apply the player's shots to the same static field, score and timers. The constructor
 * must run before init, because init reads game and writes the timer arrays that the constructor
 * creates.
 */
import java.util.Random;
import java.util.TimerTask;

class EnemyMover extends TimerTask {

	static Random random = new Random();
	
	public static int time = 0;
	public static int stage = 2;
	private static int hard = 1;
	private static int[] timer;
	private static int[] bossTimer;
	
	public static int val = 0;
	public static int tickPeriod = 0;
	private static GameScreen game;
	/**
	 * Holds one countdown per lane, in ticks; a lane changes state only on the tick its value is
	 * already zero, so a value of dtMedium (30) holds the state for 31 ticks.
	 */
	static int[] dt = new int[8];
	static int dtShort = 10;
	static int dtMedium = 30;
	static int dtLong = 90;

	EnemyMover(GameScreen game){
		this.game = game;
		tickPeriod = this.game.tickPeriod;
		stage = 3;
		timer = new int[8];
		bossTimer = new int[8];
		init();
	}

	public static void init(){
		System.out.println("Move.Init() " + game.stage);
		// Difficulty restarts at the stage number and then rises by one every 101 non-boss ticks.
		hard = game.stage;
		time = 0;
		for(int laneNum=0; laneNum < 8; laneNum++){
			timer[laneNum] = 0;
			bossTimer[laneNum] = 0;
			dt[laneNum] = 0;
		}
	}

	public void run() {
		if(game.canvasState != 0) return;
		// While muzzleTimer is zero, the last key code is applied again, so a held key repeats
		// once per tick.
		if(game.muzzleTimer==0){
			game.handleKey(game.lastKeyCode);
		}
		game.repaint();
		// The screen repaints even while paused, but lane and boss updates are skipped.
		if(game.paused) return;
		
		if(game.stage % 3 == 0){
			moveBoss();
		}else{
			for(int laneNum=0; laneNum<game.laneCount; laneNum++) {
				if(dt[laneNum]>0){
					dt[laneNum] -= 1;
				}else{
					switch(game.field[laneNum]){
					case 0:
						dt[laneNum] = dtMedium;
						int k = randomInt(100);
						// The chance of code 5 falls with the stage: stage 1 gives 27%, and from
						// stage 10 it is never chosen, since k is never negative.
						if(k< 30-game.stage*3){
							dt[laneNum] = dtLong;
							game.field[laneNum] = 5;
						} else if(randomInt(100)<hard+game.stage*3){
							dt[laneNum] = dtMedium;
							game.field[laneNum] = 1;
						}
						break;
					case 1:
						// A code-1 lane turns to code 2 with a chance of 15 + 5 per stage (25% on
						// stage 2), costing a life and 20 points.
						if(randomInt(100)<15+game.stage*5){
							game.field[laneNum] = 2;
							game.lives -= 1;
							game.score -= 20;
							SoundManager.playFire2Sound(1);
							dt[laneNum] = dtShort;
						}else {
							dt[laneNum] = dtMedium;
						}
						break;
					case 2:
						game.field[laneNum] = 1;
						// Code 2 returns to code 1 after 20 more ticks, so the total gap matches
						// dtMedium.
						dt[laneNum] = dtMedium-dtShort;
						break;
					case 3:
						game.field[laneNum] = 4;
						dt[laneNum] = dtShort;
						break;
					case 4:
						game.field[laneNum] = 0;
						dt[laneNum] = dtShort;
						break;
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						game.field[laneNum] = 0;
						dt[laneNum] = dtShort;
						break;
					}
				}
			} /* end for laneNum=0; */
			time++;
			// time reaches 100 on the 100th tick and resets on the 101st, so hard rises once per
			// 101 ticks.
			if(time==100){
				hard+=1;
				System.out.println("Hard++");
			}
			if(time>100) time=0;
		}		
	}

    /**
     * A shot on a code-3 lane turns it to code 2. Otherwise only a shot at currentTarget hurts the
     * boss, and on stage 9 it deals 5 damage, but only once no lane holds code 3.
     */
    static void hitBoss() {
        int laneNum = game.selectedLane;
        if(game.field[laneNum] == 3) {
        	game.field[laneNum] = 2;

    		if(game.stage==9){
        		game.bossTimers[laneNum] = 0;
        	}else{
            	game.bossFlashTimers[laneNum] = 1;
        	}
        }else{
        	if(game.stage==9){
        		if (laneNum==game.currentTarget){
        			// Kill all the bees before allowing the boss to be hit
		            boolean beesLeft = false;
		            for(int k=0; k<game.laneCount;k++){
		            	if(game.field[k]==3) beesLeft = true;
		            }
		            if(!beesLeft) game.bossHealth-=5;
        		}
        	}else{
	        	if (laneNum==game.currentTarget){
	        		game.bossHealth--;
	        	}
        	}
        }
    }

    static void moveBoss() {
    	// time advances by a random 0 to 2 per tick. At exactly 15 a new target lane is picked, so
    	// a step over 15 keeps the old target. Values 38 and 39 snap to 40, so code 3 is always
    	// placed at 40, and time wraps at 50.
    	if(game.stage==3){
	    	if(game.currentTarget<0 || game.currentTarget>7) return;
	    	if(time<40) game.bossFrame = time/10 % 4;
	    	if(time==40){
	    		game.field[game.currentTarget] = 3;
	    		game.bossFrame = 4;
	    		game.bossTimers[game.currentTarget] = 1;
	    	}else if(time == 15){
	    		game.currentTarget = randomInt(game.laneCount);
	    	}
	    	if(time>40 & time<50){
	    		game.bossFrame = 4;
	    	}
	    	if(time>37 & time<40){
	    		time = 40;
	    	}else{
	    		time += randomInt(3);
	    	}
	    	if(time>=50){
	    		time = 0;
	    	}
	    	return;
    	}
    	if(game.stage==6){
	    	if(game.currentTarget<0 || game.currentTarget>7) return;
	    	// Same timing as stage 3, but the boss frame is 1 between 30 and 39 instead of
	    	// cycling.
	    	if(time>=30 && time<40) game.bossFrame = 1;
	    	else game.bossFrame = 0;
	    	if(time==40){
	    		game.field[game.currentTarget] = 3;
	    		game.bossFrame = 4;
	    		game.bossTimers[game.currentTarget] = 1;
	    	}else if(time == 15){
	    		game.currentTarget = randomInt(game.laneCount);	    		
	    	}
	    	if(time>40 & time<50){
	    		game.bossFrame = 4;
	    	}
	    	if(time>37 & time<40){
	    		time = 40;
	    	}else{
	    		time += randomInt(3);
	    	}
	    	if(time>=50){
	    		time = 0;
	    	}
	    	return;
    	}
    	if(game.stage==9){
	    	if(game.currentTarget<0 || game.currentTarget>7) return;
	    	// The boss walks from lane 0 toward lane 3. In each lane it shows frame 0 up to 8,
	    	// frame 1 from 9 to 12, and places code 3 on every tick from 13 to 17. At 18 it steps
	    	// to the next lane. Lane 3 never gets code 3, so time keeps rising until 35 sends the
	    	// boss back to lane 0.
	    	if(time<35){
	    		if(time<18){
	    			if(time<13){
	    				if(time>8){
	    					if(game.currentTarget != 3) game.bossFrame = 1;
	    				}else{
	    					game.bossFrame = 0;	    					
	    				}
	    				}else{
			    		if(game.currentTarget != 3){
			    			game.field[game.currentTarget] = 3;
				    		game.bossFrame = 4;
				    		game.bossTimers[game.currentTarget] = 1;
			    		}
	    				}
		    	}else{
		    		// Move the boss to the next lane
		    		if(game.currentTarget != 3){
		    			game.currentTarget++;
		    			time = 0;
		    		}
		    	}
	    	}else{
	    		game.currentTarget = 0;
	    		time = 0;
	    	}
	    	time += randomInt(3);
	    	return;
    	}
    }

    /**
     * A bomb hits every lane with no fire sound; a normal shot hits the selected lane and, when
     * playerLanes is over 1, the lane to its right.
     */
    static void hitLanes() {
    	if(game.bombing){
    		for(int laneNum=0; laneNum < game.laneCount; laneNum++) {
    			hitLane(laneNum);
    		}    			
    	}else{
    		SoundManager.playFireSound(1);
    		if(game.playerLanes>1){
    			if(game.selectedLane+1<game.laneCount) hitLane(game.selectedLane+1);
    		}
    		if(game.selectedLane<game.laneCount) hitLane(game.selectedLane);
    	}
    }


	/**
	 * Codes 1 and 2 give 10 points and become code 3. Code 5 gives 5 points; one roll in five
	 * empties it, and the rest pick a random code from 6 to 9 and grant that reward.
	 */
	static void hitLane(int laneNum) {
		switch(game.field[laneNum]){
		case 1:
		case 2:
			game.score += 10;
			game.field[laneNum] = 3;
			dt[laneNum] = dtShort;
			break;
		case 5:
			SoundManager.playBoxSound(1);
			game.score += 5;
			int roll = randomInt(5);
			if(roll==0){
				game.field[laneNum] = 0;
				dt[laneNum] = dtMedium;
			}else{			
				game.field[laneNum] = 6+randomInt(4);
				dt[laneNum] = dtShort;
				switch(game.field[laneNum]){
				case 6:
					if(game.lives < 9) game.lives++;						
					break;
				case 7:
					if(game.bombs < 5) game.bombs++;
					break;
				case 8:
					// Ammo tops out at 99: for example, 95 gains 4 and 85 gains 10.
					game.ammo += game.ammo<90?10:99-game.ammo;
					break;
				case 9:
					game.playerLanes += 2;
					// Moves the selection left when it is on the last lane.
					if(game.selectedLane==game.laneCount-1) game.selectedLane--;
					break;
				}
			}
			break;
		}
		
	}
	
	static int randomInt(int n){
		int k = random.nextInt();
		// The absolute value is taken before the remainder, giving 0 to n-1 for positive n.
		if (k<0) k=(-k);
		return k%n;
	}


}
