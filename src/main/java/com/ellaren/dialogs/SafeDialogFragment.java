/*
 * Replaces DialogFragment.show with a version that skips a fragment already added and commits even
 * after the host's state is saved. Any exception is logged instead of thrown.
 */
package com.ellaren.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ellaren.util.BreadcrumbLogger;

public class SafeDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Guards against adding the same instance twice.
            if (isAdded()) {
                return;
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }
}
