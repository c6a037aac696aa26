package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A fragment shown as one page of DetailTabPagerAdapter.
 */
public class TabFragment extends Fragment {
}
