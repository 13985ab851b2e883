public class Player 
{
    public int x, y, width, height;
    public MovingPlatform platform;
        
    public int posX = 0;
    public int posY = 0;
    public int speedX;
    public int speedY;
    public int climbTimer;
    public int impulse;
    public boolean onGround;
    public int facing;
    public int stage; // the hero's animation group, 1 to begin with

    /**
     * Only state flags are restored; position and size are left as they are.
     */
    public void reset()
    {
        // Facing 2 is the value Enemy's collision test treats as the widened-left case.
        this.facing = 2;
        this.onGround = true;
        this.speedX = 0;
        this.speedY = 0;
        this.climbTimer = 0;
        this.impulse = 0;
        this.stage = 1;
        this.platform=null;

    }
}
