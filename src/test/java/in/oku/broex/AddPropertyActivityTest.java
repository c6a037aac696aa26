/*
 * Robolectric tests drive AddPropertyActivity through its three steps (listing type, location,
 * details) and then check what the backend stored. setUp builds a fresh activity with an empty
 * extras bundle, which is the new-listing case, and waits for its first step. The click, pick and
 * find helpers drive the views, and each click or pick ends with an idle wait. The two price-edit
 * tests first run the whole posting test, then reopen the stored listing in edit mode under a
 * chosen default locale and restore that locale afterwards.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A broker posts a new inventory listing from the home screen's add button. */
@RunWith(RobolectricTestRunner.class)
public class AddPropertyActivityTest {
    /**
     * Each test gets a backend rule built from NewUser::withProfile; its store is read back to
     * check the stored listings.
     */
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    private AddPropertyActivity activity;

    @Before
    public void setUp() throws Exception {
        // The extras are an empty Bundle and carry no "mode", unlike the edit intent built in
        // priceAfterEditingMyListingTo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPropertyActivity.class).putExtras(new Bundle());
        activity = Robolectric.buildActivity(AddPropertyActivity.class, intent).setup().get();
        // The first step can only be used once its submit button is in the layout.
        TestApp.waitFor("options", () -> activity.findViewById(R.id.submitButton) != null);
    }

    @Test
    public void brokerPostsAnInventoryInAnotherCityAndSeesItsPage() {
        // Inventory, residential and sale must all be chosen before submit moves on;
        // nextWithoutADealTypeAsksForEveryOption leaves out sale and gets a toast instead.
        click(R.id.inventoryRadio);
        click(R.id.residentialRadio);
        click(R.id.saleRadio);
        click(R.id.submitButton);
        TestApp.waitFor("location step", () -> activity.findViewById(R.id.submit_basic) != null);

        ((Spinner) activity.findViewById(R.id.spproperty_category)).setSelection(1);
        click(R.id.textproperty_city);
        // Each picker opens as a dialog, and getLatestDialog returns the one that opened most
        // recently.
        Dialog cities = ShadowDialog.getLatestDialog();
        ListView cityList = cities.findViewById(R.id.city_list);
        pick(cityList, "Noida");
        click(R.id.textproperty_project);
        Dialog projects = ShadowDialog.getLatestDialog();
        ListView projectList = projects.findViewById(R.id.project_list);
        // The count must exceed 1 because the list's last row is the add-address footer, so only a
        // count above 1 means the project search returned a result.
        TestApp.waitFor("/project/search", () -> projectList.getAdapter().getCount() > 1);
        pick(projectList, "Lotus Residency");
        click(R.id.submit_basic);
        TestApp.waitFor("details step", () -> activity.findViewById(R.id.addButton) != null);

        android.view.ViewGroup fields = activity.findViewById(R.id.container);
        // find returns the first Spinner in the details container, depth first, and index 2 is
        // chosen in it.
        find(fields, Spinner.class).setSelection(2);
        EditText price = find(fields, EditText.class);
        price.requestFocus();
        price.setText("9500000");
        click(R.id.addButton);
        // The wait also ends on any toast, so a failed submit stops it early and the next
        // assertion fails with that toast's text.
        TestApp.waitFor("property page", () -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The new listing's server id comes from the prop_id extra of the intent that opens
        // PropertyPageActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropertyPageActivity.class.getName(), next.getComponent().getClassName());
        JsonObject listing = backend.store.get("listings", next.getStringExtra("prop_id"));
        assertEquals("Lotus Residency", listing.get("project").getAsString());
        assertEquals("Noida", listing.get("city").getAsString());
        assertEquals(NewUser.PHONE, listing.get("user_id").getAsString());
    }

    /** The owner opens the listing just posted in edit mode (as its page's edit button does) and changes the price. */
    @Test
    public void ownerEditsThePriceOfTheirListing() {
        // 8800000 rupees is 88 lakhs (8800000 / 100000), which the server keeps with one decimal
        // as "88.0 Lacs".
        assertEquals("88.0 Lacs", priceAfterEditingMyListingTo("8800000", Locale.getDefault()));
    }

    /** Editing the price on a phone whose language writes decimals with a comma, with a price that is not whole lakhs. */
    @Test
    public void ownerEditsThePriceOnAPhoneWithADecimalComma() {
        // 8850000 / 100000 = 88.5. Under a German default locale a locale-aware formatter would
        // write "88,5", and the assertion requires "88.5".
        assertEquals("88.5 Lacs", priceAfterEditingMyListingTo("8850000", Locale.GERMANY));
    }

    /** Posts a listing, edits its price on a phone in the given locale, and returns the price the server keeps. */
    private String priceAfterEditingMyListingTo(String typed, Locale phoneLocale) {
        // Running the posting test here creates the listing that is then edited, so a failure
        // there fails both edit tests.
        brokerPostsAnInventoryInAnotherCityAndSeesItsPage();
        // The listing is found by its owner's user_id; get() throws if the posting test stored
        // none.
        JsonObject listing = backend.store.all("listings").stream()
                .filter(l -> NewUser.PHONE.equals(l.get("user_id").getAsString())).findFirst().get();
        // Edit mode takes the local database row id, not the server id, so PropertyDao maps one to
        // the other.
        long rowId = unnamed.PropertyDao.getIdByPropId(activity, listing.get("id").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPropertyActivity.class)
                .putExtra("mode", "edit").putExtra("source", "myInvReq").putExtra("id", rowId);
        Locale locale = Locale.getDefault();
        // The locale is changed before the edit activity is built, so everything that activity
        // formats uses it. The finally block restores it so later tests are not affected.
        Locale.setDefault(phoneLocale);
        try {
            AddPropertyActivity edit = Robolectric.buildActivity(AddPropertyActivity.class, intent).setup().get();
            TestApp.waitFor("details", () -> edit.findViewById(R.id.addButton) != null);
            EditText price = find(edit.findViewById(R.id.container), EditText.class);
            price.requestFocus();
            price.setText(typed);
            edit.findViewById(R.id.addButton).performClick();
            // Finishing is the sign that the edit was saved, and the success toast is then
            // checked.
            TestApp.waitFor("saved", edit::isFinishing);
            assertEquals(edit.getString(R.string.edit_property_success), ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(locale);
        }
        // The price tag is stored as "Rs. " plus the amount text. Removing that prefix and
        // trimming gives, for example, "88.5 Lacs".
        return backend.store.get("listings", listing.get("id").getAsString())
                .getAsJsonObject("tags").get("price").getAsString().replace("Rs. ", "").trim();
    }

    /** A project that is not listed is entered by its address, with the city picked from the broker's cities. */
    @Test
    public void theCitiesForAnAddressStayRightWhenTheirRowsAreReused() {
        // The broker's cities are stored as one comma-joined preference. The test expects the
        // address grid to list them in this order, so Noida is at position 1.
        unnamed.PrefDataHandler.getInstance().getEditor().putString("city", "Gurgaon,Noida").commit();
        click(R.id.inventoryRadio);
        click(R.id.residentialRadio);
        click(R.id.saleRadio);
        click(R.id.submitButton);
        TestApp.waitFor("location step", () -> activity.findViewById(R.id.submit_basic) != null);
        click(R.id.textproperty_city);
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.city_list), "Noida");
        click(R.id.textproperty_project);
        ListView projectList = ShadowDialog.getLatestDialog().findViewById(R.id.project_list);
        // The last row of the project list is the footer, and its add button opens the address
        // dialog with the city grid.
        int footer = projectList.getAdapter().getCount() - 1;
        projectList.getAdapter().getView(footer, null, projectList).findViewById(R.id.add_button_txt).performClick();
        android.widget.GridView cities = ShadowDialog.getLatestDialog().findViewById(R.id.address_city_grid);
        // The view made for position 0 is passed back as the convertView for position 1, as a
        // recycling grid does, so the row must show Noida and not keep position 0's city.
        android.view.View row = cities.getAdapter().getView(0, null, cities);
        assertEquals("Noida", ((TextView) cities.getAdapter().getView(1, row, cities).findViewById(R.id.radio)).getText().toString());
    }

    @Test
    public void nextWithoutADealTypeAsksForEveryOption() {
        click(R.id.inventoryRadio);
        click(R.id.residentialRadio);
        click(R.id.submitButton);
        assertEquals("Please select all options above.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row of the list that shows the text. */
    static void pick(ListView list, String text) {
        // Each row is built fresh with a null convertView, and its texts are searched for the
        // wanted one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (TestApp.texts(row).contains(text)) {
                // The tap goes through performItemClick with the adapter's item id, so the list's
                // item-click listener runs.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                TestApp.waitFor("idle", () -> true);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }


    /** The first view of the type under the group, depth first. */
    static <V extends android.view.View> V find(android.view.View view, Class<V> type) {
        // The search is depth first and returns null when nothing matches, so a caller that gets
        // null fails at its next call on the result.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by the same always-true idle wait that pick uses after an item
        // click.
        TestApp.waitFor("idle", () -> true);
    }
}
