/*
 * Supplies a pager with four pages, each a fresh IntroPageFragment whose arguments carry its page
 * index under the key "position".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ListingPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public ListingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        Fragment f = new IntroPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        // The count is fixed, so getItem is asked only for positions 0 to 3.
        return 4;
    }

}
