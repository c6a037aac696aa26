/*
 * Records a voice clip to a file, plays it back on request and sends it: the file is uploaded,
 * then the returned file URL is posted to the complaint create endpoint. Taps call advanceState,
 * which does the step for the current RecordingState, moves to the next one and calls updateLayout
 * to show the matching layout. Network callbacks set UPLOADING_DONE or UPLOADING_ERROR and call
 * advanceState, which deletes the file and dismisses after a delay. getInstance keeps one shared
 * object, with its state and file, until an upload finishes; onPause stops media and closes the
 * dialog unless an upload has begun.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import com.android.volley.Request;

import in.oku.broex.BroexApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VoiceRecordingDialog extends BaseDialogFragment {

    private static VoiceRecordingDialog instance;
    private View rootView;

    private LinearLayout askRecordingLayout;
    private LinearLayout recordingLayout;
    private LinearLayout playingLayout;
    private LinearLayout uploadingLayout;
    private LinearLayout uploadErrorLayout;
    private LinearLayout uploadDoneLayout;

    private ImageView micIcon;
    private ImageView recordingIcon;
    private ImageView playIcon;
    private ImageView uploadingIcon;
    private ImageView nextIcon;
    private Button discardButton;
    private Button sendButton;
    private ProgressBar playbackProgress;

    private Chronometer recordingTimer;
    private Chronometer playbackTimer;

    /**
     * Current step; only advanceState, the network callbacks and the discard and send buttons
     * change it.
     */
    private RecordingState state = RecordingState.ASK_RECORDING;

    /**
     * True from prepareAsync until onPrepared or stopPlayback, so a second tap cannot start
     * another prepare on the same player.
     */
    private boolean preparing;
    /**
     * Set when the upload starts; onPause then keeps the dialog open so the result can still be
     * shown.
     */
    private boolean submitted;

    /**
     * Non-null only while a recording is running; advanceState checks it to see whether
     * startRecording succeeded.
     */
    private MediaRecorder recorder = null;
    private MediaPlayer player;
    /**
     * Path of the current clip; recording, playback, upload and deletion all use it.
     */
    private File outputFile = null;

    /**
     * Lazily created and shared, so state, submitted and outputFile stay on this one object
     * between shows until an upload has finished, after which a fresh object is created.
     */
    public static VoiceRecordingDialog getInstance() {
        if (instance == null || instance.isFinished()) {
            instance = new VoiceRecordingDialog();
        }
        return instance;
    }

    /**
     * True once an upload has ended, whether it succeeded or failed.
     */
    boolean isFinished() {
        return state == RecordingState.UPLOADING_DONE || state == RecordingState.UPLOADING_ERROR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_dlg_voice_recording, container, false);

        // Views are bound before listeners, and updateLayout shows the layout for the retained
        // state, which need not be ASK_RECORDING when the shared instance is shown again.
        bindViews();
        bindListeners();

        updateLayout();

        return rootView;
    }

    private void advanceState() {
        switch (state) {
            case ASK_RECORDING:
                // startRecording nulls recorder when prepare fails, so on failure state stays
                // ASK_RECORDING and the ask screen remains.
                startRecording();
                if (recorder != null)
                    state = RecordingState.RECORDING;
                break;
            case RECORDING:
                stopRecording();
                state = RecordingState.ASK_PLAYING;
                break;
            case ASK_PLAYING:
                // togglePlayback here starts playback unless a prepare is still pending; from
                // PLAYING it stops and releases the player, so leaving PAUSED prepares the clip
                // again from its start.
                togglePlayback();
                state = RecordingState.PLAYING;
                break;
            case PAUSED:
                togglePlayback();
                state = RecordingState.PLAYING;
                break;
            case PLAYING:
                togglePlayback();
                state = RecordingState.PAUSED;
                break;
            case UPLOADING:
                // Playback is stopped before the file is read; state stays UPLOADING until an
                // upload or submit callback sets the result and calls advanceState again.
                stopPlayback();
                submitted = true;
                uploadRecording();
                break;
            case UPLOADING_DONE:
                deleteRecording();
                // The file is removed and the dialog closes after 2000 ms, only if still resumed,
                // so a paused or already closed dialog is not dismissed from the handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            dismiss();
                        }
                    }
                }, 2000);
                break;
            case UPLOADING_ERROR:
                deleteRecording();
                // Same cleanup with a 4000 ms delay, leaving the error screen up longer than the
                // done screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            dismiss();
                        }
                    }
                }, 4000);
                break;
        }

        // Every transition, including a failed recording start, ends by refreshing which layout is
        // visible.
        updateLayout();
    }

    private void startRecording() {

        // Any earlier recorder is released before a new one is made.
        if (recorder != null)
            recorder.release();

        recorder = new MediaRecorder();
        // Settings: 44,100 Hz sampling and 96,000 bit/s AAC inside an MPEG-4 container.
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        // MediaRecorder needs the audio source set before the output format and the encoder after
        // the format, so this order matters.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // A new file per recording; outputFile now points to it for playback, upload and deletion.
        outputFile = createRecordingFile();
        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
            recorder.start();
            // Base set to now so the timer counts from 00:00.
            recordingTimer.setBase(SystemClock.elapsedRealtime());
            recordingTimer.start();
        } catch (IOException e) {
            Log.e(BroexApp.appTag, "IO problems while preparing [" + outputFile.getAbsolutePath() + "]: " + e.getMessage());
            ErrorReporter.report(e);
            // Released and nulled so advanceState keeps the ask state.
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        // Does nothing when no recording is running, so onPause can call it in any state.
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was captured, as
                // after a very short recording; catching it lets release still run.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e(BroexApp.appTag, "Recorder stop failed: " + e.getMessage());
            }
            recorder.release();
            recorder = null;

            recordingTimer.stop();
            // Copies the recorded length to the playback timer so the playback screen shows the
            // clip's duration before it plays.
            playbackTimer.setText(recordingTimer.getText());
        }
    }

    public File createRecordingFile() {
        // Recordings go under Broex/Recordings on external storage; mkdirs creates any missing
        // directories.
        File root = new File(Environment.getExternalStorageDirectory() + "/Broex/Recordings");
        if (!root.exists()) {
            root.mkdirs();
        }
        // The name is REC_, then the 14-digit timestamp from the pattern, with .mp3 added by the
        // quoted literal in that pattern.
        String dt = "REC_"+ new SimpleDateFormat("yyyyMMddhhmmss'.mp3'").format(new Date());
        File voiceFile = new File(root, dt);
        return voiceFile;
    }

    private void togglePlayback() {
        // Stops when playing; otherwise starts, unless a prepare is already pending.
        if (player != null && player.isPlaying()) {
            stopPlayback();
        } else if (!preparing) {
            startPlayback();
        }
    }

    private void startPlayback() {
        // Reuses a player that stopPlayback has not released, else makes a new one.
        if (player == null)
            player = new MediaPlayer();

        try {

            player.setDataSource(outputFile.getAbsolutePath());
            // Asynchronous prepare: playback starts only in onPrepared, and preparing blocks
            // repeated starts until then.
            player.prepareAsync();
            preparing = true;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mPlayer) {
                    mPlayer.start();
                    playIcon.setImageDrawable(getResources().getDrawable(R.drawable.voice_pause_button));
                    preparing = false;
                    // Progress is in milliseconds: with a 9000 ms clip at 4500 ms the bar is half
                    // full.
                    playbackProgress.setMax(player.getDuration());
                    playbackProgress.setProgress(0);
                    playbackTimer.setBase(SystemClock.elapsedRealtime());
                    playbackTimer.start();

                    final Handler handler = new Handler();
                    // Polls the position every 300 ms; stopPlayback nulls player, which ends the
                    // loop at its next run.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                playbackProgress.setProgress(player.getCurrentPosition());
                                handler.postDelayed(this, 300);
                            }
                        }
                    }, 300);
                }
            });

            // On completion the player is released and the timer, bar and icon reset.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });

        } catch (IOException e) {
            // A bad data source is only reported; preparing stays false because it is set only
            // after setDataSource succeeds.
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopPlayback();
        stopPlayback();
        // Deletes an unsent clip and cancels pending requests by tag so upload or submit callbacks
        // do not arrive after the dialog is gone.
        deleteRecording();
        VolleyRequestManager.getInstance(getActivity()).cancelRequests(getString(R.string.requesttag_uploadrecording));
        VolleyRequestManager.getInstance(getActivity()).cancelRequests("/secondary/broex/fastfox/complaint/create/v1");
    }

    private void deleteRecording() {
        // No-op when no clip has been made yet.
        if (outputFile != null)
            outputFile.delete();
    }

    private void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            preparing = false;

            playbackTimer.stop();
            playbackProgress.setProgress(0);
            playIcon.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_button));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen stops recording and playback; the dialog is dismissed unless an
        // upload has begun, so the upload callbacks can still show their result.
        stopRecording();
        stopPlayback();

        if (!submitted) {
            dismiss();
        }
    }

    private void updateLayout() {
        // Exactly one of the six layouts is visible in each state.
        switch (state) {
            case ASK_RECORDING:
                askRecordingLayout.setVisibility(View.VISIBLE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.GONE);
                break;
            case RECORDING: {
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.VISIBLE);
                playingLayout.setVisibility(View.GONE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.GONE);

                // The recording screen shows an animated GIF in recordingIcon, loaded through the
                // GlideImageLoader wrapper.
                GlideImageLoader.GlideWrapperBuilder gifBuilder = new GlideImageLoader.GlideWrapperBuilder(ContextCompat.getDrawable(getContext(), R.drawable.voice_grid), recordingIcon, getContext());
                gifBuilder.setAsGif(true);
                gifBuilder.load();
                break;
            }
            case ASK_PLAYING:
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.VISIBLE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.GONE);

                // Reset to the play icon since nothing is playing yet.
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_button));
                break;
            // PLAYING and PAUSED share the playing layout; the play or pause icon is set by
            // startPlayback and stopPlayback instead.
            case PLAYING:
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.VISIBLE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.GONE);
                break;
            case PAUSED:
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.VISIBLE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.GONE);
                break;
            case UPLOADING: {
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                uploadErrorLayout.setVisibility(View.GONE);

                // Animated loader GIF while the upload runs.
                GlideImageLoader.GlideWrapperBuilder gifBuilder = new GlideImageLoader.GlideWrapperBuilder(ContextCompat.getDrawable(getContext(), R.drawable.voice_loader), uploadingIcon, getContext());
                gifBuilder.setAsGif(true);
                gifBuilder.load();
                break;
            }
            case UPLOADING_DONE:
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                uploadDoneLayout.setVisibility(View.VISIBLE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.GONE);
                break;
            case UPLOADING_ERROR:
                askRecordingLayout.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                uploadDoneLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                uploadErrorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    // upload recording to the server and get the audio url
    private void uploadRecording() {

        // The whole clip is read into memory and sent as one part named audio_upload.mp3.
        byte[] audiobytes = AppUtils.readFileBytes(outputFile);

        Pair<String, byte[]> imageData = new Pair<>("audio_upload.mp3", audiobytes);
        new ApiRequestSender(BroexApp.getAppContext()).sendImage(getString(R.string.requesttag_uploadrecording),
                imageData, getString(R.string.requesttag_uploadrecording), new ApiCallback() {
            @Override
            public <T> void onResponse(ApiResponse<T> response) {

                try {

                    String resStr = new String(response.getResponseBody());
                    JSONObject resp = new JSONObject(resStr);
                    String status = resp.getString("status");

                    if (status.equals("success")) {

                        String audioUrl = resp.getString("file_url");

                        // A success reply must also carry a file_url that is neither empty nor the
                        // text NULL in any letter case; otherwise the upload counts as failed.
                        if (!TextUtils.isEmpty(audioUrl) && !audioUrl.equalsIgnoreCase("NULL")) {

                            // Once the server holds the file the local copy is deleted, before the
                            // URL is submitted.
                            deleteRecording();

                            // add that url to the json request to api server
                            submitVoiceUrl(audioUrl);
                        } else {

                            // Setting state before advanceState makes it run the error branch:
                            // delete the file and dismiss after 4000 ms.
                            state = RecordingState.UPLOADING_ERROR;
                            advanceState();
                        }
                    } else {

                        state = RecordingState.UPLOADING_ERROR;
                        advanceState();
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, including JSON errors, ends in the
                    // error state.
                    e.printStackTrace();
                    state = RecordingState.UPLOADING_ERROR;
                    advanceState();
                    ErrorReporter.report(e);
                }
            }

            @Override
            public <T> void onFailure(ApiResponse<T> response) {

                state = RecordingState.UPLOADING_ERROR;
                advanceState();
            }

            // Nothing to do on start: the send button has already shown the uploading layout.
            @Override
            public <T> void onStart(ApiResponse<T> response) {

            }
        });


    }

    // submit the uploaded voice url to the api server
    private void submitVoiceUrl(String voiceUrl) {

        try {

            // The URL is sent with the auth parameters at immediate priority.
            JSONObject reqJson = BroexApp.getAuthParams();
            reqJson.put("voice_url", voiceUrl);

            new ApiRequestSender(BroexApp.getAppContext()).sendRequest("/secondary/broex/fastfox/complaint/create/v1",
                    reqJson, null, null, Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {

                            try {

                                JSONObject resp = new JSONObject(response.getResponseBody());
                                String status = resp.getString("status");

                                if (status.equals("success")) {

                                    // Only a success status ends in UPLOADING_DONE; every other
                                    // outcome, including a failed request or a bad reply, ends in
                                    // UPLOADING_ERROR.
                                    state = RecordingState.UPLOADING_DONE;
                                    advanceState();
                                } else {

                                    state = RecordingState.UPLOADING_ERROR;
                                    advanceState();
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                                e.printStackTrace();
                                state = RecordingState.UPLOADING_ERROR;
                                advanceState();
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {

                            state = RecordingState.UPLOADING_ERROR;
                            advanceState();
                        }

                        @Override
                        public <T> void onStart(ApiResponse<T> response) {

                        }
                    });
        } catch (Exception e) {
            // Reached if building the request fails, with the same error outcome.
            e.printStackTrace();
            ErrorReporter.report(e);
            state = RecordingState.UPLOADING_ERROR;
            advanceState();
        }
    }

    private void bindViews() {

        // Must run before bindListeners and updateLayout, which use these fields.
        askRecordingLayout = (LinearLayout) rootView.findViewById(R.id.recording_ask_layout);
        recordingLayout = (LinearLayout) rootView.findViewById(R.id.recording_layout);
        playingLayout = (LinearLayout) rootView.findViewById(R.id.playing_layout);
        uploadingLayout = (LinearLayout) rootView.findViewById(R.id.uploading_layout);
        uploadDoneLayout = (LinearLayout) rootView.findViewById(R.id.uploading_done_layout);
        uploadErrorLayout = (LinearLayout) rootView.findViewById(R.id.uploading_error_layout);

        micIcon = (ImageView) rootView.findViewById(R.id.recording_mic_button);
        recordingIcon = (ImageView) rootView.findViewById(R.id.recording_icon);
        playIcon = (ImageView) rootView.findViewById(R.id.playing_play_button);
        uploadingIcon = (ImageView) rootView.findViewById(R.id.uploading_icon);
        nextIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        recordingTimer = (Chronometer) rootView.findViewById(R.id.recording_timer);
        playbackTimer = (Chronometer) rootView.findViewById(R.id.playing_timer);
        discardButton = (Button) rootView.findViewById(R.id.playing_ask_disacard_button);
        sendButton = (Button) rootView.findViewById(R.id.playing_ask_send_button);
        playbackProgress = (ProgressBar) rootView.findViewById(R.id.playing_progressbar);
    }

    private void bindListeners() {

        // The mic, recording icon, play icon and close icon all call advanceState, so each
        // screen's one control moves the machine a step.
        micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceState();
            }
        });

        recordingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceState();
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceState();
            }
        });

        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceState();
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard returns to ASK_RECORDING through updateLayout only, not advanceState, so
                // no recorder starts until the mic is tapped.
                stopPlayback();
                deleteRecording();
                state = RecordingState.ASK_RECORDING;
                updateLayout();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is set to UPLOADING and its layout shown first; advanceState then runs the
                // UPLOADING branch, which starts the upload.
                state = RecordingState.UPLOADING;
                updateLayout();
                advanceState();
            }
        });
    }

    /**
     * Enumeration to define the recording and playback states.
     */
    public enum RecordingState {
        ASK_RECORDING(0),
        RECORDING(1),
        ASK_PLAYING(2),
        PLAYING(3),
        PAUSED(4),
        UPLOADING(5),
        UPLOADING_DONE(6),
        UPLOADING_ERROR(7);

        /**
         * toString returns this number as text, so PAUSED prints as 4.
         */
        int code = 0;
        RecordingState(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code + "";
        }
    }
}
