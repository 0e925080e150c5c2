import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu's exit entry, in a JVM of its own since it ends the MIDlet.
 */
public class ExitTest
{
    @Test
    public void exitRanksAndSavesTheScoreDropsTheImagesAndDestroysTheMidlet() throws Exception {
        final TombGameCanvas canvas = GameHarness.bootToMenu();
        // The emulator goes back to its launcher, as it does for an installed suite, instead of
        // ending the test's JVM.
        GameHarness.set(MIDletBridge.getMicroEmulator(), "exitOnMIDletDestroy", false);
        GameHarness.set(canvas, "score", 25);
        GameHarness.set(canvas, "menuSelection", (byte) 5);
        GameHarness.release(-5);
        GameHarness.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
        assertFalse((Boolean) GameHarness.get(canvas, "running"));
        assertNull(GameHarness.get(canvas, "title2Image"));
        assertEquals(25, GameHarness.storedRecords()[0]);
    }
}
