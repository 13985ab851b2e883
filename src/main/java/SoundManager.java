import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays the game's sounds as tones while sound is on: 1 the ending, 2 game over, 3 a life lost,
 * 4 a level finished.
 */
public class SoundManager {
    public static boolean soundEnabled = true;

    // the note (MIDI number) and length (ms) of sounds 1 to 4
    private static final int[] NOTES = {84, 48, 55, 76};
    private static final int[] LENGTHS = {800, 800, 300, 500};

    public static void playSound(int sound) {
        if (soundEnabled) {
            try {
                Manager.playTone(NOTES[sound - 1], LENGTHS[sound - 1], 100);
            } catch (MediaException error) {
                KingoKongo.log("SoundManager: " + error.getMessage());
            }
        }
    }
}
