/*
 * Shows the details of one camera notification passed in the MYEASYCAMDEVICE extra: the camera
 * title, optional plate and situation rows, and a tabbed pager of images. The notification type
 * set on the camera picks the title and the tabs. PLATE gives full, car and plate images,
 * OBJECT_DETECTION gives full and person images, and any other type gives only the full image.
 * Every image fragment receives the same camera under the "camera" key, and the OK button closes
 * the screen with RESULT_OK.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellaren.i.b.image.CompleteImageFragment;
import com.ellaren.i.b.image.DetectedImageFragment;
import com.ellaren.i.b.image.FullImageFragment;
import com.ellaren.i.b.image.ImageFragment;
import com.ellaren.core.view.Utils;
import com.ellaren.model.Camera2;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class NotificationInformActivity extends WhitelabelActivity {


    private Camera2 camera;
    private TextView plateLabel, plateText, cameraLabel, cameraText, situationLabel, situationText, okButton;
    /**
     * Both flags stay false when the camera carries no notification object, which leaves only the
     * full-image tab.
     */
    private boolean isPlate = false;
    private boolean isObjectDetection = false;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private AnalyticsTracker analytics;
    private FragmentPagerItemAdapter pagerAdapter;

    private FragmentPagerItems.Creator buildTabs() {
        FragmentPagerItems.Creator tab;
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera", camera);
        // PLATE is checked before object detection. When neither flag is set, only the full-image
        // tab exists.
        if (isPlate) {
            tab = FragmentPagerItems.with(this);
            tab.add(R.string.plate_total, FullImageFragment.class, bundle);
            tab.add(R.string.plate_car, CompleteImageFragment.class, bundle);
            tab.add(R.string.plate_plate, DetectedImageFragment.class, bundle);
        } else if (!isObjectDetection) {
            tab = FragmentPagerItems.with(this);
            tab.add(R.string.plate_total, FullImageFragment.class, bundle);

        } else {
            tab = FragmentPagerItems.with(this);
            tab.add(R.string.plate_total, FullImageFragment.class, bundle);
            tab.add(R.string.person_description, DetectedImageFragment.class, bundle);

        }
        return tab;
    }

    private void setupPager() {
        // When Utils.validateStringEmpty reports the image URL as empty, the pager and tab strip
        // are hidden and no adapter is created.
        if (Utils.validateStringEmpty(camera.getCameraNotification().getImageUrl())) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            // The pages share one download of this notification's picture, not the last one's.
            ImageFragment.cachedImage = null;
            pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), buildTabs().create());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
            // Opens on the first tab, the full image, without animation.
            viewPager.setCurrentItem(0, false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_inform);
        Bundle bundle = getIntent().getExtras();
        // Without extras, or later without a camera, the screen finishes at once.
        if (bundle == null) {
            finish();
            setResult(RESULT_CANCELED);
            return;
        }

        // The layout's cancel button is hidden and its border background removed, leaving OK as
        // the only action.
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.relative_border).setBackground(null);
        cameraLabel = (TextView) findViewById(R.id.txt_camera);
        cameraText = (TextView) findViewById(R.id.txt_camera_desc);
        plateLabel = (TextView) findViewById(R.id.txt_plate);
        plateText = (TextView) findViewById(R.id.txt_plate_desc);
        situationLabel = (TextView) findViewById(R.id.txt_situation);
        situationText = (TextView) findViewById(R.id.txt_situation_desc);
        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setText(R.string.mdtp_ok);


        camera = (Camera2) bundle.get("MYEASYCAMDEVICE");
        if (camera == null) {
            finish();
            setResult(RESULT_CANCELED);
            return;
        }


        if (camera.getCameraNotification() != null) {
            // The title changes only for PLATE and OBJECT_DETECTION; other types keep the layout's
            // title. getType must be non-null here.
            if (camera.getCameraNotification().getType().equals("PLATE")) {
                TextView teste = (TextView) findViewById(R.id.txt_title_page);
                teste.setText(R.string.plate_title);
            } else if (camera.getCameraNotification().getType().equals("OBJECT_DETECTION")) {
                ((TextView) findViewById(R.id.txt_title_page)).setText(R.string.person_title);
            }

            isPlate = camera.getCameraNotification().getType().equals("PLATE");
            isObjectDetection = camera.getCameraNotification().getType().equals("OBJECT_DETECTION");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Content width is 150 less than Utils.getWidth. For example, 1080 gives 930.
        int with = Utils.getWidth(this) - 150;


        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_father);
        layout.setLayoutParams(new FrameLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT));

        cameraLabel.setText(getResources().getString(R.string.camera_title, ""));
        cameraText.setText(camera.getTitle());


        // The plate row appears only when plate text exists.
        // NotificationHistoryActivity.openPlayer fills this field from body item 1.
        if (!Utils.validateStringEmpty(camera.getCameraNotification().getPlate())) {
            plateLabel.setText(R.string.description);
            plateText.setText(camera.getCameraNotification().getPlate());
            plateLabel.setVisibility(View.VISIBLE);
            plateText.setVisibility(View.VISIBLE);
        }

        // The situation row appears only when a plate description exists, which openPlayer fills
        // from body item 2.
        if (!Utils.validateStringEmpty(camera.getCameraNotification().getPlateDescription())) {
            situationLabel.setText(getResources().getString(R.string.plate_status, ""));
            situationLabel.setVisibility(View.VISIBLE);
            situationText.setText(camera.getCameraNotification().getPlateDescription());
            situationText.setVisibility(View.VISIBLE);
        }
        // The pager is built last, once the type flags are known.
        setupPager();
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("detail_notif_access");

    }
}
