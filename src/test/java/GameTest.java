/*
 * Drives GameMidlet end to end inside MicroEmulator's headless launcher. It checks the menus,
 * shooting, bonuses, bombs, stages, bosses, high scores and settings through the game's static
 * fields and record stores. startPhone pins EnemyMover's random numbers to the shared roll value
 * and boots the phone once. Helpers such as newGame, hold, choose and answer move between screens
 * and wait for each asynchronous switch. State carries over between tests: test7 keeps playing the
 * game test6 left, and test9 ends the MIDlet, so the name order matters.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Runs GameMidlet in MicroEmulator's headless phone. The game's state is static, so one MIDlet
 * serves every test, in name order (the last ends with Exit).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/** What EnemyMover's random numbers give: 99 keeps the field still (no enemy comes, none fires). */
	static int roll = 99;

	@BeforeClass
	public static void startPhone() {
		// Only nextInt() is overridden, so roll steers EnemyMover just as far as it calls that
		// method; the other Random methods keep their normal behaviour.
		EnemyMover.random = new Random() {
			public int nextInt() {
				return roll;
			}
		};
		// "--rms memory" keeps record stores in memory for this run, so the saves and scores read
		// back below exist only during the test.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
	}

	static Displayable current() {
		// Returns null until MenuCanvas.display is set, so the instanceof conditions simply stay
		// false during startup instead of throwing.
		return MenuCanvas.display == null ? null : MenuCanvas.display.getCurrent();
	}

	static GameScreen game() {
		return MenuCanvas.gameCanvas;
	}

	/** Display.setCurrent and the game's timers act a moment later: waits up to 10 s for the condition. */
	static void waitFor(String what, Condition condition) throws Exception {
		// 200 polls of 50 ms give the 10 s limit; the assert checks once more, so a condition that
		// turns true on the last sleep still passes.
		for (int i = 0; i < 200 && !condition.holds(); i++)
			Thread.sleep(50);
		assertTrue(what, condition.holds());
	}

	/**
	 * Lets the lambdas throw checked exceptions, such as those from record(), which
	 * BooleanSupplier would not allow.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** '1' on the title menu with no saved game: stage 1, running. */
	static GameScreen newGame() throws Exception {
		// Without this, '1' would resume a saved game, as test2 shows, rather than start stage 1.
		MenuCanvas.deleteSavedGame();
		GameMidlet.menuCanvas.keyPressed('1');
		waitFor("game screen", () -> current() instanceof GameScreen);
		return game();
	}

	/** Holds the game's timer still (as a menu does), so that the test gives the keys the timer would. */
	static GameScreen hold(GameScreen game) throws Exception {
		// The 100 ms sleep gives a running timer tick time to see the held state before the test
		// calls handleKey itself.
		game.canvasState = 1;
		Thread.sleep(100);
		return game;
	}

	static void choose(String label) {
		MainMenu menu = (MainMenu) current();
		// If several items match, the last one is selected; if none does, the selection stays put
		// and the assert fails.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(label))
				menu.setSelectedIndex(i, true);
		assertEquals(label, menu.getString(menu.getSelectedIndex()));
		menu.commandAction(List.SELECT_COMMAND, menu);
	}

	/** The command that a screen shows under this field name (the phone's soft key gives it). */
	static Command command(Object owner, String field) throws Exception {
		// getDeclaredField looks only at the owner's own class, so the field must be declared
		// there and not in a superclass.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (Command) f.get(owner);
	}

	static byte[] record(String store, int id) throws Exception {
		// With false the store is not created, so a missing store throws, which exists() counts as
		// absent.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(id);
		rs.closeRecordStore();
		return data;
	}

	static boolean exists(String store) {
		try {
			record(store, 1);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void test1StartShowsTheSplashThenTheTitleMenuWhereOneStartsStageOne() throws Exception {
		waitFor("splash", () -> current() instanceof SplashCanvas);
		waitFor("title menu", () -> current() instanceof MenuCanvas);
		GameMidlet.menuCanvas.keyPressed('1');
		waitFor("game screen", () -> current() instanceof GameScreen);
		assertEquals(1, GameScreen.stage);
		assertEquals(0, game().canvasState);
	}

	@Test
	public void test2TitleMenuPlaysTheSavedGameOrANewOneOpensTheMenuAndTogglesSound() throws Exception {
		// Order is lives, bombs, ammo, score, stage, as the assert below reads them back.
		MenuCanvas.savedGame = new int[] {2, 1, 15, 700, 2};
		MenuCanvas.saveGame();
		GameMidlet.menuCanvas.keyPressed('1');
		GameScreen game = game();
		assertArrayEquals(new int[] {2, 1, 15, 700, 2}, new int[] {game.lives, game.bombs, game.ammo, game.score, GameScreen.stage});

		MenuCanvas.deleteSavedGame();
		// -6 is the left soft key of the full-screen canvas; with no save it resets to 3 lives, 0
		// bombs, 10 ammo, score 0, stage 1.
		GameMidlet.menuCanvas.keyPressed(-6);
		assertArrayEquals(new int[] {3, 0, 10, 0, 1}, new int[] {game.lives, game.bombs, game.ammo, game.score, GameScreen.stage});

		GameMidlet.menuCanvas.keyPressed('3');
		waitFor("main menu", () -> current() instanceof MainMenu);

		boolean sound = SoundManager.soundEnabled;
		GameMidlet.menuCanvas.keyPressed('*');
		assertEquals(!sound, SoundManager.soundEnabled);
		// The second press restores the sound setting for the later tests.
		GameMidlet.menuCanvas.keyPressed('*');
	}

	@Test
	public void test3ShootingHitsTheEnemyInTheGunsLaneReloadsMovesAndPauses() throws Exception {
		GameScreen game = newGame();
		// An enemy (value 1) in lane 1; the shot goes through keyPressed and the game's timer,
		// hence the wait for the score.
		game.field[1] = 1;
		game.keyPressed('5');
		waitFor("enemy hit", () -> game.score == 10);
		assertEquals(9, game.ammo);

		hold(game);
		// With one round left, '5' reloads instead of shooting: ammo becomes 9 and the score drops
		// from 10 to 0.
		game.ammo = 1;
		game.handleKey('5');
		assertEquals("reloaded", 9, game.ammo);
		assertEquals("a reload costs 10", 0, game.score);

		game.handleKey('6');
		game.handleKey('6');
		assertEquals(2, game.selectedLane);
		// Three presses from lane 2 would pass below 0, so ending at 0 shows the lane stops at the
		// first one.
		game.handleKey('4');
		game.handleKey('4');
		game.handleKey('4');
		assertEquals(0, game.selectedLane);

		// The timer runs again, so '0' is handled through it and toggles the pause.
		game.canvasState = 0;
		game.keyPressed('0');
		waitFor("paused", () -> game.paused);
		game.handleKey('5');
		assertEquals("no shot while paused", 9, game.ammo);
		game.keyPressed('0');
		waitFor("resumed", () -> !game.paused);
	}

	static void shootBox(GameScreen game, int lane, int bonus) {
		// roll picks the box's bonus; it is set back to 99 so the field stays still afterwards.
		roll = bonus;
		game.selectedLane = lane;
		game.field[lane] = 5;
		game.handleKey('5');
		roll = 99;
	}

	@Test
	public void test4AShotBoxGivesFivePointsAndABonus() throws Exception {
		GameScreen game = hold(newGame());
		// Rolls traced below: 4 gives a life (capped at 9), 1 a bomb (capped at 5), 2 ammo (20 - 1
		// shot + 10 = 29), 3 a second gun; a shot box becomes 6.
		shootBox(game, 1, 4);
		assertEquals(6, game.field[1]);
		assertEquals(5, game.score);
		assertEquals("a life", 4, game.lives);
		game.lives = 9;
		shootBox(game, 1, 4);
		assertEquals("lives stop at 9", 9, game.lives);

		shootBox(game, 1, 1);
		assertEquals("a bomb", 1, game.bombs);
		game.bombs = 5;
		shootBox(game, 1, 1);
		assertEquals("bombs stop at 5", 5, game.bombs);

		game.ammo = 20;
		shootBox(game, 1, 2);
		assertEquals("ammo", 29, game.ammo);

		// Taking the second gun moves the selection to lane 1, and '6' cannot move it on, so the
		// pair covers lanes 1 and 2.
		shootBox(game, 2, 3);
		assertEquals("the second gun stays on the field", 1, game.selectedLane);
		game.handleKey('6');
		assertEquals(1, game.selectedLane);
		game.field[1] = 1;
		game.field[2] = 1;
		game.handleKey('5');
		assertEquals("double gun hits two lanes", 3, game.field[1]);
		assertEquals(3, game.field[2]);
		game.selectedLane = 2;
		game.handleKey('6');
		assertEquals("no lane past the last", 2, game.selectedLane);
	}

	@Test
	public void test5ABombClearsEveryLaneOnlyWhenThereIsOne() throws Exception {
		GameScreen game = hold(newGame());
		// Three enemies at 10 points each give the 30; every lane turns to 3.
		game.bombs = 1;
		game.field[0] = 1;
		game.field[1] = 2;
		game.field[2] = 1;
		game.handleKey('1');
		assertArrayEquals(new int[] {3, 3, 3}, new int[] {game.field[0], game.field[1], game.field[2]});
		assertEquals(0, game.bombs);
		assertEquals(30, game.score);

		game.field[0] = 1;
		game.handleKey('1');
		assertEquals("no bomb, no blast", 1, game.field[0]);
	}

	@Test
	public void test6AClearedStageLoadsTheNextAndSavesTheGame() throws Exception {
		GameScreen game = hold(newGame());
		game.score = 499;
		assertFalse(game.isStageCleared());
		// 500 points clear stage 1, one more than the 499 checked above.
		game.score = 500;
		assertTrue(game.isStageCleared());
		game.score = 0;

		game.canvasState = 0;
		// Keys go through keyPressed because the timer is running again.
		for (char key : "7284999".toCharArray())
			game.keyPressed(key);
		assertTrue("the cheat code clears the stage", game.isStageCleared());
		waitFor("stage 2", () -> GameScreen.stage == 2 && game.canvasState == 0);
		// The save holds ints in the same order as test2: index 4 is the stage, 3 the score.
		int[] saved = MenuCanvas.bytesToInts(record("HotDog2Save", 1));
		assertEquals(2, saved[4]);
		assertEquals(game.score, saved[3]);

		// A Player whose every method throws MediaException, to check that playLevelMusic still
		// replaces it.
		Player broken = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
				(proxy, method, args) -> {
					throw new MediaException("broken");
				});
		SoundManager.currentMusic = broken;
		SoundManager.playLevelMusic(1);
		assertNotSame("a player that fails to stop is let go", broken, SoundManager.currentMusic);

		game.startStage(4);
		assertFalse("a started stage is still to be played", game.isStageCleared());
	}

	@Test
	public void test7BossesLoseHealthToShotsAndTheLastOneEndsTheGame() throws Exception {
		// Continues the game test6 left on stage 2.
		GameScreen game = hold(game());
		game.restoreState(new int[] {3, 0, 20, 1000, 3});
		hold(game);
		// Stage 3 brings a boss with 50 health.
		assertEquals(50, game.bossHealth);
		game.currentTarget = 1;
		game.selectedLane = 1;
		game.handleKey('5');
		assertEquals(49, game.bossHealth);
		// A 3 in lane 0 here is the boss's shot: shooting it starts bossFlashTimers[0] and leaves
		// the boss's health alone.
		game.field[0] = 3;
		game.selectedLane = 0;
		game.handleKey('5');
		assertEquals("the boss's shot explodes", 1, GameScreen.bossFlashTimers[0]);
		assertEquals(49, game.bossHealth);
		game.bossHealth = 1;
		game.selectedLane = 1;
		game.handleKey('5');
		assertTrue(game.isStageCleared());

		// Stage 9 is the last; each hit here costs the boss 5 (50 to 45).
		game.restoreState(new int[] {3, 0, 20, 4000, 9});
		hold(game);
		game.currentTarget = 1;
		game.field[2] = 3;
		// A nonzero bossTimers entry with a 3 in lane 2 marks a live boss shot, which blocks hits
		// on the boss until it is shot down.
		GameScreen.bossTimers[2] = 5;
		game.selectedLane = 1;
		game.handleKey('5');
		assertEquals("no hit while its shot is in a lane", 50, game.bossHealth);
		game.selectedLane = 2;
		game.handleKey('5');
		assertEquals("the shot is shot down", 0, GameScreen.bossTimers[2]);
		game.selectedLane = 1;
		game.handleKey('5');
		assertEquals(45, game.bossHealth);

		// Saved now so the assert below can show that finishing the game deletes the save.
		MenuCanvas.saveGame();
		game.bossHealth = 5;
		game.handleKey('5');
		// Releasing the timer lets it show the final screen.
		game.canvasState = 0;
		waitFor("final screen", () -> game.canvasState == 1);
		assertFalse("the saved game is over", exists("HotDog2Save"));
		game.keyPressed(-7);
		waitFor("scores", () -> current() instanceof NameEntryForm || current() instanceof HighScoreCanvas);
	}

	/** Plays a game that ends with no lives at this score, then gives the right soft key. */
	static void gameOver(int score) throws Exception {
		GameScreen game = newGame();
		// No lives left: the next timer tick ends the game.
		game.lives = 0;
		game.score = score;
		waitFor("game over", () -> game.canvasState == 1);
		game.keyPressed(-7);
		waitFor("scores", () -> current() instanceof NameEntryForm || current() instanceof HighScoreCanvas);
	}

	static void answer(String name, String command) throws Exception {
		waitFor("name form", () -> current() instanceof NameEntryForm);
		NameEntryForm form = (NameEntryForm) current();
		form.nameField.setString(name);
		// Fires the form's save or cancel command, found by its field name.
		form.commandAction(command(form, command), form);
		waitFor("score table", () -> current() instanceof HighScoreCanvas);
	}

	@Test
	public void test8GameOverDeletesTheSaveAndTopFiveScoresAskForAName() throws Exception {
		try {
			// Starts from an empty score table; the exception when the store does not exist yet is
			// ignored.
			RecordStore.deleteRecordStore("HotDog2");
		} catch (Exception e) {
		}
		GameScreen game = newGame();
		MenuCanvas.saveGame();
		game.score = 300;
		game.lives = 0;
		waitFor("game over", () -> game.canvasState == 1);
		assertFalse("the saved game is deleted", exists("HotDog2Save"));
		game.keyPressed(-7);
		answer("Ann", "saveCommand");

		// Scores in turn: 300 (Ann), 500 (empty name), 100 (cancelled), 200, 150; then 50 falls
		// outside the top five, so lastScore stays 0.
		gameOver(500);
		answer("", "saveCommand");
		gameOver(100);
		answer("Bob", "cancelCommand");
		gameOver(200);
		answer("Zo\u00eb", "saveCommand");
		gameOver(150);
		answer("Di", "saveCommand");
		gameOver(50);
		assertEquals("a score outside the top five asks nothing", 0, ((HighScoreCanvas) current()).lastScore);

		String[] names = new String[5];
		for (int i = 0; i < 5; i++)
			names[i] = new String(record("HotDog2", i + 1));
		// Names are in score order; an empty or cancelled name is stored as one space, and Zoë as
		// the platform's default encoding.
		assertArrayEquals(new String[] {" ", "Ann", new String("Zo\u00eb".getBytes()), "Di", " "}, names);
		byte[] b = record("HotDog2", 6);
		int[] scores = new int[5];
		for (int i = 0; i < 5; i++)
			scores[i] = HighScoreCanvas.toUnsigned(b[2 * i]) * 256 + HighScoreCanvas.toUnsigned(b[2 * i + 1]);
		assertArrayEquals(new int[] {500, 300, 200, 150, 100}, scores);

		((HighScoreCanvas) current()).keyPressed('3');
		waitFor("main menu", () -> current() instanceof MainMenu);
	}

	/** The right soft key in a game: the timer opens the main menu. */
	static void openMenu(GameScreen game) throws Exception {
		game.keyPressed(-7);
		waitFor("main menu", () -> current() instanceof MainMenu);
	}

	@Test
	public void test9MainMenuContinuesStartsShowsScoresSettingsHelpAndExits() throws Exception {
		GameScreen game = newGame();
		game.score = 120;
		openMenu(game);
		// "Continue" heads the menu while a game is under way.
		assertEquals("Continue", ((MainMenu) current()).getString(0));
		choose("Continue");
		waitFor("game again", () -> current() instanceof GameScreen);
		assertEquals(0, game.canvasState);
		assertEquals(120, game.score);

		openMenu(game);
		choose("New Game");
		waitFor("new game", () -> current() instanceof GameScreen);
		assertEquals(0, game.score);
		assertEquals(1, GameScreen.stage);

		openMenu(game);
		choose("High Scores");
		waitFor("score table", () -> current() instanceof HighScoreCanvas);
		((HighScoreCanvas) current()).keyPressed(-7);
		waitFor("main menu", () -> current() instanceof MainMenu);
		MainMenu menu = (MainMenu) current();

		choose("Help");
		waitFor("help", () -> current() instanceof Form);
		// The back command belongs to the menu, but it is given the help form as the source
		// screen.
		menu.commandAction(command(menu, "backCommand"), current());
		waitFor("back", () -> current() == menu);

		choose("Settings");
		waitFor("settings", () -> current() instanceof List && current() != menu);
		List settings = (List) current();
		// One flag, cleared, turns sound off; it is stored as the single byte 0 in HotDog2Param.
		settings.setSelectedFlags(new boolean[] {false});
		menu.commandAction(command(menu, "backCommand"), settings);
		assertFalse(SoundManager.soundEnabled);
		assertArrayEquals(new byte[] {0}, record("HotDog2Param", 1));
		assertFalse("read at the next start", MenuCanvas.midlet.readSoundSetting());
		waitFor("back", () -> current() == menu);

		choose("Exit");
		// After Exit, MIDletBridge no longer has a context for the MIDlet.
		assertNull("the MIDlet has ended", MIDletBridge.getMIDletContext(MenuCanvas.midlet));
	}
}
