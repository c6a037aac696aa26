/*
 * Draws a row of tabs for a ViewPager, with a sliding underline under the current tab.
 * setViewPager must run first: it registers the listener and builds one equal-width tab per
 * adapter page. Scroll callbacks store the page index and scroll fraction, then redraw, and onDraw
 * moves the underline between adjacent tabs. Page selection recolours the titles, copies the page
 * title into an optional external TextView and shows or hides an optional sync button.
 */
package in.oku.UIcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class OkuPagerTabString extends LinearLayout{
	private final PageChangeListener pageChangeListener = new PageChangeListener();
	private ViewPager viewPager;
	private int tabBackground = in.oku.app.connect.PhysicalDashboard.R.drawable.main_tab;
	private TextView titleText;
	private ImageButton syncButton;
	private String userPage;
	private int currentPosition = 0;
	private float positionOffset = 0;
	private int pageCount;
	private int indicatorHeight = 6;
	private int indicatorColor = Color.parseColor("#1491de");
	private LinearLayout tabContainer;
	private Paint indicatorPaint;
	private ArrayList<TextView> tabTitles = new ArrayList<TextView>();


	public OkuPagerTabString(Context context) {
		this(context, null);
	}
	
	public OkuPagerTabString(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A layout skips onDraw by default, and onDraw draws the indicator.
		setWillNotDraw(false);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(HORIZONTAL);
		tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(tabContainer);

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}
	
	public OkuPagerTabString(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setViewPager(final ViewPager viewPager) {
		this.viewPager = viewPager;
		// The listener is only registered, and the tabs only built, when the pager already has an
		// adapter.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		
		// This setter keeps a single listener, so it replaces any listener set on the pager
		// through it before.
		viewPager.setOnPageChangeListener(pageChangeListener);
		populateTabs();
	}

	public void populateTabs() {
		// Clearing both lists lets populateTabs run again after the adapter changes without
		// duplicating tabs. Each page title must be non-null, because toString is called on it.
		tabTitles.clear();
		tabContainer.removeAllViews();
		pageCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < pageCount; i++) {
			addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
		}

		applyTabBackground();
	}

	private void addTab(final int position, final String title) {
		LinearLayout tabSuperContainer = new LinearLayout(getContext());
		tabSuperContainer.setGravity(Gravity.CENTER);
		tabSuperContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setTextSize(16);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextColor(getResources().getColor(in.oku.app.connect.PhysicalDashboard.R.color.oku_pager_tab_string));
		textView.setText(title);
		textView.setPadding(5, 0, 0, 0);

		tabTitles.add(textView);
		// Each call repaints the first tab in the selected colour, so the first page starts
		// highlighted before any page is selected.
		tabTitles.get(0).setTextColor(getResources().getColor(in.oku.app.connect.PhysicalDashboard.R.color.oku_pager_tab_number));
		tabSuperContainer.addView(textView);

		tabSuperContainer.setFocusable(true);
		tabSuperContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting the page here fires onPageSelected, which recolours the titles.
				viewPager.setCurrentItem(position);
			}
		});

		// The child index equals the page index, which applyTabBackground and onDraw rely on. Zero
		// width with weight 1 makes all tabs share the width equally.
		tabContainer.addView(tabSuperContainer, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	private void applyTabBackground() {
		for (int i = 0; i < pageCount; i++) {
			tabContainer.getChildAt(i).setBackgroundResource(tabBackground);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pages, getChildAt would return null. In edit mode no pager is attached.
		if (isInEditMode() || pageCount == 0) {
			return;
		}

		final int height = getHeight();
		indicatorPaint.setColor(indicatorColor);
		View currentTab = tabContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// The last tab has no next tab to slide toward.
		if (positionOffset > 0f && currentPosition < pageCount - 1) {
			View nextTab = tabContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			// This blends linearly toward the next tab. For example, with the current tab at
			// 0–100, the next at 100–200 and an offset of 0.25, the line spans 25–125.
			lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
			lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
		}

		// The indicator is a strip indicatorHeight pixels tall along the bottom edge.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private PageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// ViewPager reports the left-hand page of the scroll and the fraction toward the next
			// one.
			currentPosition = position;
			OkuPagerTabString.this.positionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			for(int i=0;i<tabTitles.size();i++){	// Change tab title color if page changed
				if(i==position){
					tabTitles.get(i).setTextColor(getResources().getColor(in.oku.app.connect.PhysicalDashboard.R.color.oku_pager_tab_number));
				}
				else{
					tabTitles.get(i).setTextColor(getResources().getColor(in.oku.app.connect.PhysicalDashboard.R.color.oku_pager_tab_string));
				}
			}

			if (titleText != null) {
				titleText.setText(viewPager.getAdapter().getPageTitle(position));
			}
			if (syncButton != null) {
				// The sync button is hidden only on the page at index 2 and shown on every other
				// page.
				if(position==2){
					syncButton.setVisibility(GONE);
				}
				else {
					syncButton.setVisibility(VISIBLE);
				}
			}

		}
	}

	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}
	
	public void setSyncBtn(ImageButton syncBtn) {
		this.syncButton = syncBtn;
	}
	
	public void setUserPage(String user) {
		this.userPage = user;
	}
}
