/*
 * Drives one shared game canvas through a first start: the splash in state 1, the music prompt in
 * state 10, the menu in state 2, then a restart that reads saved records. The harness boots the
 * canvas once, and the tests run in name order. Each test relies on what the one before left
 * behind, including the record store that the first prompt answer creates.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start: splash, music prompt, first-run records and menu navigation, in the order a first
 * start meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.boot();
    }

    @Test
    public void a_bootsThroughTheSplashToTheMusicPrompt() throws Exception {
        assertEquals(1, GameHarness.state());
        GameHarness.waitForState(10);
    }

    @Test
    public void b_musicOnReachesTheMenuWithThePlayerStartedAndCreatesTheRecords() throws Exception {
        GameHarness.waitForState(10);
        // Key -6 answers the prompt with music on, and a first run creates five records holding 0,
        // 0, 0, 1, 1.
        GameHarness.canvas.keyReleased(-6);
        assertEquals(2, GameHarness.state());
        assertEquals(Player.STARTED, GameHarness.player().getState());
        assertArrayEquals(new int[] {0, 0, 0, 1, 1}, GameHarness.storedRecords());
    }

    @Test
    public void c_musicOffReachesTheMenuWithThePlayerStopped() throws Exception {
        // Putting state back to 10 re-enters the prompt without a restart. Answering again must
        // still leave exactly five records, not add more.
        GameHarness.set(GameHarness.canvas, "state", (byte) 10);
        GameHarness.canvas.keyReleased(-7);
        assertEquals(2, GameHarness.state());
        assertNotEquals(Player.STARTED, GameHarness.player().getState());
        assertEquals(5, GameHarness.storedRecords().length);
    }

    @Test
    public void d_aLaterStartLoadsTheSavedValues() throws Exception {
        // Opening with false needs the store the earlier answers created. Each int goes in as four
        // big-endian bytes under record ids 1 to 5, because record ids start at 1.
        final RecordStore store = RecordStore.openRecordStore("YLF", false);
        final int[] saved = {40, 20, 10, 1, 7};
        for (int i = 0; i < saved.length; ++i) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(saved[i]);
            store.setRecord(i + 1, bytes.toByteArray(), 0, 4);
        }
        store.closeRecordStore();
        // Clears the old canvas's running flag before a new canvas replaces it, so the new one
        // reaches the prompt again and loads the stored values as a later start would.
        GameHarness.set(GameHarness.canvas, "running", false);
        GameHarness.canvas = new TombGameCanvas(GameHarness.midlet);
        GameHarness.waitForState(10);
        GameHarness.canvas.keyReleased(-7);
        assertArrayEquals(saved, (int[]) GameHarness.get(GameHarness.canvas, "records"));
    }

    @Test
    public void e_upAndDownMoveTheMenuSelectionWithWrapAround() throws Exception {
        GameHarness.waitForState(2);
        assertEquals(0, GameHarness.intField(GameHarness.canvas, "menuSelection"));
        // The menu starts at entry 0. Up (-1) wraps it to 6 and down (-2) wraps it back to 0. Key
        // codes 56 and 50, the digits 8 and 2, move down and up: 0 to 1, then back to 0.
        GameHarness.canvas.keyReleased(-1);
        assertEquals(6, GameHarness.intField(GameHarness.canvas, "menuSelection"));
        GameHarness.canvas.keyReleased(-2);
        GameHarness.canvas.keyReleased(56);
        assertEquals(1, GameHarness.intField(GameHarness.canvas, "menuSelection"));
        GameHarness.canvas.keyReleased(50);
        assertEquals(0, GameHarness.intField(GameHarness.canvas, "menuSelection"));
    }
}
