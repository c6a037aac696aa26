/*
 * Subtype of StyledText that types the subtitle layer and adds no state.
 */
package unnamed;

import android.content.Context;

public class SubtitleText extends StyledText {
    public SubtitleText(Context context, String data) {
        super(context,data);
    }
}
