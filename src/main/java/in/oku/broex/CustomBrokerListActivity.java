/*
 * Shows the broker shortlist by hosting one ShortlistFragment in this layout's container, passing
 * on the launching intent's extras as the fragment's arguments.
 */
package in.oku.broex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import unnamed.ShortlistFragment;

public final class CustomBrokerListActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_custom_shortlist);
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            showBrokerList();
        }
    }

    private void showBrokerList(){
        ShortlistFragment fragment = new ShortlistFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // The tag "CustomBrokerListFragment" allows the fragment manager to find this fragment
        // later.
        fragmentTransaction.add(R.id.container, fragment, "CustomBrokerListFragment");
        fragmentTransaction.commit();
    }
}
