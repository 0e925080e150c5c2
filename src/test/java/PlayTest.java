/*
 * Plays the shipped level files through the real canvas. Each test enters a level with playLevel,
 * drives the hero with held or tapped keys, and then reads the hero, tiles, items, platforms and
 * enemies by reflection. In these levels, -1 and 50 move up, -2 and 56 down, -3 and 52 left, and
 * -4 and 54 right. Deaths are checked through state 7 and the hero's deathType, and clears through
 * state 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play through the shipped level files, behind the purchase check, which these tests pass by
 * setting the billing stand-in paid.
 */
public class PlayTest
{
    /**
     * This is the canvas GameHarness booted once for the JVM.
     */
    private static TombGameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception {
        PlayTest.canvas = GameHarness.bootToMenu();
        // paid is set once and never reset here, so every playLevel gets past the purchase.
        PaymentHelper.paid = true;
    }

    private static int heroField(final String name) {
        return GameHarness.intField(GameHarness.hero(), name);
    }

    private static int field(final String name) {
        return GameHarness.intField(PlayTest.canvas, name);
    }

    private static int items() {
        // The items Vector shrinks only after a collected item has finished flying off.
        return ((Vector) GameHarness.get(PlayTest.canvas, "items")).size();
    }

    private static int tileType(final int column, final int row) {
        return GameHarness.intField(GameHarness.tile(column, row), "type");
    }

    private static void assertStaysAt(final int column, final int row) throws InterruptedException {
        // Ten frames is about 10 * 1000 / 15 + 20 = 686 ms, long enough to show that no further
        // step is taken.
        GameHarness.frames(10);
        assertTrue(GameHarness.heroAt(column, row));
    }

    private static void waitForDeath(final int type) throws InterruptedException {
        GameHarness.waitForState(7);
        assertEquals(type, heroField("deathType"));
    }

    @Test
    public void movesOneCellAtATimeStoppedByWallsAndTheClosedDoorWithTheCamera() throws Exception {
        GameHarness.playLevel(1);
        // Level 1 starts the hero at (3, 7), and each tap must move exactly one cell.
        assertTrue(GameHarness.heroAt(3, 7));
        GameHarness.tap(-4);
        assertStaysAt(4, 7);
        GameHarness.tap(52);
        assertStaysAt(3, 7);
        GameHarness.walk(54, 5, 7);
        // A wall stops a held right key at (5, 7).
        GameHarness.press(-4);
        assertStaysAt(5, 7);
        PlayTest.canvas.keyReleased(-4);
        GameHarness.walk(-3, 3, 7);
        GameHarness.walk(50, 3, 1);
        // The closed door above (3, 1) blocks up while items remain.
        GameHarness.press(-1);
        assertStaysAt(3, 1);
        PlayTest.canvas.keyReleased(-1);
        GameHarness.tap(56);
        assertStaysAt(3, 2);
        // a touch just above the hero, on screen, walks up
        GameHarness.touch((3 << 5) + 5 + field("cameraX"), (2 << 5) - 10 + field("cameraY"));
        GameHarness.waitFor("a step up", () -> heroField("y") < 2 << 5);
        PlayTest.canvas.pointerReleased(0, 0);
        assertStaysAt(3, 1);
        // In level 13, walking right must lower cameraX and walking up must raise cameraY, so the
        // camera follows the hero.
        GameHarness.playLevel(13);
        final int cameraX = field("cameraX");
        final int cameraY = field("cameraY");
        GameHarness.walk(-4, 7, 12);
        assertTrue(field("cameraX") < cameraX);
        GameHarness.walk(-1, 7, 4);
        assertTrue(field("cameraY") > cameraY);
    }

    @Test
    public void takingEveryItemOpensTheDoorAndClearingUnlocksTheNextLevel() throws Exception {
        GameHarness.playLevel(1);
        ((int[]) GameHarness.get(PlayTest.canvas, "records"))[4] = 1;
        GameHarness.set(PlayTest.canvas, "score", 0);
        GameHarness.walk(-1, 3, 5);
        GameHarness.walk(-4, 4, 5);
        GameHarness.waitFor("the item flown off", () -> items() == 2);
        GameHarness.walk(-1, 4, 3);
        GameHarness.walk(-3, 2, 3);
        GameHarness.walk(-1, 2, 2);
        GameHarness.walk(-4, 3, 2);
        GameHarness.waitFor("the last item flown off", () -> items() == 0);
        GameHarness.walk(-1, 3, 0);
        GameHarness.waitForState(6);
        assertTrue((Boolean) GameHarness.get(GameHarness.hero(), "cleared"));
        final int time = field("elapsedTime");
        // The score is 15 plus a time bonus. For example, an elapsedTime of 250 gives 15 + (600 -
        // 250) / 10 = 50; at 600 or more there is no bonus.
        assertEquals(15 + (time < 600 ? (600 - time) / 10 : 0), field("score"));
        // The results screen ignores keys until frameCount passes 22.
        GameHarness.waitFor("the results", () -> field("frameCount") > 22);
        GameHarness.release(-5);
        assertEquals(3, GameHarness.state());
        assertEquals(2, field("level"));
        assertEquals(2, GameHarness.storedRecords()[4]);
    }

    @Test
    public void aHazardCellKillsWithItsThemesAnimationAndTheScoreIsRankedOnce() throws Exception {
        GameHarness.playLevel(2);
        // Three top scores and two values past them are given. A score of 40 must enter first,
        // push 30 and 20 down and drop 10.
        GameHarness.set(PlayTest.canvas, "records", new int[] {30, 20, 10, 1, 25});
        GameHarness.set(PlayTest.canvas, "score", 40);
        GameHarness.walk(-1, 3, 5);
        GameHarness.press(-1);
        waitForDeath(1);
        // Ranking resets score to 0, so it cannot be ranked a second time.
        GameHarness.waitFor("the ranking", () -> field("score") == 0);
        assertTrue((Boolean) GameHarness.get(PlayTest.canvas, "newRecord"));
        assertArrayEquals(new int[] {40, 30, 20, 1, 25}, GameHarness.storedRecords());
        GameHarness.waitFor("the results", () -> field("frameCount") > 22);
        assertArrayEquals(new int[] {40, 30, 20, 1, 25}, (int[]) GameHarness.get(PlayTest.canvas, "records"));
        GameHarness.release(-5);
        assertEquals(3, GameHarness.state());
        assertEquals(2, field("level"));
        // Leaving the results clears newRecord.
        assertFalse((Boolean) GameHarness.get(PlayTest.canvas, "newRecord"));
        // Hazards in other levels kill with other death types: 3 in level 9 and 4 in level 12.
        GameHarness.playLevel(9);
        GameHarness.walk(-3, 1, 6);
        GameHarness.press(-1);
        waitForDeath(3);
        GameHarness.playLevel(12);
        GameHarness.walk(-4, 3, 7);
        GameHarness.walk(-1, 3, 6);
        GameHarness.press(-4);
        waitForDeath(4);
    }

    @Test
    public void pushBlocksMoveOneCellOnlyInTheirOwnDirection() throws Exception {
        GameHarness.playLevel(4);
        // The block at (3, 1) does not move up, so the hero stays below it.
        GameHarness.tap(-1);
        assertStaysAt(3, 2);
        assertEquals(0, tileType(3, 1));
        GameHarness.press(-1);
        assertStaysAt(3, 2);
        PlayTest.canvas.keyReleased(-1);
        GameHarness.walk(-2, 3, 4);
        // Pushing left into (2, 4) fails, but pushing right from (1, 4) moves the block into (3,
        // 4).
        GameHarness.press(-3);
        assertStaysAt(3, 4);
        PlayTest.canvas.keyReleased(-3);
        GameHarness.walk(-2, 3, 5);
        GameHarness.walk(-3, 1, 5);
        GameHarness.walk(-1, 1, 4);
        GameHarness.tap(-4);
        assertStaysAt(2, 4);
        assertEquals(1, tileType(3, 4));
    }

    @Test
    public void aTeleporterSendsTheHeroToTheNextFreeOne() throws Exception {
        GameHarness.playLevel(5);
        // Stepping onto (3, 5) jumps the hero to (2, 1). Re-entering (2, 1) after stepping off
        // sends the hero back to (3, 5).
        GameHarness.walk(-1, 3, 5);
        GameHarness.waitFor("the jump", () -> GameHarness.heroAt(2, 1));
        GameHarness.tap(-4);
        GameHarness.waitFor("the step off", () -> GameHarness.heroAt(3, 1));
        GameHarness.tap(-3);
        GameHarness.waitFor("the jump back", () -> GameHarness.heroAt(3, 5));
    }

    @Test
    public void aSwitchOpensOnlyTheGatesWithItsLinkDigit() throws Exception {
        GameHarness.playLevel(7);
        // The gate at (3, 2) is type 7 until the switch at (2, 5) becomes type 10. After that the
        // gate turns to 8, while the one at (4, 5) stays 7.
        assertEquals(7, tileType(3, 2));
        GameHarness.walk(-3, 2, 7);
        GameHarness.walk(-1, 2, 5);
        GameHarness.waitFor("the switch", () -> tileType(2, 5) == 10);
        assertEquals(8, tileType(3, 2));
        assertEquals(7, tileType(4, 5));
    }

    @Test
    public void aPlateKillsOnlyAfterTheHeroHasLeftIt() throws Exception {
        GameHarness.playLevel(8);
        GameHarness.walk(-4, 4, 7);
        GameHarness.walk(-1, 4, 3);
        // The plate at (4, 3) is 11 while the hero stands on it and 12 once the hero leaves. Only
        // stepping back onto it kills.
        assertEquals(11, tileType(4, 3));
        GameHarness.walk(-1, 4, 2);
        assertEquals(0, heroField("deathType"));
        assertEquals(12, tileType(4, 3));
        GameHarness.press(-2);
        waitForDeath(2);
    }

    @Test
    public void trapsSwitchEveryTwentyFramesAndKillWhenOn() throws Exception {
        GameHarness.playLevel(6);
        GameHarness.walk(-1, 3, 4);
        final int type = tileType(3, 3);
        GameHarness.waitFor("a switch", () -> tileType(3, 3) != type);
        final int first = field("frameCount");
        GameHarness.waitFor("the next switch", () -> tileType(3, 3) == type);
        // A full on-off cycle takes 20 frames, plus or minus one because frameCount is sampled
        // between frames.
        assertEquals(20, field("frameCount") - first, 1);
        // Type 5 is the trap's deadly phase.
        GameHarness.waitFor("the trap on", () -> tileType(3, 3) == 5);
        GameHarness.press(-1);
        waitForDeath(2);
    }

    @Test
    public void iceSlidesTheHeroToTheNextOtherCellAndBouncesOffWalls() throws Exception {
        GameHarness.playLevel(3);
        GameHarness.walk(-3, 1, 7);
        GameHarness.walk(-1, 1, 5);
        GameHarness.tap(-4);
        // The slide to the right hits a wall, turns the hero to direction 2 and carries it back to
        // (1, 5), where it stops.
        GameHarness.waitFor("the bounce", () -> heroField("direction") == 2);
        GameHarness.waitFor("the slide back", () -> GameHarness.heroAt(1, 5));
        assertStaysAt(1, 5);
        GameHarness.walk(-1, 1, 3);
        GameHarness.tap(-4);
        // From (1, 3) the ice carries the hero four cells, to (5, 3), and it survives.
        GameHarness.waitFor("the slide", () -> GameHarness.heroAt(5, 3));
        assertStaysAt(5, 3);
        assertEquals(0, heroField("deathType"));
    }

    /** Waits for the platform to come back to the hero's side, rides it to its far end and steps off. */
    private static void rideOverHazards(final int key, final String axis, final int[] on, final int[] far, final int[] off) throws InterruptedException {
        final Object platform = ((Vector) GameHarness.get(PlayTest.canvas, "platforms")).elementAt(0);
        // near is the boarding cell's coordinate along the platform's axis, in pixels. For
        // example, row 5 gives 160.
        final int near = ("x".equals(axis) ? on[0] : on[1]) << 5;
        // Boarding only when the platform sits at the near cell with waitCounter at 1 gives it
        // time to take the hero along.
        GameHarness.waitFor("the platform back", () -> GameHarness.intField(platform, axis) == near && GameHarness.intField(platform, "waitCounter") == 1);
        GameHarness.walk(key, on[0], on[1]);
        GameHarness.waitFor("the ride", () -> GameHarness.heroAt(far[0], far[1]));
        // Stepping off only while the platform waits at its far end puts the hero on solid ground.
        GameHarness.waitFor("the platform waiting", () -> GameHarness.intField(platform, "waitCounter") > 0);
        GameHarness.walk(key, off[0], off[1]);
        assertStaysAt(off[0], off[1]);
        assertEquals(0, heroField("deathType"));
    }

    @Test
    public void platformsCarryTheHeroOverHazards() throws Exception {
        GameHarness.playLevel(9);
        // Level 9 rides upward from (3, 5) and level 10 rides right from (2, 4).
        rideOverHazards(-1, "y", new int[] {3, 5}, new int[] {3, 3}, new int[] {3, 2});
        GameHarness.playLevel(10);
        rideOverHazards(-4, "x", new int[] {2, 4}, new int[] {4, 4}, new int[] {5, 4});
    }

    @Test
    public void wanderersTurnAtWallsAndTilesAndKillOnContact() throws Exception {
        GameHarness.playLevel(11);
        final Object wanderer = ((Vector) GameHarness.get(PlayTest.canvas, "enemies")).elementAt(0);
        GameHarness.waitFor("the turn at the tile", () -> (Boolean) GameHarness.get(wanderer, "movingUp"));
        // The wanderer turns up near y 192 in front of a tile and down near y 64 at a wall, within
        // 4 pixels.
        assertEquals(6 << 5, GameHarness.intField(wanderer, "y"), 4);
        GameHarness.waitFor("the turn at the wall", () -> (Boolean) GameHarness.get(wanderer, "movingDown"));
        assertEquals(2 << 5, GameHarness.intField(wanderer, "y"), 4);
        GameHarness.walk(-1, 1, 4);
        GameHarness.walk(-4, 3, 4);
        // Walking into the wanderer's column kills with type 5.
        waitForDeath(5);
    }

    @Test
    public void chasersStepTowardTheHeroOnlyWithinThreeCells() throws Exception {
        GameHarness.playLevel(12);
        final Object chaser = ((Vector) GameHarness.get(PlayTest.canvas, "enemies")).elementAt(0);
        GameHarness.walk(-4, 3, 7);
        // The chaser stays on row 3 while the hero stands at (3, 7), out of its range.
        assertEquals(3 << 5, GameHarness.intField(chaser, "y"));
        GameHarness.walk(-1, 3, 5);
        GameHarness.waitFor("the chase", () -> GameHarness.intField(chaser, "y") == 5 << 5);
        GameHarness.frames(20);
        // Once it reaches (5, 5), two cells from the hero, the chaser stays put for 20 frames and
        // does not kill.
        assertEquals(5 << 5, GameHarness.intField(chaser, "y"));
        assertEquals(5 << 5, GameHarness.intField(chaser, "x"));
        assertEquals(0, heroField("deathType"));
    }

    @Test
    public void theHeroDancesAfterThreeHundredIdleFramesUntilAKey() throws Exception {
        GameHarness.playLevel(1);
        // Setting idleTime to 295 makes the dance start within a few frames instead of after a
        // full idle wait.
        GameHarness.set(GameHarness.hero(), "idleTime", 295);
        GameHarness.waitFor("the dance", () -> field("danceCounter") > 0);
        GameHarness.tap(-4);
        // The tap both stops the dance and moves the hero one cell.
        assertEquals(0, field("danceCounter"));
        assertStaysAt(4, 7);
    }
}
