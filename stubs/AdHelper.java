import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service, which cannot be had here: it shows no ad and returns at once.
 */
final class AdHelper
{
    private AdHelper() {
    }

    static void show(final MIDlet midlet, final Canvas canvas, final String appId, final String title, final String type, final int width, final int height, final int leftKey, final int rightKey) {
    }
}
