/*
 * Binds a DetailEntity held in mEntity to a project detail screen: header texts, tags, overview, a
 * brokerage banner and table, configuration buttons with their images, bank offers and amenities.
 * Each populate method reads mEntity without a null check, so setEntity must run first. Views are
 * found through _$_findCachedViewById, and a section whose list is empty has its views set to
 * GONE. invalidate hands off to the abstract populateContent, where a subclass decides which
 * populate methods run. The id-to-view cache fills lazily and is emptied in onDestroyView, so a
 * recreated view hierarchy is looked up afresh.
 */
package unnamed;

import android.content.res.Resources;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseProjectDetailFragment
extends BaseStateViewFragment {
    /**
     * Entity that every populate method reads; it stays null until setEntity is called, and until
     * then a populate method fails on its first getter call.
     */
    private DetailEntity mEntity;
    /**
     * Raw map from boxed view id to View, created on the first lookup. A lookup that finds no view
     * stores null, which reads as a miss, so that id is searched again on the next call.
     */
    private HashMap viewCache;

    public final DetailEntity getEntity() {
        return this.mEntity;
    }

    /**
     * Only stores the entity; nothing is redrawn until invalidate or a populate method runs.
     */
    public final void setEntity(DetailEntity detailEntity) {
        this.mEntity = detailEntity;
    }

    /**
     * Passes getView(), which a Fragment returns as null until its view exists, so this belongs
     * after view creation; initViews runs before initListeners.
     */
    public void setUpViews() {
        super.initViews(this.getView());
        this.initListeners();
    }

    /**
     * Redraws by calling populateContent again; adapter-backed sections get fresh adapters, so
     * repeated calls replace rows rather than append them.
     */
    @Override
    public void invalidate() {
        this.populateContent();
    }

    public final void populateTags() {
        // With no tags the list is hidden; with tags it is made visible again, since an earlier
        // call may have hidden it.
        if (this.mEntity.getTags().size() == 0) {
            ((RecyclerView)this._$_findCachedViewById(R.id.mFocusProjectRV)).setVisibility(View.GONE);
        } else {
            // A new adapter is built on each call, over the entity's tag list and the host
            // activity.
            TagsAdapter tagsAdapter = new TagsAdapter(this.mEntity.getTags(), this.getActivity());
            RecyclerView tagList = (RecyclerView)this._$_findCachedViewById(R.id.mFocusProjectRV);
            tagList.setVisibility(View.VISIBLE);
            tagList.setAdapter(tagsAdapter);
            tagsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each field is written only when it is non-empty; otherwise its TextView keeps the text it
     * already shows, whether that came from the layout or from an earlier entity.
     */
    public final void populateHeader() {
        if (!TextUtils.isEmpty(this.mEntity.getProjectName())) {
            ((TextView)this._$_findCachedViewById(R.id.mMainAddressTV)).setText(this.mEntity.getProjectName());
        }
        // The street line needs both the builder name and the address. For example, "Builder X"
        // and "Street 5" become "Builder X\nStreet 5" on two lines. If either is empty, the line
        // is left untouched.
        if (!TextUtils.isEmpty(this.mEntity.getBuilder().getBuilderName())) {
            if (!TextUtils.isEmpty(this.mEntity.getAddress())) {
                ((TextView)this._$_findCachedViewById(R.id.mStreetAddressTV)).setText(new StringBuilder().append(this.mEntity.getBuilder().getBuilderName()).append("\n").append(this.mEntity.getAddress()).toString());
            }
        }
        // The price label and the price range go to separate views and are checked independently.
        if (!TextUtils.isEmpty(this.mEntity.getPriceLabel())) {
            ((TextView)this._$_findCachedViewById(R.id.mPriceRangeTV)).setText(this.mEntity.getPriceLabel());
        }
        if (!TextUtils.isEmpty(this.mEntity.getPriceRange())) {
            ((TextView)this._$_findCachedViewById(R.id.mPriceValueTV)).setText(this.mEntity.getPriceRange());
        }
    }

    /**
     * Chooses among three banner states from the brokerage structure. A null structure hides the
     * banner. An empty list shows a request prompt, or the requested state when getRequested() is
     * true. A non-empty list shows getDisplayText() with its own background and label text. Only
     * the null case sets GONE, so the other two make the banner visible first.
     */
    public final void updateBrokerageBanner() {
        if (this.mEntity.getBrokerage().getStructure() == null) {
            ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setVisibility(View.GONE);
        } else {
            ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setVisibility(View.VISIBLE);
            if (this.mEntity.getBrokerage().getStructure().isEmpty()) {
                // A request already made switches to setBrokerageRequested instead of the request
                // prompt.
                if (this.mEntity.getBrokerage().getRequested()) {
                    this.setBrokerageRequested();
                } else {
                    ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setBackgroundResource(2131231433);
                    ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV)).setText(this.getActivity().getString(2131821020));
                    ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageTV)).setText(this.getActivity().getString(2131820908));
                }
            } else {
                ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setBackgroundResource(2131231453);
                ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV)).setText(this.getActivity().getString(2131821243));
                ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageTV)).setText(this.mEntity.getBrokerage().getDisplayText());
            }
        }
    }

    /**
     * The view-more label is disabled and recoloured. The background and main text use the same
     * resources as the not-yet-requested empty case, so only the label differs. Once called, the
     * label stays disabled, as no method here enables it again.
     */
    public final void setBrokerageRequested() {
        ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV)).setEnabled(false);
        ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV)).setTextColor(ContextCompat.getColor(this.getActivity(), 2131099943));
        ((LinearLayout)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageLL)).setBackgroundResource(2131231433);
        ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageViewMoreTV)).setText(this.getActivity().getString(2131821103));
        ((TextView)this._$_findCachedViewById(R.id.mEarnOrRequestBrokerageTV)).setText(this.getActivity().getString(2131820908));
    }

    public final void populateOverview() {
        // The overview heading and list are shown only when the entity has overview rows; the
        // adapter is rebuilt on each call.
        if (this.mEntity.getOverview().size() != 0) {
            this.setOverviewVisibility(View.VISIBLE);
            OverviewAdapter overviewAdapter = new OverviewAdapter(this.getActivity(), this.mEntity.getOverview());
            ((RecyclerView)this._$_findCachedViewById(R.id.mOverViewDataRV)).setAdapter(overviewAdapter);
            overviewAdapter.notifyDataSetChanged();
        } else {
            this.setOverviewVisibility(View.GONE);
        }
    }

    /**
     * Keeps the heading and its list in step, so neither is shown without the other.
     */
    private final void setOverviewVisibility(int visibility) {
        ((TextView)this._$_findCachedViewById(R.id.mOverViewTV)).setVisibility(visibility);
        ((RecyclerView)this._$_findCachedViewById(R.id.mOverViewDataRV)).setVisibility(visibility);
    }

    /**
     * Expects a non-null structure list, since size() is called on it directly.
     */
    public final void populateBrokerage() {
        if (this.mEntity.getBrokerage().getStructure().size() != 0) {
            this.setBrokerageVisibility(View.VISIBLE);
            ((TextView)this._$_findCachedViewById(R.id.mBrokerageTV)).setText(this.getActivity().getString(2131820623));
            ((TextView)this._$_findCachedViewById(R.id.mValidBrokerageTV)).setText("(" + this.mEntity.getBrokerage().getValidity() + ")");
            // Typed as Object because the list mixes the header marker string with the structure
            // items.
            ArrayList<Object> structureRows = new ArrayList<Object>();
            // The adapter renders the first item as the table header.
            structureRows.add(0, "HEADER");
            // Structure entries follow the marker, so structure item n sits at adapter position n
            // + 1; a structure of 3 entries gives 4 rows.
            structureRows.addAll(this.mEntity.getBrokerage().getStructure());
            StructureAdapter structureAdapter = new StructureAdapter(this.getActivity(), structureRows);
            ((RecyclerView)this._$_findCachedViewById(R.id.mBrokerageRV)).setAdapter(structureAdapter);
            structureAdapter.notifyDataSetChanged();
        } else {
            this.setBrokerageVisibility(View.GONE);
        }
    }

    /**
     * visibility is a View visibility constant: 0 is VISIBLE, 4 is INVISIBLE, 8 is GONE. The same
     * applies to the other set...Visibility helpers.
     */
    private final void setBrokerageVisibility(int visibility) {
        ((TextView)this._$_findCachedViewById(R.id.mBrokerageTV)).setVisibility(visibility);
        ((LinearLayout)this._$_findCachedViewById(R.id.mBrokerageLL)).setVisibility(visibility);
        ((RecyclerView)this._$_findCachedViewById(R.id.mBrokerageRV)).setVisibility(visibility);
        ((TextView)this._$_findCachedViewById(R.id.mValidBrokerageTV)).setVisibility(visibility);
    }

    /**
     * Shows the configuration section when the entity has configurations, labels the four BHK
     * radio buttons from them and loads the images of the first configuration.
     */
    public final void populateConfiguration() {
        if (this.mEntity.getConfiguration().size() != 0) {
            this.setConfigurationVisibility(View.VISIBLE);
            ArrayList<Configuration> configurations = this.mEntity.getConfiguration();
            RadioButton oneBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mOneBhkRB);
            RadioButton twoBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mTwoBhkRB);
            RadioButton threeBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mThreeBhkRB);
            RadioButton threePlusBhkButton = (RadioButton)this._$_findCachedViewById(R.id.mThreePlusBhkRB);
            this.bindConfigurationButtons(configurations, oneBhkButton, twoBhkButton, threeBhkButton, threePlusBhkButton);
            // Starts collapsed (viewAll false) on configuration 0. get(0) cannot fail here because
            // the list was checked to be non-empty.
            this.populateConfigurationImages(false, this.mEntity.getConfiguration().get(0).getImages(), this.mEntity, 0);
        } else {
            this.setConfigurationVisibility(View.GONE);
        }
    }

    /**
     * Toggles the heading, image list, view-more label and radio group together.
     */
    private final void setConfigurationVisibility(int visibility) {
        ((TextView)this._$_findCachedViewById(R.id.mConfigurationTV)).setVisibility(visibility);
        ((RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV)).setVisibility(visibility);
        ((TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV)).setVisibility(visibility);
        ((RadioGroup)this._$_findCachedViewById(R.id.mConfigurationBHKContainerRG)).setVisibility(visibility);
    }

    /**
     * The configuration count decides how many of the four buttons show labels. Unused buttons
     * become INVISIBLE, not GONE, so they keep their space in the group. With two or more, the
     * first button gets one background, the last another, and any between them a third; a single
     * button gets a fourth.
     */
    private final void bindConfigurationButtons(ArrayList<Configuration> configurations, TextView firstButton, TextView secondButton, TextView thirdButton, TextView fourthButton) {
        switch (configurations.size()) {
            // Zero or more than four configurations leave all four buttons as they were, including
            // labels, backgrounds and visibility.
            default: {
                break;
            }
            case 1: {
                firstButton.setText(configurations.get(0).getLabel());
                firstButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231445));
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.INVISIBLE);
                thirdButton.setVisibility(View.INVISIBLE);
                fourthButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                firstButton.setText(configurations.get(0).getLabel());
                secondButton.setText(configurations.get(1).getLabel());
                firstButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231456));
                secondButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231450));
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.INVISIBLE);
                fourthButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                firstButton.setText(configurations.get(0).getLabel());
                secondButton.setText(configurations.get(1).getLabel());
                thirdButton.setText(configurations.get(2).getLabel());
                firstButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231456));
                secondButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231451));
                thirdButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231450));
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                fourthButton.setVisibility(View.INVISIBLE);
                break;
            }
            // The last case needs no break, as nothing follows it.
            case 4: {
                firstButton.setText(configurations.get(0).getLabel());
                secondButton.setText(configurations.get(1).getLabel());
                thirdButton.setText(configurations.get(2).getLabel());
                fourthButton.setText(configurations.get(3).getLabel());
                firstButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231456));
                secondButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231451));
                thirdButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231451));
                fourthButton.setBackground(ContextCompat.getDrawable(this.getActivity(), 2131231450));
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                fourthButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When viewAll is true, every image is shown and the label switches to its expanded text and
     * end drawable. When false, the list is trimmed by limitConfigurationImages. detailEntity and
     * configurationIndex are passed to the adapter unchanged.
     */
    public final void populateConfigurationImages(boolean viewAll, ArrayList<Images> images, DetailEntity detailEntity, int configurationIndex) {
        ((RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV)).setVisibility(View.VISIBLE);
        // The image list is made visible first in both branches, since limitConfigurationImages
        // only toggles the view-more label. In the expanded branch the label's text and end
        // drawable are set here. The collapsed branch sets label text only through
        // limitConfigurationImages, and only when there are more than two images.
        if (viewAll) {
            PropertyImagesAdapter propertyImagesAdapter = new PropertyImagesAdapter(this.getActivity(), images, detailEntity, configurationIndex);
            ((TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV)).setText(this.getActivity().getString(2131820835));
            ((TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.getActivity(), 2131231473), null);
            ((RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV)).setAdapter(propertyImagesAdapter);
            propertyImagesAdapter.notifyDataSetChanged();
        } else {
            // Trimmed to two images when more exist; with two or fewer, the original list comes
            // back unchanged.
            ArrayList<Images> shownImages = this.limitConfigurationImages(images);
            PropertyImagesAdapter propertyImagesAdapter = new PropertyImagesAdapter(this.getActivity(), shownImages, detailEntity, configurationIndex);
            ((RecyclerView)this._$_findCachedViewById(R.id.mConfigurationViewMoreRV)).setAdapter(propertyImagesAdapter);
            propertyImagesAdapter.notifyDataSetChanged();
        }
    }

    // Keeps the first two images and shows how many more there are on the "view more" label.
    private final ArrayList<Images> limitConfigurationImages(ArrayList<Images> images) {
        // With at most two images, hides the view-more label and returns the list it was given.
        // Otherwise it returns a new list of images 0 and 1. For example, 5 images give 2 shown
        // and a hiddenCount of 3, passed as the one format argument of the string resource.
        ArrayList<Images> shownImages = new ArrayList<Images>();
        if (images.size() <= 2) {
            ((TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV)).setVisibility(View.GONE);
        } else {
            // i runs from 0 to 1, so exactly two images are copied; images.size() > 2 guarantees
            // both exist.
            for (int i = 0; i <= 1; i++) {
                shownImages.add(images.get(i));
            }
            ((TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV)).setVisibility(View.VISIBLE);
            int hiddenCount = images.size() - 2;
            Resources resources = this.getResources();
            TextView viewMoreLabel = (TextView)this._$_findCachedViewById(R.id.mConfigurationViewMoreTV);
            String format = resources.getString(2131821239);
            Object[] formatArgs = new Object[]{hiddenCount};
            // Arrays.copyOf passes a same-length copy of the argument array, so String.format sees
            // the same single argument.
            viewMoreLabel.setText(String.format(format, Arrays.copyOf(formatArgs, formatArgs.length)));
            // Reassigning the parameter returns the trimmed copy; the caller's list itself is not
            // changed.
            images = shownImages;
        }
        return images;
    }

    /**
     * When viewAll is true, every bank is listed and the label shows its expanded text and end
     * drawable. When false, at most four banks are shown.
     */
    public final void populateBankOffers(boolean viewAll) {
        // An empty bank list hides the heading, grid and label. Otherwise the grid always uses two
        // columns, so the collapsed view of four banks fills two rows.
        if (this.mEntity.getLoanProviderBanks().size() != 0) {
            this.setBankOffersVisibility(View.VISIBLE);
            ((TextView)this._$_findCachedViewById(R.id.mBankOfferTV)).setText(this.getActivity().getString(2131820613));
            // The expanded branch shows every bank and sets the label's text and end drawable; in
            // both branches the layout manager is set after the adapter.
            if (viewAll) {
                BankAdapter adapter = new BankAdapter(this.getActivity(), this.mEntity.getLoanProviderBanks());
                ((TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV)).setText(this.getActivity().getString(2131820832));
                ((TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.getActivity(), 2131231473), null);
                ((RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV)).setAdapter(adapter);
                ((RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV)).setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
                adapter.notifyDataSetChanged();
            } else {
                // The label is passed in so limitBankOffers can hide it or write the count of
                // hidden banks into it.
                ArrayList<LoanProviderBanks> shownBanks = this.limitBankOffers(this.mEntity.getLoanProviderBanks(), (TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV));
                BankAdapter adapter = new BankAdapter(this.getActivity(), shownBanks);
                ((RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV)).setAdapter(adapter);
                ((RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV)).setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
                adapter.notifyDataSetChanged();
            }
        } else {
            this.setBankOffersVisibility(View.GONE);
        }
    }

    // Keeps the first four banks and shows how many more there are on the given label.
    private final ArrayList<LoanProviderBanks> limitBankOffers(ArrayList<LoanProviderBanks> banks, TextView viewAllLabel) {
        // Same trimming rule as limitConfigurationImages, with a limit of four. With 4 or fewer
        // banks, the given list returns unchanged and the label is GONE. With 7, banks 0 to 3 are
        // kept and 3 is formatted into the label.
        ArrayList<LoanProviderBanks> shownBanks = new ArrayList<LoanProviderBanks>();
        if (banks.size() <= 4) {
            viewAllLabel.setVisibility(View.GONE);
        } else {
            for (int i = 0; i <= 3; i++) {
                shownBanks.add(banks.get(i));
            }
            viewAllLabel.setVisibility(View.VISIBLE);
            int hiddenCount = banks.size() - 4;
            Resources resources = this.getResources();
            String format = resources.getString(2131821237);
            Object[] formatArgs = new Object[]{hiddenCount};
            viewAllLabel.setText(String.format(format, Arrays.copyOf(formatArgs, formatArgs.length)));
            banks = shownBanks;
        }
        return banks;
    }

    /**
     * In the non-empty case this makes the label visible first, and limitBankOffers may then hide
     * it again when nothing is hidden.
     */
    private final void setBankOffersVisibility(int visibility) {
        ((TextView)this._$_findCachedViewById(R.id.mBankOfferTV)).setVisibility(visibility);
        ((RecyclerView)this._$_findCachedViewById(R.id.mBankOfferRV)).setVisibility(visibility);
        ((TextView)this._$_findCachedViewById(R.id.mBankOfferViewAllTV)).setVisibility(visibility);
    }

    /**
     * When viewAll is true, every amenity is listed and the label gets its expanded text. When
     * false, at most four amenities are shown.
     */
    public final void populateAmenities(boolean viewAll) {
        // Same shape as populateBankOffers, but the expanded branch changes only the label text,
        // with no end drawable, and the list keeps whatever layout manager it already has.
        if (this.mEntity.getProjectAmenities().size() != 0) {
            // The label is made visible here first; limitAmenities may then hide it again when
            // there are four or fewer amenities.
            this.setAmenitiesVisibility(View.VISIBLE);
            ((TextView)this._$_findCachedViewById(R.id.mAmenitiesTV)).setText(this.getActivity().getString(2131820595));
            if (viewAll) {
                ((TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV)).setText(this.getActivity().getString(2131820831));
                AmenitiesAdapter amenitiesAdapter = new AmenitiesAdapter(this.getActivity(), this.mEntity.getProjectAmenities());
                ((RecyclerView)this._$_findCachedViewById(R.id.mAmenitiesRV)).setAdapter(amenitiesAdapter);
                amenitiesAdapter.notifyDataSetChanged();
            } else {
                ArrayList<String> shownAmenities = this.limitAmenities(this.mEntity.getProjectAmenities());
                AmenitiesAdapter amenitiesAdapter = new AmenitiesAdapter(this.getActivity(), shownAmenities);
                ((RecyclerView)this._$_findCachedViewById(R.id.mAmenitiesRV)).setAdapter(amenitiesAdapter);
                amenitiesAdapter.notifyDataSetChanged();
            }
        } else {
            this.setAmenitiesVisibility(View.GONE);
        }
    }

    // Keeps the first four amenities and shows how many more there are on the "view more" label.
    private final ArrayList<String> limitAmenities(ArrayList<String> amenities) {
        ArrayList<String> shownAmenities = new ArrayList<String>();
        // Six amenities keep items 0 to 3 and write a hiddenCount of 2 into the label; four or
        // fewer return the input list itself.
        if (amenities.size() <= 4) {
            ((TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV)).setVisibility(View.GONE);
        } else {
            for (int i = 0; i <= 3; i++) {
                shownAmenities.add(amenities.get(i));
            }
            ((TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV)).setVisibility(View.VISIBLE);
            int hiddenCount = amenities.size() - 4;
            Resources resources = this.getResources();
            TextView viewMoreLabel = (TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV);
            String format = resources.getString(2131821236);
            Object[] formatArgs = new Object[]{hiddenCount};
            viewMoreLabel.setText(String.format(format, Arrays.copyOf(formatArgs, formatArgs.length)));
            amenities = shownAmenities;
        }
        return amenities;
    }

    private final void setAmenitiesVisibility(int visibility) {
        ((TextView)this._$_findCachedViewById(R.id.mAmenitiesTV)).setVisibility(visibility);
        ((RecyclerView)this._$_findCachedViewById(R.id.mAmenitiesRV)).setVisibility(visibility);
        ((TextView)this._$_findCachedViewById(R.id.mAmenitiesViewMoreTV)).setVisibility(visibility);
    }

    /**
     * Keeps the Kotlin name because it overrides the cache method the Kotlin compiler generates in
     * BaseStateViewFragment, whose onDestroyView calls _$_clearFindViewByIdCache.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        // The map is created lazily on the first lookup, whether after view creation or after
        // being cleared.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            // With no root view, null is returned and nothing is cached, so a later call can still
            // find the view.
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // The id is autoboxed to Integer as the raw map key; lookups box it the same way, so
            // Integer equality matches them.
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            // Empties the map but keeps the instance for reuse.
            cache.clear();
        }
    }

    /**
     * Subclasses decide here which sections to populate; invalidate calls it.
     */
    public abstract void populateContent();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after super.onDestroyView, so no View of the destroyed hierarchy is
        // handed back once the view is recreated.
        this._$_clearFindViewByIdCache();
    }
}
