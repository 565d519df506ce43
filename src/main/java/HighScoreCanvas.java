/*
 * Shows and keeps a five-row high-score table in the "HotDog2" record store. The store holds five
 * name records (ids 1–5) and one 10-byte record (id 6) with each score as two bytes, high byte
 * first. loadScores fills names and scoreBytes. promptName decides whether a score places and, if
 * it does, opens a NameEntryForm. That form calls saveScore, which inserts the row, rewrites the
 * whole store and repaints. paint draws the rows, colouring the row at selectedIndex, and key 3 or
 * code -7 returns to a new MainMenu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class HighScoreCanvas extends FullCanvas {

	private Image scoreImage;


    int tryCount = 0;
    int gotoCount = 0;
    
    RecordStore recordStore;
    
    int screenWidth = 176;
    int screenHeight = 208;
    
    String[] names = new String[5];
    byte[] scoreBytes = new byte[10];
    /**
     * Index of the row to highlight; 6 matches no row, so nothing is coloured until saveScore sets
     * it.
     */
    int selectedIndex = 6;
    int lastScore;
    boolean congratulate = false;
    boolean fromGame = false;
	boolean highlighted = false;
    
    /**
     * congratulate is later passed to NameEntryForm to choose its greeting line.
     */
    HighScoreCanvas(boolean congratulate) {
    	this.congratulate = congratulate;
    	try {
    		scoreImage = Image.createImage("/score.png");
    	}
    	catch (Exception e) { e.printStackTrace(); }
    }
    
    HighScoreCanvas(MainMenu menu) {
    	try {
    		scoreImage = Image.createImage("/score.png");
    	}
    	catch (Exception e) { e.printStackTrace(); }
    }
    
    HighScoreCanvas(MainMenu menu, boolean fromGame, boolean highlighted) {
    	this.fromGame = fromGame;
		this.highlighted  = highlighted;
    	try {
    		scoreImage = Image.createImage("/score.png");
    	}
    	catch (Exception e) { e.printStackTrace(); }
    }

    
    /**
     * A missing store (open with create=false fails) or a failed read both leave five "empty" rows
     * with score 0.
     */
    void loadScores() {
        try {recordStore = RecordStore.openRecordStore("HotDog2",false);}
        catch (Exception e) {
            for (int i=0; i<5; i++) {
                names[i] = "empty";
                scoreBytes[2*i] = 0;
                scoreBytes[2*i+1] = 0;
            }
            return;
        }
        try {
            for (int i=0; i<5; i++) {
                names[i] = new String(recordStore.getRecord(i+1));
    	    }
            // Replaces the array with the stored record, so row i's score is bytes 2i and 2i+1.
            scoreBytes = recordStore.getRecord(6);
            recordStore.closeRecordStore();
    	}
    	catch (Exception e) {
    	    for (int i=0; i<5; i++) {
                names[i] = "empty";
                scoreBytes[2*i] = 0;
                scoreBytes[2*i+1] = 0;
            }    	    
   	    }
    }
    
    /**
     * A score of 0 never prompts.
     */
    void promptName(int score) {
        if (score == 0) return;
    
        int i,pos;
        pos = 0;
        // The table is kept in descending order, so pos ends as the count of entries strictly
        // higher than score. With 500,400,300,200,100 and score 250, pos is 3; with score 50, pos
        // is 5 and nothing is prompted.
        for (i=0; i<5; i++)
            if (score < toUnsigned(scoreBytes[2*i])*256 + toUnsigned(scoreBytes[2*i+1]))
                pos = i+1;
                
        if (pos >= 5) 
            return;
        
        // NameEntryForm reads lastScore for its message, so it must be set before the form is
        // built.
        lastScore = score;
        NameEntryForm nameEntryForm = new NameEntryForm(this, score, congratulate);
        GameScreen.display.setCurrent(nameEntryForm);
    }            
    

    void saveScore(String name, int score) {
        // The cancel path in NameEntryForm passes "", so a cancelled entry is still stored, as a
        // single-space name.
        if ("".equals(name)) name = " ";
    
        int i,pos;
        pos = 0;
        for (i=0; i<5; i++) {
            if (score < toUnsigned(scoreBytes[2*i])*256 + toUnsigned(scoreBytes[2*i+1]))
                pos = i+1;
        }
        // Shifts rows pos..3 down one place and drops row 4. With pos 3, row 4 takes row 3's name
        // and score.
        for (i=4; i>pos; i--) {
            scoreBytes[2*i] = scoreBytes[2*(i-1)];
            scoreBytes[2*i+1] = scoreBytes[2*(i-1)+1];
            names[i] = names[i-1];
        }
        // Two bytes hold 0–65535. For example, 300 is stored as 1 and 44, and paint reads it back
        // as 1*256+44.
        scoreBytes[2*pos] = (byte)(score/256);
        scoreBytes[2*pos+1] = (byte)(score%256);
        names[pos] = name;
        
        selectedIndex = pos;
        
        // Save scores
        try{RecordStore.deleteRecordStore("HotDog2");}catch (Exception e){e.printStackTrace();}
        
        // The store was deleted just above, so the six records get ids 1–6 in the order loadScores
        // reads them.
        try {  
            recordStore = RecordStore.openRecordStore("HotDog2",true);
            
            /* add values into recordstore */
            for (i=0; i<5; i++)
                recordStore.addRecord(names[i].getBytes(), 0, names[i].getBytes().length);
                
            recordStore.addRecord(scoreBytes, 0, 10);
            
            /* close the recordstore */
            recordStore.closeRecordStore();
        }
        catch (Exception e) { e.printStackTrace();}
        
        repaint();
    }
    
    protected void keyPressed(int keyCode) {
        // A fresh MainMenu is built each time; Continue is enabled only when this screen was
        // opened from a game.
        if (keyCode == -7 || keyCode == KEY_NUM3) {
            MenuCanvas.mainMenu = new MainMenu(true);
            if (fromGame) MenuCanvas.mainMenu.hasContinue = fromGame;
            MenuCanvas.display.setCurrent(MenuCanvas.mainMenu);
        }
    }

    protected void paint(Graphics g) {
    	g.drawImage(scoreImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Rows sit 20 pixels apart from y=60; names are left-aligned at x=20 and scores
        // right-aligned 20 pixels from the right edge.
        for (int i=0; i<5; i++) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(i == selectedIndex ? 0x663333 : 0x333333);
            g.drawString(names[i], 20, i*20+60, 0);

            g.setColor(i == selectedIndex ? 0x336633 : 0x333333);
            g.drawString("" + (toUnsigned(scoreBytes[2*i])*256 
                               + toUnsigned(scoreBytes[2*i+1])), 
                         screenWidth - 20, i*20+60, 
                         Graphics.RIGHT | Graphics.TOP);
        }
    }
    
    /**
     * Reads a stored byte as 0–255. For example, byte -56 becomes 200.
     */
    static int toUnsigned(byte b) {
        return b >= 0 ? b : 256+b;
    }

}
