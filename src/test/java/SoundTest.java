import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Job 13: the sounds play while sound is on, and none when it is off.
 */
public class SoundTest {

    // what the game asks of its media for each change of state, while in play
    private static int tonesFor(int[] states) throws Exception {
        Method setState = GameScreen.class.getDeclaredMethod("setState", new Class[] {int.class});
        setState.setAccessible(true);
        int before = TestMixer.tones;
        for (int i = 0; i < states.length; i++) {
            setState.invoke(Game.game(), new Object[] {new Integer(states[i])});
        }
        return TestMixer.tones - before;
    }

    @Test
    public void finishingGameOverALostLifeAndTheEndPlayOnlyWhileSoundIsOn() throws Exception {
        System.setProperty("javax.sound.sampled.SourceDataLine", "TestMixer#test");
        Game.restart();
        Game.startLevel(1);
        // finished, a life lost of three, game over, the end
        int[] sounds = {5, 2, 4, 7};
        assertEquals(4, tonesFor(sounds));
        // no life-lost sound for the last life: game over sounds instead
        Game.set(Game.game(), "lives", new Integer(1));
        assertEquals(0, tonesFor(new int[] {2}));

        Game.restart();
        Game.tap(Game.DOWN);
        Game.tick(8);
        Game.tap(Game.FIRE);
        Game.tap(Game.UP);
        Game.tick(8);
        Game.startLevel(1);
        assertEquals(0, tonesFor(sounds));
    }
}
