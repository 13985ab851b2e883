/*
 * Plays every level through the game helper and steps level objects directly. ROUTES holds one
 * walk per level, at index level minus one. The first test chains these walks, tapping FIRE
 * between levels until the last one gives state 7. The other tests skip the screen's main loop:
 * load rebuilds Level, and move calls the screen's private updateObjects and movePlatforms by
 * reflection, so the enemy rules run on their own under seeded randomness.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The level data with the rules that play it: every level to its end, and the enemies of each.
 */
public class LevelTest {
    // springs (2, 5), the moving platform and a fence to jump (3, 5), the fast bridge (4)
    static final String[] ROUTES = {
        GameTest.LEVEL_1,
        "R81 U30 R60 U30 R40",
        "R35 W110 R10 W75 R39 F20 R20 U30 R60 U30 R30",
        "R200 U30 L70 U1 W110 L30",
        GameTest.LEVEL_5
    };

    @Before
    public void restart() throws Exception {
        Game.restart();
    }

    // the moving parts of a level for one tick, as the game screen runs them in play
    private static void move(int ticks) throws Exception {
        // Both methods are looked up by name with no parameters. Renaming either one makes this
        // throw NoSuchMethodException. Each tick moves the objects before the platforms.
        Method objects = GameScreen.class.getDeclaredMethod("updateObjects", new Class[0]);
        Method platforms = GameScreen.class.getDeclaredMethod("movePlatforms", new Class[0]);
        objects.setAccessible(true);
        platforms.setAccessible(true);
        for (int i = 0; i < ticks; i++) {
            objects.invoke(Game.game(), new Object[0]);
            platforms.invoke(Game.game(), new Object[0]);
        }
    }

    private static void load(int level) {
        // Clear, load and reset, in that order, give a fresh copy of the level's tables before any
        // ticks.
        Level.clear();
        Level.load(level);
        Level.reset();
    }

    @Test
    public void eachLevelCanBePlayedToItsEndAndTheNextOneLoads() throws Exception {
        Game.startLevel(1);
        for (int level = 1; level <= 5; level++) {
            assertEquals(level, Level.levelIndex);
            Game.clearEnemies();
            Game.play(ROUTES[level - 1]);
            assertEquals("level " + level, 5, Game.state());
            // Up to 300 ticks for the bonus to count in. Every level but the last should then wait
            // in state 6, and FIRE plus one tick loads the next level.
            for (int i = 0; i < 300 && Game.state() == 5; i++) {
                Game.tick(1);
            }
            if (level < 5) {
                assertEquals(6, Game.state());
                Game.tap(Game.FIRE);
                Game.tick(1);
            }
        }
        assertEquals(7, Game.state());
    }

    @Test
    public void everyLevelsEnemiesKeepGoingWithoutFault() throws Exception {
        for (int level = 1; level <= 5; level++) {
            for (int seed = 0; seed < 3; seed++) {
                // The screen's static random is swapped for a seeded one, so each of the three
                // runs per level repeats exactly.
                GameScreen.random = new Random(seed);
                load(level);
                move(3000);
                // what the guard throws is dropped once it has fallen out
                assertTrue(Level.objects.size <= 4);
            }
        }
    }

    @Test
    public void theGuardThrowsWalkersThatFallOutAndAreDropped() throws Exception {
        load(4);
        // Zeroing both spawn timers makes the guard throw at once. After 102 ticks there are two
        // objects: a walker in state 1 on the first spawn row and a snake in state 2.
        Game.set(Game.game(), "spawnTimer1", new Integer(0));
        Game.set(Game.game(), "spawnTimer2", new Integer(0));
        move(102);
        assertEquals(2, Level.objects.size);
        Sprite thrown = Level.objects.items[0];
        Sprite snake = Level.objects.items[1];
        assertEquals(1, thrown.state);
        assertEquals(Level.spawnRow1 * 10, thrown.posY);
        assertTrue(snake instanceof SnakeEnemy);
        assertEquals(2, snake.state);
        // Sixty more ticks move the walker right of its spawn column and the snake left of its
        // own.
        move(60);
        assertTrue(thrown.posX > Level.spawnCol1 * 10);
        assertTrue(snake.posX < Level.spawnCol2 * 10);
        // By then the walker has fallen below the level's pixel height, and neither object is left
        // in the list.
        move(150);
        assertTrue(thrown.posY > Level.levelHeight * 10);
        for (int i = 0; i < Level.objects.size; i++) {
            assertNotSame(thrown, Level.objects.items[i]);
            assertNotSame(snake, Level.objects.items[i]);
        }
    }
}
