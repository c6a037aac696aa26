/*
 * Mutable event holding a single flag for whether a user is blocked; the flag is set at
 * construction and can be changed through its setter.
 */
package in.oku.events;

public class BlockUserEvent
{
    boolean isUserBlock;

    public BlockUserEvent(boolean isUserBlock)
    {
        this.isUserBlock = isUserBlock;
    }

    public boolean isUserBlock()
    {
        return isUserBlock;
    }

    public void setIsUserBlock(boolean isUserBlock)
    {
        this.isUserBlock = isUserBlock;
    }
}
