/*
 * Runs the title menu as a full-screen canvas with three screens, chosen by the screen field: 1 is
 * the icon menu, 5 the high-score list and 7 the scrolling help text. Key handlers only set held
 * flags and call moveUp, moveDown or activate. update advances the decorative bird and snake
 * sprites, runs the 16-pixel menu scroll animation and repeats moves while a key is held. paint
 * draws the floor, post and creatures, then either the menu with a hero-sprite cursor or a
 * bordered text panel. Help text is word-wrapped once, in the constructor, into a TextBuffer.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenuScreen extends FullCanvas {
	private MenuItem[] menuItems;

	private int screenWidth,screenHeight,selectedIndex;

	private KingoKongo game;
	private MenuItem resumeItem, newGameItem,highscoreItem,helpItem,exitItem,soundItem;
	private int screen;
	private boolean hasResume;
	private boolean firstPaint = true;
	public int lineHeight = 0;
	
    /**
     * Growable list of wrapped help lines; offset is the first line shown and is changed by
     * moveUp/moveDown, bounded by size and visibleLines.
     */
    private class TextBuffer {
    	private String[] lines;
    	private int count = 0;
    	private int capacity = 20;
    	public int offset = 0;
    	
    	{ 
    		lines = new String[capacity];
        }
    	
    	public String getLine(int i) {
    		return lines[i];
    	}
    	
    	public int size() { 
    		return count;
    	}

    	public void add(String text) {
    		// When full, the capacity doubles (20, 40, 80...) and existing lines are copied over
    		// before the new one is appended.
    		if (count == capacity) {
    			capacity *= 2;
    			String[] tmp = new String[capacity];
    			int i;
    			for(i=0; i<count;i++) {
    				tmp[i] = lines[i];
    			}
    			lines = tmp;
    		}
    		
    		lines[count] = text;
    		count++;
    	}

    }    


	private TextBuffer helpText;
	private boolean upHeld;
	private boolean downHeld;
	private int visibleLines;
	private Font font;
	private Image[] menuImages;
	private Image[] tileImages;
	private int panelLeft, panelRight,panelTop, panelBottom,textLeft,textRight,textTop,textBottom;
	private int menuX;
	private int menuY;
	
	private BirdEnemy[] birds;
	private Enemy[] enemies;
	
	private int scrollDirection = 0;
	private int scrollStep = 0;
	private int scrollOffset = 0;
	private int tickCounter = 0;


	public GameMenuScreen(final KingoKongo game) {
		this.game = game;
		screenWidth = getWidth();
		screenHeight = getHeight();

	        // Font size follows screen height: 250 px or more gets large, 160 to 249 medium,
	        // anything smaller the small font; lineHeight and the wrap width depend on it.
	        if (screenHeight >= 250){
	        	this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_LARGE);
	        }
	        else if (screenHeight >= 160){
	        	this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	        }
	        else {
	        	this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
	        }
	 

		try
        {
            Image menuA1 = Image.createImage("/text/textA1_tileset.png");
            Image menuA2 = Image.createImage("/text/textA2_tileset.png");
            Image menuB1 = Image.createImage("/text/textB1_tileset.png");
            Image menuB2 = Image.createImage("/text/textB2_tileset.png");
            
            // Even indexes are normal icons and odd indexes are highlighted icons. 0..7 come from
            // rows 0..3 of the first sheets and 8..13 from rows 0..2 of the second, so
            // menuIconWidths needs at least 7 entries.
            this.menuImages = new Image[ 2 * ImagePaths.menuIconWidths.length];
            
            // Each icon is cut out by drawing the whole sheet shifted up 16 px per row into a
            // blank image of that icon's width, so only the wanted row lands inside it.
            for(int i=0; i<4; i++) {
                menuImages[i*2] = Image.createImage(ImagePaths.menuIconWidths[i],16);
                menuImages[i*2].getGraphics().drawImage(menuA1,0,-i*16,Graphics.TOP|Graphics.LEFT);
            }
            
            for(int i=0; i<3; i++) {
                menuImages[(4+i)*2] = Image.createImage(ImagePaths.menuIconWidths[i+4],16);
                menuImages[(4+i)*2].getGraphics().drawImage(menuA2,0,-i*16,Graphics.TOP|Graphics.LEFT);
            }

            
            for(int i=0; i<4; i++) {
                menuImages[i*2+1] = Image.createImage(ImagePaths.menuIconWidths[i],16);
                menuImages[i*2+1].getGraphics().drawImage(menuB1,0,-i*16,Graphics.TOP|Graphics.LEFT);
            }
            
            for(int i=0; i<3; i++) {
                menuImages[(4+i)*2 + 1] = Image.createImage(ImagePaths.menuIconWidths[i+4],16);
                menuImages[(4+i)*2 + 1].getGraphics().drawImage(menuB2,0,-i*16,Graphics.TOP|Graphics.LEFT);
            }

            
             tileImages = new Image [ImagePaths.borderFrames.length];
	        for (int i = 0; i<tileImages.length;i++){
	        	tileImages[i] = Image.createImage(ImagePaths.borderFrames[i]);
	        }
        }
        catch (IOException ex)
        {
            KingoKongo.log("MenuScreen: failed to create image");
        }

		resumeItem =  new MenuItem(this, "Resume game",menuImages[0],menuImages[1]);
		newGameItem = new MenuItem(this, "New game",menuImages[2],menuImages[3]);
		highscoreItem = new MenuItem(this, "Highscore",menuImages[4],menuImages[5]);
		helpItem = new MenuItem(this, "Help",menuImages[6],menuImages[7]);
		// Exit uses indexes 12 and 13, the third row of the second sheets; sound uses the first
		// row (8, 9) for on and the second (10, 11) for off.
		exitItem = new MenuItem(this, "Exit",menuImages[12],menuImages[13]);
		soundItem = new MenuItem(this, "Sound",menuImages[8],menuImages[9]);
		
		// A stored setting of 0 means sound off, so the icon pair is swapped to 10/11 before the
		// first paint.
		if(ScoreStore.getSoundSetting() == 0){
			soundItem.icon =  menuImages[10];
			soundItem.selectedIcon = menuImages[11];
		}
		
		// menu items
		this.selectedIndex = 0;
		// The list starts without the resume entry; setResumeVisible rebuilds it. setScreen(1)
		// must follow so that menuX/menuY are computed from this list.
		menuItems = new MenuItem[] { newGameItem, soundItem,highscoreItem, helpItem, exitItem  };	
		setScreen(1);
		lineHeight=this.font.getHeight();
	
		panelLeft = 5; // 5 pixel left margin
		panelRight = this.screenWidth-5;
		// Trims the panel so its width is a whole number of tiles: with width 128 and a tile size
		// of 16, panelRight goes from 123 to 117, leaving 112 px, seven tiles.
		panelRight -= Math.abs(panelRight - panelLeft) % GameScreen.tileSize; // lose some pixels to make tiling easy

		panelTop = 21;
		panelBottom = screenHeight - GameScreen.tileSize-3; // 3 pixels above and under floortile

		panelBottom -= Math.abs((panelBottom - panelTop) % GameScreen.tileSize); // same here: lose some pixels to make tiling easy
		
	
		textLeft = panelLeft + ImagePaths.borderSizes[1] + 3; // 3 pixel padding
		textRight = panelRight - ImagePaths.borderSizes[1] - 3; // 3 pixel padding
		textTop = panelTop + ImagePaths.borderSizes[1] + 3; // 3 pixel padding
		textBottom = panelBottom - ImagePaths.borderSizes[1] - 3; // 3 pixel padding
		// Number of whole text rows that fit between the padded panel edges; both scrolled screens
		// page by this count.
		visibleLines = (textBottom - textTop) / lineHeight;

		birds = new BirdEnemy[2];
		birds[0] = new BirdEnemy(1, 3, screenWidth/GameScreen.tileSize - 6, 2, 1, 0);
		birds[1] = new BirdEnemy(5, screenHeight/GameScreen.tileSize - 6, screenWidth/GameScreen.tileSize - 7, 2, 1, 0);

		enemies=new Enemy[1];
		// The snake gets end tiles on row screenHeight/tileSize - 1, so its update only reverses
		// at each end instead of choosing paths.
		enemies[0] = new Enemy(1, 1, screenHeight/GameScreen.tileSize - 1, 0, 1,new int[]{1,screenHeight/GameScreen.tileSize-1,screenWidth/GameScreen.tileSize - 2,screenHeight/GameScreen.tileSize - 1});
		
		helpText = new TextBuffer();
		// Wrapping needs font, textLeft and textRight, so it must come after they are set; each \n
		// forces a break, and the empty line between two of them becomes a blank line.
		wrapText(("A bad guy kidnapped all the monkeys in the forest. Now Kingo needs your help to save them !\n" +
				"\n" +
				"Use the Joystick or 2,4,6,8 to move Kingo. Press 5 to jump\n") 
				
				
				.toCharArray(), helpText);  
	
		firstPaint = true;
	}

	public void update() {
		for(int i = 0; i < birds.length;i++){
			birds[i].update();
		}
	    
		for(int i=0;i<enemies.length;i++){
			enemies[i].update();
		}    

		// While a menu scroll runs, each update adds 2 px; after 8 updates (16 px, one item
		// height) selectedIndex actually changes and the animation ends.
		if (screen == 1 && scrollDirection != 0) { // Show animation for menu
			scrollStep += 2; //scroll speed
			if (scrollStep >= 16) {
				if (scrollDirection == -1){
					selectedIndex--;
				}
				else { 
					selectedIndex++;
				}
				scrollStep = 0;
				scrollDirection = 0; 
			}
		}
		else {
			// Auto-repeat: keyPressed resets tickCounter to 0 and the counter must pass 6, so a
			// held key moves again every 8th update. On the menu, this counting pauses while a
			// scroll animation runs.
			if (upHeld || downHeld) {
				if (tickCounter > 6){
					tickCounter = 0;
					if (upHeld){
						moveUp();
					}
					else {
						if (downHeld){
							moveDown();
						}
					}
				}
				else {
					tickCounter++;
				}
			}
		}
	}

	public void moveDown() {
		if (screen == 7) {
			// Stops once the last help line is on the bottom row: with 12 lines and 5 visible,
			// offset stops at 7.
			if (helpText.offset + visibleLines < helpText.size()){
				helpText.offset++; 
			}
		} else {
			if (screen == 1) {
				// Only starts an animation; selectedIndex changes later in update. Presses made
				// while an animation runs are dropped.
				if (scrollDirection == 0 && selectedIndex < menuItems.length - 1){
					scrollDirection = 1;
					scrollStep = 0;
				}
			}
			else {
				if (screen == 5) {
					// The high-score list has five entries, matching the 5 used in paint.
					if (scrollOffset + visibleLines < 5){
						scrollOffset++; 
					}
				}
			}
		}

	}

	public void moveUp() {
		if (screen == 7) {
			if (helpText.offset > 0){
				helpText.offset--; 
			}
		} else {
			if (screen == 1) {
				if (scrollDirection == 0 && selectedIndex > 0){
					scrollDirection = -1;
					scrollStep = 0;
				}
			}
			else {
				if (screen == 5) {
					if (scrollOffset > 0){
						scrollOffset--; 
					}
				}
			}
		}
	}	
	
	public void keyPressed(int keyCode) {
        // Game actions are tested first, so a key mapped to UP, DOWN or FIRE never reaches the raw
        // key-code checks below.
        int keyAction=getGameAction(keyCode);
		if (keyAction == Canvas.UP) {
			upHeld = true;
			moveUp();
			tickCounter = 0;
		} else if (keyAction == Canvas.DOWN) {
			downHeld = true;
			moveDown();
			tickCounter = 0;
		}else if (keyAction== Canvas.FIRE) {
            activate();
        } else if (keyCode == -7) {
            if (screen == 5) {
				setScreen(1);					
			}
        	else if (screen == 7) {
				setScreen(1);
			}
        } else if (keyCode == -6 || keyCode == -5) { // SOFT LEFT or SOFT RIGHT (mostly...)
        	activate(); // BOTH SOFT KEYS ACT THE SAME, WE'RE EASY!
		} else {
			// Any other key also closes the high-score or help screen, since activate returns to
			// the menu from there.
			if (screen == 5 || screen == 7) {
				activate();
			}
		}
	}

	public void keyReleased(int keyCode) {
        int keyAction=getGameAction(keyCode);
		if (keyAction == Canvas.UP) {
			upHeld = false;
		} else if (keyAction == Canvas.DOWN) {
			downHeld = false;
		}
	}

	private void activate() {
		if (screen == 1) {
			// Activation is ignored mid-scroll because selectedIndex has not yet reached the
			// highlighted item.
			if (scrollDirection == 0) {
				int act_menu = 0;
				// With resume shown, every other entry sits one index lower, so act_menu shifts
				// the comparisons: index 2 means sound with resume and highscore without.
				if (hasResume) {
					act_menu = 1;
					if (selectedIndex == 0) {
						// Hiding resume rebuilds menuItems; the later checks compare against
						// 1+act_menu and up, so index 0 matches none of them.
						setResumeVisible(false);
						game.resumeGame();
					}
				}
				if (selectedIndex == 0 + act_menu) { 
					game.startGame(0);
				} else { 
					if (selectedIndex == 1 + act_menu) {
						// A stored value of 1 means on; the toggle updates the saved setting, the
						// icons and the live SoundManager flag together so they stay in step.
						if(ScoreStore.getSoundSetting() == 1){
							ScoreStore.setSoundSetting(0);
							soundItem.icon = menuImages[10];
							soundItem.selectedIcon = menuImages[11];
							SoundManager.soundEnabled = false;
						}
						else{
							ScoreStore.setSoundSetting(1);
							soundItem.icon =  menuImages[8];
							soundItem.selectedIcon = menuImages[9];
							SoundManager.soundEnabled = true;
						}
					} else { 
						if (selectedIndex == 2 + act_menu) { 
							setScreen(5); 
						} else { 
							if (selectedIndex == 3 + act_menu) { 
								// Help always reopens at its first line, while the high-score
								// scrollOffset is kept between visits.
								helpText.offset = 0;
								setScreen(7); 
							} else {
								if (selectedIndex == 4 + act_menu) {
									game.exit();
								}
							}
						}
					}
				}				
			}
		} else { 
			if (screen == 5) { 
				setScreen(1); // exit high score screen
			} else { 
				if (screen == 7) {
					setScreen(1); // exit help screen
				}
			}
		}
	}

	private void setScreen(int screen) {
		this.screen = screen;
		if (screen == 1) { // main menu screen
			// Centres the column on the first item's icon width, so items of other widths share
			// its left edge; the height assumes 16 px per item, so five items put menuY 40 px
			// above the middle.
			menuX = screenWidth / 2 - menuItems[0].icon.getWidth() / 2;
			menuY = screenHeight / 2 - (menuItems.length * 16) / 2; // menu items are each 16 pixels high
		}
	}

	public void paint(Graphics g) {
		if (firstPaint) {
			firstPaint = false;
		}

		g.setFont(this.font);
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        int floor_y=screenHeight-GameScreen.tileSize;
        for(int i = 0; i < screenWidth; i += GameScreen.tileSize) {
            g.drawImage(GameScreen.tileImages[1],i,floor_y,Graphics.TOP|Graphics.LEFT);
        }

        //draw a post
        int post_x=menuX-GameScreen.tileSize;
        int post_y=menuY+menuItems.length*16-GameScreen.tileSize;
        g.drawImage(GameScreen.tileImages[6],post_x,post_y,Graphics.TOP|Graphics.LEFT);
        // Stacks trunk tiles upward from the post top until one has been drawn at or above y 0, so
        // the post reaches the top edge.
        for(int i = post_y - GameScreen.tileSize; i >- GameScreen.tileSize; i -= GameScreen.tileSize) {
            g.drawImage(GameScreen.tileImages[8],post_x,i,Graphics.TOP|Graphics.LEFT);
        }

                    
        //the birds
        int level_shift_y=-(GameScreen.tileSize-screenHeight%GameScreen.tileSize);
        for(int i = 0; i < this.birds.length; i++) { 
        	birds[i].draw(g, 0, level_shift_y);
        }      	

        //the snakes
    	for(int i = 0;i<this.enemies.length;i++){
    		enemies[i].draw(g, 0, level_shift_y);
    	}

        
		if (screen == 1 ) {// Menu Screen
			int imageY = menuY; 
			for (int i = 0; i < menuItems.length; i++) {
				if (selectedIndex == i) { 
		        	g.drawImage(menuItems[i].selectedIcon,menuX,imageY,Graphics.TOP|Graphics.LEFT);
				} else { 
					g.drawImage(menuItems[i].icon,menuX,imageY,Graphics.TOP|Graphics.LEFT);
				}
				imageY += 16; 
			}
			
	        int arrowX=menuX - GameScreen.tileSize / 2 + 3;
	        // Centres the cursor vertically on the selected 16 px row, 2 px higher; during a
	        // scroll it then slides by scrollStep toward the target row.
	        int arrowY = menuY + 16 * selectedIndex + 8 - GameScreen.heroImages[4].getHeight() / 2 - 2;
			if (scrollDirection == -1) { // going up ?
				arrowY -= scrollStep;
			} else { 
				if (scrollDirection == 1) { // down? 
					arrowY += scrollStep;
				}
			}
			int i = 4;
			// scrollStep rises by 2 per update, so the cursor frame alternates between heroImages
			// 5 and 4 on each update of a scroll and rests on 5 when still.
			if (Math.abs((scrollStep / 2) % 2) == 0)
				i++;
	        g.drawImage(GameScreen.heroImages[i],arrowX,arrowY,Graphics.TOP|Graphics.RIGHT);
	        
		} else { 
	        g.setColor(255,205,106);
		  	// The high-score and help screens share one panel: a filled rectangle framed by border
		  	// tiles, with horizontal edges of tile 0 stepped by borderSizes[1] and vertical edges
		  	// of tile 1 stepped by borderSizes[0].
		  	g.fillRect(this.panelLeft,this.panelTop,this.panelRight-this.panelLeft,this.panelBottom-this.panelTop);
		  	
		  	//bottom border
		  	int y = this.panelBottom - ImagePaths.borderSizes[1];
		  	int x = this.panelLeft + ImagePaths.borderSizes[1];
		  	// i only counts the span; x and i advance together and stop before the right corner
		  	// column.
		  	for (int i = this.panelLeft + ImagePaths.borderSizes[1]; i < this.panelRight - ImagePaths.borderSizes[1];){
		  		g.drawImage(tileImages[0],x, y, Graphics.TOP|Graphics.LEFT);
		  		x += ImagePaths.borderSizes[1];
		  		i += ImagePaths.borderSizes[1];
		  	}
		  	
		  	//top border
		  	y = this.panelTop;
		  	x= this.panelLeft + ImagePaths.borderSizes[1];
		  	for (int i = this.panelLeft + ImagePaths.borderSizes[1]; i < this.panelRight - ImagePaths.borderSizes[1];){
		  		g.drawImage(tileImages[0],x, y, Graphics.TOP|Graphics.LEFT);
		  		x += ImagePaths.borderSizes[1];
		  		i += ImagePaths.borderSizes[1];
		  	}
		  	
		  	//left border
		  	x = this.panelLeft;
		  	y= this.panelTop;
		  	for (int i = this.panelTop; i < this.panelBottom;){
		  		g.drawImage(tileImages[1],x, y, Graphics.TOP|Graphics.LEFT);
		  		y += ImagePaths.borderSizes[0];
		  		i += ImagePaths.borderSizes[0];
		  	}
		  	
		  	//right border
		  	x = this.panelRight - ImagePaths.borderSizes[1];
		  	y= this.panelTop;
		  	for (int i = this.panelTop; i < this.panelBottom;){
		  		g.drawImage(tileImages[1],x, y, Graphics.TOP|Graphics.LEFT);
		  		y += ImagePaths.borderSizes[0];
		  		i += ImagePaths.borderSizes[0];
		  	}
	
	        
			if (screen == 5) {
		        // The section icon sits 16 px above the panel top as a heading.
		        g.drawImage(highscoreItem.icon,this.screenWidth/2-highscoreItem.icon.getWidth()/2,this.panelTop-16,Graphics.TOP| Graphics.LEFT);
			    	g.setColor(0);
			    int[] scores = ScoreStore.getHighScores();
			    int y1 = textTop;
			    // Shows at most visibleLines of the five ranks, starting at scrollOffset, with the
			    // rank number on the left and the score right-aligned at textRight.
			    for (int i = scrollOffset; i < 5 && i < scrollOffset + visibleLines; i++) { // list score
	          g.drawString((i+1)+ ": ", textLeft, y1, Graphics.TOP|Graphics.LEFT);
			  g.drawString(scores[i] + "", textRight, y1, Graphics.TOP|Graphics.RIGHT);
				y1 += lineHeight; 
			    }
			} else {
					if (screen == 7) {
				        g.drawImage(helpItem.icon,this.screenWidth/2-helpItem.icon.getWidth()/2,this.panelTop-16,Graphics.TOP| Graphics.LEFT);
						g.setColor(0);
						drawText(g, helpText);  
					}
			}
		}
    }

    /**
     * Greedy word wrap into buffer by measured pixel width: characters are appended one at a time,
     * and once the line is wider than textRight - textLeft it is broken at the last space or,
     * without one, emitted as it stands.
     */
    private void wrapText(char[] text, TextBuffer buffer) {
    	int lastWhiteSpaceSeen=0;
    	String currentLine="";
    	int currentLineSize=0;
    	int i;
    	for(i=0; i<text.length;i++) { 
    		if (text[i] == '\n' /* new line enforced */) { 
    			buffer.add(currentLine);
				currentLine="";
				currentLineSize=0; 
				lastWhiteSpaceSeen=0;
			}
			else 
			{ 
				if (text[i] != '\r' /* windows new lines contain this, skip*/ )
				{ 
					// currentLine == "" compares identity with the literal, which holds only right
					// after a reset to that literal, i.e. at the start of a line.
					if ((text[i] == ' ' && currentLine=="") /* no leading spaces on a line */) {
						// ignore
						continue;
					}
					currentLine+=text[i];
					currentLineSize++;
					
					if (text[i] == ' ') {	
						lastWhiteSpaceSeen=currentLineSize;
					} 
					
					// The whole line is re-measured after every character, so the cost grows with
					// line length.
					if (font.stringWidth(currentLine) > textRight - textLeft)  
					{ 
						// new line reached 
						if (lastWhiteSpaceSeen==0) { 
							// no whitespace seen, fit whatever we have
							buffer.add(currentLine);
				
							currentLine	="";
							lastWhiteSpaceSeen=0;
							currentLineSize=0;
						} else {
							// move back to last whitespace found
							i -= currentLineSize-lastWhiteSpaceSeen;
							buffer.add(currentLine.substring(0, lastWhiteSpaceSeen));
							currentLine	="";
							lastWhiteSpaceSeen=0;
							currentLineSize=0;
						}
					}
				}
			}
    	}
		// Flushes the tail, which ended in neither a \n nor an overflow; an empty tail adds
		// nothing.
		if (!currentLine.equals("" /* last line not empty */)) {
			buffer.add(currentLine);
		}
    	
    }


	public void drawText(Graphics g, TextBuffer buffer) {
	    int y = textTop;
	    // Draws from offset downward, at most visibleLines rows and never past the buffer's end;
	    // an anchor of 0 is treated by MIDP as top-left.
	    for (int i = buffer.offset; i < buffer.size() && i < buffer.offset + visibleLines; i++) { // draw text
			g.drawString(buffer.getLine(i), textLeft, y, 0);
			y += lineHeight; 
	    }	
	}

	public void setResumeVisible(boolean visible) {
		if (visible) {
			// Builds a new array rather than editing in place; setScreen(screen) afterwards
			// recomputes menuY for the new item count.
			menuItems = new MenuItem[] {resumeItem , newGameItem, soundItem, highscoreItem, helpItem, exitItem }; // add resume option
		}
		else {
			menuItems = new MenuItem[] { newGameItem, soundItem, highscoreItem, helpItem, exitItem }; // remove resume option
		}
		hasResume = visible;
		setScreen(screen); // refresh menu
	}
}
