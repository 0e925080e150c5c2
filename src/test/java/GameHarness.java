import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator's Headless host on the 240 x 320 device, once per test
 * JVM, and reads or sets the canvas's private state by reflection.
 */
final class GameHarness
{
    static GameMidlet midlet;
    static TombGameCanvas canvas;

    private GameHarness() {
    }

    static TombGameCanvas boot() throws Exception {
        if (GameHarness.canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "GameMidlet"});
            GameHarness.midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            waitFor("the canvas current", () -> Display.getDisplay(GameHarness.midlet).getCurrent() instanceof TombGameCanvas);
            GameHarness.canvas = (TombGameCanvas) Display.getDisplay(GameHarness.midlet).getCurrent();
        }
        return GameHarness.canvas;
    }

    /** Boots, answers the music prompt with music off and waits for the menu's highlight. */
    static TombGameCanvas bootToMenu() throws Exception {
        boot();
        waitForState(10);
        GameHarness.canvas.keyReleased(-7);
        waitForState(2);
        waitFor("menu setup", () -> intField(GameHarness.canvas, "frameCount") > 18);
        return GameHarness.canvas;
    }

    /** Releases a key just after a frame ends, as the host's event thread does between frames. */
    static void release(final int key) throws InterruptedException {
        afterFrame();
        GameHarness.canvas.keyReleased(key);
    }

    static void press(final int key) throws InterruptedException {
        afterFrame();
        GameHarness.canvas.keyPressed(key);
    }

    static void touch(final int x, final int y) throws InterruptedException {
        afterFrame();
        GameHarness.canvas.pointerPressed(x, y);
    }

    private static void afterFrame() throws InterruptedException {
        final int frame = intField(GameHarness.canvas, "frameCount");
        waitFor("a frame", () -> intField(GameHarness.canvas, "frameCount") != frame);
    }

    /** Start in the menu with the billing stand-in set paid: the purchase, if still due, then the level select. */
    static void startPaid() throws InterruptedException {
        PaymentHelper.paid = true;
        set(GameHarness.canvas, "menuSelection", (byte) 0);
        release(-5);
        if (state() == 13) {
            waitForState(2);
            release(-5);
        }
        org.junit.Assert.assertEquals(3, state());
    }

    /** From the menu through Start (paid) and the level select into the given level. */
    static void playLevel(final int level) throws InterruptedException {
        ((int[]) get(GameHarness.canvas, "records"))[4] = 25;
        set(GameHarness.canvas, "state", (byte) 2);
        set(GameHarness.canvas, "frameCount", -1);
        waitFor("the menu", () -> intField(GameHarness.canvas, "frameCount") > 0);
        startPaid();
        waitFor("the level select", () -> intField(GameHarness.canvas, "frameCount") > 0);
        set(GameHarness.canvas, "level", (byte) (level + 1));
        release(-3);
        release(-6);
        waitFor("play", () -> state() == 4 && intField(GameHarness.canvas, "frameCount") > 1);
    }

    static Object hero() {
        return get(GameHarness.canvas, "hero");
    }

    static boolean heroAt(final int column, final int row) {
        return intField(hero(), "x") == column << 5 && intField(hero(), "y") == row << 5;
    }

    /** Holds a direction key until the hero stands on the given cell, then lets it go. */
    static void walk(final int key, final int column, final int row) throws InterruptedException {
        press(key);
        waitFor("the hero at " + column + ", " + row, () -> heroAt(column, row));
        GameHarness.canvas.keyReleased(key);
    }

    /** Presses and lets go of a direction key as soon as the hero starts moving. */
    static void tap(final int key) throws InterruptedException {
        final int x = intField(hero(), "x");
        final int y = intField(hero(), "y");
        press(key);
        waitFor("a step", () -> intField(hero(), "x") != x || intField(hero(), "y") != y);
        GameHarness.canvas.keyReleased(key);
    }

    /** The tile on a cell, or null. */
    static Object tile(final int column, final int row) {
        return ((Object[][]) get(GameHarness.canvas, "tiles"))[row][column];
    }

    static int state() {
        return intField(GameHarness.canvas, "state");
    }

    static void waitForState(final int state) throws InterruptedException {
        waitFor("state " + state + " (now " + state() + ")", () -> state() == state);
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitFor(final String what, final Condition condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 8000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        }
        catch (final InterruptedException ex) {
            throw ex;
        }
        catch (final Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Waits for the given number of game frames to pass. */
    static void frames(final int count) throws InterruptedException {
        Thread.sleep(count * 1000L / 15 + 20);
    }

    static Object get(final Object target, final String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        }
        catch (final ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static int intField(final Object target, final String name) {
        return ((Number) get(target, name)).intValue();
    }

    static void set(final Object target, final String name, final Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        }
        catch (final ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    private static Field field(final Object target, final String name) throws NoSuchFieldException {
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (final NoSuchFieldException ex) {
                continue;
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The MMAPI player behind the canvas's SoundPlayer. */
    static Player player() {
        return (Player) get(get(TombGameCanvas.class, "soundPlayer"), "player");
    }

    static int[] storedRecords() throws Exception {
        final RecordStore store = RecordStore.openRecordStore("YLF", false);
        try {
            final int[] values = new int[store.getNumRecords()];
            for (int i = 0; i < values.length; ++i) {
                values[i] = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(i + 1))).readInt();
            }
            return values;
        }
        finally {
            store.closeRecordStore();
        }
    }
}
