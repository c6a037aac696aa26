/*
 * Gives the ViewPager page-change callback a type in this package.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public interface PagerChangeListener extends ViewPager.OnPageChangeListener {
}
