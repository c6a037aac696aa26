/*
 * Event passing a MediaPlayer together with an action type. Two string constants name the prepared
 * and error actions to compare against with equals.
 */
package in.oku.events;

import android.media.MediaPlayer;

public class MediaEvent {

    public static String ON_PREPARED = "onPreapred";
    public static String ON_ERROR = "onError";

    private MediaPlayer mediaPlayer;
    private String actionType;

    public MediaEvent(MediaPlayer mediaPlayer, String actionType) {
        this.mediaPlayer = mediaPlayer;
        this.actionType = actionType;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getActionType() {
        return actionType;
    }
}
