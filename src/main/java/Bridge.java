/*
 * Draws a rope bridge spanning length tiles and animates its moving pieces. draw places end
 * machines at column and column+length, and length-1 middle pieces 4 px higher. It then adds
 * moving pieces every two tiles, shifted right by phase and clipped to the span. tick counts phase
 * down, wrapping it to 20.
 */
import javax.microedition.lcdui.Graphics;

public class Bridge {
	public int phase;
	public int row;
	public int length;
	public int column;
	
	public Bridge(int column, int row,int length) {
        this.column=column;
        this.row=row;
        this.length=length;
    } 
	
    public void draw(Graphics g, int level_x,int level_y) {
    	int y = this.row * GameScreen.tileSize + level_y;
        g.drawImage(GameScreen.ropeMachineImages[0],this.column*GameScreen.tileSize+level_x,y,Graphics.TOP|Graphics.LEFT);
        g.drawImage(GameScreen.ropeMachineImages[1],(this.column+this.length)*GameScreen.tileSize+level_x,y,Graphics.TOP|Graphics.LEFT);
        int bridge_x=(this.column+1)*GameScreen.tileSize+level_x;
        y -= 4;
        for(int i=0;i<this.length-1;i++) {
        	// one middle piece per tile
        	g.drawImage(GameScreen.ropeMachineImages[3],bridge_x,y,Graphics.TOP|Graphics.LEFT);
            bridge_x+=GameScreen.tileSize;
        }
        //fast bridge thingy
        int sx1=(this.column+1)*GameScreen.tileSize+level_x;
        // Moving pieces are drawn only while their left edge lies in [sx1, sx2-1), so none hang
        // past the last middle piece.
        int sx2=sx1+(length - 1) * GameScreen.tileSize;
        y=this.row*GameScreen.tileSize+level_y+1;
        int xx=(this.column+1)*GameScreen.tileSize+this.phase+level_x;
        for(int i=0;i<length; i++) {
                if(xx>=sx1&&xx<sx2-1) {
                     g.drawImage(GameScreen.ropeMachineImages[2],xx,y,Graphics.TOP|Graphics.LEFT);
                }
            xx+=2*GameScreen.tileSize;
        }

    }
    //update the movement on fast bridges
    public void tick() {
     //the fast bridge thingy
     this.phase--;
     // phase runs 20, 19 ... 1 and then jumps back to 20; a fresh bridge starts at 0, so its first
     // tick also yields 20.
     if(this.phase<=0) {
         this.phase=20;
     }
    }

}
