/*
 * Timer task that resets EnemyMover's clock on creation, then advances the game stage whenever
 * run.
 */
import java.util.TimerTask;

class GameTimerTask extends TimerTask {
	GameScreen game;
	
	GameTimerTask(GameScreen game) {
		EnemyMover.time = 0;
		this.game = game;
	}
	
	public void run() {
		game.advanceStage();
	}
}
