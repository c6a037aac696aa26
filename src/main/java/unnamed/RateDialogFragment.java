/*
 * Dialog showing the user's saved rating, a congratulation with their name and their profile
 * picture. Views are looked up in onActivityCreated, and onResume then attaches the button
 * listeners and fills the content from shared preferences. Both buttons store rateDialogFlag as
 * true before leaving. show is overridden so the dialog can be added even after the host's state
 * was saved.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.toolbox.ImageLoader;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.ImproveRatingActivity;

public class RateDialogFragment extends DialogFragment {

    private Button closeButton, improveButton;
    private TextView congratsText,messageText;
    private RatingBar ratingBar;
    private OkuRoundNetworkImage userImage;
    private ImageLoader imageLoader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragement_rate, container, false);
        imageLoader = ImageCacheManager.getInstance().getCachedImageLoader(getActivity());
        // The title feature has to be requested before the dialog's content is added, which is why
        // it is done here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The views are looked up here so that setupListeners in onResume finds them already set.
        closeButton = (Button) getView().findViewById(R.id.cancel);
        improveButton = (Button) getView().findViewById(R.id.improvements);
        congratsText = (TextView) getView().findViewById(R.id.congrats_text);
        messageText = (TextView) getView().findViewById(R.id.message);

        ratingBar = (RatingBar) getView().findViewById(R.id.improvements_ratingbar);
        userImage = (OkuRoundNetworkImage) getView().findViewById(R.id.ok_imv);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so preference changes made elsewhere appear when the dialog
        // returns to the front.
        setupListeners();
    }

    public void setupListeners(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // commit writes the flag synchronously, so it is stored before the dialog goes
                // away.
                PrefDataHandler.getInstance().getEditor().putBoolean("rateDialogFlag", true).commit();
            }
        });

        improveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefDataHandler.getInstance().getEditor().putBoolean("rateDialogFlag", true).commit();
                Intent intent = new Intent(getActivity(), ImproveRatingActivity.class);
                startActivity(intent);
                dismiss();
            }
        });

        // -1 marks "no rating saved", and in that case the bar keeps its layout value.
        float rating = PrefDataHandler.getInstance().getPrefs().getFloat("userRating", -1);
        if (rating != -1) {
            ratingBar.setRating(rating);
        }

        // An empty name leaves the layout's congratulation text unchanged.
        String userName = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");
        if(userName != null && !userName.equals("")) {
            congratsText.setText(" Congrats " + userName + " !");
        }

        String userId = PrefDataHandler.getInstance().getPrefs().getString("user_id", "");
        if (userId != null && !userId.equals("")) {
            // The image URL is the s3bucketurl string followed by the path built from the user id;
            // no image is requested when the id is empty.
            userImage.setImageUrl(getActivity().getResources().getString(R.string.s3bucketurl) + AppUtils.buildDpImagePath(userId), imageLoader);
        }


    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // commitAllowingStateLoss avoids the exception that a normal commit throws after state is
        // saved, and any other failure is logged instead of crashing.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

}
