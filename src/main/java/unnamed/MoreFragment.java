package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.oku.xell.login.XellRegistrationActivity;

/**
 * "Other apps" panel opened from the main-app drawer (oku_app_switch): switches to another section.
 * Fastfox is offered only to partners; Xell opens its own registration, since the panel is shown
 * only to users who are not in the Xell flow yet.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        view.findViewById(R.id.more_back).setOnClickListener(this);
        View fastfox = view.findViewById(R.id.more_fastfox);
        fastfox.setVisibility(AppPrefs.isAPartnerOrNot() ? View.VISIBLE : View.GONE);
        fastfox.setOnClickListener(this);
        view.findViewById(R.id.more_xell).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.more_fastfox) {
            startActivity(new Intent(getActivity(), in.oku.fastfox.activities.HomeActivity.class));
        } else if (id == R.id.more_xell) {
            startActivity(new Intent(getActivity(), XellRegistrationActivity.class));
        }
    }
}
