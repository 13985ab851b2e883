import javax.microedition.lcdui.Graphics;

/**
 * A walking enemy; posX/posY are pixels, and tileX/tileY are always recomputed from them after a
 * move.
 */
public class Enemy extends Sprite {
	 public int speed;
	 public int orientation;
	 private int kind;
	 private int[] bounds;
	 public boolean active;
	 public int frame;
    
	 public Enemy(int kind,int column,int row,int orientation,int speed,int[] bounds) {
		this.kind = kind;
		this.bounds = bounds;
    	tileX = column;
    	tileY = row;
    	this.orientation = orientation;
        this.speed=speed;
        active=true;
        
        posX=tileX*GameScreen.tileSize;
        posY=tileY*GameScreen.tileSize;
        state = 1;
    }
    
    /**
     * The player's box starts at posX/posY and is shrunk by 4 pixels on every side; in
     * stage 3 one more side loses 7 pixels, picked by facing.
     */
    public boolean collidesWith(Player player) {
    	int la,ra,ta,ba;
    	la = player.posX + 4;
    	ra = player.posX + player.width - 4;
    	ta = player.posY + 4;
    	ba = player.posY + player.height -4;
    	
    	if(player.stage == 3) {
    		if(player.facing == 2) {
    			la +=7;
    		}else {
    			ra -=7;
    		}
    	}
    	
    	int right,bottom;
    	// A horizontal enemy occupies 16x10 pixels, a vertical one 10x16.
    	if(orientation == 0) {
    		right = posX + 16;
    		bottom = posY + 10;
    	}else {
    		right = posX + 10;
    		bottom = posY + 16;
    	}

        // The edges are exclusive, so boxes that only touch do not collide.
        if(ra<=posX||la>=right||ba<=posY||ta>=bottom) {
        	return false;
        }
        return true;    	
    }
    
    public boolean overlaps(int xa,int xb,int ya,int yb) {
    	int right,bottom;
    	if(orientation == 0) {
    		right = posX + 16;
    		bottom = posY + 10;
    	}else {
    		right = posX + 10;
    		bottom = posY + 16;
    	}

        // The given box is shrunk by 3 pixels on each side before the test.
        if(xb-3<=posX||xa+3>=right||yb-3<=posY||ya+3>=bottom) {
        	return false;
        }
        return true;
	}

	public void update(){
        //if we are in between somewhere, nothing to do
        if(posX%GameScreen.tileSize!=0||posY%GameScreen.tileSize!=0) {
        }else {
            // bounds is {startColumn, startRow, endColumn, endRow}; the direction flips at the end
            // tile when moving positive and at the start tile otherwise.
            if(bounds!=null) {
                //walk back and forth between the two end tiles
                if(this.speed>0) {
                    if(tileX==bounds[2]&&tileY==bounds[3]) {
                        this.speed=-this.speed;
                    }
                }else if(tileX==bounds[0]&&tileY==bounds[1]) {
                    this.speed=-this.speed;
                }
            }else if(kind!=2||orientation!=1||this.speed<=0) {
                //a falling enemy keeps falling
                //left, right, up, down
                int[] paths=new int[4];
                byte[][] lvl = Level.tiles;

                //shadow lvl
                byte[] d=new byte[7];
                //check borders
                if(tileY>0) {
                    d[0]=lvl[tileY-1][tileX];
                }
                if(tileY<Level.levelHeight-1) {
                    d[4]=lvl[tileY+1][tileX];
                }
                if(tileX>0) {
                    d[1]=lvl[tileY][tileX-1];
                    if(tileY<Level.levelHeight-1) {
                         d[3]=lvl[tileY+1][tileX-1];
                    }
                }
                if(tileX<Level.levelWidth-1) {
                    d[2]=lvl[tileY][tileX+1];
                    if(tileY<Level.levelHeight-1) {
                         d[5]=lvl[tileY+1][tileX+1];
                    }
                }
                if(tileY<Level.levelHeight-2) {
                    d[6]=lvl[tileY+2][tileX];
                }

                //our choices depend on what kind of enemy we are
                if(kind==2) {
                    // Tile values 1..39 are treated as solid, and 40..49 as the hero.
                    if(d[4]!=0 && d[4]<40) {//solid below me
                        paths[0]=1;//walk sideways
                        paths[1]=1;
                        if(d[4]>=40&&d[4]<50||d[6]>=40&&d[6]<50) {//the hero is below me
                            paths[3]=1;
                        }
                    }else {
                        //nothing to stand on, fall down
                        paths[0]=0;
                        paths[1]=0;
                        paths[2]=0;
                        paths[3]=1;
                    }
                }else {
                    //generate the possible paths
                    if(d[1]==0||d[1]>=40) {//empty to the left
                        //if empty...then if i have a solid on left,below...
                        if(d[3]>0 && d[3]<40) {
                            paths[0]=1;//allow moving left
                        }
                    }
                    if(d[2]==0||d[2]>=40) {//empty to the right
                        //if empty...then if i have a solid on right,below...
                        if(d[5]>0 && d[5]<40) {
                            paths[1]=1;//allow moving right
                        }
                    }

                    if(lvl[tileY][tileX]!=0) {//solid at my place? i can climb up
                        paths[2]=1;//allow moving up
                    }
                    if(d[4]>=40&&d[4]<50||d[6]>=40&&d[6]<50) {//the hero is below me
                        paths[3]=1;//drop down
                    }
                }
                //some paths have precedence.
                //keep going the way i'm heading if i can
                if(orientation==0) {
                    if(speed>0&&paths[1]==1) {
                        paths[0]=0;
                    }else if(speed<=0&&paths[0]==1) {
                        paths[1]=0;
                    }
                }else {
                    if(speed>0&&paths[3]==1) {
                        paths[2]=0;
                    }else if(speed<=0&&paths[2]==1) {
                        paths[3]=0;
                    }

                }
                //find all the possible corridors
                //constants
                int LEFT=0;
                int RIGHT=1;
                int UP=2;
                int count=0;
                for(int i=0;i<4;i++) {
                    if(paths[i]==1) {
                        count++;
                    }
                }
                byte[] possible_paths=new byte[count];
                int counter=0;
                for(byte i=0;i<4;i++) {
                    if(paths[i]==1) {
                        possible_paths[counter++]=i;
                    }
                }
                // At least one path must be open: with none, length is 0 and the modulo throws
                // ArithmeticException. The remainder lies in -(n-1)..n-1, so abs gives a valid
                // index.
                byte choice=possible_paths[Math.abs((GameScreen.random.nextInt()) % possible_paths.length)];
                //left=0
                if(choice==LEFT) {
                    orientation=0;
                    this.speed=-1;
                    //right=1
                }else if(choice==RIGHT) {
                    orientation=0;
                    this.speed=1;
                    //up=2
                }else if(choice==UP) {
                    orientation=1;
                    this.speed=-1;
                    //down=3
                }else if(choice==3) {
                    orientation=1;
                    // Both speeds 1 and 2 divide 10, so a move that starts on a multiple of 10
                    // lands exactly on the next decision point.
                    this.speed=2;
                }
            }

        }
        if(orientation==0) {
            posX+=this.speed;
        }else {
            posY+=this.speed;
        }
        // Integer division: while moving between tiles, the tile is the one holding the top-left
        // pixel.
        tileX=posX/GameScreen.tileSize;
        tileY=posY/GameScreen.tileSize;

    }
    
    public void draw(Graphics g,int level_x,int level_y) {
	  int x=posX+level_x, y=posY+level_y;
	  int i=0;
	  if (orientation == 0) {
		  // The counter runs from 0 to 100 and wraps. Frames 0..3 give i=1 and 4..7 give i=0, so
		  // the walk frame swaps every 4 draws.
		  frame++;
	  	if(frame > 100) {
	  		frame = 0;
	  	}
	  	
	  	
    	  if (Math.abs((frame / 4) % 2) == 0) {
    		  i=1;
    	  }

          // Walking with speed <= 0 uses images 2/3. Vertically, speed > 0 uses image 4 and
          // otherwise image 5.
          if(this.speed<=0) {
              i+=2;
          }

      }else {
          if(this.speed>0) {
              i=4;
          }else {
              i=5;
          }
      }
	  	// Kinds other than 1 and 2 are moved but never drawn.
	  	if(kind == 1) {
		      g.drawImage(GameScreen.orangeSnakeImages[i],x,y,Graphics.TOP|Graphics.LEFT);	  		
	  	}else if (kind == 2) {
		      g.drawImage(GameScreen.greenSnakeImages[i],x,y,Graphics.TOP|Graphics.LEFT);	  	
	  	}  
}
}
