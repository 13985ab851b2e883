/*
 * Holds one menu entry's label and its normal and highlighted icons; GameMenuScreen swaps the icon
 * fields in place to show the sound setting.
 */
import javax.microedition.lcdui.Image;

public class MenuItem {
	public MenuItem(GameMenuScreen gameMenuScreen, String label, Image icon,Image selectedIcon) {
		this.menu = gameMenuScreen;
		this.label = label;
		this.hint = null;
		
		this.icon = icon;
		this.selectedIcon = selectedIcon;
	}

	public String label = "";
	public String hint = null;
	public Image icon = null;
	public Image selectedIcon = null;

	private final GameMenuScreen menu;
}
