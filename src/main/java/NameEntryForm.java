/*
 * Form that asks for a name after a placing score and hands the result back to its
 * HighScoreCanvas. OK saves the typed text, Cancel saves an empty name, and both show the
 * high-score canvas again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NameEntryForm extends Form implements CommandListener {
    /**
     * Created with a 10-character limit; the constructor then asks for 15, and setMaxSize may
     * grant less.
     */
    TextField nameField = new TextField("", "", 10, TextField.ANY);
    private Command saveCommand = new Command("OK", Command.OK, 10);
    private Command enterCommand = new Command("OK", Command.BACK, 10);
    private Command exitCommand = new Command("Exit", Command.EXIT, 10);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 10);
    
    HighScoreCanvas owner;
    int score;
    
    NameEntryForm(HighScoreCanvas owner, int score, boolean congratulate) {
        super(null);
        this.owner = owner;
        this.score = score;
        nameField.setMaxSize(15);
        // Uses owner.lastScore, which promptName sets before building this form.
        if (congratulate)
            this.append(
                "Congratulations! Your score is "+owner.lastScore+"\n");
        else
            this.append("Your score is "+owner.lastScore+"\n");
        this.append("Please, enter Your name:");
        this.append(nameField);
        this.addCommand(saveCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            owner.saveScore(nameField.getString(), score);
            MenuCanvas.display.setCurrent(owner);
        }
        else if (command == exitCommand || command == cancelCommand){
            // Cancelling still records the score; saveScore turns the empty name into a space.
            owner.saveScore("", score);
            MenuCanvas.display.setCurrent(owner);
        }
    }
}
