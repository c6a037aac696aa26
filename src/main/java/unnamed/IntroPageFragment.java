/*
 * One page of the intro pager. The "position" argument, 0 to 3, picks an illustration and a
 * two-line caption, and the last page also shows a get-started button. Pressing that button opens
 * registration and closes the intro.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.oku.broex.RegistrationActivity;

public class IntroPageFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_intro_screen, container, false);
        int position = getArguments().getInt("position");
        String desc = null;
        int imageId = 0;
        // Positions outside 0 to 3 match no case, which leaves imageId as 0 and desc as null.
        switch (position) {
            case 0:
                imageId = R.drawable.ic_join_broker_network_intro_page;
                // "<br/>" becomes a line break once the caption goes through Html.fromHtml.
                desc = "Join the broker network <br/> close more deals";
                break;
            case 1:
                imageId = R.drawable.ic_find_trustworthy_intro_page;
                desc = "Find trustworthy brokers <br/> with right party";
                break;
            case 2:
                imageId = R.drawable.ic_list_your_inventory;
                desc = "List Your Inventory <br/> without naming party";
                break;
            case 3:
                imageId = R.drawable.ic_get_notified_of_relevent;
                desc = "Get notified of relevant <br/> information in market";
                view.findViewById(R.id.intro_page_fragment4_getStartedParent).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.intro_page_fragment4_getStartedButton)).setOnClickListener(this);
                break;
        }
        ((ImageView) view.findViewById(R.id.layout_intro_screen_img)).setImageResource(imageId);
        ((TextView) view.findViewById(R.id.layout_intro_textView)).setText(Html.fromHtml(desc));

        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        // NO_HISTORY keeps the registration screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        // Finishing the host means back navigation does not return to the intro.
        getActivity().finish();
    }
}
