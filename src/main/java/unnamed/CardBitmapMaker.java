/*
 * Renders contact cards as bitmaps sized from a featured image. createCard and
 * createCardWithOptions derive a width and height from the featured bitmap. drawCardLayout then
 * styles headline, subtitle and footer with the Roboto-Medium asset font, and drawTextLayers
 * paints them beside the contact bitmap on a white canvas. createCardWithOptions can also render a
 * two-line placeholder through drawPlaceholderCard and drawTextCard and join it to the card with
 * BitmapUtils.combine. Most positions and text sizes are fractions of the card size, so the output
 * scales with the featured image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import in.oku.broex.BroexApp;
import in.oku.toolbox.whitelabelling.WhiteLabelMakerView;

public class CardBitmapMaker {
    final int noValue;
    BitmapUtils imageHelper;
    TextFormatter textFormatter;

    public CardBitmapMaker() {
        noValue = -1;
        imageHelper = new BitmapUtils();
        textFormatter = new TextFormatter();
    }

    /**
     * Paints a white card holding txt as two lines split at '/', an optional watermark and a thin
     * vertical rule 5 px from the left. txt's text must contain a '/', since element 1 of the
     * split is read.
     */
    private Bitmap drawTextCard(int width, int height, StyledText txt, boolean showWaterMark) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Rect background = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        canvas.drawRect(background, paint);
        Paint p = new Paint();
        p.setAntiAlias(true);
        if (txt != null) {
            p.setColor(txt.getColor());
            if (txt.getTypeface() != null) {
                p.setTypeface(txt.getTypeface());
            } else {
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }

            p.setTextSize((float) txt.getTextSize());
            int x1 = width / 2;
            String line1 = txt.getText().split("/")[0];
            String line2 = txt.getText().split("/")[1];
            // Both lines share this x, which centres line2; line1 starts at the same left edge.
            // Example: width 400 and a line2 200 px wide give x = 100.
            int x = (int) ((float) x1 - p.measureText(line2) / 2.0F);
            Rect bounds = new Rect();
            p.getTextBounds(line1, 0, line1.length(), bounds);
            int y1 = height / 2;
            // The pair straddles the middle: the first baseline is one line1-height above centre,
            // and the second is that height plus 4 dp lower. Height 200 and bounds 30 give 70,
            // then 100 plus 4 dp.
            int y = y1 - bounds.height();
            canvas.drawText(line1, (float) x, (float) y, p);
            y += bounds.height() + (int) AppUtils.dpToPx(4.0F, BroexApp.getAppContext());
            canvas.drawText(txt.getText().split("/")[1], (float) x, (float) y, p);
        }

        if (showWaterMark) {
            Paint watermark = new Paint();
            watermark.setAntiAlias(true);
            watermark.setTextSize((float) ((int) ((double) height * 0.1D)));
            Rect bounds = new Rect();
            // 16 is the length of the watermark string, so the bounds cover all of it.
            watermark.getTextBounds("powered by Nimbo", 0, 16, bounds);
            int h = bounds.height();
            int w = bounds.width();
            watermark.setColor(Color.argb(75, 0, 0, 0));
            // A baseline half a text-height above the bottom and a 10 px right margin put the
            // faint watermark, sized at 10% of the height, in the bottom-right corner.
            int y = height - h / 2;
            watermark.setTypeface(txt.getTypeface());
            canvas.drawText("powered by Nimbo", width - w - 10, y, watermark);
        }

        p.setColor(-3355444);
        // The rule spans the middle half of the height: height 200 gives margin 50, so the line
        // runs from y 50 to 150.
        int margin = (int) ((double) height * 0.25D);
        canvas.drawLine(5.0F, (float) margin, 5.0F, (float) (height - margin), p);
        canvas.drawBitmap(bm, background, background, paint);
        return bm;
    }

    /**
     * Paints the layered card: the featured bitmap, scaled toward 70% of the height and centred
     * 15% across and halfway down, then headline, subtitle and footer. Their baselines sit at 35%,
     * 60% and 80% of the height, all starting 30% across, followed by the optional watermark. A
     * null layer is skipped.
     */
    private Bitmap drawTextLayers(int width, int height, Bitmap featured, HeadlineText headline, SubtitleText subtitle, FooterText footer, boolean showWaterMark) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Rect background = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        canvas.drawRect(background, paint);
        Paint p = new Paint();
        p.setAntiAlias(true);
        BitmapUtils helper = this.imageHelper;
        featured = BitmapUtils.scaleBitmap(featured, (int) ((double) height * 0.7D), true);
        // Centres the bitmap on (15% of width, half of height): width 1000, height 360 and a 252
        // px square give offset 24 and y 54.
        int offset = (int) ((double) width * 0.15D) - featured.getWidth() / 2;
        int y = (int) ((double) height * 0.5D) - featured.getHeight() / 2;
        canvas.drawBitmap(featured, (float) offset, (float) y, p);
        p = new Paint();
        p.setAntiAlias(true);
        int x;
        if (headline != null) {
            p.setColor(headline.getColor());
            p.setTextSize((float) headline.getTextSize());
            if (footer.getTypeface() != null) {
                p.setTypeface(headline.getTypeface());
            } else {
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }

            x = (int) ((double) width * 0.3D);
            y = (int) ((double) height * 0.35D);
            TextFormatter formatter = this.textFormatter;
            String text = headline.getText();
            // Only the headline goes through fitText, capped at 70% of the width, which is the
            // room right of x at 30%; subtitle and footer are drawn at full length.
            canvas.drawText(formatter.fitText(p, text, (int) ((double) width * 0.7D)), (float) x, (float) y, p);
        }

        p = new Paint();
        p.setAntiAlias(true);
        if (subtitle != null) {
            p.setColor(subtitle.getColor());
            p.setTextSize((float) subtitle.getTextSize());
            if (subtitle.getTypeface() != null) {
                p.setTypeface(subtitle.getTypeface());
            } else {
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }

            x = (int) ((double) width * 0.3D);
            y = (int) ((double) height * 0.6D);
            canvas.drawText(subtitle.getText(), (float) x, (float) y, p);
        }

        p = new Paint();
        p.setAntiAlias(true);
        if (footer != null) {
            p.setColor(footer.getColor());
            p.setTextSize((float) footer.getTextSize());
            if (footer.getTypeface() != null) {
                p.setTypeface(footer.getTypeface());
            } else {
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }

            x = (int) ((double) width * 0.3D);
            y = (int) ((double) height * 0.8D);
            canvas.drawText(footer.getText(), (float) x, (float) y, p);
        }

        if (showWaterMark) {
            p = new Paint();
            p.setAntiAlias(true);
            p.setTextSize((float) ((int) ((double) height * 0.1D)));
            Rect bounds = new Rect();
            p.getTextBounds("powered by Nimbo", 0, 16, bounds);
            int h = bounds.height();
            int w = bounds.width();
            p.setColor(Color.argb(75, 0, 0, 0));
            y = height - h / 2;
            p.setTypeface(footer.getTypeface());
            canvas.drawText("powered by Nimbo", width - w - 10, y, p);
        }

        canvas.drawBitmap(bm, background, background, paint);
        return bm;
    }

    /**
     * Styles the three layers with the Roboto-Medium asset font, the headline at 26% of the height
     * and subtitle and footer at 15%, then draws them via drawTextLayers. Height 360 gives 93 px
     * and 54 px text.
     */
    private Bitmap drawCardLayout(Context mContext, int width, int height, Bitmap featured, String headlineStr, String subtitleStr, String footerStr, boolean showWaterMark, WhiteLabelMakerView.Orientation orientation) {
        HeadlineText headline = new HeadlineText(mContext, headlineStr);
        headline.setTextSize((int) ((double) height * 0.26D));
        headline.setColor(-16777216);
        headline.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
        SubtitleText subtitle = new SubtitleText(mContext, subtitleStr);
        int textHeight = (int) ((double) height * 0.15D);
        subtitle.setTextSize(textHeight);
        subtitle.setColor(-12303292);
        subtitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
        FooterText footer = new FooterText(mContext, footerStr);
        footer.setTextSize(textHeight);
        footer.setColor(-12303292);
        footer.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
        Bitmap b = this.drawTextLayers(width, height, featured, headline, subtitle, footer, showWaterMark);
        return b;
    }

    /**
     * Renders the fixed placeholder text through drawTextCard at 20% of the height; its '/' marks
     * the line break. The headline, subtitle and footer arguments do not change the output.
     */
    private Bitmap drawPlaceholderCard(Context mContext, int width, int height, String headlineStr, String subtitleStr, String footerStr, boolean showWaterMark) {
        StyledText txt;
        txt = new StyledText(mContext, "For details/please contact me");
        txt.setTextSize((int) ((double) height * 0.2D));
        txt.setColor(-12303292);
        txt.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
        Bitmap b = this.drawTextCard(width, height, txt, showWaterMark);
        return b;
    }

    /**
     * The card is as wide as the featured image and 18% of its height, so 1000 x 2000 gives 1000 x
     * 360. featured only sets the size, contactBitmap is the picture drawn, and the watermark is
     * always on.
     */
    public Bitmap createCard(Context mContext, Bitmap featured, Bitmap contactBitmap, String headlineStr, String subtitleStr, String footerStr, WhiteLabelMakerView.Orientation orientation) {
        int width = (int) ((double) featured.getWidth() * 1.0D);
        int height = (int) ((double) featured.getHeight() * 0.18D);
        Bitmap b = this.drawCardLayout(mContext, width, height, contactBitmap, headlineStr, subtitleStr, footerStr, true, orientation);
        return b;
    }

    /**
     * Splits the featured width 60/40 between the layered card and the placeholder, both 25% of
     * its height: 1000 x 2000 gives 600 x 500 and 400 x 500. Only when includePlaceHolder is false
     * is the watermarked placeholder drawn and combined with the card; otherwise the card is
     * returned alone, without a watermark.
     */
    public Bitmap createCardWithOptions(Context mContext, Bitmap featured, Bitmap contactBitmap, String headlineStr, String subtitleStr, String footerStr, boolean includePlaceHolder, WhiteLabelMakerView.Orientation orientation) {
        // getting size placeholder and layer card bitmap
        int err1 = (int) ((double) featured.getWidth() * 0.4D);
        int err2 = (int) ((double) featured.getHeight() * 0.25D);
        Bitmap card = this.drawCardLayout(mContext, (int) ((double) featured.getWidth() * 0.6D), err2, contactBitmap, headlineStr, subtitleStr, footerStr, false, orientation);
        Bitmap b;

        if (!includePlaceHolder) {
            Bitmap placeholder = this.drawPlaceholderCard(mContext, err1, err2, headlineStr, subtitleStr, footerStr, true);
            b = this.imageHelper.combine(card, placeholder, true);
        } else {
            b = card;
        }

        return b;
    }
}
