/*
 * Shows one onboarding page: an illustration image, a title and a description from a parcelable
 * model in the fragment's arguments. Instances come from the nested factory, which stores the
 * model under "illustration". The layout is inflated in onCreateView and bound in
 * onActivityCreated, once the view exists. Views are found through a cache keyed by ID that
 * onDestroyView empties, so after the view is recreated, lookups find the new views.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.oku.xell.model.OnboardingIllustrationModel;

import java.util.HashMap;

public final class OnboardingFragment extends Fragment {
   /**
    * Maps view IDs to found views; created on first lookup.
    */
   private HashMap viewCache;
   /**
    * The factory's constructor is private, so this shared field is the only instance.
    */
   public static final OnboardingFragment.OnboardingFragmentFactory factory = new OnboardingFragment.OnboardingFragmentFactory();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // Inflates without attaching; the fragment manager adds the view to the container.
      return inflater.inflate(2131558800, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.bindIllustration();
   }

   private final void bindIllustration() {
      // Only the factory sets arguments; a fragment created any other way fails here.
      Bundle arguments = this.getArguments();
      if(arguments == null) {
         Intrinsics.throwNpe();
      }

      OnboardingIllustrationModel illustration = (OnboardingIllustrationModel)arguments.getParcelable("illustration");
      ((ImageView)this.findCachedView(R.id.illustrationIV)).setImageResource(illustration.getImageRes());
      TextView textView = (TextView)this.findCachedView(R.id.titleTV);
      Intrinsics.checkExpressionValueIsNotNull(textView, "titleTV");
      textView.setText(illustration.getTitle());
      textView = (TextView)this.findCachedView(R.id.descTV);
      Intrinsics.checkExpressionValueIsNotNull(textView, "descTV");
      textView.setText(illustration.getDesc());
   }


   /**
    * Returns null while the fragment has no view. A lookup that finds nothing stores null, which
    * reads as a miss, so that ID is searched again on every call.
    */
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         View rootView = this.getView();
         if(rootView == null) {
            return (View)null;
         }

         view = rootView.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }


   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Without clearing, the cache would return views from the destroyed layout once the view is
      // recreated.
      this.clearViewCache();
   }

   public static final class OnboardingFragmentFactory {
      /**
       * The model is kept in the arguments Bundle, so it survives the fragment being recreated by
       * the system.
       */
      public final OnboardingFragment newInstance(OnboardingIllustrationModel illustrationModel) {
         Intrinsics.checkParameterIsNotNull(illustrationModel, "model");
         OnboardingFragment fragment = new OnboardingFragment();
         Bundle arguments = new Bundle();
         arguments.putParcelable("illustration", illustrationModel);
         fragment.setArguments(arguments);
         return fragment;
      }

      private OnboardingFragmentFactory() {
      }
   }
}
