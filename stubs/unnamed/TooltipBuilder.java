/*
 * Each show call takes the next id from a static counter and returns a callback whose onShow
 * builds and places the popup, stores it under that id and posts onHide after the duration; remove
 * dismisses and forgets it, so a second remove does nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the tooltip library, which is not served here: a small popup with the text, shown on the
 * given side of the anchor view and removed after its duration or by {@link #remove}.
 */
public class TooltipBuilder {
    private static final SparseArray<PopupWindow> shown = new SparseArray<>();
    private static int nextId = 1;

    public static TooltipCallback show(final Context context, final TutorialOverlayBuilder builder) {
        final int id = nextId++;
        return new TooltipCallback() {
            @Override
            public void onShow() {
                TextView text = new TextView(context);
                text.setText(builder.text);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(0xE0263238);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                text.setPadding(pad, pad, pad, pad);
                PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                View anchor = builder.anchor;
                int x = 0, y = 0;
                switch (builder.position) {
                    case TOP: y = -anchor.getHeight() - text.getMeasuredHeight(); break;
                    case LEFT: x = -text.getMeasuredWidth(); y = -anchor.getHeight(); break;
                    case RIGHT: x = anchor.getWidth(); y = -anchor.getHeight(); break;
                    default: break;
                }
                popup.showAsDropDown(anchor, x, y);
                shown.put(id, popup);
                new Handler(Looper.getMainLooper()).postDelayed(this::onHide, builder.duration);
            }

            @Override
            public void onHide() {
                remove(context, id);
            }

            @Override
            public int getArrowPosition() {
                return id;
            }
        };
    }

    public static void remove(Context context, int id) {
        PopupWindow popup = shown.get(id);
        if (popup != null) {
            shown.remove(id);
            popup.dismiss();
        }
    }

    public static class TutorialOverlayBuilder {
        View anchor;
        TooltipPosition position = TooltipPosition.BOTTOM;
        long duration;
        CharSequence text;

        public TutorialOverlayBuilder anchor(View view, TooltipPosition position) {
            this.anchor = view;
            this.position = position;
            return this;
        }

        public TutorialOverlayBuilder duration(long millis) {
            this.duration = millis;
            return this;
        }

        public TutorialOverlayBuilder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public TutorialOverlayBuilder build() {
            return this;
        }
    }
}
