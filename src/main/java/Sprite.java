import javax.microedition.lcdui.Graphics;

/**
 * What a level's object list holds: something that moves by itself, draws itself and can hit the
 * hero. posX/posY are pixels; tileX/tileY the tile they fall in.
 */
public abstract class Sprite {
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public int state;

    public abstract void update();

    public abstract void draw(Graphics g, int level_x, int level_y);

    public abstract boolean collidesWith(Player player);

    /**
     * True when the sprite overlaps the box from xa to xb and ya to yb (pixels).
     */
    public abstract boolean overlaps(int xa, int xb, int ya, int yb);
}
