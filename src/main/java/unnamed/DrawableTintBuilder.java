/*
 * Loads a drawable and a color from resources, then turns the drawable into a mutated, wrapped
 * copy tinted with that color in SRC_IN mode and places it in an ImageView. Calls must come in
 * order: setDrawable and setTintColor, then build, then into.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTintBuilder {
   private Context context;
   private Drawable drawable;
   private Integer tintColor;
   private Context tintContext;
   private Drawable tintedDrawable;

   public DrawableTintBuilder(Context context) {
      this.context = context;
      // Zero means no color has been chosen yet, and build rejects it, so a fully transparent tint
      // cannot be applied through this builder.
      this.tintColor = 0;
      this.tintContext = this.context;
   }

   public final DrawableTintBuilder setDrawable(int drawableRes) {
      this.drawable = ContextCompat.getDrawable(this.context, drawableRes);
      return this;
   }

   public final DrawableTintBuilder setTintColor(int colorRes) {
      this.tintColor = ContextCompat.getColor(this.context, colorRes);
      return this;
   }

   public final DrawableTintBuilder build() {
      if (this.drawable == null) {
         throw new NullPointerException();
      }

      // a non-zero tint color must have been set
      Integer color = this.tintColor;
      if (color != null && color == 0) {
         throw new IllegalStateException("Check failed.");
      }

      // mutate gives this drawable its own state, so the tint does not carry over to other
      // drawables loaded from the same resource.
      this.tintedDrawable = this.drawable.mutate();
      this.tintedDrawable = DrawableCompat.wrap(this.tintedDrawable);
      DrawableCompat.setTint(this.tintedDrawable, this.tintColor);
      // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
      DrawableCompat.setTintMode(this.tintedDrawable, PorterDuff.Mode.SRC_IN);
      return this;
   }

   public final void into(ImageView imageView) {
      Drawable tinted = this.tintedDrawable;
      if (tinted == null) {
         throw new NullPointerException();
      }
      imageView.setImageDrawable(tinted);
   }
}
