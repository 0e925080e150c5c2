import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the licence server, which cannot be had here: it always refuses.
 */
final class LicenseChecker
{
    private LicenseChecker() {
    }

    static boolean check(final MIDlet midlet, final Canvas canvas) {
        return false;
    }
}
