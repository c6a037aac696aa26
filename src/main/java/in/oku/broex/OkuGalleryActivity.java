/*
 * A two-level image picker that reads the device's MediaStore. Started without a "bucketId" extra,
 * it lists one entry per image bucket, and tapping one starts another instance of this activity
 * for a result, passing that bucket's id and name. The inner instance lists the image file paths
 * of that bucket, toggles selection on tap, and on the done button returns the selected paths as
 * the "all_path" string array. The outer instance passes that array on to its own caller when the
 * child finishes with RESULT_OK, so the original caller receives the paths from the image level.
 */
package in.oku.broex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ChatFilter;
import unnamed.GalleryImageAdapter;
import unnamed.ImageCacheManager;

public class OkuGalleryActivity extends OkuAppCompatActivity implements View.OnClickListener {

	private GridView gridView;
	private GalleryImageAdapter adapter;
	/**
	 * Used both when starting the child bucket screen and when matching its result;
	 * onActivityResult's parameter shadows it, hence the this.requestCode comparison there.
	 */
	private final int requestCode = 1000;
	private String bucketId, bucketName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// A null id chooses bucket mode, while onPrepareOptionsMenu tests with TextUtils.isEmpty,
		// so an empty-string id counts as image mode here but as bucket mode for the title.
		bucketId = getIntent().getStringExtra("bucketId");
		bucketName = getIntent().getStringExtra("bucketName");
		setupToolbar();
		gridView = findViewById(R.id.gridGallery);
		gridView.setEmptyView(findViewById(R.id.emptyElement));
		findViewById(R.id.done_btn).setOnClickListener(this);

		gridView.setFastScrollEnabled(true);
		// The universal-image-loader listener with both flags true pauses image loading while the
		// grid scrolls or flings and resumes it when scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageCacheManager.getInstance().getImageLoader(OkuGalleryActivity.this), true, true);
		gridView.setOnScrollListener(listener);

		// Without a bucket the activity lists the buckets; with one it lists that bucket's images
		if (bucketId == null) {
			gridView.setOnItemClickListener(bucketClickListener);
			findViewById(R.id.done_btn).setVisibility(View.GONE);

			try {
				adapter = new GalleryImageAdapter(this, loadBuckets(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			gridView.setOnItemClickListener(imageClickListener);
			findViewById(R.id.done_btn).setVisibility(View.VISIBLE);

			try {
				// The "count" extra given to this screen is forwarded to the adapter, or 0 if the
				// caller set none.
				adapter = new GalleryImageAdapter(this, loadBucketImages(), getIntent().getIntExtra("count", 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		gridView.setAdapter(adapter);


		// With no rows, the done button stays disabled.
		if (adapter.getCount() == 0) {
			findViewById(R.id.done_btn).setEnabled(false);
		}
		else {
			findViewById(R.id.done_btn).setEnabled(true);
		}
	}

	private void setupToolbar() {

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		if (bucketId != null) {
			toolbar.setTitle(bucketName);
		} else {
			toolbar.setTitle("Gallery");
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the child bucket screen is relayed, and this screen then finishes
		// too. A cancelled child leaves this list open so another bucket can be chosen.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			Intent i = new Intent();
			i.putExtra("all_path", data.getStringArrayExtra("all_path"));
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private AdapterView.OnItemClickListener imageClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			adapter.toggleSelection(v, position);
		}
	};

	private AdapterView.OnItemClickListener bucketClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent i = new Intent(OkuGalleryActivity.this, OkuGalleryActivity.class);
			i.putExtra("bucketId", adapter.getItemKey(position));
			i.putExtra("bucketName", adapter.getItemTitle(position));
			// Passing on the same "count" extra keeps the caller's value intact through both
			// levels.
			i.putExtra("count", getIntent().getIntExtra("count", 0));
			startActivityForResult(i, requestCode);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.done_btn) {

			ArrayList<ChatFilter> selected = adapter.getSelectedItems();
			if (selected.size() > 0) {
				// Disabling the button before finishing keeps a second tap from building and
				// setting the result again.
				findViewById(R.id.done_btn).setEnabled(false);
				String[] all_path = new String[selected.size()];

				for (int i = 0; i < all_path.length; i++) {
					// The label holds the file path, which loadBucketImages stores from the DATA
					// column.
					all_path[i] = selected.get(i).getLabel();
				}

				Intent i = new Intent();
				i.putExtra("all_path", all_path);
				setResult(RESULT_OK, i);
				finish();
			} else {
				findViewById(R.id.done_btn).setEnabled(true);
				Toast.makeText(this, "Please select images", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Returns the images of bucketId, queried in ascending _ID order and then reversed, so ids 5,
	 * 9, 12 come back as 12, 9, 5. A null or empty cursor, or any exception, yields an empty list.
	 */
	private ArrayList<ChatFilter> loadBucketImages() {

		ArrayList<ChatFilter> runners = new ArrayList<>();
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			String[] selectionArgs = { bucketId };
			Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "bucket_id=?", selectionArgs, MediaStore.Images.Media._ID);

			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					ChatFilter MP = new ChatFilter();
					MP.setLabel(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					runners.add(MP);
				}
			}

			imagecursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.reverse(runners);
		return runners;
	}

	/**
	 * Builds one entry per bucket with code = bucket id, value = display name, position = image
	 * count, and label = the DATA path of the row the grouped query returned. The rows arrive in
	 * descending DATE_MODIFIED order and are then reversed, so the result ends in ascending order.
	 */
	private ArrayList<ChatFilter> loadBuckets() {

		ArrayList<ChatFilter> runners = new ArrayList<>();
		try {
			String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA };
			// Selection trick that makes the provider group the rows by bucket
			String BUCKET_GROUP_BY = "1) GROUP BY 1,(1";
			String BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
			Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					ChatFilter MP = new ChatFilter();
					// Index 0 is BUCKET_ID and index 1 is BUCKET_DISPLAY_NAME, per the order of
					// the projection array.
					MP.setCode(imagecursor.getString(0));
					MP.setValue(imagecursor.getString(1));
					String[] selectionArgs = { imagecursor.getString(0) };
					// One extra query per bucket, used only for its row count; five buckets mean
					// five extra queries.
					Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", selectionArgs, null);
					MP.setPosition(cur.getCount());
					MP.setLabel(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					cur.close();
					runners.add(MP);
				}
			}

			imagecursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(runners);
		return runners;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Marks the result as cancelled before going back, so a parent picker keeps its list
			// open.
			setResult(RESULT_CANCELED);
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!TextUtils.isEmpty(bucketId)) {
			int selected_count = adapter != null ? adapter.getSelectedCount() : 0;
			int total_count = adapter.getCount();
			// With 3 items selected, the toolbar reads "3 selected".
			getSupportActionBar().setTitle(selected_count + " selected");
		} else {
			getSupportActionBar().setTitle("Gallery");
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
