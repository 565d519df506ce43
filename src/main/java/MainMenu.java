/*
 * Top-level implicit List menu, whose commandAction dispatches on the chosen label. Continue
 * resumes the live game or restores or resets it. New Game resets, High Scores opens a
 * HighScoreCanvas, and Help shows a text Form. Settings shows a one-item checkbox list, and Exit
 * ends the MIDlet. Going back from Settings copies the Sound flag into SoundManager and writes it
 * to the "HotDog2Param" store. The class relies on MenuCanvas's static display, gameCanvas,
 * gameState and midlet, which must be set before construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

class MainMenu extends List implements CommandListener {
    private final Command okCommand;
    private final Command cancelCommand;
    private final Command selectCommand;
    private final Command backCommand;
    private final Command blankCommand;
    private final String continueLabel = "Continue";
    private final String newGameLabel = "New Game";
    private final String settingsLabel = "Settings";
    private final String helpLabel = "Help";
    private final String exitLabel = "Exit";
    private final String highScoresLabel = "High Scores";
    private final String settingsTitle = "Settings";
    private final String helpTitle = "Help";
    Display display;
	boolean hasContinue = false;
	boolean notStarted = true;
    
    MainMenu(boolean notStarted) {
        super("", List.IMPLICIT);
        this.notStarted = notStarted;
        display = MenuCanvas.display;
        // Because & evaluates both sides, MenuCanvas.gameCanvas must be non-null whenever a
        // MainMenu is built. Continue is listed only while gameState is positive and the game is
        // not over.
        if (MenuCanvas.gameState > 0 & !MenuCanvas.gameCanvas.isGameOver())
            this.append(continueLabel, null);
		this.append(newGameLabel, null);
        this.append(highScoresLabel, null);
        this.append(settingsLabel, null);
        this.append(helpLabel, null);
        this.append(exitLabel, null);
        okCommand = new Command("OK", Command.OK, 0);
        backCommand = new Command("Back", Command.CANCEL, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        selectCommand = new Command("Select", Command.OK, 0);
        blankCommand = new Command("", Command.CANCEL, 1);
        // Only Select is added; the implicit list also delivers List.SELECT_COMMAND when an item
        // is chosen.
        this.addCommand(selectCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command com, Displayable scr)
{
    // The same Back command is attached to the Help form and the Settings list, so the screen type
    // and title tell them apart.
    if (com == backCommand)
 	    {
            if (scr instanceof List)
            {
                List scl = (List)scr;
    	        
    	        if(scl.getTitle().equals(settingsTitle))
    	        {
    	            // getSelectedFlags needs an array at least as long as the list; the list has
    	            // one item, so flag 0 is Sound.
    	            boolean[] settings = new boolean[3];
    	            scl.getSelectedFlags(settings);
    	            SoundManager.soundEnabled= settings[0];
    	            saveSoundSetting(SoundManager.soundEnabled);
    	            display.setCurrent(this);
   	            }
	        }
	        if (scr instanceof Form) {
    	        display.setCurrent(this);
            }
   	    }
   	      
   	if (com == selectCommand ||com == List.SELECT_COMMAND)
    {
        // Dispatches on the label rather than the index, because the indices shift by one when
        // Continue is absent.
        String label = this.getString(this.getSelectedIndex());
 	    
 	    if (label.equals(continueLabel))
        {
            // hasContinue is only set from HighScoreCanvas when it was reached from a game.
            // Otherwise the saved state is restored if one loads, or the game restarts.
            if (hasContinue & !MenuCanvas.gameCanvas.isGameOver()) {
                MenuCanvas.gameCanvas.canvasState = 0;
    		    display.setCurrent(MenuCanvas.gameCanvas);
            } else {
                if (MenuCanvas.loadGame()) {
                    MenuCanvas.gameCanvas.restoreState(MenuCanvas.savedGame);
                }
                else {
                	MenuCanvas.gameCanvas.resetGame();
                }
                display.setCurrent(MenuCanvas.gameCanvas);
            }
        }
        else
        if (label.equals(newGameLabel))
        {
        	MenuCanvas.gameState = 1;
            MenuCanvas.gameCanvas.resetGame();
            display.setCurrent(MenuCanvas.gameCanvas);
        } else
        if (label.equals(highScoresLabel))
        {
            // The third argument is true if a game has started or a save exists. With | , loadGame
            // always runs and refreshes MenuCanvas.savedGame as a side effect.
            HighScoreCanvas hiScoreCanvas = new HighScoreCanvas(this, hasContinue, !notStarted | MenuCanvas.loadGame());
            hiScoreCanvas.loadScores();
            hiScoreCanvas.repaint();
            display.setCurrent(hiScoreCanvas);
        } else
        if (label.equals(exitLabel))
        {
            // destroyApp runs first, then notifyDestroyed tells the platform the MIDlet is
            // finished.
            MenuCanvas.midlet.destroyApp(false);
            MenuCanvas.midlet.notifyDestroyed();
        } else
        if (label.equals(helpLabel))
        {
            String txt =   "Controls:\n"
							+ "'4' - gun LEFT,\n"
							+ "'6' - gun RIGHT,\n"
							+ "'0' - game pause\n"
						   + "Weapons:\n"
							+ "'5' - fire a GUN,\n"
							+ "'1' - throw a BOMB\n\n"
							+ "Wild West came to your mobile! 6 different levels, vile enemies"
							+ " and three high-difficulty levels, additional weapons and several"
							+ " types of bonuses:\nlives, bombs and double-guns. A bomb kills all enemies at once.\n\n"
							+ "(c) Developer: studio.example\n"
							+ "(c) Publisher: www.publisher.example\n";
            Form helpForm = new Form(helpTitle);
            helpForm.append(txt);
            helpForm.addCommand(backCommand);
            helpForm.removeCommand(SELECT_COMMAND);
            helpForm.setCommandListener(this);
            display.setCurrent(helpForm);
        } else
        if (label.equals(settingsLabel))
        {
            // A MULTIPLE list shows Sound as a checkbox, initialised from
            // SoundManager.soundEnabled and read back when Back is pressed.
            List l = new List(settingsTitle, List.MULTIPLE);
            l.append("Sound", null);
            boolean[] settings = new boolean[1];
            settings[0] = SoundManager.soundEnabled;
            l.setSelectedFlags(settings);
            l.addCommand(backCommand);

            l.setCommandListener(this);

            display.setCurrent(l);
        }
	}
}

/**
 * Deletes and recreates the store so the setting is always the single record 1, holding 1 for on
 * and 0 for off.
 */
void saveSoundSetting(boolean soundSetting) {
    byte[] record = new byte[1];
    record [0] = (byte)(soundSetting ? 1 : 0);
        
    RecordStore rs = null;
    try {RecordStore.deleteRecordStore("HotDog2Param");} catch (Exception e) { e.printStackTrace(); }
    try {
            /* Open recordset. If the recordset didn't exist, will create it */
            rs = RecordStore.openRecordStore("HotDog2Param",true); 
            /* add values into recordset */
            rs.addRecord(record, 0, record.length);
            /* close the recordstore */
            rs.closeRecordStore();
    }
    /* catch any exceptions and print the stack trace */
    catch (Exception e) { e.printStackTrace();}
}

/**
 * The record is preset to 1, so a missing store or a failed read reports sound as on.
 */
boolean loadSoundSetting() {
    RecordStore rs = null;
    byte[] record= new byte[1];
    record[0] = 1;
        
    try
    {
            /* Open the existing recordset */
            rs = RecordStore.openRecordStore("HotDog2Param",false); 
            /* get values from recordset */
            record = rs.getRecord(1);           // get record from index 1
            /* close the recordstore */
            rs.closeRecordStore();
    }
    // catch any exceptions and print the stack trace
    catch (Exception e) { e.printStackTrace();}
        
    return record[0] == 1;
}

}
