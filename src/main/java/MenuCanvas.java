/*
 * Start canvas that draws menu.png and also holds the static state the other screens share:
 * display, midlet, gameCanvas, mainMenu, gameState and savedGame. Key 1 or code -6 goes straight
 * into a game, restoring a saved game if one loads. Key 3 or code -7 opens the MainMenu, and *
 * toggles sound. A saved game is the int array savedGame, packed four bytes per int into record 1
 * of "HotDog2Save".
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class MenuCanvas extends FullCanvas {
    static Image menuImage;
    public int selectedItem=0;
    public int mode=0;
    
    static GameScreen gameCanvas; 
    static GameMidlet midlet;
    boolean active = true;
    int menuIndex, screenWidth=176,screenHeight=208;
    static Display display;
    
    public int startLives=3;
	public int maxBonus = 255;
	
	int initialSpeed = 100;
	
	/**
	 * Game state as ints, filled by loadGame and written by saveGame; callers fill it before
	 * saving.
	 */
	static int[] savedGame = new int[5];
	
	static MainMenu mainMenu;
	
	/**
	 * Values set here: 0 before any game, 2 when a save was found, and 1 once the game screen is
	 * shown.
	 */
	static int gameState=0;
    
    MenuCanvas(GameMidlet midlet)
    {
        menuIndex = 1;
        selectedItem = 1;
        active = true;
        display=midlet.display;
        try { menuImage = Image.createImage("/menu.png");} 
		catch(Exception e) { e.printStackTrace(); }
    	MenuCanvas.midlet = midlet;
        repaint();
    }
    
    protected void keyPressed(int keyCode)
    {
	    if (keyCode == KEY_STAR)
			SoundManager.soundEnabled = !SoundManager.soundEnabled;
	    
        if (keyCode == Canvas.KEY_NUM1 || keyCode == -6)
        {
            SoundManager.checkSoundEnabled();
	        // Both start keys create the GameScreen lazily, once, and share it through the static
	        // field.
	        if (gameCanvas == null) gameCanvas = new GameScreen(midlet);
	        if (loadGame()) {
	            gameState = 2;
                gameCanvas.restoreState(savedGame);
            }
            else
                gameCanvas.resetGame();
            
	        gameState = 1;
            display.setCurrent(gameCanvas);
            
        }
        if(keyCode==KEY_NUM3 || keyCode==-7)
        {
            SoundManager.checkSoundEnabled();
	        if (gameCanvas == null) gameCanvas = new GameScreen(midlet);
	    	if (loadGame()) gameState = 2;
	        // The menu is built only once; notStarted is true when no save loads.
	        if (mainMenu == null) mainMenu = new MainMenu(!loadGame());
            display.setCurrent(mainMenu);
	    }
    } 

    protected void paint(Graphics g)
    {
		g.setColor(0xa080ff);
     	g.fillRect(0,0,screenWidth, screenHeight);
        g.drawImage(menuImage, 0, 0, 0);
    }
    
    /**
     * Does nothing before a game screen exists. The delete-then-create order makes the save record
     * id 1, which is the id loadGame reads.
     */
    static void saveGame() {
	    if (gameCanvas == null) return;
	    byte[] bytes = intsToBytes(savedGame);
	    RecordStore rs;
    	try{RecordStore.deleteRecordStore("HotDog2Save");}catch (Exception e){e.printStackTrace();}
    	
    	try {  
        	rs = RecordStore.openRecordStore("HotDog2Save",true);
            rs.addRecord(bytes, 0, bytes.length);
            rs.closeRecordStore();
	    }
		catch (Exception e) { e.printStackTrace();}
    }
    
    /**
     * Big-endian packing, four bytes per int. For example, 258 becomes 0,0,1,2.
     */
    static byte[] intsToBytes(int[] arg) {
        byte[] b = new byte[arg.length*4];
        for (int i=0; i<arg.length; i++) {
            b[i*4  ] = (byte)(arg[i]>>24&0xff);
            b[i*4+1] = (byte)(arg[i]>>16&0xff);
            b[i*4+2] = (byte)(arg[i]>>8&0xff);
            b[i*4+3] = (byte)(arg[i]&0xff);
        }
        return b;
    }
    
    /**
     * Yields b.length/4 ints and ignores any leftover bytes. toUnsigned stops negative bytes from
     * sign-extending, so 0,0,1,2 gives back 258.
     */
    static int[] bytesToInts(byte[] b) {
        int[] i = new int[b.length/4];
        for (int j=0; j<i.length; j++)
        	i[j] = (HighScoreCanvas.toUnsigned(b[j*4]) <<24)
        	     + (HighScoreCanvas.toUnsigned(b[j*4+1])<<16)
        	     + (HighScoreCanvas.toUnsigned(b[j*4+2])<<8)
        	     +  HighScoreCanvas.toUnsigned(b[j*4+3]);
        return i;
    }
    
    /**
     * Returns true only if record 1 was read. In that case savedGame is replaced and its length
     * follows the record's size.
     */
    static boolean loadGame() {
        RecordStore rs = null;
        try
        {
            /* Open recordset */
            rs = RecordStore.openRecordStore("HotDog2Save",false); 
            /* get values from recordset */
            byte[] record = rs.getRecord(1);                        // get record from index 1
            rs.closeRecordStore();
            savedGame = bytesToInts(record);
            System.out.println(""+savedGame.length);
            return true;
        }
        // catch any exceptions and print the stack trace
        catch (Exception e) { e.printStackTrace();}
		return false;
    }
    
    static void deleteSavedGame() {
    	try{RecordStore.deleteRecordStore("HotDog2Save");}catch (Exception e){e.printStackTrace();}
    }
}
