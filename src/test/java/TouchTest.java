import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every area that pointerPressed tests, tapped in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTest
{
    private static TombGameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        TouchTest.canvas = GameHarness.boot();
        PaymentHelper.paid = true;
    }

    private static int field(final String name) {
        return GameHarness.intField(TouchTest.canvas, name);
    }

    @Test
    public void a_musicPromptSoftAreaAnswers() throws Exception {
        GameHarness.waitForState(10);
        // Point (5, 315) is the left soft area; on the prompt it answers with music on.
        GameHarness.touch(5, 315);
        assertEquals(2, GameHarness.state());
        assertEquals(Player.STARTED, GameHarness.player().getState());
    }

    @Test
    public void b_menuArrowsMoveTheSelectionAndSelectOpensTheEntry() throws Exception {
        // Waits until more than 18 menu frames have passed before tapping. On the bottom row, (85,
        // 315) moves up, so 0 wraps to 6, and (155, 315) moves down, so 6 goes to 0 and then 1.
        // The tap at (120, 315) selects, and entry 1 opens the ranking, which key -7 closes.
        GameHarness.waitFor("the menu", () -> field("frameCount") > 18);
        GameHarness.touch(85, 315);
        assertEquals(6, field("menuSelection"));
        GameHarness.touch(155, 315);
        GameHarness.touch(155, 315);
        assertEquals(1, field("menuSelection"));
        GameHarness.touch(120, 315);
        assertTrue((Boolean) GameHarness.get(TouchTest.canvas, "showRanking"));
        GameHarness.release(-7);
    }

    @Test
    public void c_soundAreasRaiseAndLowerTheVolume() throws Exception {
        // Entry 4 opens the sound setting. The upper area raises the volume one step to 6, and two
        // taps on the lower area take it down to 4.
        GameHarness.set(TouchTest.canvas, "menuSelection", (byte) 4);
        GameHarness.touch(120, 315);
        GameHarness.touch(120, 185);
        assertEquals(6, field("volumeLevel"));
        GameHarness.touch(120, 245);
        GameHarness.touch(120, 245);
        assertEquals(4, field("volumeLevel"));
        GameHarness.release(-7);
    }

    @Test
    public void d_levelSelectArrowsAndSoftAreas() throws Exception {
        // Records are set before entering the level select. There, (65, 150) and (170, 150) act as
        // left and right arrows, moving the level from 1 to 2. The right soft area goes back to
        // the menu, key -5 returns to the level select, and the left soft area starts play in
        // state 4.
        GameHarness.set(TouchTest.canvas, "records", new int[] {0, 0, 0, 1, 2});
        GameHarness.startPaid();
        GameHarness.touch(65, 150);
        assertEquals(1, field("level"));
        GameHarness.touch(170, 150);
        assertEquals(2, field("level"));
        GameHarness.touch(235, 315);
        assertEquals(2, GameHarness.state());
        GameHarness.release(-5);
        GameHarness.waitFor("the level select", () -> field("frameCount") > 0);
        GameHarness.touch(65, 150);
        GameHarness.touch(5, 315);
        assertEquals(4, GameHarness.state());
    }

    @Test
    public void e_pauseRowsAndConfirm() throws Exception {
        GameHarness.waitFor("play", () -> field("frameCount") > 2);
        // The left soft area pauses, giving state 5, and rows are picked by height: y 130 picks
        // row 2 and y 90 picks row 1. The tap at (120, 310) confirms. Row 2 leads to state 9,
        // which the right soft area cancels back to the pause, and row 1 resumes play.
        GameHarness.touch(5, 315);
        assertEquals(5, GameHarness.state());
        GameHarness.touch(100, 130);
        assertEquals(2, field("pauseSelection"));
        GameHarness.touch(120, 310);
        assertEquals(9, GameHarness.state());
        GameHarness.touch(235, 315);
        assertEquals(5, GameHarness.state());
        GameHarness.touch(100, 90);
        assertEquals(1, field("pauseSelection"));
        GameHarness.touch(120, 310);
        assertEquals(4, GameHarness.state());
    }

    @Test
    public void f_resultScreenTapGoesOn() throws Exception {
        // Setting the hero's deathType to 2 is followed by the result in state 7. After more than
        // 22 frames, a tap at (120, 160) moves on to state 3.
        GameHarness.set(GameHarness.get(TouchTest.canvas, "hero"), "deathType", 2);
        GameHarness.waitForState(7);
        GameHarness.waitFor("the result", () -> field("frameCount") > 22);
        GameHarness.touch(120, 160);
        assertEquals(3, GameHarness.state());
    }
}
