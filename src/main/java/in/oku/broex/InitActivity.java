/*
 * Startup screen that shows the user's picture, runs a looping six-dot countdown and adds a
 * SyncFragment to carry out the sync. onCreate reads the user id and the upgrade flag from
 * preferences, then starts the countdown and the sync together. The retry listener restarts both
 * when the network is back. showRetry switches the screen to its retry state. goToHome moves to
 * HomeActivity and cancels the timer, which otherwise restarts itself endlessly.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;

import in.oku.UIcomponent.OkuRoundNetworkImage;

import unnamed.AppUtils;
import unnamed.ImageCacheManager;
import unnamed.SyncFragment;

public class InitActivity extends OkuAppCompatActivity
{

	private TextView statusText;
	private TextView titleText;

	private Button retryButton;

	private OkuRoundNetworkImage userImage;

	private LinearLayout progressLayout;

	private ImageView progressDot1;
	private ImageView progressDot2;
	private ImageView progressDot3;
	private ImageView progressDot4;
	private ImageView progressDot5;
	private ImageView progressDot6;

	private CountDownTimer countdownTimer;

	private String userId;

	/**
	 * Only changes the title text to the upgrade message.
	 */
	private boolean isUpgrading;

	private View.OnClickListener retryClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Without a network the screen stays in its retry state.
			if(AppUtils.isNetworkAvailable(InitActivity.this)) {
				retryButton.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				statusText.setText("Please wait....");
				startCountdown();
				startSync();
			}

			else {
				showRetry();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);

		statusText = (TextView) findViewById(R.id.status_text);
		titleText = (TextView) findViewById(R.id.title_text);

		retryButton = (Button) findViewById(R.id.retry_button);

		progressDot1 = (ImageView) findViewById(R.id.progress_dot1);
		progressDot2 = (ImageView) findViewById(R.id.progress_dot2);
		progressDot3 = (ImageView) findViewById(R.id.progress_dot3);
		progressDot4 = (ImageView) findViewById(R.id.progress_dot4);
		progressDot5 = (ImageView) findViewById(R.id.progress_dot5);
		progressDot6 = (ImageView) findViewById(R.id.progress_dot6);

		userId = AppUtils.getPrefString("user_id");

		isUpgrading = AppUtils.getPrefBoolean("appUpgrading");

		if(isUpgrading) {
			titleText.setText(getResources().getString(R.string.upgrade_text));
		}

		userImage = (OkuRoundNetworkImage) findViewById(R.id.user_image);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		retryButton.setOnClickListener(retryClickListener);

		ImageLoader memLoader = ImageCacheManager.getInstance().getCachedImageLoader(this);

		// The URL is the base string resource followed by the path AppUtils builds from the stored
		// user id.
		userImage.loadImage(getResources().getString(R.string.property_image_url) + AppUtils.buildDpImagePath(userId), memLoader);

		resetDots();

		startCountdown();

		startSync();
	}

	private void resetDots()
	{
		progressDot1.setBackground(getResources().getDrawable(R.drawable.round_corner_green));
		progressDot2.setBackground(getResources().getDrawable(R.drawable.round_corner_green));
		progressDot3.setBackground(getResources().getDrawable(R.drawable.round_corner_green));
		progressDot4.setBackground(getResources().getDrawable(R.drawable.round_corner_green));
		progressDot5.setBackground(getResources().getDrawable(R.drawable.round_corner_green));
		progressDot6.setBackground(getResources().getDrawable(R.drawable.round_corner_green));
	}

	public void showRetry()
	{
		statusText.setText(getString(R.string.status_msg));
		retryButton.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}


	public void goToHome()
	{
		Intent nav = new Intent(this,HomeActivity.class);
		nav.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nav);
		// Cancelling stops onFinish from restarting the timer after this activity has finished.
		countdownTimer.cancel();
		finish();
	}

	private void startCountdown()
	{
		// Cancelling the previous timer means a single timer drives the dots when retry calls this
		// again.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		// Runs for 7000 ms with a tick about every 1000 ms, and each tick turns the dots red from
		// the first dot up to the elapsed count.
		countdownTimer = new CountDownTimer(7000,1000){

			@Override
			public void onTick(long timeLeft) {

				// cases fall through so every dot up to the current second is marked
				switch ((int)timeLeft/1000){

					// The cast applies before the division, so 4980 ms left gives 4, which falls
					// through cases 4, 5 and 6 and turns dots 3, 2 and 1 red; 0 or 7 match no
					// case.
					case 1:
						progressDot6.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
					case 2:
						progressDot5.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
					case 3:
						progressDot4.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
					case 4:
						progressDot3.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
					case 5:
						progressDot2.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
					case 6:
						progressDot1.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
				}

			}

			@Override
			public void onFinish() {

				// The dots go back to green and the same timer starts again, so the animation
				// loops until the timer is cancelled.
				resetDots();
				countdownTimer.start();

			}
		}.start();

	}

	private void startSync()
	{
		// The fragment is added with a tag and no container view, so it takes no place in the
		// layout.
		getSupportFragmentManager().beginTransaction().add(SyncFragment.newInstance(),"SYNC_FRAGMENT").commit();
	}
}
