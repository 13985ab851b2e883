import javax.microedition.lcdui.Graphics;

/**
 * A bird flying back and forth between two tiles, {startColumn, startRow} and {endColumn, endRow},
 * speed pixels a step on each axis.
 */
public class BirdEnemy {
    private int posX;
    private int posY;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int speed;
    private int frame;

    public BirdEnemy(int startColumn, int startRow, int endColumn, int endRow, int speed, int frame) {
        this.fromX = startColumn * GameScreen.tileSize;
        this.fromY = startRow * GameScreen.tileSize;
        this.toX = endColumn * GameScreen.tileSize;
        this.toY = endRow * GameScreen.tileSize;
        this.posX = fromX;
        this.posY = fromY;
        this.speed = speed;
        this.frame = frame;
    }

    public void update() {
        posX += step(toX - posX);
        posY += step(toY - posY);
        // at the end tile the bird turns back to where it came from
        if (posX == toX && posY == toY) {
            toX = fromX;
            toY = fromY;
            fromX = posX;
            fromY = posY;
        }
    }

    private int step(int distance) {
        if (distance > speed) {
            return speed;
        } else if (distance < -speed) {
            return -speed;
        }
        return distance;
    }

    /**
     * The wings flap every 4 draws, as Enemy.draw steps its walk.
     */
    public void draw(Graphics g, int level_x, int level_y) {
        frame++;
        if (frame > 100) {
            frame = 0;
        }
        g.drawImage(GameScreen.birdImages[frame / 4 % 2], posX + level_x, posY + level_y, Graphics.TOP | Graphics.LEFT);
    }
}
