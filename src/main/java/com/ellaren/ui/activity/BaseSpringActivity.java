/*
 * Shows a screen of CameraSetting toggles in a RecyclerView and uses a Rebound spring to slide one
 * view and fade the toolbar. Subclasses supply the view ids, header text and item listener.
 * setupRecyclerView must run before the toggle methods, because it creates the list and adapter
 * that they use. The spring is created lazily, and its listener is attached only while the window
 * is attached. The update callbacks close the loading dialog and show a toast, and a successful
 * update also drives the spring back to 0.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.core.view.Utils;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.CameraSetting;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.ConfigItemListener;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.ellaren.ui.adapter.ConfigAdapter;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSpringActivity extends WhitelabelActivity {

    /**
     * Pixel size of toolbar_height_inverted, read in onPostCreate; it stays 0 if that lookup
     * throws.
     */
    private int translationOffset;
    protected List<CameraSetting> toggles;
    protected ConfigAdapter adapter;
    private RecyclerView recyclerView;
    protected Spring spring;
    // Maps the spring progress to the translated view's offset and the toolbar's fade.
    private SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            super.onSpringUpdate(spring);
            // Spring value 1 gives translation 0 and toolbar alpha 0, and value 0 gives the full
            // offset and alpha 1; with an offset of 120 and a value of 0.25, translation is 90 and
            // alpha is 0.75.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0.0d, 1.0d, (double) translationOffset, 0.0d);
            float alphaValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0.0d, 1.0d, 1.0d, 0.0d);
            // An id of 0 means the subclass has no such view, so that effect is skipped.
            if (getTranslateViewId() != 0) {
                findViewById(getTranslateViewId()).setTranslationY(mappedValue);
            }
            if (getToolbarViewId() != 0) {
                findViewById(getToolbarViewId()).setAlpha(alphaValue);
            }
        }
    };

    protected abstract int getTitleViewId();

    protected abstract int getTranslateViewId();

    protected abstract int getToolbarViewId();

    protected abstract int getRecyclerViewId();

    protected abstract ConfigItemListener getToggleConfig();

    protected abstract String getHeaderText();

    /**
     * Acts only when the spring rests exactly at 0, and jumps it to 1 with no animation because
     * current and end values match; a call made mid-animation does nothing.
     */
    protected void resetSpring() {
        if (getSpringValue() == 0.0d) {
            this.getSpring()
                    .setCurrentValue(1.0d)
                    .setEndValue(1.0d);
        }
    }

    protected void notifyDataChanged() {
        Utils.MyNotifyDataSetChanged(this, this.recyclerView);
    }

    /**
     * Built on first use with zero bounciness, so later calls share one spring and its listeners.
     */
    protected Spring getSpring() {
        if (spring == null) {
            spring = SpringSystem.create().createSpring()
                    .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0d, 20.0d));
        }
        return spring;
    }

    /**
     * Changes the enabled flag of every toggle whose camera id differs from id, then refreshes the
     * whole adapter; toggles and adapter come from setupRecyclerView.
     */
    protected void setOthersChecked(boolean value, int id) {
        for (CameraSetting cameraSetting: this.toggles) {
            if (!(cameraSetting.getCameraId() == id)) {
                cameraSetting.setEnabled(value);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing if the activity is inactive, the adapter is unset or no item is found, and it
     * triggers no adapter refresh itself.
     */
    protected void setToggleChecked(int id, boolean value) {
        if (checkActivityActive("updateToogle") && this.adapter != null) {
            CameraSetting setting = this.adapter.getItem(id);
            if (setting != null) {
                setting.setSelected(value);
            }
        }
    }

    /**
     * Starts from exactly 1 and sets the end to 0, so the spring animates toward the offset
     * position with the toolbar opaque.
     */
    protected void hideSpring() {
        if (getSpringValue() == 1.0d) {
            this.getSpring()
                    .setCurrentValue(1.0d)
                    .setEndValue(0.0d);
        }
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    protected double getSpringValue() {
        return this.getSpring().getCurrentValue();
    }

    /**
     * Returns before logging if the activity is no longer active; the UI work is posted with
     * runOnUiThread, so the callback may arrive on any thread.
     */
    protected void onUpdateConfigFailed(final String id) {
        if (!isActivityActive()) {
            return;
        }
        BreadcrumbLogger.addBreadcrumb("" + id + " update config fail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseSpringActivity.this.notifyDataChanged();
                BaseSpringActivity.this.dismissLoadingDialog();
                BaseSpringActivity.this.showToast(R.string.error_update_user);
            }
        });
    }

    /**
     * Same guard and threading as the failure path, but the spring is also driven to 0 after the
     * dialog closes.
     */
    protected void onUpdateConfigSucceeded(final String id) {
        if (!isActivityActive()) {
            return;
        }
        BreadcrumbLogger.addBreadcrumb("" + id + " update config success");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseSpringActivity.this.dismissLoadingDialog();
                BaseSpringActivity.this.hideSpring();
                BaseSpringActivity.this.showToast(R.string.updated_notification);
            }
        });
    }

    protected void showToast(int textID) {
        Toast.makeText(this, textID, Toast.LENGTH_SHORT).show();
    }

    /**
     * The list is created as an ArrayList, so the cast passed to ConfigAdapter holds, and the
     * adapter shares that list with setOthersChecked.
     */
    protected void setupRecyclerView() {
        this.recyclerView = findViewById(getRecyclerViewId());
        LinearLayoutManagers.createLinearManager(this, this.recyclerView);
        this.toggles = new ArrayList<>();
        this.adapter = new ConfigAdapter(this.recyclerView, (ArrayList<CameraSetting>) this.toggles, this.getToggleConfig());
        this.adapter.setHasStableIds(true);
        this.recyclerView.setAdapter(this.adapter);
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal in onDetachedFromWindow so spring updates touch views only while
        // the window is attached.
        this.getSpring().addListener(this.springListener);
    }

    @Override
    public void onBackPressed() {
        // Any back press ends the screen with RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDetachedFromWindow() {
        this.getSpring().removeListener(this.springListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home button closes the screen; other items go to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        BreadcrumbLogger.addBreadcrumb("AbstractAdapter Closed by menu");
        onBackPressed();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // An IllegalArgumentException is logged, and the setup steps after the failing one are
        // skipped.
        try {
            this.translationOffset = getResources().getDimensionPixelSize(R.dimen.toolbar_height_inverted);
            TextView textView = findViewById(getTitleViewId());
            ViewUtils.setTextOrHide(textView, getHeaderText(), getResources().getColor(R.color.white));
            ViewUtils.setupToolbar(this, findViewById(getToolbarViewId()));
            Utils.setShape(findViewById(getToolbarViewId()), WhitelabelDao.getWhitelabel(getAppContext()));
        } catch (IllegalArgumentException e) {
            BreadcrumbLogger.logError(e);
        }
    }
}
