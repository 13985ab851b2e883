/*
 * Keeps the level being played in static fields that the rest of the game reads, and builds them
 * from the character maps and the enemy and platform tables. load(index) reads map index - 1 one
 * character at a time. It writes tile codes and collects the start, exit and spawn points, keys,
 * locks, coins, fence walls, the bridge and birds. reset() then puts the level's enemies and
 * platforms at their start for each life, and clear() empties the level before the next load.
 */
import java.util.Vector;

/**
 * The level being played, kept in static members, and the data of all five levels.
 */
public class Level {
    // the map: tile codes by [row][column]; 0 empty, 1..29 solid, 30..39 solid for enemies only,
    // 40..45 ladder, 46..49 ladder top, 70 spring
    public static byte[][] tiles;
    /**
     * Taken from the map as the length of its first row and its number of rows, so every row of a
     * map must be as long as the first; the first map gives 36 by 24.
     */
    public static int levelWidth;
    public static int levelHeight;

    // the index in GameScreen.tileImages of each tile code 0..49
    public static final byte[] tileFrameMap = {
        0, 0, 1, 2, 3, 4, 5, 6, 7, 8,
        9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
        19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
        29, 29, 29, 29, 29, 29, 29, 29, 29, 29,
        30, 30, 30, 30, 30, 30, 31, 31, 31, 31
    };

    /**
     * Holds 1 to 5 as passed to load; reset reads ENEMIES and PLATFORMS at levelIndex - 1, so it
     * must run after load.
     */
    public static int levelIndex;
    public static int startCol;
    public static int startRow;
    public static int exitCol;
    public static int exitRow;
    public static int hostageCol;
    public static int hostageRow;

    /**
     * Made once for the whole run and emptied by reset and clear rather than replaced.
     */
    public static ObjectList objects = new ObjectList();
    /**
     * Rebuilt by reset, so platforms go back to their start column each life; this is a
     * zero-length array on a level with no entry in PLATFORMS.
     */
    public static MovingPlatform[] platforms;
    /**
     * Holds one Wall per horizontal run of '~'; this is a zero-length array, not null, on a level
     * without fence.
     */
    public static Wall[] walls;
    /**
     * Null on a level with no '='; of the five maps only the fourth has one.
     */
    public static Bridge bridge;
    /**
     * Each 'b' gives a bird with the same start and end tile and speed 0, so BirdEnemy.update
     * steps it by 0 and it only flaps in place.
     */
    public static BirdEnemy[] birds;
    // {column, row, 1 while there}
    public static int[][] locks;
    /**
     * Laid out like locks, {column, row, 1 while there}, or null when the map has no 'k'.
     */
    public static int[][] keys;
    // {type, state, x, y}
    public static int[][] coins;

    /**
     * Set when the map has an 'e' mark (spawnRight for 's'), with that mark's tile; the first and
     * fifth maps have neither.
     */
    public static boolean spawnLeft;
    public static int spawnCol1;
    public static int spawnRow1;
    public static boolean spawnRight;
    public static int spawnCol2;
    public static int spawnRow2;

    // the map characters that stand for a tile code, and their codes
    private static final String TILE_CHARS = ".#xHT^";
    /**
     * Parallel to TILE_CHARS, so a character's position there picks its code: '.' 0, '#' 1, 'x'
     * 30, 'H' 40, 'T' 46, '^' 70.
     */
    private static final byte[] TILE_CODES = {0, 1, 30, 40, 46, 70};

    /*
     * The maps, a character a tile: those of TILE_CHARS, and on empty tiles
     *   S  the hero's start (his top-left tile)    G  the guard (his bottom-left tile)
     *   M  the hostage (bottom-left)               e, s  where the guard throws Enemies, SnakeEnemies
     *   k  a key      L  a lock      c  a coin      C  a coin that also gives a life
     *   b  a bird     ~  a run of fence            =  the fast bridge, end piece to end piece
     */
    private static final String[][] MAPS = {
        {
            "####################################",
            "#..................................#",
            "#..................................#",
            "#...................b..............#",
            "#.....b............................#",
            "#.........................T........#",
            "#.........................H........#",
            "#.........................H........#",
            "#.........................H........#",
            "#.........................H.M..k.G.#",
            "#...........T.............H#########",
            "#...........H.............H#.......#",
            "#...........H.............H#.......#",
            "#...........H.............H#.......#",
            "#...........H...........c.H#.......#",
            "#...........H#######################",
            "#...........H#.....................#",
            "#...........H#.....................#",
            "#.S.......c.H#.....................#",
            "#.......C...H#.....................#",
            "####################################",
            "#..................................#",
            "#..................................#",
            "#..................................#",
        },
        {
            "########################################",
            "#......................................#",
            "#......................................#",
            "#....b.................................#",
            "#......................................#",
            "#...........................T.b........#",
            "#...........................H..........#",
            "#...........................H..........#",
            "#...........................H..........#",
            "#...........................HM.L.G.e...#",
            "#..................T........H########..#",
            "#..................H........H########..#",
            "#..................H........H########..#",
            "#..................H........H########..#",
            "#..................H....c...H########..#",
            "#..................H####################",
            "#..........C.k.....H####################",
            "#.........#####....H####################",
            "#.S................H####################",
            "#..................H####################",
            "#######^################################",
            "#......................................#",
            "#......................................#",
            "#......................................#",
        },
        {
            "####################################################",
            "#..................................................#",
            "#..................................................#",
            "#........................b.........................#",
            "#.......b..........................................#",
            "#.......................................T..........#",
            "#.......................................H..........#",
            "#.......................................H..........#",
            "#.......................................H..........#",
            "#.......................................H..L.M.sG..#",
            "#............................T..........H###########",
            "#............................H..........H###########",
            "#............................H..........H###########",
            "#............................H..........H###########",
            "#............................H...L..k.C.H###########",
            "#............................H######################",
            "#............................H######################",
            "#............................H######################",
            "#.S..........................H######################",
            "#.....c..............k.......H######################",
            "##########........######~~##########################",
            "#..................................................#",
            "#..................................................#",
            "#..................................................#",
        },
        {
            "############################################",
            "#..........................................#",
            "#..........................................#",
            "#.....b....................................#",
            "#.....................................b....#",
            "#..........................s.G.e...........#",
            "#.........................########.........#",
            "#..........................................#",
            "#..........................................#",
            "#..........................................#",
            "#....................................T.....#",
            "#.........===============............H.....#",
            "#....................................H.....#",
            "#....................................H.....#",
            "#...M..L......................c......H.....#",
            "#..###########~~~~~~~###############.H######",
            "#....................................H#....#",
            "#....................................H#....#",
            "#...S................................H#....#",
            "#...........c.......k.......C........H#....#",
            "############################################",
            "#..........................................#",
            "#..........................................#",
            "#..........................................#",
        },
        {
            "################################################",
            "#..............................................#",
            "#..............................................#",
            "#.........b....................................#",
            "#..............................................#",
            "#.......................................b...T..#",
            "#...........................................H..#",
            "#...........................................H..#",
            "#...........................................H..#",
            "#...................................G...L...H..#",
            "#.....................#####################.H###",
            "#.....................................H.....H#.#",
            "#.....................................H.....H#.#",
            "#.....................................H.....H#.#",
            "#.....................................H..C..H#.#",
            "#.....................................H#########",
            "#..............................L.k....H#########",
            "#.............................####....H#########",
            "#.S...................................H#########",
            "#......c...............k..............H#########",
            "#############.......#######^####################",
            "#..............................................#",
            "#..............................................#",
            "#..............................................#",
        },
    };

    // each level's enemies: {kind, column, row, orientation, speed}, and for one that patrols its
    // bounds {startColumn, startRow, endColumn, endRow}
    private static final int[][][] ENEMIES = {
        {{1, 16, 19, 0, 1, 16, 19, 32, 19}},
        {{1, 34, 9, 0, -1}},
        {},
        {},
        {{1, 32, 9, 0, 1}, {2, 26, 9, 0, 1, 26, 9, 31, 9}}
    };

    // each level's moving platforms: {column, row, tilesWide, tilesTall, endColumn, speed}
    private static final int[][][] PLATFORMS = {
        {},
        {},
        {{10, 20, 3, 1, 15, 2}},
        {},
        {{13, 20, 3, 1, 17, 2}}
    };

    /**
     * Builds level index (1 to 5) from its data, with all its keys, locks and coins in place.
     */
    public static void load(int index) {
        // index runs from 1 to 5 while MAPS counts from 0; 0 or 6 throws.
        levelIndex = index;
        String[] map = MAPS[index - 1];
        levelHeight = map.length;
        levelWidth = map[0].length();
        // The new grid starts all zeros, so every mark character, '~' and '=' leaves an empty
        // tile; fence and bridge exist only as Wall and Bridge objects.
        tiles = new byte[levelHeight][levelWidth];
        // How many of each there are is known only after the scan, so entries gather in Vectors
        // and become arrays at the end.
        Vector keyList = new Vector();
        Vector lockList = new Vector();
        Vector coinList = new Vector();
        Vector wallList = new Vector();
        Vector birdList = new Vector();
        for (int row = 0; row < levelHeight; row++) {
            for (int col = 0; col < levelWidth; col++) {
                char c = map[row].charAt(col);
                switch (c) {
                case 'S':
                    startCol = col;
                    startRow = row;
                    break;
                case 'G':
                    exitCol = col;
                    exitRow = row;
                    break;
                case 'M':
                    // drawn standing on the row below its mark
                    hostageCol = col;
                    hostageRow = row + 1;
                    break;
                case 'e':
                    spawnLeft = true;
                    spawnCol1 = col;
                    spawnRow1 = row;
                    break;
                case 's':
                    spawnRight = true;
                    spawnCol2 = col;
                    spawnRow2 = row;
                    break;
                case 'k':
                    keyList.addElement(new int[] {col, row, 1});
                    break;
                case 'L':
                    lockList.addElement(new int[] {col, row, 1});
                    break;
                case 'c':
                case 'C':
                    // Type 0 is for 'C', the coin that also gives a life, and 1 for 'c'; state
                    // starts at 0. Coins hold pixels, not tiles, so a coin at column 10, row 18
                    // sits at x 10 * tileSize, y 18 * tileSize.
                    coinList.addElement(new int[] {c == 'C' ? 0 : 1, 0, col * GameScreen.tileSize, row * GameScreen.tileSize});
                    break;
                case 'b':
                    // Every bird starts at frame 0, so the birds of a level flap in step.
                    birdList.addElement(new BirdEnemy(col, row, col, row, 0, 0));
                    break;
                case '~':
                    // Column 0 is '#' in every map, so col - 1 stays in range. A '~' whose left
                    // neighbour is not '~' starts a new Wall, and each '~' of the run, the first
                    // included, adds one to the last Wall's length: the fourth map's run of seven
                    // gives one Wall lengthened seven times.
                    if (map[row].charAt(col - 1) != '~') {
                        wallList.addElement(new Wall(col, row, 0));
                    }
                    ((Wall) wallList.lastElement()).length++;
                    break;
                case '=':
                    // The first '=' makes the only bridge, and each later '=' lengthens it even if
                    // not next to it; the fourth map's fifteen give a Bridge at column 10 plus
                    // fourteen increments.
                    if (bridge == null) {
                        bridge = new Bridge(col, row, 0);
                    } else {
                        bridge.length++;
                    }
                    break;
                default:
                    // Any other character must be in TILE_CHARS; for one that is not, indexOf
                    // gives -1 and the lookup throws.
                    tiles[row][col] = TILE_CODES[TILE_CHARS.indexOf(c)];
                }
            }
        }
        // Keys, locks and coins pass through toArray and are null when there are none, while walls
        // and birds always become arrays, zero long when the map has none.
        keys = toArray(keyList);
        locks = toArray(lockList);
        coins = toArray(coinList);
        walls = new Wall[wallList.size()];
        wallList.copyInto(walls);
        birds = new BirdEnemy[birdList.size()];
        birdList.copyInto(birds);
    }

    // null where the level has none: a level without locks ends at its key
    private static int[][] toArray(Vector list) {
        if (list.isEmpty()) {
            return null;
        }
        // copyInto needs an array that can hold the elements, and every element load adds is an
        // int[].
        int[][] array = new int[list.size()][];
        list.copyInto(array);
        return array;
    }

    /**
     * Puts the moving parts back for a new life: the level's enemies and its platforms at their
     * start. Keys, locks and coins stay as they are.
     */
    public static void reset() {
        // Empties the list first, so whatever it held during the lost life goes, and only the
        // table's starting enemies come back.
        objects.reset();
        int[][] enemies = ENEMIES[levelIndex - 1];
        for (int i = 0; i < enemies.length; i++) {
            int[] e = enemies[i];
            int[] bounds = null;
            // Entries longer than five carry patrol bounds. The first level's {1, 16, 19, 0, 1,
            // 16, 19, 32, 19} makes a kind 1 enemy at column 16, row 19, speed 1, with bounds {16,
            // 19, 32, 19}. The second level's five-value entry gets null bounds, and the third and
            // fourth levels start with none.
            if (e.length > 5) {
                bounds = new int[] {e[5], e[6], e[7], e[8]};
            }
            objects.add(new Enemy(e[0], e[1], e[2], e[3], e[4], bounds));
        }
        // The third level's {10, 20, 3, 1, 15, 2} is three tiles wide in row 20, its left edge
        // running from column 10 to 15 at 2 pixels a move. It covers columns 10 to 17, exactly
        // that row's gap of empty tiles; the fifth level's entry fits its gap, columns 13 to 19,
        // the same way.
        int[][] blocks = PLATFORMS[levelIndex - 1];
        platforms = new MovingPlatform[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            int[] b = blocks[i];
            platforms[i] = new MovingPlatform(b[0], b[1], b[2], b[3], b[4], b[5]);
        }
    }

    /**
     * Empties the level before the next one loads.
     */
    public static void clear() {
        // load creates the bridge only while it is null and never sets the spawn flags to false,
        // so this has to run between levels; tiles is replaced by the next load.
        objects.reset();
        platforms = null;
        walls = null;
        bridge = null;
        birds = null;
        locks = null;
        keys = null;
        coins = null;
        spawnLeft = false;
        spawnRight = false;
    }
}
