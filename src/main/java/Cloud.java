/**
 * A cloud on the menu screen, in pixels.
 */
final class Cloud
{
    int x;
    int y;

    Cloud(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
