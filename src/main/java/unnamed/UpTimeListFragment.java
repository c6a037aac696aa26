package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.oku.fastfox.entity.UpTimeListEntity;

/**
 * The issue visits of one inventory of the uptime list, which comes in the arguments as a Parcelable
 * under "customerListData": SiteVisitListFragment over that inventory's issues and address.
 */
public class UpTimeListFragment extends SiteVisitListFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.get("customerListData") instanceof UpTimeListEntity) {
            UpTimeListEntity entity = args.getParcelable("customerListData");
            args.putParcelableArrayList("customerListData", entity.getIssues());
            args.putString("address", entity.getAddress());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
