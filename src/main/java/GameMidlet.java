import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game canvas and makes it current. The canvas calls notifyDestroyed to
 * exit.
 */
public final class GameMidlet extends MIDlet
{
    protected void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(new TombGameCanvas(this));
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }
}
