/*
 * Holds one mutable flag saying whether a user is blocked; it starts as false.
 */
package in.oku.entity;

public class BlockUserEntity {

    boolean isUserBlock;

    public boolean isUserBlock() {
        return isUserBlock;
    }

    public void setIsUserBlock(boolean userBlock) {
        isUserBlock = userBlock;
    }
}
