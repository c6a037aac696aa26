package unnamed;

/**
 * Receives the position of the item the user selected.
 */
public interface ItemSelectionListener {
    void onItemSelected(int position);
}
