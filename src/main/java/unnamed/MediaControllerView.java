/*
 * Keeps a player's state on screen with two runnables on one Handler, bound to the looper of the
 * thread that built the view: progressTask reposts itself every half second while the view is
 * showing, and hideTask detaches the view. show attaches the view to the anchor and restarts both
 * tasks, while hide cancels both, detaches the view and notifies the player. The seek bar works on
 * a fixed 0 to 1000 scale, converted to and from milliseconds through the player's duration. The
 * dragging flag, set by seek-bar touches, pauses progress refreshes so they do not move the thumb
 * under the user's finger. Without an anchor, show never sets showing, so progressTask returns on
 * its first run.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Audio controls shown inside an anchor view: a title, previous / play-pause / next buttons and a
 * seek bar with the elapsed and total time. It drives a MediaPlayerControl and refreshes its
 * progress while shown. show(0) keeps it until hide(); a positive timeout hides it after that many
 * milliseconds.
 */
public class MediaControllerView extends FrameLayout {

    /**
     * What the controls need from the player; onHide is called when the controls are hidden.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void onHide();
    }

    /**
     * Refresh period of progressTask in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 500;
    /**
     * A progress of 500 means halfway through the track, whatever its length.
     */
    private static final int SEEK_MAX = 1000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    /**
     * True only from a show that attached the view until the next hide; progressTask stops
     * rescheduling itself once it is false.
     */
    private boolean showing;
    private boolean dragging;
    private final Handler handler = new Handler();

    private final ImageButton playButton;
    private final ImageButton prevButton;
    private final ImageButton nextButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting is what ends the refresh loop.
            if (!showing) return;
            try {
                // While the user drags, the bar and elapsed time are left to onProgressChanged,
                // and only the play icon is refreshed.
                if (!dragging) {
                    updateProgress();
                }
                updatePlayButton();
            } catch (IllegalStateException e) {
                // The player has been released; stop following it.
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaControllerView(Context context, String title) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller_view, this, true);
        ((TextView) findViewById(R.id.mc_title)).setText(title);
        playButton = findViewById(R.id.mc_play);
        prevButton = findViewById(R.id.mc_prev);
        nextButton = findViewById(R.id.mc_next);
        seekBar = findViewById(R.id.mc_seek);
        currentTime = findViewById(R.id.mc_time_current);
        totalTime = findViewById(R.id.mc_time_total);
        seekBar.setMax(SEEK_MAX);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) {
                    if (player.canPause()) player.pause();
                } else {
                    player.start();
                }
                updatePlayButton();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || player == null) return;
                // Example: a duration of 240000 ms and progress 250 give 60000 ms. The long cast
                // keeps duration times progress from overflowing an int on long tracks.
                int position = (int) ((long) player.getDuration() * progress / SEEK_MAX);
                player.seekTo(position);
                currentTime.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
            }
        });
        // Both navigation buttons start invisible until listeners are supplied.
        setNavigationListeners(null, null);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * The controls are added to this view when shown, across its width.
     */
    public void setAnchorView(ViewGroup anchor) {
        this.anchor = anchor;
    }

    /**
     * A null listener hides its button.
     */
    public void setNavigationListeners(OnClickListener nextListener, OnClickListener previousListener) {
        nextButton.setOnClickListener(nextListener);
        nextButton.setVisibility(nextListener != null ? VISIBLE : INVISIBLE);
        prevButton.setOnClickListener(previousListener);
        prevButton.setVisibility(previousListener != null ? VISIBLE : INVISIBLE);
    }

    public void show(int timeout) {
        // Repeated calls while showing do not add the view twice; they only restart the tasks.
        if (!showing && anchor != null) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            showing = true;
        }
        // Removing before posting keeps a single progress loop running after repeated show calls.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        // Each show restarts the countdown, and show(0) cancels a pending hide.
        handler.removeCallbacks(hideTask);
        if (timeout > 0) {
            handler.postDelayed(hideTask, timeout);
        }
    }

    public void hide() {
        // Tasks are cancelled even when not showing, so they cannot run after hide.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideTask);
        if (!showing) return;
        if (anchor != null) {
            anchor.removeView(this);
        }
        showing = false;
        // onHide fires only when the view was actually showing.
        if (player != null) {
            player.onHide();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playButton.setEnabled(enabled);
        prevButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        // The seek bar is enabled only when there is a player that can seek in at least one
        // direction.
        seekBar.setEnabled(enabled && player != null
                && (player.canSeekBackward() || player.canSeekForward()));
    }

    private void updateProgress() {
        if (player == null) return;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or negative duration leaves the bar where it was instead of dividing by zero.
        // Example: position 30000 of 120000 gives progress 250.
        if (duration > 0) {
            seekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        // The buffer percentage maps onto the same scale, so 40 gives 400.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
        currentTime.setText(formatTime(position));
        totalTime.setText(formatTime(duration));
    }

    private void updatePlayButton() {
        if (player == null) return;
        playButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    private static String formatTime(int millis) {
        // Negative input shows as 0:00. Example: 3725000 ms is 3725 s, which gives hours 1,
        // minutes 2 and seconds 5, so 1:02:05; 65000 ms gives 1:05.
        int totalSeconds = Math.max(0, millis) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
