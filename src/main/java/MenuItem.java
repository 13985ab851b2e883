import javax.microedition.lcdui.Image;

/**
 * A menu entry's label plus its normal and highlighted icons.
 */
public class MenuItem {
	public MenuItem(GameMenuScreen gameMenuScreen, String itemName, Image image,Image image2) {
		this.menu = gameMenuScreen;
		this.label = itemName;
		this.hint = null;
		
		this.icon = image;
		this.selectedIcon = image2;
	}

	public String label = "";
	public String hint = null;
	public Image icon = null;
	public Image selectedIcon = null;

	private final GameMenuScreen menu;
}
