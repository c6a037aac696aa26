/*
 * Supplies a ViewPager's fragments and titles from arrays set after construction, and maps a tab
 * index to a drawable resource id by icon name. setFragments must be called before the pager asks
 * for the count or items. Titles and icon names are indexed by the same position as the fragments.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter implements IndexMapper {
     private String[] titles, iconNames;
     private Fragment[] fragments;
     private Context context;

     public TabPagerAdapter(FragmentManager fm, Context context) {
          super(fm);
          this.context = context;
     }

     @Override
     public int mapIndex(int index) {
          // Without icon names this returns 0; getIdentifier also returns 0 when a named drawable
          // does not exist.
          if (iconNames != null && iconNames.length > 0) {
               return this.context.getResources()
                       .getIdentifier(iconNames[index], "drawable", this.context.getPackageName());
          } else {
               return 0;
          }
     }

     @Override
     public CharSequence getPageTitle(int position) {
          // The title is read by position, so titles must be at least as long as the fragments
          // array.
          return titles[position];
     }

     @Override
     public Fragment getItem(int position) {
          return fragments[position];
     }

     @Override
     public int getCount() {
          // The page count comes from the fragments array alone.
          return fragments.length;
     }

     public void setFragments(Fragment[] fragments) {
          this.fragments = fragments;
     }

     public void setTitles(String[] titles) {
          this.titles = titles;
     }

     public void setIconNames(String [] iconNames) {
          this.iconNames = iconNames;
     }
}
