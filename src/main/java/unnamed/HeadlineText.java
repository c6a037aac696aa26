/*
 * Subtype of StyledText that types the headline layer and adds no state.
 */
package unnamed;

import android.content.Context;

public class HeadlineText extends StyledText{
    public HeadlineText(Context context, String data){
        super(context,data);
    }
}
