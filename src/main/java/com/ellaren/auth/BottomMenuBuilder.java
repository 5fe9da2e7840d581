/*
 * Fills a BottomNavigationView menu with checkable items. The cameras, videos and more entries are
 * always added, while the chat and smart-cam entries depend on WhitelabelDao checks. After the
 * items are built, the icons are tinted against the item selected in
 * BaseActivity.selectedMenuItem, and the optional listener is told the menu is ready.
 */
package com.ellaren.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.ellaren.app.tasks.AppUpdateChecker;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.util.ViewUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomMenuBuilder {

    private Activity activity;
    private MenuListener listener;

    public BottomMenuBuilder(Activity activity, MenuListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void addAlwaysShownItem(Menu menu, int title, int icon, int id) {
        addMenuItem(menu, title, icon, id, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Every item shares group 0 and order 0, so the id passed in is the only field that tells
     * items apart when one is selected.
     */
    private void addMenuItem(Menu menu, int title, int icon, int id, int flag) {
        menu.add(0, id, 0, title)
                .setCheckable(true)
                .setIcon(icon)
                .setShowAsAction(flag);
    }

    public void populateMenu(BottomNavigationView bottomNavigationView) {
        Menu menu = bottomNavigationView.getMenu();

        // Clearing first lets populateMenu run again, for example after whitelabel data changes,
        // without adding ids 1, 0, 5, 4 and 2 a second time.
        if (menu.size() > 0)
            menu.clear();

        // Ids do not follow display position: cameras gets 1 and videos gets 0, so selection
        // handlers must match on id, not on index.
        addAlwaysShownItem(menu, R.string.menu_cameras, R.drawable.ic_map, 1);
        addAlwaysShownItem(menu, R.string.menu_videos, R.drawable.ic_home, 0);

        if (WhitelabelDao.hasLogo(activity)) {
            addMenuItem(menu, R.string.chat, R.drawable.ic_chat, 5, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (WhitelabelDao.hasFeatureX(activity)) {
            addMenuItem(menu, R.string.menu_new_smart_cam, R.drawable.ic_smart_cam, 4, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(AppUpdateChecker.PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            sharedPreferences.getBoolean(AppUpdateChecker.KEY_HAS_UPDATE, false);
        addMenuItem(menu, R.string.menu_more, R.drawable.ic_more, 2, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Tinting runs after all items are added, so the conditional chat and smart-cam entries
        // are tinted too.
        ViewUtils.tintMenuIcons(activity, bottomNavigationView.getMenu(), BaseActivity.selectedMenuItem);
        if (listener != null)
            listener.onMenuBuilt();
    }
}
