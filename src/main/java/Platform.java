/**
 * A moving platform, in pixels. It runs along one axis between minPos and maxPos and waits
 * waitCounter frames at each end.
 */
final class Platform
{
    int x;
    int y;
    int minPos;
    int maxPos;
    boolean vertical;
    boolean horizontal;
    boolean movingToMin;
    boolean movingToMax;
    int waitCounter;

    Platform(final int x, final int y, final int minPos, final int maxPos, final boolean vertical, final boolean horizontal, final boolean movingToMin, final boolean movingToMax) {
        this.x = x;
        this.y = y;
        this.minPos = minPos;
        this.maxPos = maxPos;
        this.vertical = vertical;
        this.horizontal = horizontal;
        this.movingToMin = movingToMin;
        this.movingToMax = movingToMax;
    }
}
