/*
 * Shows a score survey in which the user picks a score from the radio buttons in buttonsLayout,
 * may type a reason, and presses OK to send both through NpsScoreSender. onCreate binds the views,
 * sizes the container and the score buttons from the screen width, and wires the cancel and OK
 * buttons. Each score button's tag is stored in selectedScore by scoreClickListener. submitSurvey
 * will not send while no score is chosen. The sender's callback sets the activity result and
 * finishes on success, unauthorized or no-permission, while an error only shows a toast and leaves
 * the screen open.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.app.tasks.TitleCallback;
import com.ellaren.auth.NpsScoreSender;
import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;

public class NpsSurveyActivity extends Activity {

    
    private TextView titleView;
    private EditText descriptionInput;
    private TextView descriptionTitleView;

    private TextView cancelButton, okButton;
    private LinearLayout buttonsLayout;
    private RelativeLayout fatherLayout;
    private int screenWidth;
    /**
     * 0 means no score has been picked yet, and submitSurvey refuses to send while it stays 0.
     */
    private int selectedScore = 0;
    private AnalyticsTracker analytics;

    /**
     * The tag must be a String holding an integer; a missing tag leaves the previous score, and a
     * non-String or non-numeric tag throws inside the try, is logged as a warning and also leaves
     * the score unchanged.
     */
    public View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if(view.getTag() != null)
                    selectedScore = Integer.parseInt((String) view.getTag());
            } catch (Exception ex) {
                BreadcrumbLogger.captureWarning("Error to cast nps tag", ex);
            }
        }
    };

    private void setupScoreButtons() {
        LinearLayout.LayoutParams params;
        // Screen width minus 212, shared among ten buttons with integer division; e.g. a width of
        // 1080 gives (1080 - 212) / 10 = 86 per button.
        int factor = ((screenWidth - 212) / 10);
        // One params object with a start margin of 5 is shared by every button in the loop.
        params = new LinearLayout.LayoutParams(factor, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(5);
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            // Every child of buttonsLayout must be a RadioButton, or this cast throws.
            RadioButton button = (RadioButton) buttonsLayout.getChildAt(i);
            button.setLayoutParams(params);
            button.setOnClickListener(scoreClickListener);
            // setCompoundDrawableTintList needs API 23, so older devices keep the default tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                button.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        }
    }

    private void showError() {
        // Nothing is shown once Utils.activityIsActive reports the screen is no longer active.
        if( !Utils.activityIsActive(NpsSurveyActivity.this))
            return;
        Utils.clickButtonReleased(1000, "NpsSurvey");
        // runOnUiThread lets the toast be shown whichever thread calls onError.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NpsSurveyActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void releaseClickBlock() {
        Utils.clickButtonReleased(1000, "NpsSurveyActivity");
    }

    private void submitSurvey() {

        // Clears any error left on the reason field from an earlier attempt.
        descriptionInput.setError(null);
        String descricao = descriptionInput.getText().toString();

        if (selectedScore == 0) {
            Toast.makeText(this, R.string.score_necessary, Toast.LENGTH_SHORT).show();
            // Released before returning so the OK button can be pressed again after picking a
            // score.
            releaseClickBlock();
            return;
        }

        // The reason is normalised through Utils.validateStringEmpty before it is sent.
        if (Utils.validateStringEmpty(descricao))
            descricao = "";
        new NpsScoreSender().sendNpsScoreWithReason(this, selectedScore, descricao, new TitleCallback() {
            @Override
            public void onUnauthorized() {
                Utils.clickButtonReleased(1000, "NpsSurvey");
                // Result code 1800 marks the unauthorized case for the caller, apart from the
                // RESULT_CANCELED and RESULT_OK used below.
                setResult(1800);
                finish();
            }

            @Override
            public void onError(Object object) {
                // An error keeps the survey open, so the entered score and reason remain for
                // another try.
                showError();
            }

            @Override
            public void onNoPermission() {
                Utils.clickButtonReleased(1000, "NpsSurvey");
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(Object object) {
                Utils.clickButtonReleased(1000, "NpsSurvey");
                // The sent event is logged only on success.
                analytics.logTap("nps_sent");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void hideKeyboard() {
        // Checked here and again inside the runnable, because the posted code may run after the
        // activity has started finishing.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // With nothing focused there is no window token and no keyboard to hide.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_survey);
        screenWidth = Utils.getWidth(this);
        titleView = (TextView) findViewById(R.id.txt_title);
        descriptionInput = (EditText) findViewById(R.id.txt_description);
        
        descriptionTitleView = (TextView) findViewById(R.id.title_description);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);
        buttonsLayout = (LinearLayout) findViewById(R.id.layout_buttons);
        fatherLayout = (RelativeLayout) findViewById(R.id.layout_father);

        descriptionTitleView.setText(R.string.nps_title_description);
        titleView.setText(R.string.nps_title_score);

        // The container is 125 narrower than the screen; e.g. 1080 gives 955.
        fatherLayout.getLayoutParams().width = screenWidth - 125;

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses made while the "NpsSurveyActivity" click block is active are ignored.
                if (Utils.isClickBlocked("NpsSurveyActivity"))
                    return;

                submitSurvey();
            }
        });

        // Created before any submit can succeed, since onSuccess logs through it.
        analytics = new AnalyticsTracker(this);
        hideKeyboard();
        // Runs after screenWidth is read, since the button width is derived from it.
        setupScoreButtons();
    }
}
