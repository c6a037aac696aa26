/*
 * Shows the inventory images from the "image_list" extra in a swipeable pager, with the "address"
 * extra as caption. The close button and back both leave with a slide animation.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import in.oku.broex.OkuAppCompatActivity;
import in.oku.fastfox.entity.InventoryDetailImageEntity;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.InventoryImagePagerAdapter;

public class InventoryImageViewActivity extends OkuAppCompatActivity {

    private ViewPager viewPager;
    private ImageView closeButton;
    private ArrayList<InventoryDetailImageEntity> imageList;
    private InventoryImagePagerAdapter imageAdapter;
    private String address;
    private TextView addressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        setContentView(R.layout.activity_inventory_image_view);

        // Both extras come from the detail screen's thumbnail click; the list is handed straight
        // to the pager adapter.
        imageList = getIntent().getParcelableArrayListExtra("image_list");
        address = getIntent().getStringExtra("address");

        addressView = findViewById(R.id.address);
        viewPager = findViewById(R.id.view_pager);
        closeButton = findViewById(R.id.close);
        imageAdapter = new InventoryImagePagerAdapter(this, imageList);
        viewPager.setAdapter(imageAdapter);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the close button gets the same exit animation.
                onBackPressed();
            }
        });

        addressView.setText(address);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in_timeline);
    }

}
