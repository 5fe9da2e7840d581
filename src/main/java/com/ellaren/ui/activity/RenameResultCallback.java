/*
 * Receives the outcome of the title update and passes it to a RenameSuccessRunnable or a
 * RenameErrorRunnable through runOnUiThread. Both paths first check isActivityActive and drop the
 * result silently when it reports false, so no UI is touched then.
 */
package com.ellaren.ui.activity;

import com.ellaren.auth.ResultCallback2;

class RenameResultCallback implements ResultCallback2 {
    final RenameClickListener clickListener;

    final String newTitle;

    RenameResultCallback(RenameClickListener clickListener, String newTitle) {
        this.clickListener = clickListener;
        this.newTitle = newTitle;
    }

    @Override
    public void onComplete() {
        if (!clickListener.dialogListener.activity.isActivityActive()) {
            return;
        }
        clickListener.dialogListener.activity.runOnUiThread(new RenameSuccessRunnable(this));
    }

    @Override
    public void onError(Object error) {
        if (!clickListener.dialogListener.activity.isActivityActive()) {
            return;
        }
        clickListener.dialogListener.activity.runOnUiThread(new RenameErrorRunnable(this, error));
    }
}
