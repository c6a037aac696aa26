/*
 * Builds a horizontal row of equally weighted tabs, one per page of a ViewPager's adapter, and
 * draws an indicator bar under the current tab. setViewPager registers an inner page listener and
 * calls refreshTabs, which rebuilds the row. Pages that IndexMapper maps to a non-zero drawable
 * get image-button tabs, optionally with a hidden counter badge; the rest get text tabs from the
 * page titles. During scrolling the listener stores the position and offset that onDraw uses to
 * slide the indicator. On selection it updates icon selection, the popup listener and the action
 * bar title. setTextSize and setCounterVisible only affect tabs built later, so they belong before
 * setViewPager or refreshTabs.
 */
package in.oku.UIcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import unnamed.IndexMapper;
import unnamed.PropertyUtils;
import unnamed.ViewLifecycle;

/**
 * This is the generic class for creating a PagerTab view.
 */
public class OkuPagerTab extends LinearLayout {
    private Context context;
    /**
     * One listener instance is reused for every pager passed to setViewPager.
     */
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    private LinearLayout tabContainer;
    private ViewPager pager;
    /**
     * Page count at the last refreshTabs. onDraw and applyTabBackground rely on the container
     * holding that many children.
     */
    private int pageCount;
    private int tabBackgroundRes = R.drawable.tab_background;
    /**
     * The page left of the indicator and the fraction scrolled toward the next page, both written
     * by onPageScrolled.
     */
    private int currentPosition = 0;
    private Paint indicatorPaint;
    private float positionOffset = 0.0f;
    /**
     * Indicator thickness in pixels, drawn flush with the bottom edge.
     */
    private int indicatorHeight = 4;
    private int indicatorColor = Color.parseColor("#FFFFFF");
    private ViewLifecycle popupListener;
    private ActionBar actionBar;
    private boolean counterVisible;
    /**
     * One badge per icon tab when counters are enabled, kept in page order among the icon pages
     * and cleared with the tabs in refreshTabs.
     */
    private ArrayList<TextView> counterViews = new ArrayList<>();
    /**
     * Passed to TextView.setTextSize, which treats it as sp.
     */
    private int textSize = 16;

    ArrayList<ImageButton> iconTabs = new ArrayList<>();

    public OkuPagerTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The pager is stored before the adapter check. The adapter must already be set, because
     * refreshTabs reads its count and titles.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.setOnPageChangeListener(pageChangeListener);

        refreshTabs();
    }

    public void refreshTabs() {
        // Clearing first lets this run again after the adapter's data changes without duplicating
        // tabs or keeping stale badges.
        tabContainer.removeAllViews();
        iconTabs.clear();
        counterViews.clear();

        pageCount = pager.getAdapter().getCount();


        for (int i = 0; i < pageCount; i++) {

            // A non-zero mapIndex result is used as a drawable resource for an icon tab. A zero
            // result, or an adapter that is not an IndexMapper, falls back to the page title,
            // which must then be non-null.
            if ((pager.getAdapter() instanceof IndexMapper) && ((IndexMapper)pager.getAdapter()).mapIndex(i) != 0){
                addIconTab(i, ((IndexMapper) pager.getAdapter()).mapIndex(i));
            } else {
                addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
            }
        }

        // Only the first icon tab starts out marked as selected.
        if(iconTabs != null && iconTabs.size() > 0){
            iconTabs.get(0).setSelected(true);
        }

        applyTabBackground();
    }

    public void setTextSize(int size){
        textSize = size;
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        // Width 0 with weight 1 shares the row equally among the tabs.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        tab.setText(title);
        tab.setFocusable(true);
        tab.setTextColor(getResources().getColor(R.color.grey));
        tab.setTextSize(textSize);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });

        tabContainer.addView(tab);

    }

    /**
     * With counters on, the icon and a hidden 18 dp badge in its top-right corner share a
     * FrameLayout. The badge is reached later through getCounterTextList.
     */
    private void addIconTab(final int position, int iconDrawable) {

        FrameLayout.LayoutParams params;
        ImageButton icon = new ImageButton(getContext());
        icon.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ));
        icon.setBackground(getResources().getDrawable(android.R.color.transparent));
        icon.setImageResource(iconDrawable);

        if (counterVisible) {
            TextView text = new TextView(getContext());
            params = new FrameLayout.LayoutParams(PropertyUtils.dpToPx(getContext(),18), PropertyUtils.dpToPx(getContext(),18));
            params.gravity = Gravity.RIGHT;
            params.rightMargin = PropertyUtils.dpToPx(getContext(),3);
            params.topMargin = PropertyUtils.dpToPx(getContext(),3);
            text.setLayoutParams(params);
            text.setBackground(getResources().getDrawable(R.drawable.notification_dot));
            text.setTextColor(getResources().getColor(R.color.white));
            text.setTextSize(10);
            text.setVisibility(GONE);
            text.setGravity(Gravity.CENTER);
            counterViews.add(text);
            addCounterTab(position, icon, text);
        } else {
            addTabView(position,icon);
        }

        iconTabs.add(icon);
    }

    public ArrayList<ImageButton> getIconTab(){
        return iconTabs;
    }

    private void addCounterTab(final int position, View tab, View text) {

        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);

        FrameLayout tabLayout = new FrameLayout(getContext());
        tabLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        tabLayout.addView(tab);
        tabLayout.addView(text);

        container.addView(tabLayout);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });

        // Inserting at position keeps tabs in page order, because refreshTabs adds them from 0
        // upward.
        tabContainer.addView(container, position, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void addTabView(final int position, View tab) {

        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);

        container.addView(tab);

        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });

        tabContainer.addView(container, position, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void applyTabBackground() {
        // The background goes on each top-level child: the wrapping container for icon tabs, the
        // TextView itself for text tabs.
        for (int i = 0; i < pageCount; i++) {
            View background = tabContainer.getChildAt(i);
            background.setBackgroundResource(tabBackgroundRes);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn in the layout editor or before any tabs exist.
        if (isInEditMode() || pageCount == 0) {
            return;
        }

        final int height = getHeight();

        indicatorPaint.setColor(indicatorColor);

        View currentTab = tabContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // While scrolling toward the next page, the indicator's edges are interpolated between the
        // two tabs. Example: offset 0.25 from a tab at 0 to 100 toward one at 100 to 200 draws
        // from 25 to 125.
        if (positionOffset > 0f && currentPosition < pageCount - 1) {

            View nextTab = tabContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            OkuPagerTab.this.positionOffset = positionOffset;

            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

            // Selection is set by page position in iconTabs, so this loop expects one icon tab per
            // page whenever any icon tabs exist.
            if(OkuPagerTab.this.getIconTab() != null && OkuPagerTab.this.getIconTab().size() > 0) {
                for(int i=0;i< OkuPagerTab.this.pageCount;i++) {
                    if(i == position)
                        OkuPagerTab.this.getIconTab().get(position).setSelected(true);
                    else
                        OkuPagerTab.this.getIconTab().get(i).setSelected(false);
                }
            }

            if (popupListener != null) {
                // Page 0 shows the popup, and any other page hides it.
                if (position == 0)
                    popupListener.onShow();
                else
                    popupListener.onHide();
            }

            if (actionBar != null){
                actionBar.setTitle(pager.getAdapter().getPageTitle(position));
            }

            if (counterViews == null || counterViews.size() == 0)
                return;

            // Selecting page 3 hides the badge at index 3 of counterViews.
            if (position == 3) {
                counterViews.get(position).setVisibility(GONE);
            }
        }
    }

    public void setListenerHidePopUp(ViewLifecycle listenerHidePopUp) {
        this.popupListener = listenerHidePopUp;
    }

    public void setIndicatorColor(int indicatorColor){
        this.indicatorColor = indicatorColor;
    }

    public void setTitleText(ActionBar actionBar){
        this.actionBar = actionBar;
    }

    public OkuPagerTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Only sets the context. The tab container and indicator paint are created only by the
     * three-argument constructor, which the two-argument one calls.
     */
    public OkuPagerTab(Context context) {
        super(context);
        this.context = context;
    }

    public void setCounterVisible(boolean visible){
        this.counterVisible = visible;
    }

    public ArrayList<TextView> getCounterTextList(){
        return counterViews;
    }
}
