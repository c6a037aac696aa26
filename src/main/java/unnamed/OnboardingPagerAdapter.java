/*
 * Supplies the onboarding pager with one OnboardingFragment per illustration, in list order, and
 * reports the list size as the page count.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.oku.xell.model.OnboardingIllustrationModel;

import java.util.ArrayList;

public final class OnboardingPagerAdapter extends FragmentPagerAdapter {
   private final ArrayList<OnboardingIllustrationModel> illustrations;

   @Override
   public Fragment getItem(int position) {
      OnboardingFragment.OnboardingFragmentFactory factory = OnboardingFragment.factory;
      // FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
      // page's fragment is normally created once.
      Object illustration = this.illustrations.get(position);
      Intrinsics.checkExpressionValueIsNotNull(illustration, "illustrations[position]");
      return factory.newInstance((OnboardingIllustrationModel)illustration);
   }

   @Override
   public int getCount() {
      // The list is held by reference; after changing it, call notifyDataSetChanged on this
      // adapter.
      return this.illustrations.size();
   }

   public OnboardingPagerAdapter(FragmentManager fm, ArrayList<OnboardingIllustrationModel> illustrations) {
      super(fm);
      Intrinsics.checkParameterIsNotNull(fm, "fm");
      Intrinsics.checkParameterIsNotNull(illustrations, "illustrations");
      this.illustrations = illustrations;
   }
}
