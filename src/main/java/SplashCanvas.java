/*
 * Shows a logo splash screen, then hands the display to the menu canvas. A timer repaints once a
 * second after 300 ms. The first paint draws the logo, the second draws nothing, and the third
 * cancels the timer and switches to the menu. Any key except 9 skips to the menu at once.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends FullCanvas {

    private Image logo;
    private TimerTask refreshTask;
    private Timer timer;
    int frame = 0;
    boolean exited = false;
    GameMidlet midlet; 
    
    SplashCanvas(GameMidlet midlet){
        try {
            logo = Image.createImage("/logo1.png");
	        } catch (Exception e){
	                e.printStackTrace();
	        }  
        repaint();
        refreshTask = new RepaintTask(this);
        timer = new Timer();
        timer.schedule(refreshTask,300, 1000);
    	this.midlet = midlet;
    }

    protected void keyPressed(int keyCode) {
  		if(keyCode!=KEY_NUM9){
			 exited = true;
  			timer.cancel();
  			this.midlet.display.setCurrent(GameMidlet.menuCanvas);
  		}
    }

    protected void paint(Graphics gr) {    	
    	if (frame == 2) {
			timer.cancel();
			this.midlet.display.setCurrent(GameMidlet.menuCanvas);
			return;
    	}else{
    		if (frame == 0 ) { 
    			gr.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);   		
    		}
    	}    	
        frame++;
    }
}
