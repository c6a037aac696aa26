package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.model.Configuration;
import in.oku.xell.model.DetailEntity;
import in.oku.xell.model.Images;
import in.oku.xell.model.LoanProviderBanks;
import in.oku.xell.model.Overview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Base fragment that fills a project detail screen from one DetailEntity. Subclasses decide in
 * populateContent which sections to fill and in what mode.
 */
public abstract class BaseProjectDetailFragment
extends BaseStateViewFragment {
    /**
     * Every populate and update method dereferences this without a null check, so setEntity must
     * run before any of them.
     */
    private DetailEntity mEntity;
    /**
     * Maps view id to the view found for it. It is created on the first lookup and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;

    public final DetailEntity getEntity() {
        return this.mEntity;
    }

    public final void setEntity(DetailEntity detailEntity) {
        this.mEntity = detailEntity;
    }

    /**
     * getView must already be non-null here. Views are initialised before listeners are attached
     * to them.
     */
    public void setUpViews() {
        View view = this.getView();
        super.initViews(view);
        this.initListeners();
    }

    @Override
    public void invalidate() {
        this.populateContent();
    }

    public final void populateTags() {
        // The tag list must not be null. An empty list hides the tag RecyclerView, which uses GONE
        // (8) so it takes no space.
        if (this.mEntity.getTags().size() == 0) {
            RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mFocusProjectRV);
            recyclerView.setVisibility(View.GONE);
        } else {
            ArrayList<String> tags = this.mEntity.getTags();
            Context context = this.getActivity();
            // A new adapter is built on every call, so calling this again replaces the previous
            // tag rows.
            TagsAdapter tagsAdapter = new TagsAdapter(tags, context);
            RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mFocusProjectRV);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter((RecyclerView.Adapter)tagsAdapter);
            tagsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each field is written only when non-empty, so an empty value leaves whatever text the view
     * already had.
     */
    public final void populateHeader() {
        if (!TextUtils.isEmpty(this.mEntity.getProjectName())) {
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mMainAddressTV);
            textView.setText(this.mEntity.getProjectName());
        }
        // Builder name and address are written only as a pair, on two lines. If either is empty,
        // the street address view is left unchanged. getBuilder must not return null.
        if (!TextUtils.isEmpty(this.mEntity.getBuilder().getBuilderName())) {
            if (!TextUtils.isEmpty(this.mEntity.getAddress())) {
                TextView textView = (TextView)this._$_findCachedViewById(R.id.mStreetAddressTV);
                textView.setText(new StringBuilder().append(this.mEntity.getBuilder().getBuilderName()).append("\n").append(this.mEntity.getAddress()).toString());
            }
        }
        if (!TextUtils.isEmpty(this.mEntity.getPriceLabel())) {
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mPriceRangeTV);
            textView.setText(this.mEntity.getPriceLabel());
        }
        if (!TextUtils.isEmpty(this.mEntity.getPriceRange())) {
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mPriceValueTV);
            textView.setText(this.mEntity.getPriceRange());
        }
    }

    /**
     * There are three banner states. A null structure hides the banner. An empty structure shows
     * the request state, either requested or not yet requested. A non-empty structure shows the
     * earn state with the brokerage display text.
     */
    public final void updateBrokerageBanner() {
        // The null check must come before isEmpty below, which would throw on null.
        if (this.mEntity.getBrokerage().getStructure() == null) {
            LinearLayout linearLayout = (LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL);
            linearLayout.setVisibility(View.GONE);
        } else {
            LinearLayout linearLayout2 = (LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL);
            linearLayout2.setVisibility(View.VISIBLE);
            if (this.mEntity.getBrokerage().getStructure().isEmpty()) {
                if (this.mEntity.getBrokerage().getRequested()) {
                    this.setBrokerageRequested();
                } else {
                    ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setBackgroundResource(2131231433);
                    TextView textView = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV);
                    textView.setText(this.getActivity().getString(2131821020));
                    TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageTV);
                    textView2.setText(this.getActivity().getString(2131820908));
                }
            } else {
                ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setBackgroundResource(2131231453);
                TextView textView = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV);
                textView.setText(this.getActivity().getString(2131821243));
                TextView textView3 = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageTV);
                textView3.setText(this.mEntity.getBrokerage().getDisplayText());
            }
        }
    }

    /**
     * The "view more" label is disabled, so any click listener on it stops firing. It also gets a
     * separate text colour and the same background as the not-yet-requested state.
     */
    public final void setBrokerageRequested() {
        TextView textView = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV);
        textView.setEnabled(false);
        TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV);
        textView2.setTextColor(ContextCompat.getColor(this.getActivity(), 2131099943));
        ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setBackgroundResource(2131231433);
        TextView textView3 = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV);
        textView3.setText(this.getActivity().getString(2131821103));
        TextView textView4 = (TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageTV);
        textView4.setText(this.getActivity().getString(2131820908));
    }

    public final void populateOverview() {
        if (this.mEntity.getOverview().size() != 0) {
            this.setOverviewVisibility(View.VISIBLE);
            Context context = this.getActivity();
            ArrayList<Overview> arrayList = this.mEntity.getOverview();
            OverviewAdapter overviewAdapter = new OverviewAdapter(context, arrayList);
            RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mOverViewDataRV);
            recyclerView.setAdapter((RecyclerView.Adapter)overviewAdapter);
            overviewAdapter.notifyDataSetChanged();
        } else {
            this.setOverviewVisibility(View.GONE);
        }
    }

    private final void setOverviewVisibility(int n) {
        TextView textView = (TextView)this._$_findCachedViewById(R.id.mOverViewTV);
        textView.setVisibility(n);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mOverViewDataRV);
        recyclerView.setVisibility(n);
    }

    public final void populateBrokerage() {
        // The structure must be non-null here. Only updateBrokerageBanner handles a null
        // structure.
        if (this.mEntity.getBrokerage().getStructure().size() != 0) {
            this.setBrokerageVisibility(View.VISIBLE);
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mBrokerageTV);
            textView.setText(this.getActivity().getString(2131820623));
            TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mValidBrokerageTV);
            // The validity is wrapped in parentheses, so "abc" is shown as "(abc)".
            textView2.setText("(" + this.mEntity.getBrokerage().getValidity() + ")");
            // The list holds Object because it mixes the String header marker with structure
            // items.
            ArrayList<Object> arrayList = new ArrayList<Object>();
            // The adapter renders the first item as the table header.
            arrayList.add(0, "HEADER");
            arrayList.addAll(this.mEntity.getBrokerage().getStructure());
            Context context = this.getActivity();
            StructureAdapter structureAdapter = new StructureAdapter(context, arrayList);
            RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mBrokerageRV);
            recyclerView.setAdapter((RecyclerView.Adapter)structureAdapter);
            structureAdapter.notifyDataSetChanged();
        } else {
            this.setBrokerageVisibility(View.GONE);
        }
    }

    /**
     * n is a View visibility constant: 0 is VISIBLE, 4 is INVISIBLE, 8 is GONE. The same applies
     * to the other set...Visibility helpers.
     */
    private final void setBrokerageVisibility(int n) {
        TextView textView = (TextView)this._$_findCachedViewById(R.id.mBrokerageTV);
        textView.setVisibility(n);
        LinearLayout linearLayout = (LinearLayout)this._$_findCachedViewById(R.id.mBrokerageLL);
        linearLayout.setVisibility(n);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mBrokerageRV);
        recyclerView.setVisibility(n);
        TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mValidBrokerageTV);
        textView2.setVisibility(n);
    }

    public final void populateConfiguration() {
        if (this.mEntity.getConfiguration().size() != 0) {
            this.setConfigurationVisibility(View.VISIBLE);
            ArrayList<Configuration> arrayList = this.mEntity.getConfiguration();
            RadioButton oneBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mOneBhkRB);
            RadioButton twoBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mTwoBhkRB);
            RadioButton threeBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mThreeBhkRB);
            RadioButton threePlusBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mThreePlusBhkRB);
            this.bindConfigurationButtons(arrayList, oneBhkButton, twoBhkButton, threeBhkButton, threePlusBhkButton);
            // The first configuration's images are shown at start, in collapsed mode, with index 0
            // passed to the adapter.
            this.populateConfigurationImages(false, this.mEntity.getConfiguration().get(0).getImages(), this.mEntity, 0);
        } else {
            this.setConfigurationVisibility(View.GONE);
        }
    }

    private final void setConfigurationVisibility(int n) {
        TextView textView = (TextView)this._$_findCachedViewById(R.id.mConfigurationTV);
        textView.setVisibility(n);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV);
        recyclerView.setVisibility(n);
        TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
        textView2.setVisibility(n);
        RadioGroup radioGroup = (RadioGroup)this._$_findCachedViewById(R.id.mConfigurationBHKContainerRG);
        radioGroup.setVisibility(n);
    }

    /**
     * Configurations are bound to the four buttons in list order. A size of 0 or more than 4 hits
     * the default branch and leaves every button unchanged.
     */
    private final void bindConfigurationButtons(ArrayList<Configuration> arrayList, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        switch (arrayList.size()) {
            default: {
                break;
            }
            // A single button gets its own background.
            case 1: {
                textView.setText(arrayList.get(0).getLabel());
                Drawable drawable = ContextCompat.getDrawable(this.getActivity(), 2131231445);
                textView.setBackground(drawable);
                textView.setVisibility(View.VISIBLE);
                // Unused buttons are set INVISIBLE (4), not GONE, so they keep their space in the
                // group.
                textView2.setVisibility(View.INVISIBLE);
                textView3.setVisibility(View.INVISIBLE);
                textView4.setVisibility(View.INVISIBLE);
                break;
            }
            // With two or more buttons, the first and last get distinct backgrounds, and any
            // middle buttons share a third one.
            case 2: {
                textView.setText(arrayList.get(0).getLabel());
                textView2.setText(arrayList.get(1).getLabel());
                Drawable drawable = ContextCompat.getDrawable(this.getActivity(), 2131231456);
                textView.setBackground(drawable);
                Drawable drawable2 = ContextCompat.getDrawable(this.getActivity(), 2131231450);
                textView2.setBackground(drawable2);
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.INVISIBLE);
                textView4.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                textView.setText(arrayList.get(0).getLabel());
                textView2.setText(arrayList.get(1).getLabel());
                textView3.setText(arrayList.get(2).getLabel());
                Drawable drawable = ContextCompat.getDrawable(this.getActivity(), 2131231456);
                textView.setBackground(drawable);
                Drawable drawable3 = ContextCompat.getDrawable(this.getActivity(), 2131231451);
                textView2.setBackground(drawable3);
                Drawable drawable4 = ContextCompat.getDrawable(this.getActivity(), 2131231450);
                textView3.setBackground(drawable4);
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.INVISIBLE);
                break;
            }
            // This is the last case, so it ends the switch without a break.
            case 4: {
                textView.setText(arrayList.get(0).getLabel());
                textView2.setText(arrayList.get(1).getLabel());
                textView3.setText(arrayList.get(2).getLabel());
                textView4.setText(arrayList.get(3).getLabel());
                Drawable drawable = ContextCompat.getDrawable(this.getActivity(), 2131231456);
                textView.setBackground(drawable);
                Drawable drawable5 = ContextCompat.getDrawable(this.getActivity(), 2131231451);
                textView2.setBackground(drawable5);
                Drawable drawable6 = ContextCompat.getDrawable(this.getActivity(), 2131231451);
                textView3.setBackground(drawable6);
                Drawable drawable7 = ContextCompat.getDrawable(this.getActivity(), 2131231450);
                textView4.setBackground(drawable7);
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When bl is true, every image is shown and the label switches to its expanded text and end
     * drawable. When false, the list is trimmed by limitConfigurationImages. detailEntity and n
     * are passed to the adapter unchanged.
     */
    public final void populateConfigurationImages(boolean bl, ArrayList<Images> arrayList, DetailEntity detailEntity, int n) {
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV);
        // The list is made visible in both modes, even if setConfigurationVisibility hid it
        // earlier.
        recyclerView.setVisibility(View.VISIBLE);
        if (bl) {
            Context context = this.getActivity();
            PropertyImagesAdapter propertyImagesAdapter = new PropertyImagesAdapter(context, arrayList, detailEntity, n);
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
            textView.setText(this.getActivity().getString(2131820835));
            TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
            textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.getActivity(), 2131231473), null);
            RecyclerView recyclerView2 = (RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV);
            recyclerView2.setAdapter((RecyclerView.Adapter)propertyImagesAdapter);
            propertyImagesAdapter.notifyDataSetChanged();
        } else {
            ArrayList<Images> arrayList2 = this.limitConfigurationImages(arrayList);
            Context context = this.getActivity();
            PropertyImagesAdapter propertyImagesAdapter = new PropertyImagesAdapter(context, arrayList2, detailEntity, n);
            RecyclerView recyclerView3 = (RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV);
            recyclerView3.setAdapter((RecyclerView.Adapter)propertyImagesAdapter);
            propertyImagesAdapter.notifyDataSetChanged();
        }
    }

    // Keeps the first two images and shows how many more there are on the "view more" label.
    private final ArrayList<Images> limitConfigurationImages(ArrayList<Images> arrayList) {
        ArrayList<Images> arrayList2 = new ArrayList<Images>();
        // With two or fewer images, the label is hidden and the same list instance is returned
        // untrimmed.
        if (arrayList.size() <= 2) {
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
            textView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i <= 1; i++) {
                arrayList2.add(arrayList.get(i));
            }
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
            textView.setVisibility(View.VISIBLE);
            // For example, 5 images keep indices 0 and 1, and 3 is formatted into the label.
            int n = arrayList.size() - 2;
            Resources resources = this.getResources();
            TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
            String string2 = resources.getString(2131821239);
            Object[] arrobject = new Object[]{n};
            String string3 = String.format(string2, Arrays.copyOf(arrobject, arrobject.length));
            textView2.setText(string3);
            arrayList = arrayList2;
        }
        return arrayList;
    }

    /**
     * When bl is true, every bank is listed and the label shows its expanded text and end
     * drawable. When false, at most four banks are shown.
     */
    public final void populateBankOffers(boolean bl) {
        if (this.mEntity.getLoanProviderBanks().size() != 0) {
            this.setBankOffersVisibility(View.VISIBLE);
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mBankOfferTV);
            textView.setText(this.getActivity().getString(2131820613));
            if (bl) {
                Context context = this.getActivity();
                ArrayList<LoanProviderBanks> arrayList = this.mEntity.getLoanProviderBanks();
                BankAdapter adapter = new BankAdapter(context, arrayList);
                TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV);
                textView2.setText(this.getActivity().getString(2131820832));
                TextView textView3 = (TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV);
                textView3.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.getActivity(), 2131231473), null);
                RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV);
                recyclerView.setAdapter((RecyclerView.Adapter)adapter);
                RecyclerView recyclerView2 = (RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV);
                Context context2 = this.getActivity();
                // A two-column grid is set on every call, so four kept banks fill two rows.
                recyclerView2.setLayoutManager((RecyclerView.LayoutManager)new GridLayoutManager(context2, 2));
                adapter.notifyDataSetChanged();
            } else {
                // The label is passed in here, unlike the other limit helpers, which look theirs
                // up themselves.
                ArrayList<LoanProviderBanks> arrayList = this.limitBankOffers(this.mEntity.getLoanProviderBanks(), (TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV));
                Context context = this.getActivity();
                BankAdapter adapter = new BankAdapter(context, arrayList);
                RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV);
                recyclerView.setAdapter((RecyclerView.Adapter)adapter);
                RecyclerView recyclerView3 = (RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV);
                Context context3 = this.getActivity();
                recyclerView3.setLayoutManager((RecyclerView.LayoutManager)new GridLayoutManager(context3, 2));
                adapter.notifyDataSetChanged();
            }
        } else {
            this.setBankOffersVisibility(View.GONE);
        }
    }

    // Keeps the first four banks and shows how many more there are on the given label.
    private final ArrayList<LoanProviderBanks> limitBankOffers(ArrayList<LoanProviderBanks> arrayList, TextView textView) {
        ArrayList<LoanProviderBanks> arrayList2 = new ArrayList<LoanProviderBanks>();
        // With four or fewer banks, the label is hidden and the same list instance is returned.
        if (arrayList.size() <= 4) {
            textView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i <= 3; i++) {
                arrayList2.add(arrayList.get(i));
            }
            textView.setVisibility(View.VISIBLE);
            // For example, 7 banks keep indices 0 to 3, and 3 is formatted into the label.
            int n = arrayList.size() - 4;
            Resources resources = this.getResources();
            String string2 = resources.getString(2131821237);
            Object[] arrobject = new Object[]{n};
            String string3 = String.format(string2, Arrays.copyOf(arrobject, arrobject.length));
            textView.setText(string3);
            arrayList = arrayList2;
        }
        return arrayList;
    }

    private final void setBankOffersVisibility(int n) {
        TextView textView = (TextView)this._$_findCachedViewById(R.id.mBankOfferTV);
        textView.setVisibility(n);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV);
        recyclerView.setVisibility(n);
        TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV);
        textView2.setVisibility(n);
    }

    /**
     * When bl is true, every amenity is listed and the label gets its expanded text. When false,
     * at most four amenities are shown.
     */
    public final void populateAmenities(boolean bl) {
        if (this.mEntity.getProjectAmenities().size() != 0) {
            this.setAmenitiesVisibility(View.VISIBLE);
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mAmenitiesTV);
            textView.setText(this.getActivity().getString(2131820595));
            if (bl) {
                TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV);
                textView2.setText(this.getActivity().getString(2131820831));
                Context context = this.getActivity();
                ArrayList<String> arrayList = this.mEntity.getProjectAmenities();
                AmenitiesAdapter amenitiesAdapter = new AmenitiesAdapter(context, arrayList);
                RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mAmenitiesRV);
                recyclerView.setAdapter((RecyclerView.Adapter)amenitiesAdapter);
                amenitiesAdapter.notifyDataSetChanged();
            } else {
                ArrayList<String> arrayList = this.limitAmenities(this.mEntity.getProjectAmenities());
                Context context = this.getActivity();
                AmenitiesAdapter amenitiesAdapter = new AmenitiesAdapter(context, arrayList);
                RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mAmenitiesRV);
                recyclerView.setAdapter((RecyclerView.Adapter)amenitiesAdapter);
                amenitiesAdapter.notifyDataSetChanged();
            }
        } else {
            this.setAmenitiesVisibility(View.GONE);
        }
    }

    // Keeps the first four amenities and shows how many more there are on the "view more" label.
    private final ArrayList<String> limitAmenities(ArrayList<String> arrayList) {
        ArrayList<String> arrayList2 = new ArrayList<String>();
        // With four or fewer amenities, the label is hidden and the same list instance is
        // returned.
        if (arrayList.size() <= 4) {
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV);
            textView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i <= 3; i++) {
                arrayList2.add(arrayList.get(i));
            }
            TextView textView = (TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV);
            textView.setVisibility(View.VISIBLE);
            // For example, 10 amenities keep indices 0 to 3, and 6 is formatted into the label.
            int n = arrayList.size() - 4;
            Resources resources = this.getResources();
            TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV);
            String string2 = resources.getString(2131821236);
            Object[] arrobject = new Object[]{n};
            String string3 = String.format(string2, Arrays.copyOf(arrobject, arrobject.length));
            textView2.setText(string3);
            arrayList = arrayList2;
        }
        return arrayList;
    }

    private final void setAmenitiesVisibility(int n) {
        TextView textView = (TextView)this._$_findCachedViewById(R.id.mAmenitiesTV);
        textView.setVisibility(n);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.mAmenitiesRV);
        recyclerView.setVisibility(n);
        TextView textView2 = (TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV);
        textView2.setVisibility(n);
    }

    /**
     * Keeps the Kotlin name because it overrides the cache method the Kotlin compiler generates in
     * BaseStateViewFragment, whose onDestroyView calls _$_clearFindViewByIdCache.
     */
    @Override
    public View _$_findCachedViewById(int n) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A stored null counts as a miss, so an id that was not found is looked up again on the
        // next call.
        View view = (View)this.viewCache.get(n);
        if (view == null) {
            View view2 = this.getView();
            if (view2 == null) {
                // Before the view exists or after it is destroyed, this returns null and caches
                // nothing.
                return null;
            }
            view = view2.findViewById(n);
            this.viewCache.put(n, view);
        }
        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * invalidate calls this. Implementations choose which sections to populate and whether each
     * starts expanded.
     */
    public abstract void populateContent();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without clearing, lookups after a new view is created would return views from the
        // destroyed hierarchy.
        this._$_clearFindViewByIdCache();
    }
}
