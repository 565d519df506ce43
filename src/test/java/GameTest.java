import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs GameMidlet in MicroEmulator's headless phone; the game's state is static, so one MIDlet serves every test, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	@BeforeClass
	public static void startPhone() {
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
	}

	static Displayable current() {
		return MenuCanvas.display == null ? null : MenuCanvas.display.getCurrent();
	}

	/** Display.setCurrent and the game's timers act a moment later: waits up to 10 s for the condition. */
	static void waitFor(String what, Condition condition) throws Exception {
		for (int i = 0; i < 200 && !condition.holds(); i++)
			Thread.sleep(50);
		assertTrue(what, condition.holds());
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	@Test
	public void job1StartShowsTheSplashThenTheTitleMenuWhereOneStartsStageOne() throws Exception {
		waitFor("splash", () -> current() instanceof SplashCanvas);
		waitFor("title menu", () -> current() instanceof MenuCanvas);
		GameMidlet.menuCanvas.keyPressed('1');
		waitFor("game screen", () -> current() instanceof GameScreen);
		assertEquals(1, GameScreen.stage);
		assertEquals(0, MenuCanvas.gameCanvas.canvasState);
	}
}
