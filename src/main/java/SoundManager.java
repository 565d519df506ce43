/*
 * Static holder for AMR audio: MMAPI Players for music and Nokia Sound objects for effects. At
 * most one item is tracked as playing, in currentMusic or currentSound, and each play call stops
 * both before starting. startMusic is built when the class loads, while the other clips exist only
 * after loadSounds runs. Any playback is skipped when muted is set or either soundEnabled or
 * musicEnabled is off.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;
import java.util.Date;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {
	
	static Player currentMusic;
	static Sound currentSound;
	
	/**
	 * Built in the static initializer, so it is ready before loadSounds is ever called.
	 */
	static Player startMusic   = createPlayer("/start.amr");
	static Sound fireSound;
	static Sound bombSound;
	static Sound boxSound;
	static Sound dieSound;
	static Sound fire2Sound;
	static Player endgameMusic;
	static Player levelMusic;
	
	static Date lastPlayed;
	
	public static final int LEVEL_OFF = 0;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_HIGH = 3;
	public static final int LEVEL_MAX = 3;
	
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;	
	static boolean muted = false;


	static void loadSounds() {
		fireSound  = createSound("/fire.amr");
	    bombSound  = createSound("/bomb.amr");
	    boxSound   = createSound("/box.amr");
	    dieSound   = createSound("/die.amr");
		fire2Sound = createSound("/fire2.amr");
	    endgameMusic = createPlayer("/endgame.amr");
	    levelMusic   = createPlayer("/level.amr");
	}

	/**
	 * Makes a fresh Player for level or endgame music and stores it in its field. For any other
	 * player it returns null, and playMusic given null only stops what is playing.
	 */
	static Player reloadPlayer(Player player) {
		if (player == endgameMusic) return endgameMusic = createPlayer("/endgame.amr");
		if (player == levelMusic)   return levelMusic   = createPlayer("/level.amr");
		        else return null;
	}

    static void playStartMusic(int loops) {
		playMusic(startMusic, 5, loops);
	}

    static void playFireSound(int loops) {
		playSound(fireSound, 5, loops);
	}
	
	static void playBombSound(int loops) {
		playSound(bombSound, 5, loops);
	}
	
	static void playBoxSound(int loops) {
		playSound(boxSound, 5, loops);
	}
	
	static void playDieSound(int loops) {
		playSound(dieSound, 5, loops);
	}
	
	static void playEndgameMusic(int loops) {
		playMusic(endgameMusic, 5, loops);
	}
	
	static void playFire2Sound(int loops) {
		playSound(fire2Sound, 5, loops);
	}
	
	static void playLevelMusic(int loops) {
		playMusic(levelMusic, 5, loops);
	}

	static Player createPlayer(String path) {
		// Loads the clip from the application's resources by absolute path; if the Player cannot
		// be created, this returns null.
		InputStream is = new Object().getClass().getResourceAsStream(path);
		try{return Manager.createPlayer(is, "audio/amr");}
	    catch(Exception exc) {exc.printStackTrace(); return null;}
	}
	
	/**
	 * One read of at most 3000 bytes is copied into an exact-size array. A file longer than one
	 * read is cut short, and if read throws, length stays 0.
	 */
	static Sound createSound(String path) {
		InputStream is = new Object().getClass().getResourceAsStream(path);
		byte[] buffer = new byte[3000];
		int length = 0;
		
		try { length = is.read(buffer, 0, buffer.length);}
	    catch(Exception exc) {exc.printStackTrace();}
		
		byte[] soundLoadBuffer = new byte[length];
		System.arraycopy(buffer,0,soundLoadBuffer,0,length);
		
		return new Sound(soundLoadBuffer, 5);
	}
	
	
	
	
	public static void playMusic(Player pl, int volume, int nTimes)
	{
      if (muted)          
			return;
            
      if (! SoundManager.soundEnabled)
			return;
			
		if (! SoundManager.musicEnabled)
			return;
			
		// The first request for other music closes startMusic and clears the field, so later
		// playStartMusic calls pass null.
		if (pl != startMusic && startMusic != null) {			
			startMusic.close();
			startMusic = null;
			currentMusic = null;
		}
		
      // If stopping fails, the current music is dropped and playback is retried once with a
      // rebuilt player for pl.
      if (currentMusic != null)	{
         try {
			currentMusic.stop(); 
               
		 } catch (Exception exc) {
			// the player is broken: recreate it and retry
			currentMusic = null;
			try {playMusic(reloadPlayer(pl), 0, 0); return;} catch (Exception exc2) {};
		 }
	  }
			
	  if (currentSound != null)	{
         try {
			currentSound.stop(); 
			currentSound = null;
               
		 } catch (Exception exc) {
		 }
	  }

	  // A failed start is retried with a rebuilt player. Because reloadPlayer returns null for
	  // startMusic, the retry for it plays nothing.
	  if (pl != null) {
        	 try {
				pl.start();
				currentMusic = pl;
               
            } catch (Exception exc) {
				exc.printStackTrace();
				try {playMusic(reloadPlayer(pl), 0, 0); return;} catch (Exception exc2) {};
			}
	  }
	}
	
	public static void playSound(Sound sound, int volume, int loops)
	{
      if (muted)          
			return;
		
      if (! soundEnabled)
			return;
			
		if (! musicEnabled)
			return;
			
		// Stops any music and any previous effect, then records the new effect in currentSound
		// once play succeeds.
		if (currentMusic != null)	{
			try {currentMusic.stop(); currentMusic = null;} catch (Exception exc) {}
		}
	  if (currentSound != null)	{
	     try {currentSound.stop(); currentSound = null;} catch (Exception exc) {}
       }

       // loops is passed straight to Sound.play.
       try {sound.play(loops); currentSound = sound;} catch (Exception exc) {exc.printStackTrace();};    
	}
	
    
    /**
     * Drops the effect and music references so the garbage collector can reclaim them; loadSounds
     * must run again before those clips play.
     */
    static void releaseSounds()
    {
        fireSound = null;
	    bombSound = null;
	    boxSound = null;
	    dieSound = null;
	    endgameMusic = null;
	    levelMusic = null;
	    System.gc();
    }
	
    public static void checkSoundEnabled()
    {
        if ( !soundEnabled)
			return;
		
		if(! musicEnabled)
			return;
		
        if (muted)
			return;
    }
    
}
