/*
 * Native TextBox editor for a TextInputItem, with cancel and OK commands. When either command
 * fires, the editor returns to the given screen and puts it in full-screen mode. Only OK copies
 * the edited string back to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class EditTextBox extends TextBox implements CommandListener
{
    private final Command cancelCommand;
    private final Command okCommand;
    private final BaseScreen screen;
    /**
     * Item that receives the edited string when OK is chosen.
     */
    private final TextInputItem owner;
    
    public EditTextBox(final TextInputItem item, final BaseScreen screen, final TextInputItem owner, final String title, final String text, final int maxSize, final int constraints) {
        super(title, text, maxSize, constraints);
        this.screen = screen;
        this.owner = owner;
        // The priorities put cancel ahead of OK.
        this.cancelCommand = new Command(UIManager.getHub().getCancelLabel(), Command.CANCEL, 1);
        this.okCommand = new Command(UIManager.getHub().getOkLabel(), Command.OK, 2);
        this.addCommand(this.cancelCommand);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }
    
    /**
     * Any command other than OK, including cancel, leaves the owner's text unchanged and only
     * restores the screen.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            this.owner.setText(this.getString());
        }
        this.screen.show();
        this.screen.setFullScreen();
    }
}
