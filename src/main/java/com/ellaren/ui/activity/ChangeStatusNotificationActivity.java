/*
 * Handles the status shortcut without a screen of its own. An intent with an action runs
 * ChangeStatusTask, and anything else goes to AuthActivity and finishes.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import com.ellaren.app.tasks.ChangeStatusTask;
import com.ellaren.util.BreadcrumbLogger;

public class ChangeStatusNotificationActivity extends Activity {

    @Override protected void onDestroy() {
        try {
            // On Android 7.1 and later, destroying this activity reports use of the status
            // shortcut. Any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.reportShortcutUsed("status");
                }
            }
        } catch (Exception e){
            BreadcrumbLogger.logException(e);
        }
        super.onDestroy();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Both a non-null intent and a non-null action are needed to run the task.
        if(getIntent()!= null && getIntent().getAction() != null){
            new ChangeStatusTask().execute(this);
        } else {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
