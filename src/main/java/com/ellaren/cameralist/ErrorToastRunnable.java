/*
 * Shows the short rename-failure toast, reaching the fragment's activity through the callback's
 * listener chain.
 */
package com.ellaren.cameralist;

import android.widget.Toast;

import com.ellaren.grupoft.R;

class ErrorToastRunnable implements Runnable {
    final UpdateTitleCallback callback;

    ErrorToastRunnable(UpdateTitleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(
                callback.clickListener.onShowListener.fragment.getActivity(),
                callback.clickListener.onShowListener.fragment.getActivity().getResources().getString(R.string.error_title),
                Toast.LENGTH_SHORT
        ).show();
    }
}
