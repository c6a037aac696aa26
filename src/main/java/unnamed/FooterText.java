/*
 * Subtype of StyledText that types the footer layer and adds no state.
 */
package unnamed;

import android.content.Context;

public class FooterText extends StyledText{

    public FooterText(Context context, String data) {
        super(context,data);
    }
}
