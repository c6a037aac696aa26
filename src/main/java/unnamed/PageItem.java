package unnamed;

/**
 * An entry of one page held by PageState.
 */
public interface PageItem {
}
