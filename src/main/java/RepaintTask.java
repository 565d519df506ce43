/*
 * Asks the given canvas to repaint whenever a timer runs this task.
 */
import java.util.TimerTask;

class RepaintTask extends TimerTask 
{
    SplashCanvas canvas = null;
    RepaintTask(SplashCanvas canvas){
        this.canvas = canvas;
    }
    public void run(){
        canvas.repaint();
    }
}
