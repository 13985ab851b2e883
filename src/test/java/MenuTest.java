/*
 * Exercises the menu screen through the helper. It taps, presses and releases keys, ticks the
 * screen, and reads private fields such as menuItems, selectedIndex, screen and scrollOffset by
 * name. As these tests show, the selection moves only after an eight-tick scroll, so down pairs
 * each tap with eight ticks. Screen 1 is the main list, 5 the high scores and 7 help. The sound
 * choice and the scores are kept by ScoreStore and are expected to survive Game.restart.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 1 to 5: the start, the menu, sound, high scores and help.
 */
public class MenuTest {

    @Before
    public void restart() throws Exception {
        Game.restart();
    }

    private static String labels() throws Exception {
        MenuItem[] items = (MenuItem[]) Game.get(Game.menu(), "menuItems");
        String labels = "";
        for (int i = 0; i < items.length; i++) {
            // Each label is followed by a comma, so the expected lists end with one.
            labels += items[i].label + ",";
        }
        return labels;
    }

    private static int screen() throws Exception {
        return Game.getInt(Game.menu(), "screen");
    }

    // moves the selection down count entries, each with its scroll animation
    private static void down(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Game.tap(Game.DOWN);
            Game.tick(8);
        }
    }

    @Test
    public void startShowsTheMenuAndRunsItsLoop() throws Exception {
        assertSame(Game.menu(), Game.shown());
        assertEquals("New game,Sound,Highscore,Help,Exit,", labels());
        assertEquals(0, Game.getInt(Game.menu(), "selectedIndex"));
        // Game.output holds the text the run printed. An image that failed to load would show up
        // there.
        assertTrue(Game.output.indexOf("failed to create image") < 0);
        Game.draw();

        // The snake and bird come from the menu's animated backdrop. startApp runs the real loop
        // for half a second, and both must have moved right once it is paused.
        Enemy snake = ((Enemy[]) Game.get(Game.menu(), "enemies"))[0];
        Object bird = ((Object[]) Game.get(Game.menu(), "birds"))[0];
        int snakeX = snake.posX;
        int birdX = Game.getInt(bird, "posX");
        org.microemu.MIDletBridge.getMIDletAccess(Game.midlet).startApp();
        Thread.sleep(500);
        Game.pause();
        assertTrue(snake.posX > snakeX);
        assertTrue(Game.getInt(bird, "posX") > birdX);
    }

    @Test
    public void upAndDownScrollTheSelectionAndAHeldKeyRepeats() throws Exception {
        // With DOWN held, the selection is still 0 after seven ticks and 1 after eight. Sixteen
        // more ticks, an eight-tick pause and one scroll, bring it to 2.
        Game.press(Game.DOWN);
        Game.tick(7);
        assertEquals(0, Game.getInt(Game.menu(), "selectedIndex"));
        Game.tick(1);
        assertEquals(1, Game.getInt(Game.menu(), "selectedIndex"));
        // held: after a pause of eight ticks it scrolls again
        Game.tick(16);
        Game.release(Game.DOWN);
        assertEquals(2, Game.getInt(Game.menu(), "selectedIndex"));
        Game.tap(Game.UP);
        Game.tick(8);
        assertEquals(1, Game.getInt(Game.menu(), "selectedIndex"));
        // no scroll past either end
        Game.tap(Game.UP);
        Game.tick(8);
        Game.tap(Game.UP);
        Game.tick(8);
        assertEquals(0, Game.getInt(Game.menu(), "selectedIndex"));
        // Six steps down from 0 stop at 4, the last of five entries.
        down(6);
        assertEquals(4, Game.getInt(Game.menu(), "selectedIndex"));
    }

    @Test
    public void soundTogglesAndHoldsAfterARestart() throws Exception {
        // The second entry is Sound. FIRE turns it off, stores 0 and gives the entry menu image 11
        // as its selected icon.
        down(1);
        Game.tap(Game.FIRE);
        assertFalse(SoundManager.soundEnabled);
        assertEquals(0, ScoreStore.getSoundSetting());
        MenuItem[] items = (MenuItem[]) Game.get(Game.menu(), "menuItems");
        Object[] images = (Object[]) Game.get(Game.menu(), "menuImages");
        assertSame(images[11], items[1].selectedIcon);

        // The stored 0 wins over the field set to true, so the restart brings sound back off, with
        // image 10 as the icon.
        SoundManager.soundEnabled = true;
        Game.restart();
        assertFalse(SoundManager.soundEnabled);
        items = (MenuItem[]) Game.get(Game.menu(), "menuItems");
        images = (Object[]) Game.get(Game.menu(), "menuImages");
        assertSame(images[10], items[1].icon);

        down(1);
        // SOFT_LEFT also toggles the entry: sound goes on, 1 is stored and the icon becomes image
        // 8.
        Game.tap(Game.SOFT_LEFT);
        assertTrue(SoundManager.soundEnabled);
        assertEquals(1, ScoreStore.getSoundSetting());
        assertSame(images[8], items[1].icon);
    }

    @Test
    public void highscoreListsTheBestFiveAndAnyKeyGoesBack() throws Exception {
        // Six finished games keep only the best five, in descending order, so 50 drops out.
        int[] finished = {300, 1200, 50, 800, 2500, 100};
        for (int i = 0; i < finished.length; i++) {
            Game.midlet.endGame(finished[i]);
        }
        assertArrayEquals(new int[] {2500, 1200, 800, 300, 100}, ScoreStore.getHighScores());
        down(2);
        Game.tap(Game.FIRE);
        assertEquals(5, screen());
        Game.draw();
        // Five scores fit on screen, so DOWN and UP leave the offset at 0 and stay on the list.
        // LEFT goes back to screen 1.
        Game.tap(Game.DOWN);
        Game.tap(Game.UP);
        assertEquals(0, Game.getInt(Game.menu(), "scrollOffset"));
        assertEquals(5, screen());
        Game.tap(Game.LEFT);
        assertEquals(1, screen());
        // FIRE reopens the high scores, since the selection is still on that entry, and SOFT_RIGHT
        // also goes back.
        Game.tap(Game.FIRE);
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(1, screen());
    }

    @Test
    public void helpShowsTheWrappedTextFromItsFirstLine() throws Exception {
        // The fourth entry is Help, on screen 7, with more than three wrapped lines.
        down(3);
        Game.tap(Game.FIRE);
        assertEquals(7, screen());
        Object text = Game.get(Game.menu(), "helpText");
        int lines = Game.getInt(text, "count");
        int visible = Game.getInt(Game.menu(), "visibleLines");
        assertTrue(lines > 3);
        Game.draw();
        for (int i = 0; i < lines; i++) {
            Game.tap(Game.DOWN);
        }
        // Scrolling down stops at lines minus visible lines, or at 0 when the text fits: for
        // example 12 lines with 8 visible stop at 4.
        assertEquals(Math.max(0, lines - visible), Game.getInt(text, "offset"));
        Game.tap(Game.UP);
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(1, screen());
        // Reopening help starts again from the first line.
        Game.tap(Game.FIRE);
        assertEquals(7, screen());
        assertEquals(0, Game.getInt(text, "offset"));
    }
}
