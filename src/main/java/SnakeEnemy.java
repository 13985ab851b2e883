/**
 * What the guard throws from the right spawn: a walker with no bounds, told apart from the left
 * spawn's Enemies by its state 2.
 */
public class SnakeEnemy extends Enemy {

    public SnakeEnemy(int kind, int column, int row, int orientation, int speed) {
        super(kind, column, row, orientation, speed, null);
        state = 2;
    }
}
