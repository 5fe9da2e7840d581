/*
 * Applies a picked date to the search filter on the UI thread and then redraws both date fields
 * from the filter. A start date is stored as it is, while a finish date is checked against the
 * stored start first.
 */
package com.ellaren.ui.activity;

import com.ellaren.core.view.Utils;

import java.util.Date;

/**
 * Grava a data escolhida no filtro e atualiza os campos.
 */
class DatePickedTask implements Runnable {

    final DatePickedListener listener;
    final Date selected;

    DatePickedTask(DatePickedListener listener, Date selected) {
        this.listener = listener;
        this.selected = selected;
    }


    @Override
    public void run() {

        Date date = null;

        if (listener.isStart) {
            listener.activity.filter.setTimeStart(selected);

        } else {
            // a data final nunca fica antes da data inicial
            date = selected;
            if (listener.activity.filter.getTimeStart() != null) {
                if (date.before(listener.activity.filter.getTimeStart())) {
                    // For example, a finish picked three days before the start is replaced by the
                    // start itself.
                    date = listener.activity.filter.getTimeStart();
                }
            } else {
                // With no start set yet, a start is derived from the picked finish through
                // Utils.setHour, so a finish-only pick still fills both bounds.
                listener.activity.filter.setTimeStart(Utils.setHour(date, true, true));
            }
            listener.activity.filter.setTimeFinish(date);
        }
        listener.activity.refreshDateFields();


    }
}
