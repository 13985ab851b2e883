import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A block of tiles moving sideways between two columns of its level; speed is pixels a move, its
 * sign the direction.
 */
public class MovingPlatform {
    // the tile image a platform is built of
    private static final int FRAME = 4;

    public int posX;
    public int posY;
    public int speed;
    public int tilesWide;
    public int tilesTall;

    private int leftX;
    private int rightX;

    /**
     * Starts with its left edge at column and turns when that edge reaches column or endColumn.
     */
    public MovingPlatform(int column, int row, int tilesWide, int tilesTall, int endColumn, int speed) {
        this.posX = column * GameScreen.tileSize;
        this.posY = row * GameScreen.tileSize;
        this.tilesWide = tilesWide;
        this.tilesTall = tilesTall;
        this.leftX = posX;
        this.rightX = endColumn * GameScreen.tileSize;
        this.speed = speed;
    }

    public void move() {
        posX += speed;
        if (posX <= leftX && speed < 0 || posX >= rightX && speed > 0) {
            speed = -speed;
        }
    }

    public void draw(Graphics g, Image[] tileImages, int level_x, int level_y) {
        for (int r = 0; r < tilesTall; r++) {
            for (int c = 0; c < tilesWide; c++) {
                g.drawImage(tileImages[FRAME], posX + c * GameScreen.tileSize + level_x, posY + r * GameScreen.tileSize + level_y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
