/**
 * An item to collect. frame is its column in the fruit sheet; once collected it flies off by
 * stepX and stepY each frame.
 */
final class Projectile
{
    int x;
    int y;
    int frame;
    boolean collected;
    int stepX;
    int stepY;

    Projectile(final int x, final int y, final int frame) {
        this.x = x;
        this.y = y;
        this.frame = frame;
    }
}
