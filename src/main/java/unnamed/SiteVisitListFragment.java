package unnamed;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.otto.Subscribe;

import in.oku.broex.BroexApp;
import in.oku.events.MediaEvent;
import in.oku.fastfox.entity.SiteVisitEntity;
import in.oku.media.MediaPlayerService;

import java.util.ArrayList;

/**
 * Lists the site visits of one inventory, passed in the arguments ("customerListData", "address",
 * and "inventoryDetailFlag" when opened from the inventory detail). From the detail screen the rows
 * show the customer's rating or reason; from the upcoming visits they show the reason and a call
 * button. A row's recording plays through MediaPlayerService; this fragment follows the player
 * it reports and keeps the row's play state and progress up to date.
 */
public class SiteVisitListFragment extends Fragment {

    private static final int PROGRESS_INTERVAL = 500;

    private ArrayList<SiteVisitEntity> visits;
    private InventorySiteVisitAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Row whose recording the service is playing, or -1.
     */
    private int playingPosition = -1;
    private final Handler handler = new Handler();
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updatePlayingRow();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.site_visit_fragment, container, false);

        Bundle args = getArguments();
        visits = args.getParcelableArrayList("customerListData");
        if (visits == null) {
            visits = new ArrayList<>();
        }
        // Nothing plays when the list (re)opens, whatever state the rows were left in.
        for (SiteVisitEntity entity : visits) {
            if (entity.state == 0 || entity.state == 1) {
                entity.state = 2;
                entity.progress = 0;
            }
        }
        boolean inventoryDetailFlag = args.getBoolean("inventoryDetailFlag", false);

        TextView addressText = rootView.findViewById(R.id.site_visit_address);
        addressText.setText(args.getString("address"));

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_site_visit);
        adapter = new InventorySiteVisitAdapter(getActivity(), visits, !inventoryDetailFlag, false, inventoryDetailFlag);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        BroexApp.eventBus.register(this);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);

        return rootView;
    }

    @Subscribe
    public void mediaEvent(MediaEvent event) {
        if (MediaEvent.ON_PREPARED.equals(event.getActionType())) {
            mediaPlayer = event.getMediaPlayer();
            // The row the adapter marked as loading is the one now playing; any other row that
            // still shows playing goes back to the play icon.
            playingPosition = -1;
            for (int i = 0; i < visits.size(); i++) {
                SiteVisitEntity entity = visits.get(i);
                if (entity.state == 0 && playingPosition == -1) {
                    playingPosition = i;
                } else if (entity.state == 0 || entity.state == 1) {
                    setRowState(i, 2, 0);
                }
            }
            updatePlayingRow();
        } else if (MediaEvent.ON_ERROR.equals(event.getActionType())) {
            mediaPlayer = null;
            playingPosition = -1;
            for (int i = 0; i < visits.size(); i++) {
                if (visits.get(i).state == 0 || visits.get(i).state == 1) {
                    setRowState(i, 2, 0);
                }
            }
            Toast.makeText(getActivity(), getString(R.string.error_playing_audio), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the playing row as playing with its progress in percent, or with the play icon once
     * the player is paused, finished or released.
     */
    private void updatePlayingRow() {
        if (mediaPlayer == null || playingPosition < 0 || playingPosition >= visits.size()) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                int progress = duration > 0 ? (int) (100L * mediaPlayer.getCurrentPosition() / duration) : 0;
                setRowState(playingPosition, 1, progress);
            } else if (visits.get(playingPosition).state == 1) {
                setRowState(playingPosition, 2, 0);
            }
        } catch (IllegalStateException e) {
            // The service has released the player.
            mediaPlayer = null;
            setRowState(playingPosition, 2, 0);
            playingPosition = -1;
        }
    }

    private void setRowState(int position, int state, int progress) {
        SiteVisitEntity entity = visits.get(position);
        if (entity.state != state || entity.progress != progress) {
            entity.state = state;
            entity.progress = progress;
            // A payload keeps the same holder, so the row is redrawn without the change fade.
            adapter.notifyItemChanged(position, "state");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(progressTask);
        BroexApp.eventBus.unregister(this);
        // Leaving the list stops the recording that plays from it.
        if (getActivity() != null) {
            getActivity().stopService(new Intent(getActivity(), MediaPlayerService.class));
        }
        mediaPlayer = null;
        playingPosition = -1;
    }
}
