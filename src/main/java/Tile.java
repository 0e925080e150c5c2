/**
 * A block, teleporter, trap, gate, switch or plate on the map, in pixels. type is the map code
 * less 100; code keeps the map code with its link digit.
 */
final class Tile
{
    int x;
    int y;
    int type;
    int code;
    boolean used;
    boolean triggered;

    Tile(final int x, final int y, final int type, final int code) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.code = code;
    }
}
