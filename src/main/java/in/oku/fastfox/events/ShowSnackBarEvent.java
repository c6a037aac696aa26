package in.oku.fastfox.events;

/**
 * Asks the visible FastFox activity to show text in a snackbar (action "showSnackbar").
 */
public class ShowSnackBarEvent {
    private String action;
    private String text;

    public ShowSnackBarEvent(String action, String text) {
        this.action = action;
        this.text = text;
    }

    public String getAction() {
        return action;
    }

    public String getText() {
        return text;
    }
}
