import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Wall {
    public int column;
    public int row;
    public int length;
    
    private int frame;
    private int animTick;
    
    public Wall(int column, int row, int length) {
    	this.column = column;
        this.row = row;
        this.length = length;
        
        this.frame = 8;
    }

    //let the fence shine
    public void animate() {
        this.animTick++;
        if(this.animTick==4) {
        	this.frame = 8;
        }else if(this.animTick==8) {
            this.animTick=0;
            this.frame=11;
        }
    }

    public void draw(Graphics g,Image[] tileImages, int level_x, int level_y) {
    	int i, y = this.row * GameScreen.tileSize + level_y;
    	// The left cap is at column-1, then come length middle tiles, and the right cap is at
    	// column+length. Frames base, base+1 and base+2 must exist in Level.tileFrameMap.
    	int x = (this.column - 1) * GameScreen.tileSize + level_x;
    	
    	//draw left side
    	g.drawImage(tileImages[Level.tileFrameMap[this.frame]], x, y, Graphics.TOP | Graphics.LEFT);
    	
    	//draw center
    	x+=GameScreen.tileSize;
    	for(i=0;i<this.length;i++) {
    		g.drawImage(tileImages[Level.tileFrameMap[this.frame + 1]], x, y, Graphics.TOP | Graphics.LEFT);
    		x+=GameScreen.tileSize;
    	}
    	
    	//draw right side
    	g.drawImage(tileImages[Level.tileFrameMap[this.frame + 2]], x, y, Graphics.TOP | Graphics.LEFT);
    }

}
