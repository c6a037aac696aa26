/*
 * Static helpers for looking up drawables by name, converting dp to pixels, enabling a view tree
 * recursively, and converting prices between plain numbers and Lacs/Cr text. formatPrice and
 * parsePriceToNumber are rough inverses. The parse helpers return zero for unparseable input
 * instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PropertyUtils {

    public static int getDrawableResId(Context context, String tag) {
        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = context.getResources().getIdentifier(tag, "drawable", context.getPackageName());
        return resourceId;
    }

    public static Drawable loadDrawable(Context context, String tag) {
        try {
            // An unknown name gives id 0, and looking that up throws; the catch turns it into
            // null.
            return context.getResources().getDrawable(getDrawableResId(context, tag));
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // The cast truncates the float result, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewTreeEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static String formatPrice(String price) {
        String priceResult = null;
        // Everything except digits and dots is removed first, so '25,00,000 INR' becomes
        // '2500000'.
        price = price.replaceAll("[^\\d.]", "");
        if (price != null && !price.isEmpty()) {
            Double mprice = PropertyUtils.parseDoubleOrZero(price);
            // Below 100000 the amount stays plain, below 10000000 it is shown in Lacs, and above
            // that in Cr. Each is rounded to two decimals with US symbols and printed through
            // Double: 2500000 gives '25.0 Lacs', 12345678 gives '1.23 Cr', and 50000 gives
            // '50000.0'.
            if (mprice < 100000) {
                priceResult = String.valueOf(Double.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(mprice))));
            } else if (mprice < 10000000) {
                Double lacs = mprice / 100000;
                priceResult = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(lacs)) + " Lacs";
            } else {
                Double crore = mprice / 10000000;
                priceResult = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(crore)) + " Cr";
            }
        }
        return priceResult;
    }

    public static String parsePriceToNumber(String price) {

        // Reverses formatPrice: '25.0 Lacs' gives '2500000.0', and '1.23 Cr' gives '12300000',
        // because Cr is truncated to a long at the Lacs scale before being multiplied by 100. A
        // single word is returned as it is, and an unknown unit gives an empty string.
        String[] priceUnit = price.split(" ");
        String priceResult = price;

        if (priceUnit.length > 1) {
            priceResult = "";

            double number = PropertyUtils.parseDoubleOrZero(priceUnit[0]);
            if (priceUnit[1].equals("Lacs")) {
                priceResult = String.valueOf(number * 100000);

            } else if (priceUnit[1].equals("Cr")) {
                priceResult = String.valueOf((long) (number * 100000) * 100);
            }
        }
        return priceResult;
    }

    /**
     * The quotient is truncated, and 0 units count as 1. "1000" over 3 units gives "333", and
     * over 2.5 units "400". A non-numeric price gives "0".
     */
    public static String perUnitPrice(String price, double units) {
        String perUnitPrice = null;
        if (price != null && !price.isEmpty()) {
            long x = PropertyUtils.parseLongOrZero(price);
            if (units == 0) units = 1;
            long perUnit = (long) (x / units);
            perUnitPrice = String.valueOf(Long.parseLong(new DecimalFormat("##.##").format(perUnit)));
        }

        return perUnitPrice;
    }

    public static String totalPriceFor(String price, double units) {
        String totalPrice = null;
        if (price != null && !price.isEmpty()) {
            long x = PropertyUtils.parseLongOrZero(price);
            // Zero units count as one and the product is truncated: '1000' times 2.5 units gives
            // '2500'. A decimal or non-numeric price parses as 0 and gives '0'.
            if (units == 0) units = 1;
            long total = (long) (x * units);
            totalPrice = String.valueOf(Long.parseLong(new DecimalFormat("##.##").format(total)));
        }

        return totalPrice;
    }

    public static long parseLongOrZero(String price) {
        try {
            // Anything Long.valueOf rejects, such as '12.5' or an empty string, yields 0.
            return Long.valueOf(price);
        } catch (NumberFormatException e) {
            return 0l;
        }
    }

    public static Double parseDoubleOrZero(String price) {
        try {
            // Text that Double.valueOf cannot parse yields 0.0.
            return Double.valueOf(price);
        } catch (NumberFormatException e) {
            return 0.0D;
        }
    }
}
