package in.oku.media;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import in.oku.broex.BroexApp;
import in.oku.events.MediaEvent;

/**
 * Plays one audio URL (the intent data) at a time, streamed with a MediaPlayer.
 * ACTION_PLAY always starts the given URL from the beginning. ACTION_TOGGLE_PLAYBACK pauses or
 * resumes the URL that is already loaded, and otherwise starts the new one. Each new player, once
 * prepared and started, is posted on the event bus as a MediaEvent ON_PREPARED, so screens can
 * drive it; a failure is posted as ON_ERROR. Stopping the service releases the player.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "com.example.action.PLAY";
    public static final String ACTION_TOGGLE_PLAYBACK = "in.oku.broex.musicplayer.action.TOGGLE_PLAYBACK";

    private MediaPlayer player;
    private Uri currentUri;
    private boolean prepared;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getData() == null) {
            return START_NOT_STICKY;
        }
        Uri uri = intent.getData();
        if (ACTION_TOGGLE_PLAYBACK.equals(intent.getAction()) && player != null && uri.equals(currentUri)) {
            // Still preparing: it starts by itself once ready.
            if (prepared) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        } else {
            play(uri);
        }
        return START_NOT_STICKY;
    }

    private void play(Uri uri) {
        releasePlayer();
        currentUri = uri;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this, uri);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            BroexApp.eventBus.post(new MediaEvent(null, MediaEvent.ON_ERROR));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        BroexApp.eventBus.post(new MediaEvent(mp, MediaEvent.ON_PREPARED));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        BroexApp.eventBus.post(new MediaEvent(mp, MediaEvent.ON_ERROR));
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentUri = null;
        prepared = false;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
