/**
 * Where the sprite frames lie among the resources, and the sizes the menu cuts from its sheets.
 */
public class ImagePaths {
    // the hero, 30 x 20: 0..8 facing right, 9..17 the same facing left
    public static final String[] kingoFrames = {
        "/kingo/kingo_0.png", "/kingo/kingo_1.png", "/kingo/kingo_2.png", "/kingo/kingo_3.png",
        "/kingo/kingo_4.png", "/kingo/kingo_5.png", "/kingo/kingo_6.png", "/kingo/kingo_7.png",
        "/kingo/kingo_8.png", "/kingo/kingo_9.png", "/kingo/kingo_10.png", "/kingo/kingo_11.png",
        "/kingo/kingo_12.png", "/kingo/kingo_13.png", "/kingo/kingo_14.png", "/kingo/kingo_15.png",
        "/kingo/kingo_16.png", "/kingo/kingo_17.png"
    };

    // the guard at the exit, 20 x 20
    public static final String[] manFrames = {
        "/man/man_0.png", "/man/man_1.png"
    };

    // the flying birds, 16 x 10
    public static final String[] birdFrames = {
        "/bird/bird_0.png", "/bird/bird_1.png"
    };

    // blue sparks, 10 x 10
    public static final String[] blueSparkFrames = {
        "/spark/blue_0.png", "/spark/blue_1.png"
    };

    // yellow sparks, 10 x 10
    public static final String[] yellowSparkFrames = {
        "/spark/yellow_0.png", "/spark/yellow_1.png"
    };

    // kind 2 enemies: 0..3 walking (16 x 10), 4..5 climbing (10 x 16)
    public static final String[] greenSnakeFrames = {
        "/snake/green_0.png", "/snake/green_1.png", "/snake/green_2.png", "/snake/green_3.png",
        "/snake/green_4.png", "/snake/green_5.png"
    };

    // kind 1 enemies, framed like the green ones
    public static final String[] orangeSnakeFrames = {
        "/snake/orange_0.png", "/snake/orange_1.png", "/snake/orange_2.png", "/snake/orange_3.png",
        "/snake/orange_4.png", "/snake/orange_5.png"
    };

    // one per coin type, 10 x 10
    public static final String[] fruitFrames = {
        "/fruit/fruit_0.png", "/fruit/fruit_1.png"
    };

    // the fast bridge: left end, right end, moving piece, middle piece, 10 x 10
    public static final String[] ropeMachineFrames = {
        "/rope/rope_machine_0.png", "/rope/rope_machine_1.png", "/rope/rope_machine_2.png",
        "/rope/rope_machine_3.png"
    };

    // the spring at rest, pressed and released, 10 x 10
    public static final String[] springFrames = {
        "/spring/spring_0.png", "/spring/spring_1.png", "/spring/spring_2.png"
    };

    // the high-score and help panel: 0 the horizontal border piece (5 x 5), 1 the vertical one (5 x 10)
    public static final String[] borderFrames = {
        "/border/border_0.png", "/border/border_1.png"
    };

    // the panel border steps: {vertical piece height, horizontal piece width}
    public static final int[] borderSizes = {10, 5};

    // widths of the menu labels on the text sheets: resume, new game, highscore, help, sound on,
    // sound off, exit
    public static final int[] menuIconWidths = {77, 56, 63, 28, 56, 63, 28};
}
