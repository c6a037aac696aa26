/*
 * Plays the sound of one SecondaryLeadEntity through MediaPlayerService in a dialog pinned to the
 * bottom of the screen, with a MediaControllerView bound to the player once it is prepared.
 * onCreate reads the "entity" and "isDetail" arguments and registers on the event bus, and
 * onActivityCreated sizes the window and starts the service with the entity's sound URL.
 * mediaEvent then takes the MediaPlayer from an ON_PREPARED event, builds the controller and wires
 * previous/next buttons to neighbouring leads. The dialog is itself the controller's
 * MediaPlayerControl and forwards each call to the held MediaPlayer, so those calls only work
 * after a prepare event has arrived. Completion, an ON_ERROR event or view destruction stops the
 * service and calls removeFragment(3) on the host activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import com.squareup.otto.Subscribe;

import in.oku.broex.BroexApp;
import in.oku.broex.SecondaryLeadActivity;
import in.oku.entity.SecondaryLeadEntity;
import in.oku.events.MediaEvent;
import in.oku.events.SecondaryLeadEvent;
import in.oku.media.MediaPlayerService;

import java.util.ArrayList;

public class AudioPlayerDialog extends DialogFragment implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaControllerView.MediaPlayerControl {
    private SecondaryLeadEntity currentEntity;
    private MediaControllerView controller;
    private MediaPlayer mediaPlayer;
    private RelativeLayout bufferingLayout;
    /**
     * Taken from the "isDetail" argument; when true, mediaEvent skips the neighbour search, so
     * previousEntity and nextEntity keep what they held, which is null for a fresh dialog.
     */
    private boolean detailMode;
    /**
     * The nearest leads before and after the current one in the activity's list whose sound URL is
     * not empty; each one gets a navigation button only when it is non-null.
     */
    private SecondaryLeadEntity previousEntity;
    private SecondaryLeadEntity nextEntity;
    View.OnClickListener nextListener;
    View.OnClickListener previousListener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_audio_player, container,
                false);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        BroexApp.eventBus.register(this);
        // Requires arguments that carry a parcelable under "entity"; startAudioService later reads
        // its sound URL.
        currentEntity = getArguments().getParcelable("entity");
        detailMode = getArguments().getBoolean("isDetail");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by this point, so it can be made full width, placed at the
        // bottom and given its slide animation before playback starts.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottomToTop;
        startAudioService();
    }

    /**
     * Swaps in another lead and restarts the service with its URL; the controller and neighbours
     * are rebuilt only when the next ON_PREPARED event arrives.
     */
    public void setEntity(SecondaryLeadEntity entity) {
        currentEntity = entity;
        startAudioService();
    }

    private void startAudioService() {
        Intent intent = new Intent(getActivity(), MediaPlayerService.class);
        intent.setAction("com.example.action.PLAY");
        // The lead's sound URL travels as the intent data, alongside the fixed action string.
        intent.setData(Uri.parse(currentEntity.getSoundUrl()));
        getActivity().startService(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Subscribe
    public void mediaEvent(MediaEvent event) {
        if (event.getActionType().equals(MediaEvent.ON_PREPARED)) {
            mediaPlayer = event.getMediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            // A new controller is built on every prepare, so its title always matches the entity
            // playing at that moment.
            controller = new MediaControllerView(getActivity(), currentEntity.getTitle());
            controller.setMediaPlayer(this);
            controller.setAnchorView((FrameLayout) getView().findViewById(R.id.controllerHolder));
            // Clearing both listeners stops buttons from a previous prepare carrying over when the
            // new lead has no neighbour on that side.
            nextListener = null;
            previousListener = null;
            if (!detailMode) {
                // Find the nearest leads before and after the current one that have audio
                ArrayList<SecondaryLeadEntity> leadList = ((SecondaryLeadActivity) getActivity()).getLeadList();
                // indexOf relies on the entity's equals. If the lead is not found, the result is
                // -1, so the backward loop never runs and the forward loop starts at 0. Example:
                // with [A(url), B(no url), C(current), D(no url), E(url)], previous is A and next
                // is E.
                int currentIndex = leadList.indexOf(currentEntity);
                previousEntity = null;
                nextEntity = null;
                for (int i = currentIndex - 1; i >= 0; i--) {
                    SecondaryLeadEntity entity = leadList.get(i);
                    if (!TextUtils.isEmpty(entity.getSoundUrl())) {
                        previousEntity = entity;
                        break;
                    }
                }
                for (int i = currentIndex + 1; i < leadList.size(); i++) {
                    SecondaryLeadEntity entity = leadList.get(i);
                    if (!TextUtils.isEmpty(entity.getSoundUrl())) {
                        nextEntity = entity;
                        break;
                    }
                }
            }
            if (previousEntity != null) {
                previousListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The playing flags move to the neighbour and this service stops. The
                        // "play_audio" event then hands the neighbour to whatever subscribes to
                        // SecondaryLeadEvent.
                        currentEntity.setIsAudioPlaying(0);
                        previousEntity.setIsAudioPlaying(1);
                        stopAudioService();
                        BroexApp.eventBus.post(new SecondaryLeadEvent(previousEntity, "play_audio"));
                    }
                };
            }
            if (nextEntity != null) {
                nextListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentEntity.setIsAudioPlaying(0);
                        nextEntity.setIsAudioPlaying(1);
                        stopAudioService();
                        BroexApp.eventBus.post(new SecondaryLeadEvent(nextEntity, "play_audio"));
                    }
                };
            }
            controller.setNavigationListeners(nextListener, previousListener);
            controller.requestFocus();
            // The Handler posts to the looper of the current thread, so the controller is shown
            // and the overlay is added after the current event handling returns.
            new Handler().post(new Runnable() {
                public void run() {
                    controller.setEnabled(true);
                    controller.show(0);
                    showBufferingOverlay();
                }
            });
        } else if (event.getActionType().equals(MediaEvent.ON_ERROR)) {
            // On a playback error the user gets a toast, and the dialog tears down the same way as
            // on completion.
            Toast.makeText(getActivity(), "Error in playing audio", Toast.LENGTH_SHORT).show();
            stopAudioService();
            ((SecondaryLeadActivity) getActivity()).removeFragment(3);
        }
    }

    /**
     * Stacks a gray, full-size layer with a centred spinner onto controllerHolder and leaves it
     * hidden; onInfo shows it while the player buffers. Each call adds a new layer and repoints
     * the field to it.
     */
    private void showBufferingOverlay() {
        bufferingLayout = new RelativeLayout(getActivity());
        bufferingLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        bufferingLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.view_background_gray));
        ProgressBar bufferProgress = new ProgressBar(getActivity());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bufferProgress.setLayoutParams(layoutParams);
        bufferingLayout.addView(bufferProgress);
        ((FrameLayout) getView().findViewById(R.id.controllerHolder)).addView(bufferingLayout);
        bufferingLayout.setVisibility(View.GONE);
    }

    @Override
    public void start() {
        // Playback only resumes when a network is available; otherwise the player stays paused and
        // a toast is shown.
        if (AppUtils.isNetworkAvailable(getActivity()))
            mediaPlayer.start();
        else
            Toast.makeText(getActivity(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffer progress is tracked, so the controller is always told 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first means no further MediaEvent reaches a fragment whose view is gone.
        BroexApp.eventBus.unregister(this);
        stopAudioService();
        ((SecondaryLeadActivity) getActivity()).removeFragment(3);
    }

    private void stopAudioService() {
        // controller is still null when no prepare event has arrived yet.
        if (controller != null)
            controller.hide();
        Intent intent = new Intent(getActivity(), MediaPlayerService.class);
        // The stop intent names only the service class, so it stops the same service that
        // startAudioService started.
        getActivity().stopService(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAudioService();
        ((SecondaryLeadActivity) getActivity()).removeFragment(3);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // This class is not installed as the player's error listener in mediaEvent; errors reach
        // the dialog as ON_ERROR events instead.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns true only for the two buffering codes it handles, toggling the overlay that
        // showBufferingOverlay created.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            bufferingLayout.setVisibility(View.VISIBLE);
            return true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            bufferingLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onHide() {

    }
}
