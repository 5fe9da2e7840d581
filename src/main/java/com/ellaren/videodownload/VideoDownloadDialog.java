/*
 * Shows a dialog where the user picks a start and end time and types a description, then asks for
 * a video download over that range. newInstance packs the settings into a TimerConfig argument.
 * onViewCreated reads it back and hands the base time to a TimerController, which drives the time
 * pickers and calls back through DateRangeListener. onTimeSelected opens the next or previous
 * picker, and onRangeSelected stores the range, relabels both buttons and enables Download. The
 * dialog and controller share the same Calendar objects, so picker edits show up in
 * calendarInitial and calendarFinal, and the DownloadListener gets either the request or a
 * cancellation.
 */
package com.ellaren.videodownload;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ellaren.grupoft.R;
import com.ellaren.videodownload.controller.TimerController;
import com.ellaren.videodownload.listener.DateRangeListener;
import com.ellaren.videodownload.listener.DateRangeListener.DownloadListener;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VideoDownloadDialog extends DialogFragment implements DateRangeListener {

    private EditText txtDescription;
    private TextInputLayout inputDescription;
    private TimerController myController;
    private Button btnDownload;
    private Button btnCancel;
    private Button btnInitial;
    private Button btnfinal;

    /**
     * Kept only in this field, set by setResultListener, and not in the arguments Bundle.
     */
    private DownloadListener resultValue;
    /**
     * After setup these are the controller's own instances, which it changes in place as times are
     * picked; they stay null until the first range callback, and the range buttons ignore taps
     * while null.
     */
    private Calendar calendarInitial;
    private Calendar calendarFinal;
    private FragmentManager fragmentManager;

    private TimerConfig configTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_download, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh controller per view, so its range starts from the configured base time and not
        // from an earlier selection.
        myController = new TimerController();

        // The activity's androidx FragmentManager, which the time picker (an androidx dialog) is shown in.
        fragmentManager = getActivity().getSupportFragmentManager();
        txtDescription = view.findViewById(R.id.edittext_description);
        inputDescription = view.findViewById(R.id.input_description);
        btnDownload = view.findViewById(R.id.btn_download);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnInitial = view.findViewById(R.id.btn_initial);
        btnfinal = view.findViewById(R.id.btn_final);

        // Settings come only from the arguments written by newInstance.
        if (getArguments() != null){
            configTimer = (TimerConfig) getArguments().getSerializable("configureTimer");
        }

        if (configTimer !=null) {
            setupTitle(configTimer.getTitleFragment(), view);
        }
        setupListeners();

        // initialize calls onRangeSelected before it returns, which replaces this value with the
        // controller's copy and also fills calendarFinal.
        calendarInitial = configTimer.getTimeSelected();
        // With selectedHours true, a gap of 5 and a base of 10:58, the range becomes 10:58 to
        // 11:03, because Calendar rolls minute 63 into the next hour.
        myController.initialize(configTimer.getTimeSelected(), configTimer.getMinutesDifference(), configTimer.isSelectedHours(), this);

        // Deferred with post so the keyboard request runs after the view is attached, not during
        // onViewCreated.
        txtDescription.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(txtDescription, null);
            }
        });

        txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v, null);
            }
        });
    }

    /**
     * Asks for the soft keyboard only when v is an EditText and the fragment has an activity; it
     * always returns false.
     */
    boolean showKeyboard(View v, MotionEvent event) {
        if (v != null) {
            if (v instanceof EditText) {
                InputMethodManager keyboard = null;
                Context activity = getActivity();
                if (activity != null) {
                    keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                if (keyboard != null) {
                    keyboard.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
        return false;
    }

    /**
     * The controller asks for the next or previous picker step here; this opens it the same way a
     * range button does.
     */
    @Override
    public void onTimeSelected(boolean isInitial, Calendar calendar) {
        openTimePicker(isInitial, calendar);
    }

    /**
     * Called at setup and when the end picker closes; Download stays disabled until the first
     * call.
     */
    @Override
    public void onRangeSelected(Calendar initial, Calendar finalTime) {
        this.calendarInitial = initial;
        this.calendarFinal = finalTime;
        updateButtonText(initial, true);
        updateButtonText(finalTime, false);
        btnDownload.setEnabled(true);
    }

    /**
     * The settings go into the arguments Bundle, while the listener is set directly on the new
     * instance.
     */
    public static VideoDownloadDialog newInstance(Calendar timeSelected, String titleFragment, String titleInitial, String titleFinal, String descriptionOK,
                                                  String descriptionCancel, String descriptionBack, String descriptionNext, String descriptionErrorEmpty,
                                                  int minutesDifference, boolean isShowHours, DownloadListener listener) {
        VideoDownloadDialog instance = new VideoDownloadDialog();
        instance.setResultListener(listener);
        TimerConfig configTimer = new TimerConfig();
        configTimer.setTitleFragment(titleFragment);
        configTimer.setDescriptionOK(descriptionOK);
        configTimer.setDescriptionErrorEmpty(descriptionErrorEmpty);
        configTimer.setDescriptionNext(descriptionNext);
        configTimer.setTimeSelected(timeSelected);
        configTimer.setMinutesDifference(minutesDifference);
        configTimer.setTitleFinal(titleFinal);
        configTimer.setTitleInitial(titleInitial);
        configTimer.setDescriptionBack(descriptionBack);
        configTimer.setDescriptionCancel(descriptionCancel);
        configTimer.setSelectedHours(isShowHours);
        Bundle arguments = new Bundle();
        arguments.putSerializable("configureTimer", configTimer);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Before Android M the title goes into the dialog window's title; from M on, the layout's own
     * title row is filled and made visible.
     */
    private void setupTitle(String title, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getDialog().setTitle(title);
        } else {
            TextView txt_title = view.findViewById(R.id.txt_title);
            txt_title.setText(title);
            view.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        btnDownload.setEnabled(false);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the click is handled so a second tap cannot send again; it is
                // re-enabled only when the description is empty, so it stays off after a request.
                btnDownload.setEnabled(false);
                inputDescription.setError(null);

                if (txtDescription.getText().toString().equals("")) {
                    inputDescription.setError(configTimer.getDescriptionErrorEmpty());
                    btnDownload.setEnabled(true);
                } else {
                    if (resultValue != null) {
                        resultValue.onDownloadRequested(txtDescription.getText().toString(), calendarInitial, calendarFinal);
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        btnInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the first range callback has filled the calendar.
                if (calendarInitial == null) return;
                openTimePicker(true, calendarInitial);
            }
        });

        btnfinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarFinal == null) return;
                openTimePicker(false, calendarFinal);
            }
        });
    }

    private void cancel() {
        dismissWithResult(true);
    }

    /**
     * Labels depend on the step: the start picker shows descriptionNext and descriptionCancel, and
     * the end picker shows descriptionOK and descriptionBack.
     */
    private void openTimePicker(boolean isInitial, Calendar calendar) {
        if (myController == null) return; //Controller is closed
        myController.showPicker(fragmentManager, calendar,
                isInitial ? configTimer.getDescriptionNext() : configTimer.getDescriptionOK(),
                isInitial ? configTimer.getDescriptionCancel() : configTimer.getDescriptionBack(),
                isInitial ? configTimer.getTitleInitial() : configTimer.getTitleFinal(),
                configTimer.getMinutesDifference(), isInitial, this);
        // Relabels the button with the time as it stands when the picker opens, before any new
        // choice.
        updateButtonText(calendar, isInitial);
    }

    private String formatDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * The label is the step title followed by the time as dd/MM/yyyy HH:mm in the default locale;
     * " : " is added only when the title has no colon, so "Start" becomes "Start : " plus the
     * time, while "Start:" is kept as is.
     */
    private void updateButtonText(Calendar calendar, boolean isInitial) {
        StringBuilder sb = new StringBuilder();
        Button button = isInitial ? btnInitial : btnfinal;
        sb.append(isInitial ? configTimer.getTitleInitial() : configTimer.getTitleFinal());
        if(!sb.toString().contains(":")){
            sb.append(" : ");
        }
        sb.append(formatDate(calendar));
        button.setText(sb.toString());
    }

    public void setResultListener(DownloadListener resultValue) {
        this.resultValue = resultValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Closes the controller and dialog without reporting a cancellation, because canceled is
     * false.
     */
    @Override
    public void onDestroy() {
        dismissWithResult(false);
        super.onDestroy();
    }

    /**
     * The controller is nulled after closing, so later openTimePicker calls return early;
     * onDownloadCancelled fires only when canceled is true and a dialog still exists.
     */
    public void dismissWithResult(boolean canceled) {
        if (myController != null) {
            myController.closeTimer();
            myController = null;
        }
        if (getDialog() != null) {
            getDialog().dismiss();
            if (canceled) {
                if (resultValue != null) {
                    resultValue.onDownloadCancelled();
                }
            }
        }
    }
}
