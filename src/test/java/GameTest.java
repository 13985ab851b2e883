/*
 * Drives the game through the Game helper. Each test restarts it, starts or loads a level, and
 * feeds key taps, ticks and route strings. It then checks the outcome by reading the screen's
 * private fields by name (score, lives, cageY) and the static Level tables. States are compared as
 * raw codes, as these tests show: 6 waits on FIRE before a level, 1 is play, 2 follows a fatal
 * touch, 4 follows the last life, 5 is a finished level and 7 is the end of the last level.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 7 to 12: a new game, play, pick-ups and the way out, dying, pause and the end.
 */
public class GameTest {
    /**
     * Routes are space-separated steps, each a letter and a tick count, as Game.play reads them.
     * LevelTest reuses both routes, so any change to the data of level one or five must still
     * bring the hero to the exit.
     */
    static final String LEVEL_1 = "R46 U30 R65 U30 R40";
    static final String LEVEL_5 = "R45 W73 R8 W45 R110 U30 R40 U30 W5 L60";

    /**
     * Runs before every test because Level's tables and index are static and would otherwise carry
     * over from the previous test.
     */
    @Before
    public void restart() throws Exception {
        Game.restart();
    }

    private static int score() throws Exception {
        // The field is looked up by its name, so renaming it on the game screen breaks every score
        // check.
        return Game.getInt(Game.game(), "score");
    }

    private static int lives() throws Exception {
        return Game.getInt(Game.game(), "lives");
    }

    private static boolean recorded(int score) {
        // Linear scan that is true as soon as any stored high score equals the given one.
        int[] scores = ScoreStore.getHighScores();
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] == score) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newGameAnnouncesLevelOneAndFireLoadsIt() throws Exception {
        // FIRE on the first menu entry opens the game screen in state 6 with levelIndex still 0.
        // The level loads only after a second FIRE and one tick.
        Game.tap(Game.FIRE);
        assertSame(Game.game(), Game.shown());
        assertEquals(6, Game.state());
        assertEquals(0, Level.levelIndex);
        Game.tick(5);
        Game.draw();
        Game.tap(Game.FIRE);
        Game.tick(1);
        assertEquals(1, Game.state());
        assertEquals(1, Level.levelIndex);
        assertEquals(3, lives());
        assertEquals(0, score());
        // Positions are in pixels on tiles ten wide, so a start column of 5 would put the hero at
        // x 50.
        assertEquals(Level.startCol * 10, Game.hero().posX);
        assertEquals(Level.startRow * 10, Game.hero().posY);
        Game.draw();
    }

    @Test
    public void theHeroWalksJumpsAndClimbs() throws Exception {
        Game.startLevel(1);
        // Removing the enemies leaves only the hero moving, so the position checks cannot be upset
        // by a kill.
        Game.clearEnemies();
        Player hero = Game.hero();
        Game.play("R10");
        // Going right leaves facing at 2.
        assertEquals(2, hero.facing);
        assertTrue(hero.posX > Level.startCol * 10 + 10);
        // Stage 2 with a smaller y means the hero is in the air, since y grows downward. Stage 1
        // after waiting twenty ticks means he is back on the start row.
        Game.play("F4");
        assertEquals(2, hero.stage);
        assertTrue(hero.posY < Level.startRow * 10);
        Game.play("W20");
        assertEquals(1, hero.stage);
        assertEquals(Level.startRow * 10, hero.posY);
        // Up pressed away from a ladder also gives stage 2, like a jump. After walking to the
        // ladder it gives stage 3, climbing.
        Game.play("U3");
        assertEquals(2, hero.stage);
        Game.play("W20 R40");
        assertEquals(3, hero.stage);
        Game.draw();
        // up until the feet are over the floor above, then off the ladder to the right
        Game.play("U30");
        assertEquals(3, hero.stage);
        // Row 130 is the floor above the ladder: the hero climbs until his y is above it, then
        // stepping right lands him at exactly 130 in stage 1.
        assertTrue(hero.posY < 130);
        Game.play("R12");
        assertEquals(1, hero.stage);
        assertEquals(130, hero.posY);
        Game.draw();
    }

    @Test
    public void coinsAndTheKeyScoreAndFinishTheLevel() throws Exception {
        Game.startLevel(1);
        Game.clearEnemies();
        // the life coin takes nine lives to ten, two digits on the HUD
        Game.set(Game.game(), "lives", new Integer(9));
        // Walking right thirty ticks picks up a 100 coin and the life coin, so nine lives become
        // ten.
        Game.play("R30");
        assertEquals(100, score());
        assertEquals(10, lives());
        Game.draw();
        // The coins in rows one and two still have a non-zero state, so the route has not yet
        // taken them.
        assertTrue(Level.coins[1][1] != 0 && Level.coins[2][1] != 0);
        Game.play(LEVEL_1);
        assertEquals(5, Game.state());
        // The full route adds 50 more, for 150 at the exit, and leaves the level in state 5.
        assertEquals(150, score());
        Game.draw();
        // Eighty ticks let the time bonus count in: 30000 / 60 = 500, and 150 + 500 = 650.
        Game.tick(80);
        // 30000 over the 60 seconds the level took
        assertEquals(650, score());
        assertEquals(6, Game.state());
        Game.draw();
        Game.tap(Game.FIRE);
        Game.tick(1);
        assertEquals(1, Game.state());
        assertEquals(2, Level.levelIndex);
        // Level two's key and lock tables start with 1 in row 0, column 2 once it loads.
        assertEquals(1, Level.keys[0][2]);
        assertEquals(1, Level.locks[0][2]);
    }

    @Test
    public void aFallingCoinTakesAnEnemyWithItFor150() throws Exception {
        Game.startLevel(1);
        Game.clearEnemies();
        int[] coin = Level.coins[2];
        // The enemy goes under the coin's pixel x divided by ten, on row 19. Setting the coin's
        // state to 1 starts its fall.
        Level.objects.add(new Enemy(1, coin[2] / 10, 19, 0, 0, new int[] {0, 0, 0, 0}));
        coin[1] = 1;
        Game.tick(20);
        // After twenty ticks the coin has landed with state -1, scored 150 and removed the enemy,
        // leaving no objects.
        assertEquals(-1, coin[1]);
        assertEquals(150, score());
        assertEquals(0, Level.objects.size);
    }

    @Test
    public void anEnemyKillsAndTheLastLifeEndsTheGame() throws Exception {
        Game.startLevel(1);
        Game.clearEnemies();
        Game.play("R20");
        Player hero = Game.hero();
        // An enemy one tile right of and below the hero's tile touches him on the next tick and
        // sends the game into state 2.
        Level.objects.add(new Enemy(1, hero.posX / 10 + 1, hero.posY / 10 + 1, 0, 0, new int[] {0, 0, 0, 0}));
        Game.tick(1);
        assertEquals(2, Game.state());
        Game.draw();
        // Thirty-one ticks of state 2 restart the level in play, with the hero back at the start
        // column.
        Game.tick(31);
        assertEquals(1, Game.state());
        assertEquals(3, lives());
        assertEquals(Level.startCol * 10, hero.posX);
        // the enemy is gone with the old life; the level's own are back
        assertEquals(1, Level.objects.size);

        // One life left and a known score, so the next touch ends the game in state 4 and the
        // score can be found among the high scores.
        Game.set(Game.game(), "lives", new Integer(1));
        Game.set(Game.game(), "score", new Integer(4321));
        Level.objects.add(new Enemy(1, Level.startCol + 1, Level.startRow + 1, 0, 0, new int[] {0, 0, 0, 0}));
        Game.tick(32);
        assertEquals(4, Game.state());
        Game.draw();
        Game.tap(Game.FIRE);
        Game.tick(1);
        Game.sync();
        assertSame(Game.menu(), Game.shown());
        assertTrue(recorded(4321));
    }

    @Test
    public void thePitAndTheFencesKill() throws Exception {
        // On level three, walking right sixty ticks runs into the pit and gives state 2. After the
        // restart the enemies are back, so they are cleared again.
        Game.startLevel(3);
        Game.clearEnemies();
        Game.play("R60");
        assertEquals(2, Game.state());
        Game.tick(31);
        Game.clearEnemies();
        // This route jumps the first fence and then dies at a later one, past x 230.
        Game.play("R35 W110 R10 W75 R60");
        assertEquals(2, Game.state());
        assertTrue(Game.hero().posX > 230);
    }

    @Test
    public void softRightPausesAndResumeReturnsToTheGameAsItWas() throws Exception {
        Game.startLevel(1);
        Game.play("R12");
        int x = Game.hero().posX;
        // SOFT_RIGHT shows the menu with six entries, "Resume game" first.
        Game.tap(Game.SOFT_RIGHT);
        assertSame(Game.menu(), Game.shown());
        MenuItem[] items = (MenuItem[]) Game.get(Game.menu(), "menuItems");
        assertEquals("Resume game", items[0].label);
        assertEquals(6, items.length);
        Game.draw();
        // Resuming returns to play with the hero where he stood, and the menu drops back to its
        // five entries.
        Game.tap(Game.FIRE);
        assertSame(Game.game(), Game.shown());
        assertEquals(1, Game.state());
        assertEquals(x, Game.hero().posX);
        assertEquals(5, ((MenuItem[]) Game.get(Game.menu(), "menuItems")).length);
    }

    @Test
    public void theLastLevelDropsTheCageAndEndsTheGame() throws Exception {
        Game.startLevel(5);
        Game.clearEnemies();
        Game.play(LEVEL_5);
        assertEquals(5, Game.state());
        // Two ticks into state 5 the cage is already falling, and each further tick lowers it by 2
        // pixels.
        Game.tick(2);
        int cage = Game.getInt(Game.game(), "cageY");
        Game.tick(1);
        assertEquals(cage + 2, Game.getInt(Game.game(), "cageY"));
        Game.draw();
        // Up to 200 ticks for the cage to reach the floor. The loop stops once the state leaves 5,
        // which should be for state 7.
        for (int i = 0; i < 200 && Game.state() == 5; i++) {
            Game.tick(1);
        }
        assertEquals(7, Game.state());
        // Ending requires the cage to be no higher than two rows above the exit row, in pixels.
        assertTrue(Game.getInt(Game.game(), "cageY") >= (Level.exitRow - 2) * 10);
        Game.tick(30);
        Game.draw();
        assertTrue(score() > 500);
        // A set score that only this test uses, to show that the last level's ending records it.
        Game.set(Game.game(), "score", new Integer(98765));
        Game.tap(Game.FIRE);
        Game.tick(1);
        Game.sync();
        assertSame(Game.menu(), Game.shown());
        assertTrue(recorded(98765));
    }
}
