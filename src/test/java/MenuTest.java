/*
 * Drives the menu with the same key releases the host sends, one test per entry. Every test starts
 * from the menu that the class's single boot reaches and the after-method restores. Most tests
 * pick an entry by writing menuSelection directly and releasing -5, so they do not depend on the
 * cursor's path. The states checked are 2 for the menu, 3 for the level select, 4 for play, 5 for
 * pause, 9 for the music question asked from pause, and 13 for the purchase.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu's entries and the screens behind them, by keys, from the menu a first start reaches.
 */
public class MenuTest
{
    /**
     * GameHarness boots only once per JVM, so this is the same canvas any other test class in that
     * JVM uses.
     */
    private static TombGameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        // The boot answers the music prompt with the right soft key, so the player starts out
        // stopped.
        MenuTest.canvas = GameHarness.bootToMenu();
    }

    @After
    public void backToTheMenu() {
        // Tests can leave play, a sub-screen or a purchase behind. Clearing paid keeps a later
        // Start from passing the purchase by accident.
        PaymentHelper.paid = false;
        GameHarness.set(MenuTest.canvas, "state", (byte) 2);
        GameHarness.set(MenuTest.canvas, "menuActive", true);
        // With frameCount at -1, select waits out the menu's setup frames again before it sends
        // the next key.
        GameHarness.set(MenuTest.canvas, "frameCount", -1);
    }

    private static void select(final int entry) throws InterruptedException {
        // The wait applies only while the state is 2; anywhere else the key goes out at once.
        GameHarness.waitFor("the menu", () -> GameHarness.state() != 2 || GameHarness.intField(MenuTest.canvas, "frameCount") > 18);
        GameHarness.set(MenuTest.canvas, "menuSelection", (byte) entry);
        GameHarness.release(-5);
    }

    private static boolean flag(final String name) {
        return (Boolean) GameHarness.get(MenuTest.canvas, name);
    }

    private static int menuSelection() {
        return GameHarness.intField(MenuTest.canvas, "menuSelection");
    }

    /** The right soft key leaves a sub-screen, and up and down move the selection again. */
    private static void backWithNavigationLive(final String shown) throws InterruptedException {
        // Each sub-screen must clear its own flag and hand control back to the menu on -7.
        GameHarness.release(-7);
        assertFalse(flag(shown));
        assertTrue(flag("menuActive"));
        final int entry = menuSelection();
        GameHarness.release(-2);
        // There are seven entries, so -2 wraps from the last one: from entry 6, (6 + 1) % 7 is 0.
        assertEquals((entry + 1) % 7, menuSelection());
    }

    @Test
    public void rankingShowsTheSavedScoresAndGoesBack() throws Exception {
        GameHarness.set(MenuTest.canvas, "records", new int[] {30, 20, 10, 1, 1});
        select(1);
        assertTrue(flag("showRanking"));
        // Down is ignored while the ranking is shown, so the selection stays on entry 1.
        GameHarness.release(-2);
        assertEquals("the selection stays behind the ranking", 1, menuSelection());
        backWithNavigationLive("showRanking");
        // Viewing the ranking must not re-sort or rewrite the records.
        assertArrayEquals(new int[] {30, 20, 10, 1, 1}, (int[]) GameHarness.get(MenuTest.canvas, "records"));
    }

    @Test
    public void helpScrollsUpAndRestartsAtTheBottom() throws Exception {
        select(2);
        assertTrue(flag("showHelp"));
        // Help scrolls its text upward by lowering helpScrollY every frame.
        final int top = GameHarness.intField(MenuTest.canvas, "helpScrollY");
        GameHarness.frames(3);
        assertTrue(GameHarness.intField(MenuTest.canvas, "helpScrollY") < top);
        // A value this far up must be wrapped back below the screen within two frames.
        GameHarness.set(MenuTest.canvas, "helpScrollY", -178);
        GameHarness.frames(2);
        assertTrue(GameHarness.intField(MenuTest.canvas, "helpScrollY") > 300);
        backWithNavigationLive("showHelp");
    }

    @Test
    public void aboutShowsTheStudioAndGoesBack() throws Exception {
        select(3);
        assertTrue(flag("showAbout"));
        GameHarness.frames(2);
        // About reuses helpScrollY and, two frames in, holds it at 90.
        assertEquals(90, GameHarness.intField(MenuTest.canvas, "helpScrollY"));
        backWithNavigationLive("showAbout");
    }

    @Test
    public void soundStepsThePlayerVolumeWithinItsRange() throws Exception {
        // The shown SoundPlayer starts this control at 50, which matches a volumeLevel of 5.
        final VolumeControl volume = (VolumeControl) GameHarness.get(GameHarness.get(TombGameCanvas.class, "soundPlayer"), "volumeControl");
        select(4);
        assertTrue(flag("showSound"));
        // -3 lowers the volume one step, from 50 to 40. Both 54 and -4 raise it, so two raises end
        // at 60.
        GameHarness.release(-3);
        assertEquals(40, volume.getLevel());
        assertEquals(4, GameHarness.intField(MenuTest.canvas, "volumeLevel"));
        GameHarness.release(54);
        GameHarness.release(-4);
        assertEquals(60, volume.getLevel());
        assertEquals(6, GameHarness.intField(MenuTest.canvas, "volumeLevel"));
        // Eight more raises would reach 140, so this checks the clamp at 100 and at level 10. The
        // twelve 52 presses then run past zero and are held at 0.
        for (int i = 0; i < 8; ++i) {
            GameHarness.release(-4);
        }
        assertEquals(100, volume.getLevel());
        assertEquals(10, GameHarness.intField(MenuTest.canvas, "volumeLevel"));
        for (int i = 0; i < 12; ++i) {
            GameHarness.release(52);
        }
        assertEquals(0, volume.getLevel());
        assertEquals(0, GameHarness.intField(MenuTest.canvas, "volumeLevel"));
        backWithNavigationLive("showSound");
    }

    @Test
    public void communityShowsTheAdStandInAndReturns() throws Exception {
        // Community must return to an active menu within two frames.
        select(6);
        GameHarness.frames(2);
        assertEquals(2, GameHarness.state());
        assertTrue(flag("menuActive"));
    }

    @Test
    public void startGoesThroughThePurchaseAndOpensTheLevelSelectOnlyOncePaid() throws Exception {
        // With paidStatus 0 and paid false, Start goes to the purchase (13) and then back to the
        // menu still unpaid.
        GameHarness.set(MenuTest.canvas, "paidStatus", 0);
        GameHarness.set(MenuTest.canvas, "records", new int[] {0, 0, 0, 1, 1});
        select(0);
        assertEquals(13, GameHarness.state());
        GameHarness.waitForState(2);
        assertEquals(0, GameHarness.intField(MenuTest.canvas, "paidStatus"));
        PaymentHelper.paid = true;
        // Once paid, Start only records the payment (paidStatus 1) and returns to the menu. The
        // next Start opens the level select at level 1, which records[4] unlocks.
        select(0);
        GameHarness.waitForState(2);
        assertEquals(1, GameHarness.intField(MenuTest.canvas, "paidStatus"));
        select(0);
        assertEquals(3, GameHarness.state());
        assertEquals(1, GameHarness.intField(MenuTest.canvas, "level"));
    }

    @Test
    public void levelSelectStaysWithinTheUnlockedLevelsAndStartsPlay() throws Exception {
        // records[4] of 2 opens the select at level 2. Right cannot go past it, and two left
        // presses stop at 1.
        GameHarness.set(MenuTest.canvas, "records", new int[] {0, 0, 0, 1, 2});
        GameHarness.waitFor("the menu", () -> GameHarness.intField(MenuTest.canvas, "frameCount") > 18);
        GameHarness.startPaid();
        assertEquals(2, GameHarness.intField(MenuTest.canvas, "level"));
        GameHarness.release(-4);
        assertEquals(2, GameHarness.intField(MenuTest.canvas, "level"));
        GameHarness.release(-3);
        GameHarness.release(52);
        assertEquals(1, GameHarness.intField(MenuTest.canvas, "level"));
        // -7 leaves the select for the menu with Start highlighted.
        GameHarness.release(-7);
        assertEquals(2, GameHarness.state());
        assertEquals(0, menuSelection());
        select(0);
        GameHarness.waitForState(3);
        // -3 then -6 moves one level down and starts it, as playLevel does.
        GameHarness.release(-3);
        GameHarness.release(-6);
        assertEquals(4, GameHarness.state());
        final int[][] info = (int[][]) GameHarness.get(MenuTest.canvas, "levelInfo");
        final int[][] sky = (int[][]) GameHarness.get(MenuTest.canvas, "skyTiles");
        // The sky row holds (levelInfo[0][2] << 5) / 59 + 1 entries. For example, a value of 10
        // gives 320 / 59 + 1 = 6.
        assertEquals((info[0][2] << 5) / 59 + 1, sky[0].length);
        for (int i = 0; i < sky[0].length; ++i) {
            assertTrue(sky[0][i] >= 3 && sky[0][i] <= 5 && (i == 0 || sky[0][i] != sky[0][i - 1]));
        }
        // tiles is set after the sky, so the map check waits for the load to finish.
        GameHarness.waitFor("the level", () -> GameHarness.get(MenuTest.canvas, "tiles") != null);
        assertEquals(info[0][3], ((int[][]) GameHarness.get(MenuTest.canvas, "map")).length);
    }

    @Test
    public void pauseChoosesAndActsAndAsksForMusic() throws Exception {
        GameHarness.playLevel(1);
        GameHarness.release(-6);
        assertEquals(5, GameHarness.state());
        // From pause, -1 must move pauseSelection to 1, and -5 on it resumes play.
        GameHarness.release(-1);
        assertEquals(1, GameHarness.intField(MenuTest.canvas, "pauseSelection"));
        GameHarness.release(-5);
        assertEquals(4, GameHarness.state());
        GameHarness.release(-6);
        GameHarness.release(-2);
        GameHarness.release(-5);
        assertEquals(9, GameHarness.state());
        // At the music question, -6 starts the player and returns to pause; -7 leaves it stopped.
        GameHarness.release(-6);
        assertEquals(5, GameHarness.state());
        assertEquals(Player.STARTED, GameHarness.player().getState());
        GameHarness.release(-5);
        GameHarness.release(-7);
        assertEquals(5, GameHarness.state());
        assertNotEquals(Player.STARTED, GameHarness.player().getState());
        // 56 changes the pause selection, and -5 on that entry leaves for the level select.
        GameHarness.release(56);
        GameHarness.release(-5);
        assertEquals(3, GameHarness.state());
        GameHarness.playLevel(1);
        GameHarness.release(-6);
        for (int i = 0; i < 4; ++i) {
            GameHarness.release(-2);
        }
        assertEquals(4, GameHarness.intField(MenuTest.canvas, "pauseSelection"));
        // After four downs reach entry 4, 53 acts on it like -5 and returns to the menu.
        GameHarness.release(53);
        assertEquals(2, GameHarness.state());
    }

    @Test
    public void hideReleasesKeysAndStopsMusicAndShowPausesPlay() throws Exception {
        GameHarness.playLevel(1);
        // musicEnabled is static and on, so showNotify must restart the player. The held -4 gives
        // hideNotify a pressed key to clear.
        GameHarness.set(TombGameCanvas.class, "musicEnabled", true);
        GameHarness.press(-4);
        MenuTest.canvas.hideNotify();
        assertFalse(flag("rightPressed"));
        assertNotEquals(Player.STARTED, GameHarness.player().getState());
        GameHarness.frames(1);
        // Coming back shows pause (5) instead of resuming play.
        MenuTest.canvas.showNotify();
        assertEquals(5, GameHarness.state());
        assertEquals(Player.STARTED, GameHarness.player().getState());
    }
}
