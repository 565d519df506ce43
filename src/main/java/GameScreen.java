/*
 * Runs a lane-based shooting game on a Nokia full-screen canvas. The constructor loads shared
 * images and starts a repeating timer task, loadLevel sets each stage's lane layout and sprites,
 * and paint redraws the whole frame from the fields. Key presses arrive through keyPressed (sound
 * toggle, exits to the score screen, a key-sequence check) and through the public handleKey
 * (pause, menu, bombs, firing, lane moves); handleKey calls the static EnemyMover hit methods
 * while firing, bombing, shotLane and selectedLane describe the shot. Stages run from 1 to 9: a
 * stage divisible by 3 is a boss stage, cleared by bringing bossHealth to 0, and the others are
 * cleared by score.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends FullCanvas {
	static Random random=new Random();

	MenuCanvas menuCanvas;

	MainMenu mainMenu;

	public boolean running=true;
	/**
	 * Set to 0 by every path that finishes loadLevel. Set to 1 by the constructor, the main-menu
	 * exit, game over and stage clear. The key-sequence check in keyPressed only runs while it is
	 * 0.
	 */
	public int canvasState=0;
	int spareN;
	int spareA;

	public int lastKeyCode;
	/**
	 * Period in milliseconds of the repeating game timer. It is read once, when the constructor
	 * schedules the task, so changing it later does not affect the running timer.
	 */
	public int tickPeriod=25;
	static int sessionCount=0;
	public TimerTask gameTask;
	private Timer gameTimer;
	public int spareU=0;
	public int spareS=0;
	public int spareAz;
	public int spareAy;
	public int spareC2;
	public int spareB;
	boolean flagA=false;
	boolean flagB=false;
	static int staticCounter=0;

	public GameMidlet midlet;
	public static Display display;
	private Image pauseImage;
	private Image gunImage;
	private Image pointImage;
	private Image skyImage;
	private Image[] levelImages;
	private Image levelBackground;
	private Image bonus1Image;
	private Image bonus3Image;
	private Image bonus2Image;
	private Image bonus4Image;
	private Image[] sprites;
	private Image explosionImage;
	private Image boxImage;
	private Image heartImage;
	private Image bombImage;
	private Image ammoImage;
	private Image youDeadImage;
	private Image coolendImage;
	private Image moneyImage;
	private Image digitsImage;
	DirectGraphics directGraphics;
	static Graphics sharedGraphics;
	static DirectGraphics fastGraphics;
	static final int keyFire=-5;

	static final int colorMidGreen=0x33aa33;
	static final int colorDarkGreen=0x114411;
	static final int colorGreen=0x226622;
	static final int colorLightGreen=0x88ff88;
	static final int colorDarkGreenAlt=0x114411;
	static final int colorLightGreenAlt=0x88ff88;
	static final int colorGreenAlt=0x226622;
	static int spareStatic=0;
	boolean paused;
	/**
	 * For each lane, the x, y and clip height of its drawing area, filled by loadLevel. Only the
	 * first laneCount rows are set for a level.
	 */
	private int[][] lanePos;
	static int paintMode=1;
	public static int difficultyLevel=1;
	public static int stage;

	public int lives=3;
	public int ammo=10;
	public int bombs=0;
	public int score=0;
	public int levelBaseScore;
	public int shotsFired;
	public int hitCount;
	public int spareAm;
	public int bossStep;
	public int reloads;
	public static final int marginX=20;
	private Font pauseFont;
	public static final int modeNormal=0;
	public static final int colorWhite=0xffffff;
	public static final int modeScores=2;
	public static final int modeThree=4;
	public static final int modeFour=8;

	public int laneCount;
	public int enemyDelay;
	public boolean firing;
	public boolean bombing=false;
	/**
	 * Number of paints left in which the gun is drawn lowered after a shot. A shot sets it to 5
	 * and drawGame decrements it once per paint.
	 */
	int muzzleTimer=0;
	public int bossHealth;
	public int bossPhase;
	public int shotLane;
	public int shotLane2;
	/**
	 * Content code for each lane, read by drawGame. 1 to 3 pick sprites[1], sprites[9] or
	 * sprites[17], 4 the explosion image, 5 the box and 6 to 9 the four bonus images; 0 draws
	 * nothing. loadLevel zeroes all eight slots.
	 */
	public int[] field;
	public int screenHeight;
	public int screenWidth;
	public int spareAP;
	public int spareByte;
	public int selectedLane;
	public int groundOffset;
	/**
	 * Number of guns shown. Above 1, each shot fires from selectedLane and selectedLane+1, costs
	 * two ammo and removes one gun, so the count falls back to a single gun. Boss stages force it
	 * to 1 on every paint.
	 */
	public int playerLanes=1;
	public int currentTarget;
	int levelTick;

	/**
	 * Sliding window of the most recent key codes, at most seven, used by checkCheatCode.
	 */
	private Vector keyHistory;
	public static int colorWhiteAlt=0xffffff;
	public static int colorRed=0xFF0000;
	public static int colorBlue=0x0000FF;
	boolean flagC=false;
	static long startTimeA=0L;
	static long startTimeB=0L;
	static long startTimeC=0L;
	int spareJ=0;
	static int bossFrame=0;
	/**
	 * Per-lane step of a boss projectile, advanced once per paint by drawBossAttack; 0 means the
	 * lane has none in flight. Four entries match the largest laneCount that loadLevel sets.
	 */
	static int[] bossTimers=new int[4];
	/**
	 * Per-lane explosion step after a boss projectile lands. Values 1 to 3 show explosion frames 0
	 * to 2, and reaching 4 clears both this entry and bossTimers.
	 */
	static int[] bossFlashTimers=new int[4];

	/**
	 * Screen size is fixed at 176x208 rather than read from the canvas. All images share one try
	 * block, so the first load that throws leaves that image and every later one in the list null.
	 * The timer task starts 200 ms after construction and repeats every tickPeriod ms.
	 */
	public GameScreen(GameMidlet midlet) {
		screenHeight=208;
		screenWidth=176;
		canvasState=1;
		this.midlet=midlet;
		display=Display.getDisplay(midlet);
		lanePos=new int[8][4];
		field=new int[8];
		sprites=new Image[30];
		levelImages=new Image[10];
		keyHistory=new Vector();
		try {
			heartImage=Image.createImage("/heart.png");
			bombImage=Image.createImage("/bomb.png");
			ammoImage=Image.createImage("/ammo.png");
			coolendImage=Image.createImage("/coolend.png");
			moneyImage=Image.createImage("/money.png");
			digitsImage=Image.createImage("/digits.png");
			pointImage=Image.createImage("/point.png");
			skyImage=Image.createImage("/sky.png");
			gunImage=Image.createImage("/gun.png");
			bonus1Image=Image.createImage("/bonus1.png");
			bonus2Image=Image.createImage("/bonus2.png");
			bonus3Image=Image.createImage("/bonus3.png");
			bonus4Image=Image.createImage("/bonus4.png");
			boxImage=Image.createImage("/box.png");
			youDeadImage=Image.createImage("/youdead.png");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		buildPauseOverlay();
		gameTask=new EnemyMover(this);
		gameTimer=new Timer();
		gameTimer.schedule(gameTask,200L,tickPeriod);
	}

	/**
	 * Restarts the game at stage 1. stage must be set before loadLevel, because loadLevel derives
	 * levelBaseScore from the static stage and not from its argument.
	 */
	void resetGame() {
		playerLanes=1;
		lives=3;
		ammo=10;
		bombs=0;
		stage=1;
		paused=false;
		score=0;
		loadLevel(1);
		canvasState=0;
	}

	/**
	 * Moves on after a cleared stage. Below stage 9 it needs a score of at least 450*stage, a
	 * lower bar than the 500*stage used by isStageCleared: stage 2 advances at 900 or more,
	 * otherwise nothing changes. The new stage is saved before its level loads. At stage 9 or
	 * above it opens the high-score screen instead.
	 */
	void advanceStage() {
		if(stage<9) {
			if(score<450*stage)
				return;

			stage++;
			saveState();
			MenuCanvas.saveGame();
			loadLevel(stage);
			canvasState=0;
		} else {
			MenuCanvas.gameState=0;
			HighScoreCanvas highScores=new HighScoreCanvas(!isGameOver());
			// The game fields are reset and saved as a stage-1 game before the prompt. score is
			// left alone, so promptName still receives the final score.
			playerLanes=1;
			lives=3;
			ammo=10;
			bombs=0;
			stage=1;
			saveState();
			highScores.loadScores();
			highScores.repaint();
			display.setCurrent(highScores);
			highScores.promptName(score);
		}
	}

	/**
	 * Starts a chosen stage with the score that clearing the earlier stages would give: stage 4
	 * begins at 1500. That is also the base loadLevel stores in levelBaseScore.
	 */
	void startStage(int newStage) {
		playerLanes=1;
		lives=3;
		ammo=10;
		bombs=0;
		paused=false;
		stage=newStage;
		score=(newStage-1)*500;
		saveState();
		loadLevel(newStage);
		canvasState=0;
	}

	/**
	 * Expects at least five entries, in the order saveState writes them: lives, bombs, ammo,
	 * score, stage. The gun count is not saved and always comes back as 1.
	 */
	void restoreState(int[] state) {
		lives=state[0];
		bombs=state[1];
		ammo=state[2];
		score=state[3];
		stage=state[4];
		playerLanes=1;
		loadLevel(stage);
		canvasState=0;
	}

	void saveState() {
		MenuCanvas.savedGame[0]=lives;
		MenuCanvas.savedGame[1]=bombs;
		MenuCanvas.savedGame[2]=ammo;
		MenuCanvas.savedGame[3]=score;
		MenuCanvas.savedGame[4]=stage;
	}

	/**
	 * Star toggles sound and is consumed. Any other negative key code except -7 is dropped after
	 * being recorded in lastKeyCode.
	 */
	protected void keyPressed(int keyCode) {
		if(keyCode==KEY_STAR) {
			SoundManager.soundEnabled=!SoundManager.soundEnabled;
			return;
		}

		lastKeyCode=keyCode;
		if(keyCode<0 & keyCode!=-7) {
			return;
		}

		// On the final stage, once it is cleared, -7 leaves for the high-score screen and ends
		// handling here.
		if(isStageCleared() & (stage==9 & keyCode==-7)) {
			MenuCanvas.gameState=0;
			HighScoreCanvas highScores=new HighScoreCanvas(!isGameOver());
			highScores.loadScores();
			highScores.repaint();
			display.setCurrent(highScores);
			highScores.promptName(score);
			lastKeyCode=57;
			return;
		}

		// Unlike the branch above, this one has no return, so the check below is still reached,
		// now with lastKeyCode set to 57.
		if(isGameOver() & (keyCode==-7)) {
			MenuCanvas.gameState=1;
			HighScoreCanvas highScores=new HighScoreCanvas(!isGameOver());
			highScores.loadScores();
			highScores.repaint();
			display.setCurrent(highScores);
			highScores.promptName(score);
			lastKeyCode=57;
		}

		// On a normal stage a match sets score to stage*505, which is at least the 500*stage that
		// isStageCleared asks for (1010 at stage 2). On a boss stage it zeroes bossHealth.
		if(canvasState==0 & checkCheatCode(lastKeyCode)) {
			if(stage%3!=0) {
				score=stage*505;
			} else {
				bossHealth=0;
			}
		}
	}

	protected void keyRepeated(int keyCode) {
	}

	/**
	 * Each call appends the key, drops the oldest once more than seven are held, then counts how
	 * many leading entries match the sequence. A match needs all seven in order, so fewer than
	 * seven stored keys never match. On a match the history is cleared, so the same keys cannot
	 * match again at once.
	 */
	private boolean checkCheatCode(int keyCode) {
		int[] sequence={55,50,56,52,57,57,57};
		keyHistory.addElement(new Integer(keyCode));
		if(keyHistory.size()>sequence.length)
			keyHistory.removeElementAt(0);

		int index;
		for(index=0; index<keyHistory.size()&&((Integer)keyHistory.elementAt(index)).intValue()==sequence[index]; index++) {
		}

		if(index==sequence.length) {
			keyHistory.removeAllElements();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets lastKeyCode to 57 on every call. -7 is handled only when not paused; it replaces this
	 * screen with a new main menu that offers continue. KEY_NUM0 toggles pause, and while paused
	 * every other key is ignored.
	 */
	public void handleKey(int keyCode) {
		lastKeyCode=57;
		if(!paused && keyCode==-7) {
			MenuCanvas.gameState=1;
			canvasState=1;
			mainMenu=new MainMenu(false);
			mainMenu.hasContinue=true;
			display.setCurrent(mainMenu);
			return;
		} else if(keyCode==KEY_NUM0) {
			paused=!paused;
			return;
		} else if(paused) {
			return;
		}

		switch(keyCode) {
			case -6:
			case KEY_NUM1:
				// A bomb with none left does nothing. The bombing flag is true only while hitLanes
				// runs, and on boss stages the bomb is spent without that call.
				if(bombs==0) {
					break;
				}
				SoundManager.playBombSound(1);
				bombs--;
				if(bombs<0) {
					bombs=0;
				}
				bombing=true;
				if(stage%3!=0) {
					EnemyMover.hitLanes();
				}
				bombing=false;
				repaint();
				return;

			case keyFire:
			case KEY_NUM5:
				SoundManager.playFireSound(1);
				// One gun spends one ammo and marks a single shotLane. More guns spend two, mark
				// shotLane2 next to it and give up one gun. On boss stages the shot goes to
				// hitBoss instead of hitLanes.
				if(playerLanes==1) {
					ammo--;
					shotsFired++;
					firing=true;
					muzzleTimer=5;
					shotLane=selectedLane;
					if(stage%3!=0) {
						EnemyMover.hitLanes();
					} else {
						EnemyMover.hitBoss();
					}
					firing=false;
				} else if(playerLanes>1) {
					ammo--;
					ammo--;
					shotsFired++;
					shotsFired++;
					firing=true;
					muzzleTimer=5;
					shotLane=selectedLane;
					shotLane2=selectedLane+1;
					if(stage%3!=0) {
						EnemyMover.hitLanes();
					} else {
						EnemyMover.hitBoss();
					}
					firing=false;
					playerLanes--;
				}
				// Running dry costs 10 points and refills 10 ammo, then charges the next shot in
				// advance using the gun count left after this shot. For example, one gun at 1 ammo
				// fires down to 0 and ends at 9.
				if(ammo<=0) {
					reloads++;
					ammo+=10;
					score-=10;
					if(playerLanes==1) {
						ammo--;
					} else if(playerLanes>1) {
						ammo--;
						ammo--;
					}
				}
				return;

			case -4:
			case KEY_NUM6:
				// With two guns the right limit is laneCount-2, so the second gun at
				// selectedLane+1 stays on a lane whose position is set.
				if(playerLanes==1)
					selectedLane+=(selectedLane==laneCount-1) ? 0 : 1;
				else
					selectedLane+=(selectedLane>=laneCount-2) ? 0 : 1;
				return;

			case -3:
			case KEY_NUM4:
				selectedLane-=(selectedLane==0) ? 0 : 1;
				return;

			default:
				return;
		}
	}

	/**
	 * level must be 1 to 10, because levelImages has ten slots. Each background is loaded once and
	 * reused on later calls. Level 10 reaches the default case and keeps the previous layout and
	 * sprites. EnemyMover.init runs last, after laneCount, lanePos and the sprites are in place.
	 */
	void loadLevel(int level) {
		System.out.println("initLevel "+level);
		if(levelImages[level-1]==null)
			try {
				levelImages[level-1]=Image.createImage("/Level"+level+".png");
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		bossFrame=0;
		bossStep=0;
		hitCount=0;
		// Derived from the static stage rather than the level argument, so callers set stage
		// first.
		levelBaseScore=(stage-1)*500;
		levelTick=0;
		for(int slot=0; slot<8; slot++)
			field[slot]=0;

		// Lane 1 is valid in every layout, since each level has at least two lanes.
		selectedLane=1;
		switch(level) {
			case 1:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/e1.png");
					sprites[9]=Image.createImage("/e1f.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/rip.png");
				} catch(Exception ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=3;
				enemyDelay=0;
				lanePos[0][0]=34;
				lanePos[0][1]=145;
				lanePos[0][2]=40;
				lanePos[1][0]=75;
				lanePos[1][1]=130;
				lanePos[1][2]=40;
				lanePos[2][0]=130;
				lanePos[2][1]=145;
				lanePos[2][2]=40;
				EnemyMover.time=1;
				break;

			case 2:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/e1.png");
					sprites[9]=Image.createImage("/e1f.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/rip.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=3;
				enemyDelay=0;
				lanePos[0][0]=27;
				lanePos[0][1]=95;
				lanePos[0][2]=40;
				lanePos[1][0]=72;
				lanePos[1][1]=136;
				lanePos[1][2]=40;
				lanePos[2][0]=119;
				lanePos[2][1]=135;
				lanePos[2][2]=40;
				EnemyMover.time=1;
				break;

			// Boss stage with two lanes. sprites[1] is the strip drawBarrel cuts from and
			// sprites[9] the boss strip. The player gets at least 20 ammo and loses any bombs.
			case 3:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/bochka.png");
					sprites[9]=Image.createImage("/Boss1.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/boom.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=2;
				enemyDelay=0;
				lanePos[0][0]=30;
				lanePos[0][1]=113;
				lanePos[0][2]=48;
				lanePos[1][0]=120;
				lanePos[1][1]=113;
				lanePos[1][2]=48;
				bossPhase=0;
				bombs=0;
				bossHealth=50;
				if(ammo<20)
					ammo=20;
				EnemyMover.time=1;
				break;

			case 4:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/e1.png");
					sprites[9]=Image.createImage("/e1f.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/rip.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=3;
				enemyDelay=0;
				lanePos[0][0]=13;
				lanePos[0][1]=115;
				lanePos[0][2]=40;
				lanePos[1][0]=70;
				lanePos[1][1]=107;
				lanePos[1][2]=40;
				lanePos[2][0]=125;
				lanePos[2][1]=115;
				lanePos[2][2]=40;
				EnemyMover.time=1;
				break;

			case 5:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/e2.png");
					sprites[9]=Image.createImage("/e2f.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/rip.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=3;
				enemyDelay=0;
				lanePos[0][0]=38;
				lanePos[0][1]=142;
				lanePos[0][2]=40;
				lanePos[1][0]=74;
				lanePos[1][1]=142;
				lanePos[1][2]=40;
				lanePos[2][0]=107;
				lanePos[2][1]=142;
				lanePos[2][2]=40;
				EnemyMover.time=1;
				break;

			case 6:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/brevno.png");
					sprites[9]=Image.createImage("/Boss2.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/boom.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=3;
				enemyDelay=0;
				lanePos[0][0]=25;
				lanePos[0][1]=120;
				lanePos[0][2]=48;
				lanePos[1][0]=70;
				lanePos[1][1]=124;
				lanePos[1][2]=48;
				lanePos[2][0]=127;
				lanePos[2][1]=120;
				lanePos[2][2]=48;
				bossPhase=0;
				bombs=0;
				bossHealth=50;
				if(ammo<20)
					ammo=20;
				EnemyMover.time=1;
				break;

			case 7:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/e1.png");
					sprites[9]=Image.createImage("/e1f.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/rip.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=4;
				enemyDelay=0;
				lanePos[0][0]=27;
				lanePos[0][1]=90;
				lanePos[0][2]=30;
				lanePos[1][0]=57;
				lanePos[1][1]=127;
				lanePos[1][2]=23;
				lanePos[2][0]=92;
				lanePos[2][1]=127;
				lanePos[2][2]=23;
				lanePos[3][0]=118;
				lanePos[3][1]=90;
				lanePos[3][2]=30;
				EnemyMover.time=1;
				break;

			case 8:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/e1.png");
					sprites[9]=Image.createImage("/e1f.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/rip.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=4;
				enemyDelay=0;
				lanePos[0][0]=10;
				lanePos[0][1]=140;
				lanePos[0][2]=40;
				lanePos[1][0]=50;
				lanePos[1][1]=140;
				lanePos[1][2]=40;
				lanePos[2][0]=90;
				lanePos[2][1]=140;
				lanePos[2][2]=40;
				lanePos[3][0]=130;
				lanePos[3][1]=140;
				lanePos[3][2]=40;
				EnemyMover.time=1;
				break;

			// Only x and y are set for these four lanes; boss drawing never reads the third entry.
			case 9:
				try {
					levelBackground=levelImages[level-1];
					sprites[1]=Image.createImage("/bomba.png");
					sprites[9]=Image.createImage("/Boss3.png");
					sprites[17]=Image.createImage("/dead.png");
					explosionImage=Image.createImage("/boom.png");
				} catch(IOException ex) {
					System.out.println("Major error on level def");
				}
				groundOffset=0;
				laneCount=4;
				enemyDelay=0;
				lanePos[0][0]=20;
				lanePos[0][1]=130;
				lanePos[1][0]=55;
				lanePos[1][1]=130;
				lanePos[2][0]=90;
				lanePos[2][1]=130;
				lanePos[3][0]=125;
				lanePos[3][1]=130;
				bossPhase=0;
				bombs=0;
				bossHealth=50;
				if(ammo<20)
					ammo=20;
				EnemyMover.time=1;
				break;

			default:
				break;
		}
		EnemyMover.init();
	}

	/**
	 * Normal stages clear at 500*stage points, for example 2000 on stage 4. Boss stages clear only
	 * when bossHealth is exactly 0.
	 */
	boolean isStageCleared() {
		if(stage%3!=0) {
			return score>=500*stage;
		} else {
			return bossHealth==0;
		}
	}

	boolean isGameOver() {
		return lives<=0;
	}

	/**
	 * Draws up to four digits. For each digit it clips a 9x11 window and shifts digitsImage left
	 * by digit*9, so the image is read as a strip of 9-pixel digit cells. Only the last four
	 * digits show: 12345 shows 2345. Leading zeros are skipped, so with align 1 the value 307
	 * draws 3, 0 and 7 at x, x+9 and x+18. A negative value clamps the ones digit to 0 and leaves
	 * every higher digit at or below 0, so it draws a single 0.
	 */
	private void drawNumber(int x, int y, int value, Graphics graphics,int align) {
		int anchor=0;
		int offset=0;
		// align 1 uses anchor TOP|LEFT (20) and steps 9 pixels right per digit. align -1 uses
		// TOP|RIGHT (24) with a fixed offset for each digit position.
		if(align==1) {
anchor=20;
offset=0;
}
if(align==-1) {
anchor=24;
offset=-12;
}
		int ones=value%10;
		if(ones<0)
			ones=0;
		int tens=(value-ones)/10%10;
		int hundreds=(value-ones-10*tens)/100%10;
		int thousands=(value-ones-10*tens-100*hundreds)/1000%10;
		if(thousands>0) {
			graphics.setClip(x+offset,y,9,11);
			graphics.drawImage(digitsImage, x+offset-thousands*9, y, anchor);
			offset+=9;
		}
		if(align==-1) offset=-8;
		if(thousands>0 || hundreds>0) {
			graphics.setClip(x+offset,y,9,11);
			graphics.drawImage(digitsImage, x+offset-hundreds*9, y, anchor);
			offset+=9;
		}
if(align==-1) offset=-9;
		if(thousands>0 || hundreds>0 || tens>0) {
			graphics.setClip(x+offset,y,9,11);
			graphics.drawImage(digitsImage, x+offset-tens*9, y, anchor);
			offset+=9;
		}
		if(align==-1) offset=0;
		graphics.setClip(x+offset,y,9,11);
		graphics.drawImage(digitsImage, x+offset-ones*9, y, anchor);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

/**
 * Same layout as drawNumber, but the image is drawn 11 pixels above the clip, so the digits come
 * from the second 11-pixel row of digitsImage.
 */
private void drawNumberAbove(int x, int y, int value, Graphics graphics,int align) {
		int anchor=0;
		int offset=0;
		if(align==1) {
anchor=20;
offset=0;
}
if(align==-1) {
anchor=24;
offset=-12;
}
		int ones=value%10;
		if(ones<0)
			ones=0;
		int tens=(value-ones)/10%10;
		int hundreds=(value-ones-10*tens)/100%10;
		int thousands=(value-ones-10*tens-100*hundreds)/1000%10;
		if(thousands>0) {
			graphics.setClip(x+offset,y,9,11);
			graphics.drawImage(digitsImage, x+offset-thousands*9, y-11, anchor);
			offset+=9;
		}
if(align==-1) offset=-8;
		if(thousands>0 || hundreds>0) {
			graphics.setClip(x+offset,y,9,11);
			graphics.drawImage(digitsImage, x+offset-hundreds*9, y-11, anchor);
			offset+=9;
		}
		if(align==-1) offset=-9;
		if(thousands>0 || hundreds>0 || tens>0) {
			graphics.setClip(x+offset,y,9,11);
			graphics.drawImage(digitsImage, x+offset-tens*9, y-11, anchor);
			offset+=9;
		}
		if(align==-1) offset=0;
		graphics.setClip(x+offset,y,9,11);
		graphics.drawImage(digitsImage, x+offset-ones*9, y-11, anchor);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Picks a boss frame from sprites[9] by bossFrame and draws it at lanePos[currentTarget]. On
	 * stage 3 the cells are 32 pixels wide: frame 2 joins the left half of cell 0 with the right
	 * half of cell 1, frame 3 the left half of cell 1 with the right half of cell 0, and frame 4
	 * shows cell 2. Stages 6 and 9 draw only frames 0, 1 and 4; other frame values draw nothing.
	 */
	private void drawBossSprite(Graphics graphics) {
		if(stage==3) {
			if(bossFrame<2) {
				graphics.setClip(lanePos[currentTarget][0],
					lanePos[currentTarget][1], 32, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-bossFrame*32, lanePos[currentTarget][1], 20);
			} else if(bossFrame==2) {
				graphics.setClip(lanePos[currentTarget][0],lanePos[currentTarget][1], 16, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0],lanePos[currentTarget][1], 20);
				graphics.setClip(lanePos[currentTarget][0]+16,lanePos[currentTarget][1], 16, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-32,lanePos[currentTarget][1], 20);
			} else if(bossFrame==3) {
				graphics.setClip(lanePos[currentTarget][0],lanePos[currentTarget][1], 16, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-32,lanePos[currentTarget][1], 20);
				graphics.setClip(lanePos[currentTarget][0]+16,lanePos[currentTarget][1], 16, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0],lanePos[currentTarget][1], 20);
			} else if(bossFrame==4) {
				graphics.setClip(lanePos[currentTarget][0],
					lanePos[currentTarget][1], 32, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-64, lanePos[currentTarget][1], 20);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			return;
		}
		if(stage==6) {
			if(bossFrame<2) {
				graphics.setClip(lanePos[currentTarget][0],lanePos[currentTarget][1], 38, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-(bossFrame*38),lanePos[currentTarget][1], 20);
			} else if(bossFrame==4) {
				graphics.setClip(lanePos[currentTarget][0], lanePos[currentTarget][1], 38, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-76,lanePos[currentTarget][1], 20);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			return;
		}

		if(stage==9) {
			if(bossFrame<2) {
				graphics.setClip(lanePos[currentTarget][0],lanePos[currentTarget][1], 30, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-bossFrame*28,
					lanePos[currentTarget][1], 20);
			} else if(bossFrame==4) {
				graphics.setClip(lanePos[currentTarget][0],
					lanePos[currentTarget][1], 30, 48);
				graphics.drawImage(sprites[9], lanePos[currentTarget][0]-60,
					lanePos[currentTarget][1], 20);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * Barrel frames are 18x20 cells laid side by side in sprites[1].
	 */
	private void drawBarrel(Graphics graphics, int x, int y, int frame) {
		graphics.setClip(x, y, 18, 20);
		graphics.drawImage(sprites[1], x-frame*18, y, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Log frames are 86x16 cells stacked vertically in sprites[1], so frame n is read 16*n pixels
	 * down.
	 */
	private void drawLog(Graphics graphics, int x, int y, int frame) {
		graphics.setClip(x, y, 86, 16);
		graphics.drawImage(sprites[1], x, y-(frame<<4), 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Bomb frames are 16x25 cells side by side in sprites[1].
	 */
	private void drawBomb(Graphics graphics, int x, int y, int frame) {
		graphics.setClip(x, y, 16, 25);
		graphics.drawImage(sprites[1], x-(frame<<4), y, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Explosion frames are 38x38 cells side by side.
	 */
	private void drawExplosion(Graphics graphics, int x, int y, int frame) {
		graphics.setClip(x, y, 38, 38);
		graphics.drawImage(explosionImage, x-frame*38, y, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Runs on every paint while lives are 0 or fewer, so the die sound is requested again with
	 * each repaint.
	 */
	private void drawGameOver(Graphics graphics) {
		paintMode=3;
		graphics.setColor(10518783);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(youDeadImage, 0, 16, 20);
		drawNumberAbove(68, 106, score, graphics, 1);
		SoundManager.playDieSound(1);
	}

	/**
	 * Animates one projectile in each lane that bossTimers marks as active. It advances them
	 * inside paint, so their speed follows the repaint rate. The same step drives position and
	 * frame; on landing one life is lost and a three-step explosion replaces the sprite before the
	 * lane is freed.
	 */
	private void drawBossAttack(Graphics graphics) {
		if(stage==3) {
			for(int lane=0; lane<laneCount; lane++) {
				if(bossTimers[lane]==0) {
					continue;
				}
				int dx;
				if(lane==0)
					dx=bossTimers[lane];
				else
					dx=-bossTimers[lane];
				int x=lanePos[lane][0]+10+dx;
				int baseY=lanePos[lane][1]+5;
				int y;
				// Barrels arc: y climbs 10 pixels per step and peaks at baseY-80 at step 8. It
				// returns to baseY at step 16 and reaches baseY+70 at step 23; step 24 lands. Lane
				// 0 drifts right and other lanes drift left, one pixel per step.
				if(bossTimers[lane]<8)
					y=baseY-bossTimers[lane]*10;
				else
					y=baseY+(bossTimers[lane]-16)*10;
				if(bossFlashTimers[lane]>0) {
					drawExplosion(graphics, x-10, y, (bossFlashTimers[lane]-1)%3);
					bossFlashTimers[lane]++;
					if(bossFlashTimers[lane]==4) {
						bossFlashTimers[lane]=0;
						bossTimers[lane]=0;
					}

				} else {
					drawBarrel(graphics, x, y, bossTimers[lane]%3);
					bossTimers[lane]++;
					if(bossTimers[lane]==24) {
						SoundManager.playBombSound(1);
						lives--;
						bossFlashTimers[lane]=1;
					}
				}
			}

		} else
		if(stage==6) {
			for(int lane=0; lane<laneCount; lane++) {
				if(bossTimers[lane]==0)
					continue;
				int dx;
				// On lane 0 the log starts 30 pixels left and slides right half a pixel per step,
				// lane 2 slides left at the same rate, and the middle lane stays still. The
				// 10*(1-lane) term shifts lane 0 right and lane 2 left by 10.
				if(lane==0)
					dx=bossTimers[lane]/2-30;
				else
					if(lane==2)
						dx=-(bossTimers[lane]/2)-20;
				else {
					dx=-20;
				}
				int x=lanePos[lane][0]+10*(1-lane)+dx;
				int baseY=lanePos[lane][1]+5;
				int y;
				if(bossTimers[lane]<8)
					y=baseY-bossTimers[lane]*10;
				else
					y=baseY+(bossTimers[lane]-16)*10;
				// A landed log explodes at three points spread across its width.
				if(bossFlashTimers[lane]>0) {
					drawExplosion(graphics, x-5, y, (bossFlashTimers[lane]-1)%3);
					drawExplosion(graphics, x+10, y, (bossFlashTimers[lane]-1)%3);
					drawExplosion(graphics, x+25, y, (bossFlashTimers[lane]-1)%3);

					bossFlashTimers[lane]++;

					if(bossFlashTimers[lane]==4) {
						bossFlashTimers[lane]=0;
						bossTimers[lane]=0;
					}
				} else {
					// t/8 gives frames 0 to 2 over steps 1 to 21; step 22 lands.
					drawLog(graphics, x, y, bossTimers[lane]/8);
					bossTimers[lane]++;
					if(bossTimers[lane]==22) {
						SoundManager.playBombSound(1);
						lives--;
						bossFlashTimers[lane]=1;
					}
				}
			}

		} else
		if(stage==9) {
			// Bombs stay at their lane position, change frame every 10 steps and land at step 30.
			for(int lane=0; lane<laneCount; lane++)
				if(bossTimers[lane]!=0) {
					int x=lanePos[lane][0];
					int y=lanePos[lane][1];
					if(bossFlashTimers[lane]>0) {
						drawExplosion(graphics, x-10, y, (bossFlashTimers[lane]-1)%3);
						bossFlashTimers[lane]++;
						if(bossFlashTimers[lane]==4) {
							bossFlashTimers[lane]=0;
							bossTimers[lane]=0;
						}
					} else {
						drawBomb(graphics, x+5, y+23, (bossTimers[lane]/10)%3);
						bossTimers[lane]++;
						if(bossTimers[lane]==30) {
							SoundManager.playBombSound(1);
							lives--;
							bossFlashTimers[lane]=1;
						}
					}
				}
		}
	}

	/**
	 * Builds the pause banner once as a mutable image: white background, one-pixel black border
	 * and the text. Its size is the text plus 4 pixels of width and 5 of height. drawGame centres
	 * it while paused.
	 */
	public void buildPauseOverlay() {
		pauseFont=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		pauseImage=Image.createImage(pauseFont.stringWidth(" P A U S E ") + 4,
			pauseFont.getHeight() + 5);
		Graphics graphics=pauseImage.getGraphics();

		graphics.setColor(colorWhite);
		graphics.fillRect(0, 0, pauseImage.getWidth(), pauseImage.getHeight());

		graphics.setFont(pauseFont);
		graphics.setColor(0);
		graphics.drawRect(0, 0, pauseImage.getWidth() - 1,
			pauseImage.getHeight() - 1);

		graphics.drawString(" P A U S E ", 2, 4, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Each paint checks first for game over, then for a cleared stage, and only then draws the
	 * play screen. Both early branches set canvasState to 1 and return.
	 */
	private void drawGame(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if(isGameOver()) {
			drawGameOver(graphics);
			// The saved game is deleted on every game-over paint.
			MenuCanvas.deleteSavedGame();
			graphics.setColor(6693410);
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString("Scores", 175, 207, Graphics.BOTTOM|Graphics.RIGHT);
			canvasState=1;
			return;
		}
		if(isStageCleared()) {
			System.out.println("Level++");
			// Below stage 9, a cleared stage schedules a GameTimerTask for 4 seconds later and
			// returns without drawing. Boss stages add a 500-point bonus here.
			if(stage<9) {
				canvasState=1;
				new Timer().schedule(new GameTimerTask(this), 4000L);
				if(stage%3==0)
					score+=500;
				SoundManager.playLevelMusic(1);
				return;
			}

			// After stage 9 the ending screen shows the score including a final 500 bonus.
			canvasState=1;
			score+=500;
			MenuCanvas.deleteSavedGame();
			graphics.setColor(10518783);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			graphics.drawImage(coolendImage, 30, 55, 20);

			drawNumberAbove(78, 96, score, graphics, 1);
			SoundManager.playLevelMusic(1);
			graphics.setColor(6693410);
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString("Scores", 175, 207, Graphics.BOTTOM|Graphics.RIGHT);
			return;
		}

		graphics.setColor(10518783);

		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.drawImage(skyImage, 4, 25, 20);

		graphics.drawImage(levelBackground, 0, groundOffset+84, 20);

		int gunOffset=10;
		// Boss stages always use a single gun, offset differently from the default 10.
		if((stage==3 | stage==6) | stage==9) {
			playerLanes=1;
			if(stage!=9)
				gunOffset=12;
			else
				gunOffset=6;
		}

drawNumber(screenWidth-10, 15, stage, graphics, 1);

		// Clamps the stored ammo to 99 and bombs to 5 as part of drawing, so both stay within what
		// the status bar shows.
		if(ammo>99)
			ammo=99;
		graphics.drawImage(ammoImage, 2, 1, 20);
		drawNumber(9, 2, ammo, graphics, 1);

		graphics.drawImage(heartImage, 39, 1, 20);
		drawNumber(54, 2, lives, graphics, 1);

		graphics.drawImage(moneyImage, 76, 1, 20);
		drawNumberAbove(89, 3, score, graphics, 1);

		if(bombs>5)
			bombs=5;
		for(int bomb=0; bomb<bombs && bomb<10; bomb++)
			graphics.drawImage(bombImage, 2+bomb*7, 15, 20);

		// Boss drawing is skipped while paused, which also freezes the boss projectile timers,
		// since they only advance inside drawBossAttack.
		if(stage%3==0) {
			if(bossHealth>0 & !paused) {
				drawBossSprite(graphics);
				drawBossAttack(graphics);
			}

		} else {
			// Each lane is clipped to a 40-pixel-wide area of height lanePos[lane][2]. Codes 5 to
			// 9 use anchor BOTTOM|LEFT (36) to sit on the lane's bottom edge.
			for(int lane=0; lane<laneCount; lane++) {
				graphics.setClip(lanePos[lane][0], lanePos[lane][1], 40, lanePos[lane][2]);
				switch(field[lane]) {
					case 1:
						graphics.drawImage(sprites[1], lanePos[lane][0],
							lanePos[lane][1], 20);
						break;

					case 2:
						graphics.drawImage(sprites[9], lanePos[lane][0],
							lanePos[lane][1], 20);
						break;

					case 3:
						graphics.drawImage(sprites[17], lanePos[lane][0]+10,
								lanePos[lane][1], 20);
						break;

					case 5:
						graphics.drawImage(boxImage, lanePos[lane][0]+5,lanePos[lane][1]+lanePos[lane][2],36);
						break;
					case 6:
						graphics.drawImage(bonus1Image, lanePos[lane][0]+5,lanePos[lane][1]+lanePos[lane][2],36);
						break;
					case 7:
						graphics.drawImage(bonus2Image, lanePos[lane][0]+5,lanePos[lane][1]+lanePos[lane][2],36);
						break;
					case 8:
						graphics.drawImage(bonus3Image, lanePos[lane][0]+5,lanePos[lane][1]+lanePos[lane][2],36);
						break;
					case 9:
						graphics.drawImage(bonus4Image, lanePos[lane][0]+5,lanePos[lane][1]+lanePos[lane][2],36);
						break;

					case 4:
						graphics.drawImage(explosionImage, lanePos[lane][0],lanePos[lane][1], 20);
						break;
				}
			}

		}
		graphics.setClip(0, 0, screenWidth, screenHeight);

		if(stage==3 | stage==6 |stage==9) {
			// One marker per 5 points of boss health: 50 gives 10 markers from x=26 to x=98.
			for(int heart=0; heart<bossHealth/5; heart++) {
				graphics.drawImage(pointImage, 26+heart*8, 20, 20);
			}
			if(bossHealth==0) {
				score=stage*500;
				if(stage<9) {
					stage++;
					SoundManager.playLevelMusic(1);
					new Timer().schedule(new GameTimerTask(this), 4000L);
					return;
				}
			}
		}
		// While muzzleTimer is nonzero the guns are drawn 5 pixels lower, for the five paints
		// after a shot.
		if(muzzleTimer==0) {
			if(playerLanes==1)
				graphics.drawImage(gunImage, lanePos[selectedLane][0]+gunOffset,
				screenHeight-33, 20);
			if(playerLanes>1) {
				graphics.drawImage(gunImage, lanePos[selectedLane][0]+gunOffset,
					screenHeight-33, 20);
				graphics.drawImage(gunImage, lanePos[selectedLane+1][0]+gunOffset,
					screenHeight-33, 20);
			}
		} else
		{
			if(playerLanes==1)
				graphics.drawImage(gunImage, lanePos[selectedLane][0]+gunOffset,
					screenHeight-28, 20);
			if(playerLanes>1) {
				graphics.drawImage(gunImage, lanePos[selectedLane][0]+gunOffset,
					screenHeight-28, 20);
				graphics.drawImage(gunImage, lanePos[selectedLane+1][0]+gunOffset,
					screenHeight-28, 20);
			}
			muzzleTimer--;
		}

// The pause banner is drawn last so it covers the scene, centred on both axes.
if(paused)
graphics.drawImage(pauseImage, (screenWidth-pauseImage.getWidth())/2, (screenHeight-pauseImage.getHeight())/2, 20);
	}

	/**
	 * All drawing and the per-paint state changes go through drawGame.
	 */
	protected void paint(Graphics graphics) {
		drawGame(graphics);
	}


}
