/*
 * Shows a swipeable intro pager with four page indicators and a skip button that opens
 * RegistrationActivity. The page-change listener keeps both in step with the pager. Scroll events
 * repaint the indicators, and selecting the fourth page hides the skip button. setActiveIndicator
 * relies on getIndicator to map indices 0 to 3 onto the four indicator views.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import unnamed.ListingPagerAdapter;

public class InfoActivity extends OkuAppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        TextView skipButton = (TextView) findViewById(R.id.skip_btn);
        ViewPager pager = findViewById(R.id.view_pager);
        ListingPagerAdapter adapter = new ListingPagerAdapter(getSupportFragmentManager(),this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page, so the highlight follows
                // that page until the scroll settles.
                setActiveIndicator(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the fourth and last indicated page; selecting any other page shows
                // the button again.
                if(position ==3){
                    skipButton.setVisibility(View.INVISIBLE);
                }
                else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.skip_btn){
            Intent intent = new Intent(this,RegistrationActivity.class);
            // finish() removes this screen from the back stack, and NO_HISTORY keeps
            // RegistrationActivity out of it once the user leaves that screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }

    public void setActiveIndicator(int selectedIndex)
    {

        // For selectedIndex 2, indicator_3 gets the active drawable and the other three get the
        // inactive one; an index outside 0 to 3 leaves all four inactive.
        for(int i = 0;i<4;i++)
        {
            if(selectedIndex == i) {
                ImageView imageView = getIndicator(i);
                imageView.setImageResource(R.drawable.ic_active_indicator);
            }
            else {
                ImageView imageView = getIndicator(i);
                imageView.setImageResource(R.drawable.ic_inactive_indicator);
            }
        }
    }

    private ImageView getIndicator(int index)
    {
        ImageView imageView =null;
        switch(index)
        {
            case 1:
                imageView = (ImageView) findViewById(R.id.indicator_2);
                break;
            case 2:
                imageView = (ImageView) findViewById(R.id.indicator_3);
                break;
            case 3:
                imageView = (ImageView) findViewById(R.id.indicator_4);
                break;
            // Index 0 lands here, as would any index other than 1, 2 or 3.
            default:
                imageView = (ImageView) findViewById(R.id.indicator_1);
                break;

        }
        return imageView;
    }
}
