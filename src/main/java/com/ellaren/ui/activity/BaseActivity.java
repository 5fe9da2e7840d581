/*
 * The home screen keeps its bottom menu and its ViewPager in step. Pager positions and menu ids
 * are mapped in both directions, and the mapping is skewed (page 0 ↔ item 1, page 1 ↔ item 0, page
 * 2 ↔ item 5). The chat page and its Firestore service exist only when the whitelabel has a logo,
 * so page 2 is always checked against getCount. onCreate also binds the GPS service and may open
 * the NPS survey. Results from child screens come back to onActivityResult: 1800 leads to login, a
 * delete removes the selected camera, and the chat list refreshes. Static fields let other screens
 * read the home state.
 */
package com.ellaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.auth.BottomMenuBuilder;
import com.ellaren.auth.MenuListener;
import com.ellaren.chat.service.ChatFirebaseService;
import com.ellaren.cameralist.MyCamerasFragment;
import com.ellaren.cameralist.MyVideosFragment;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.grupoft.R;
import com.ellaren.home.fragments.ChatListFragment;
import com.ellaren.model.Camera2;
import com.ellaren.model.User;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.ViewUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The home screen: the bottom menu switches between the cameras (item 1), recordings (0) and chat
 * (5) lists, and opens the smart-cam wizard (4) and the settings screen (2).
 */
public class BaseActivity extends WhitelabelActivity implements MenuListener {

    /** True while the home screen is started; the chat list updates only then. */
    public static boolean started;
    /** Bottom menu item last shown. */
    public static int selectedMenuItem = 1;
    /** Request code of the camera delete screen. */
    public static int deleteRequestCode = 1500;

    /**
     * Created in onCreate and null before it.
     */
    public AnalyticsTracker eventTracker;

    private ViewPager pager;
    private FragmentPagerItemAdapter pages;
    private BottomNavigationView bottomNavigation;
    /**
     * This is true only when bindService succeeded, and onDestroy pauses and unbinds only in that
     * case.
     */
    private boolean gpsBound;
    /**
     * This stays null unless the chat page was added, and onDestroy disconnects it only when set.
     */
    private ChatFirebaseService chatService;

    /**
     * Returns true when a click is already being handled; otherwise takes the shared click block.
     */
    public static boolean tryAcquireClick() {
        // Both methods use the key "BaseActivity", so every caller shares a single block.
        return Utils.isClickBlocked("BaseActivity");
    }

    public static void releaseClickBlock(int delay) {
        // This is the counterpart of tryAcquireClick. The block stays held until this runs, with
        // the delay passed straight to Utils.
        Utils.clickButtonReleased(delay, "BaseActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        eventTracker = new AnalyticsTracker(this);

        FragmentPagerItems.Creator items = FragmentPagerItems.with(this)
                .add(R.string.menu_cameras, MyCamerasFragment.class)
                .add(R.string.menu_videos, MyVideosFragment.class);
        // Depending on the logo, the adapter holds two or three pages.
        if (WhitelabelDao.hasLogo(this)) {
            items.add(R.string.chat, ChatListFragment.class);
            // The chat page's unread counts and last messages follow Firestore while home is up.
            chatService = new ChatFirebaseService(this);
            chatService.startFirestore();
        }
        pages = new FragmentPagerItemAdapter(getSupportFragmentManager(), items.create());
        pager = findViewById(R.id.view_pager_home);
        pager.setAdapter(pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This is the inverse of selectMenuItem's mapping: position 0→1, 1→0, 2→5.
                // Selecting the item runs the navigation listener, which sets the pager to the
                // page already shown.
                bottomNavigation.setSelectedItemId(position == 0 ? 1 : position == 1 ? 0 : 5);
            }
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return selectMenuItem(item.getItemId());
            }
        });
        // The menu's items come from BottomMenuBuilder. This activity is passed as its
        // MenuListener, so onMenuBuilt can reselect the stored item.
        new BottomMenuBuilder(this, this).populateMenu(bottomNavigation);

        User user = UserDao.getUser(this);
        // The service is bound only for a stored user who allows location and when Utils.accessGPS
        // grants access. gpsBound records whether the bind took.
        if (user != null && user.isAllowSendLocation() && Utils.accessGPS(this, false, null)) {
            gpsBound = bindService(new Intent(this, GpsService.class), gpsConnection, Context.BIND_AUTO_CREATE);
        }
        if (user != null && user.isNpsSurveyAvailable()) {
            // No branch in onActivityResult matches 1700, so only a 1800 result from the survey
            // has an effect.
            startActivityForResult(new Intent(this, NpsSurveyActivity.class), 1700);
        }
        // The launcher shortcut that turns all notifications on or off (ChangeStatusNotificationActivity).
        ViewUtils.addStatusShortcut(this);
        initUpdateManager();
        reopenPendingActivity();
    }

    private boolean selectMenuItem(int id) {
        // Items 4 and 2 open other screens and return false, so the bottom menu keeps the current
        // list selected.
        if (id == 4) {
            startActivity(new Intent(this, SelectModelSmartCamActivity.class));
            return false;
        }
        if (id == 2) {
            // Nothing in onActivityResult matches 1600, so only the 1800 branch acts on the
            // settings screen's result.
            startActivityForResult(new Intent(this, ConfigControllerActivity.class), 1600);
            return false;
        }
        // Menu id to page: 1→0, 0→1, anything else→2. For example, id 5 without the chat page
        // gives page 2, which is not less than getCount() of 2, so the tap is refused.
        int page = id == 1 ? 0 : id == 0 ? 1 : 2;
        if (page >= pages.getCount()) return false;

        // This is static, so a new home screen restores the last list through onMenuBuilt.
        selectedMenuItem = id;
        pager.setCurrentItem(page);
        ViewUtils.tintMenuIcons(this, bottomNavigation.getMenu(), id);
        return true;
    }

    @Override
    public void onMenuBuilt() {
        // This reselects the stored item after the builder fills the menu, and the listener then
        // moves the pager to match.
        bottomNavigation.setSelectedItemId(selectedMenuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The lists take item 0 as their search field.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public void onAttachFragment(final Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ChatListFragment) {
            ((ChatListFragment) fragment).setActive(true);
        } else if (fragment instanceof MyCamerasFragment) {
            // The camera list loads from the server once its page is created and laid out,
            // whichever page home opens on.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isAdded()) {
                        ((MyCamerasFragment) fragment).loadCameras();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is static, so the last home screen to start or stop decides its value.
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (chatService != null) {
            chatService.disconnect();
        }
        if (gpsBound) {
            pauseGps();
            unbindService(gpsConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1800: the screen signed out, or found the session gone.
        if (resultCode == 1800) {
            showLogin(null, false);
        } else if (requestCode == deleteRequestCode && resultCode == RESULT_OK) {
            // Page 0 holds the camera list. The instanceof check also skips a null page.
            Fragment cameras = pages.getPage(0);
            if (cameras instanceof MyCamerasFragment) {
                ((MyCamerasFragment) cameras).removeSelectedCamera();
            }
        } else if (requestCode == 1002) {
            // Page 2 exists only when the chat page was added in onCreate.
            Fragment chat = pages.getCount() > 2 ? pages.getPage(2) : null;
            if (chat instanceof ChatListFragment) {
                ((ChatListFragment) chat).refreshAdapter();
            }
        }
    }

    public void handleUnauthorized() {
        redirectOnUnauthorized();
    }

    public void showSyncMessage() {
        Toast.makeText(this, R.string.cant_sync, Toast.LENGTH_LONG).show();
    }

    public void loadCamera(Camera2 camera) {
        openPlayer(this, camera);
    }

    /**
     * Rebuilds the bottom menu, whose items follow the stored whitelabel, while this screen is up.
     */
    public void refreshIfVisible() {
        // The menu is rebuilt only while isActivityActive holds, since the builder needs this
        // screen's live bottom menu.
        if (isActivityActive()) {
            new BottomMenuBuilder(this, this).populateMenu(bottomNavigation);
        }
    }
}
