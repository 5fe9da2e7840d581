/*
 * Receives a date picked for one bound of the search filter. If NotificationSearchActivity is
 * still active, it hands the date to a DatePickedTask that runs on the UI thread.
 */
package com.ellaren.ui.activity;

import com.ellaren.control.callback.ConfigCallback;

import java.util.Date;

/**
 * Faz receber o date configurado..
 */
class DatePickedListener implements ConfigCallback.DateSelectionListener {

    final boolean isStart;
    final NotificationSearchActivity activity;

    DatePickedListener(NotificationSearchActivity activity, boolean isDateStart) {
        this.activity = activity;
        this.isStart = isDateStart;
    }


    @Override
    public void onDateSelected(Date selected) {

        if (!activity.isActivityActive())
            return;

        activity.runOnUiThread(new DatePickedTask(this, selected));

    }

}//fecha a classe
