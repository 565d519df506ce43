/*
 * Starts the game: a stored one-byte flag sets whether sound is on, sounds are loaded, the splash
 * canvas is shown while a menu canvas is built and held in a static field, and start music plays.
 * destroyApp releases the sounds and clears the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet {
    Display display;
    static MenuCanvas menuCanvas;

    public GameMidlet() {
    	// The flag is set before loadSounds and playStartMusic run.
    	SoundManager.soundEnabled = readSoundSetting();
    	SoundManager.loadSounds();
        display=Display.getDisplay(this);
        SplashCanvas sc=new SplashCanvas(this);
        menuCanvas=new MenuCanvas(this);
        display.setCurrent(sc);
        SoundManager.playStartMusic(1);
        
    }

    public void startApp() {
    }

    public void pauseApp() {
    	notifyPaused();
    }

    public void destroyApp(boolean arg0) {
    	SoundManager.releaseSounds();
    	display.setCurrent(null);
    }

	/**
	 * Yields true when record 1's first byte is 1; any exception, such as a missing store or
	 * record, also yields true.
	 */
	boolean readSoundSetting() {
		RecordStore rs = null;
        byte[] record = new byte[1];
        record[0] = 1;
        
        try
        {
            /* Open the existing recordset */
            rs = RecordStore.openRecordStore("HotDog2Param",false); 
            /* get values from recordset */
            record = rs.getRecord(1);           // get record from index 1
            // Reached only when the read succeeds; when opening or reading throws, the store is
            // not closed here.
            rs.closeRecordStore();
        }
        // no stored setting: sound stays on
        catch (Exception e) {e.printStackTrace();return true;}
        
        return (record[0] == 1);
	}

}
