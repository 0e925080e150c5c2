/**
 * An enemy, in pixels. kind 0 wanders, kind 1 chases. direction uses the hero's codes, 0 down,
 * 1 right, 2 left and 3 up, and sets the first moving flag, which a wanderer needs to start.
 */
final class Enemy
{
    int x;
    int y;
    int kind;
    int direction;
    int frame;
    boolean movingUp;
    boolean movingDown;
    boolean movingLeft;
    boolean movingRight;

    Enemy(final int x, final int y, final int kind, final int direction) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.direction = direction;
        this.movingDown = direction == 0;
        this.movingRight = direction == 1;
        this.movingLeft = direction == 2;
        this.movingUp = direction == 3;
    }
}
