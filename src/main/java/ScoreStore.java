import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved settings and scores, in the phone's record store: record 1 holds the sound setting
 * (1 on, 0 off), records 2 to 6 the five best scores, highest first.
 */
public class ScoreStore {
    private static final String STORE_NAME = "KingoKongo";

    public static int getSoundSetting() {
        return load()[0];
    }

    public static void setSoundSetting(int setting) {
        int[] values = load();
        values[0] = setting;
        save(values);
    }

    public static int[] getHighScores() {
        int[] values = load();
        int[] scores = new int[5];
        System.arraycopy(values, 1, scores, 0, 5);
        return scores;
    }

    /**
     * Puts score in its place among the five best; the lowest drops out.
     */
    public static void addScore(int score) {
        int[] values = load();
        for (int i = 1; i < values.length; i++) {
            if (score > values[i]) {
                int lower = values[i];
                values[i] = score;
                score = lower;
            }
        }
        save(values);
    }

    // sound on and no scores until something is stored
    private static int[] load() {
        int[] values = {1, 0, 0, 0, 0, 0};
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            for (int i = 0; i < store.getNumRecords(); i++) {
                values[i] = Integer.parseInt(new String(store.getRecord(i + 1)));
            }
            store.closeRecordStore();
        } catch (RecordStoreException error) {
            KingoKongo.log("ScoreStore: " + error.getMessage());
        }
        return values;
    }

    private static void save(int[] values) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            for (int i = 0; i < values.length; i++) {
                byte[] data = String.valueOf(values[i]).getBytes();
                if (i < store.getNumRecords()) {
                    store.setRecord(i + 1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException error) {
            KingoKongo.log("ScoreStore: " + error.getMessage());
        }
    }
}
