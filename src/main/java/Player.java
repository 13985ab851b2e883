public class Player 
{
    public int x, y, width, height;
    public MovingPlatform animation;
        
    public int velocityX = 0;
    public int velocityY = 0;
    public int jumpTimer;
    public int fallTimer;
    public int climbTimer;
    public int hitTimer;
    public boolean onGround;
    public int facing;
    public int stage; // группа анимаций героя, начальное значение 1

    /**
     * Only state flags are restored; position, size and velocity are left as they are.
     */
    public void reset()
    {
        // Facing 2 is the value Enemy's collision test treats as the widened-left case.
        this.facing = 2;
        this.onGround = true;
        this.jumpTimer = 0;
        this.fallTimer = 0;
        this.climbTimer = 0;
        this.hitTimer = 0;
        this.stage = 1;
        this.animation=null;

    }
}
