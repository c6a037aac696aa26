package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A fragment shown as one page of TabPagerAdapter2.
 */
public class TabFragment extends Fragment {
}
