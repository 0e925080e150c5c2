/**
 * An animated map cell, built from its column and row and kept in pixels. frame starts at the
 * map code; delay counts the frames the last one is held.
 */
final class Pickup
{
    int x;
    int y;
    int frame;
    int delay;

    Pickup(final int column, final int row, final int frame) {
        this.x = column << 5;
        this.y = row << 5;
        this.frame = frame;
    }
}
