/*
 * Edits a CameraNotificationSchedule search for the notification history. The search holds one
 * notification type from four mutually exclusive check boxes, start and finish dates from a
 * picker, and a camera chosen from the stored camera titles. The filter arrives under SEARCH_EXTRA
 * and goes back under the same key with RESULT_OK from btnOK. Picked dates return through
 * DatePickedListener and DatePickedTask, which write the package-visible filter and call
 * refreshDateFields.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaren.core.view.Utils;
import com.ellaren.database.CameraDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraNotificationSchedule;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.ViewUtils;

import java.util.Date;
import java.util.List;

public class NotificationSearchActivity extends WhitelabelActivity {

    private LinearLayout checkBoxLayout;
    private CheckBox movementCheck, panicCheck, plateCheck, facialCheck;
    private EditText dateStartField;
    private EditText dateFinishField;
    private AutoCompleteTextView cameraSearch;
    /**
     * Package-visible so DatePickedTask can write picked dates into it directly.
     */
    CameraNotificationSchedule filter;
    private AnalyticsTracker analytics;

    /**
     * Unchecking a box clears the type. Checking one stores its type and unchecks the rest.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            if (!isChecked) {
                filter.setTypeNotification(null);
            } else {
                uncheckOthers(checkBox.getId());
            }
        }
    };

    private void restoreCheckState() {
        // Runs in onCreate before the listeners are attached, so restoring a box does not trigger
        // uncheckOthers. An unrecognised type leaves every box unchecked.
        if (Utils.validateStringEmpty(filter.getTypeNotification()))
            return;

        switch (filter.getTypeNotification()) {
            case "motionAlerts":
                movementCheck.setChecked(true);
                break;
            case "panic":
                panicCheck.setChecked(true);
                break;
            case "plate":
                plateCheck.setChecked(true);
                break;
            case "face":
                facialCheck.setChecked(true);
                break;
        }

    }

    private void uncheckOthers(int checkedId) {
        CheckBox aux;
        setFilterType(checkedId);
        // Every child of checkBoxLayout is cast to CheckBox, so the layout must hold only check
        // boxes.
        for (int i = 0; i < checkBoxLayout.getChildCount(); i++) {
            if (checkBoxLayout.getChildAt(i).getId() != checkedId) {
                aux = (CheckBox) checkBoxLayout.getChildAt(i);
                // The listener is detached while unchecking; otherwise that box's callback would
                // set the type back to null right after setFilterType stored the new one.
                aux.setOnCheckedChangeListener(null);
                aux.setChecked(false);
                aux.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }


    private void setFilterType(int checkedId) {
        String str = null;
        // An id outside the four boxes leaves str null, which clears the type.
        switch (checkedId) {
            case R.id.chk_movement:
                str = "motionAlerts";
                break;
            case R.id.chk_panic:
                str = "panic";
                break;
            case R.id.chk_plate:
                str = "plate";
                break;
            case R.id.chk_facial:
                str = "face";
                break;
        }
        filter.setTypeNotification(str);
    }


    /**
     * Mostra as datas do filtro nos campos!
     */
    final void refreshDateFields() {

        String secondDate, firstDate;
        // Also called by DatePickedTask after each pick; both texts come from the filter's own
        // formatting.
        firstDate = (filter.getTimeStartFormatted());
        secondDate = (filter.getTimeFinishFormatted());

        dateStartField.setText(firstDate);
        dateFinishField.setText(secondDate);
    }


    public void btnClean(View view) {
        // Starts over from a new CameraNotificationSchedule, dropping the camera, type and both
        // dates together.
        this.filter = new CameraNotificationSchedule();
        this.cameraSearch.setText(null);
        // 0 matches no box id, so every box is unchecked and the type cleared.
        uncheckOthers(0);
        refreshDateFields();
    }

    public void btnDate(View view) {

        if (tryLockClick())
            return;

        // The button's tag picks the bound; any tag other than "date_start" edits the finish.
        boolean isDateStart = view.getTag().equals("date_start");
        String str = this.getResources().getString(R.string.filter_of);

        if (!isDateStart)
            str = this.getResources().getString(R.string.filter_until);

        // isFirstTime holds when the bound being edited is still unset, and the picker then opens
        // at the current time instead of the stored date. Utils.setHour is told which bound this
        // is and whether it is a first pick.
        final boolean isFirstTime = isDateStart && filter.getTimeStart() == null || !isDateStart && filter.getTimeFinish() == null;
        Date initDate;

        if (isDateStart) {
            initDate = isFirstTime ? new Date() : filter.getTimeStart();
        } else {
            initDate = isFirstTime ? new Date() : filter.getTimeFinish();
        }
        initDate = Utils.setHour(initDate, isDateStart, isFirstTime);

        // The listener remembers which bound was edited, and DatePickedTask applies the result
        // later.
        ViewUtils.showDatePicker(this, str, initDate, getResources().getColor(R.color.ellaren_navy_blue), new DatePickedListener(this, isDateStart));
        // Releases the click lock taken at the top of this method.
        unlockClickAfter(1000);
    }

    public void btnOK(View view) {

        // With an empty camera field, the camera id comes from a new, blank Camera2.
        Camera2 camera = new Camera2();
        String str = cameraSearch.getText().toString();
        if (!Utils.validateStringEmpty(str)) {
            // The typed title is resolved through CameraDao, and the name is kept so the field
            // refills next time.
            camera = CameraDao.getCameraByTitle(NotificationSearchActivity.this, str);
            filter.setCameraName(str);
        }

        filter.setCameraId(camera.getRemoteId());

        analytics.logTap("hist_filter_check_tap");
        Intent intent = new Intent();
        // NotificationHistoryActivity reads this under request code 1 and runs it as a fresh
        // search.
        intent.putExtra(NotificationHistoryActivity.SEARCH_EXTRA, filter);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED, which NotificationHistoryActivity ignores.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_search);

        analytics = new AnalyticsTracker(this);
        filter = new CameraNotificationSchedule();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An incoming filter from the history screen replaces the empty default.
            filter = (CameraNotificationSchedule) bundle.getSerializable(NotificationHistoryActivity.SEARCH_EXTRA);
        }

        checkBoxLayout = (LinearLayout) findViewById(R.id.layout_check_box);
        cameraSearch = (AutoCompleteTextView) findViewById(R.id.search_camera);


        plateCheck = (CheckBox) findViewById(R.id.chk_plate);
        panicCheck = (CheckBox) findViewById(R.id.chk_panic);
        movementCheck = (CheckBox) findViewById(R.id.chk_movement);
        facialCheck = (CheckBox) findViewById(R.id.chk_facial);
        dateStartField = (EditText) findViewById(R.id.edt_date_start);
        dateFinishField = (EditText) findViewById(R.id.edt_date_finish);

        restoreCheckState();

        facialCheck.setOnCheckedChangeListener(checkedChangeListener);
        movementCheck.setOnCheckedChangeListener(checkedChangeListener);
        panicCheck.setOnCheckedChangeListener(checkedChangeListener);
        plateCheck.setOnCheckedChangeListener(checkedChangeListener);

        List<String> lstCameras = CameraDao.getCameraTitles(this);
        // Suggestions are the stored camera titles, the same titles btnOK resolves.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, lstCameras);
        cameraSearch.setAdapter(adapter);
        cameraSearch.setText(filter.getCameraName());

        refreshDateFields();

        cameraSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboardOnUiThread();
                }
                // Returning false keeps the Done action's default handling after the keyboard is
                // hidden.
                return false;
            }
        });


        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        // Portrait is forced only on releases before Android O.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        hideKeyboardOnUiThread();

        analytics.logAccess("hist_filter_access");
    }
}
