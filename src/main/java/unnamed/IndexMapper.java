package unnamed;

/**
 * Maps an index to another index.
 */
public interface IndexMapper {
    /**
     * Maps an index.
     *
     * @param index input index
     * @return output index
     */
    int mapIndex(int index);
}
