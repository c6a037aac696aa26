package unnamed;

/**
 * The screen that opened a FilterDialogFragment, registered with setSelectionListener. The dialog
 * hands its results back through FilterResultListener; it calls nothing on this one.
 */
public interface FilterSelectionListener {
}
