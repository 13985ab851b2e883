/*
 * Checks that the menu item reached by four downs ends the MIDlet: from a fresh restart it presses
 * fire, polls up to five seconds for the emulator to drop the MIDlet, then expects loop cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 6: Exit ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Game.restart();
        for (int i = 0; i < 4; i++) {
            Game.tap(Game.DOWN);
            Game.tick(8);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Game.FIRE);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Game.midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(Game.get(Game.midlet, "loop"));
    }
}
