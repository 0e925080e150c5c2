/**
 * The player's figure. x and y are in pixels on the 32-pixel grid; direction is 0 down, 1 right,
 * 2 left and 3 up, the rows of the walk sheet.
 */
final class Hero
{
    int x;
    int y;
    int frame;
    int direction;
    int teleportFrame;
    int deathType;
    int deathTimer;
    int idleTime;
    boolean teleporting;
    boolean moving;
    boolean onPlatform;
    boolean sliding;
    boolean cleared;
    boolean movingUp;
    boolean movingDown;
    boolean movingLeft;
    boolean movingRight;

    Hero(final int x, final int y, final int frame, final int direction) {
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.direction = direction;
    }
}
