/*
 * Sets a new password from a deep link. onCreate styles the screen and reads the token query
 * parameter from the intent's URI; without a usable token it leaves through onBackPressed.
 * BtnChange validates both fields, then sends the token and the new password through
 * ServiceRequestHandler, swapping the form for a progress bar. Success shows a dialog that opens
 * AuthActivity, and failure restores the form and shows a message. Each exit goes through
 * createIntent, which starts a fresh task.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.GlideApp;
import com.ellaren.auth.ActionCallback;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.auth.ServiceRequestHandler;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePassActivity extends WhitelabelActivity {

    private TextInputLayout newPassLayout;
    private TextInputLayout repeatPassLayout;
    private AppCompatEditText newPassEdit;
    private AppCompatEditText repeatPassEdit;
    private LinearLayout passwordLayout;
    private ProgressBar progressBar;
    /**
     * Token from the deep link. It is sent with the new password, and the screen stays open only
     * when it is non-empty.
     */
    private String token;
    private ImageView logoView;
    private String logTag = "ChangePassActivity ";

    /**
     * After a successful change, OK is the way out: it sends the user to AuthActivity and finishes
     * this screen.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(this, DialogFactory.getDialogTheme());
        alertDialog.setTitle(R.string.title_password);
        alertDialog.setMessage(R.string.new_password_password_changed);
        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                startActivity(createIntent(AuthActivity.class));
                ChangePassActivity.this.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * CLEAR_TASK with NEW_TASK clears the existing task, so the target starts as the root of a new
     * one. Every intent built here also carries the CAMERA_SHORTCUT action.
     */
    private Intent createIntent(Class classTo) {
        Intent intent = new Intent(this, classTo);
        intent.setAction("CAMERA_SHORTCUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showError(Object reason) {
        // Returns early if the activity is gone, since the rest touches views and opens a dialog.
        if (!isActivityActive()) {
            return;
        }
        passwordLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        String errorMsg = getResources().getString(R.string.new_password_error_changing_password_message);
        // The generic message is replaced only when the reason's message string equals the
        // DISABLED_USER status text.
        if(Utils.getMessageString(reason).equals(ResponseStatus.DISABLED_USER.toString())){
            errorMsg = getString(R.string.new_password_user_disabled_message);
            BreadcrumbLogger.addBreadcrumb(logTag + " ERROR: user disabled");
        }
        showMessageDialog(errorMsg);
    }

    /**
     * Checks run in order and stop at the first failure, so each tap reports one problem: new
     * field empty, spaces, password rules, then empty and spaces for the repeat field, then
     * equality. The single View argument is the signature that layout onClick attributes require.
     */
    public void BtnChange(View v) {
        // Errors from the previous tap are cleared first.
        newPassLayout.setError(null);
        repeatPassLayout.setError(null);
        if (ViewUtils.isEmpty(newPassEdit)) {
            newPassLayout.setErrorEnabled(true);
            newPassLayout.setError(getResources().getString(R.string.empty_edittext));
        } else if (ViewUtils.containsSpace(newPassEdit)) {
            newPassLayout.setErrorEnabled(true);
            newPassLayout.setError(getResources().getString(R.string.spaces_password));
        } else if (ViewUtils.showInvalidPasswordDialog(this, newPassEdit)) {
            newPassLayout.requestFocus();
            Toast.makeText(this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
        } else if (ViewUtils.isEmpty(repeatPassEdit)) {
            repeatPassLayout.setErrorEnabled(true);
            repeatPassLayout.setError(getResources().getString(R.string.empty_edittext));
        } else if (ViewUtils.containsSpace(repeatPassEdit)) {
            repeatPassLayout.setErrorEnabled(true);
            repeatPassLayout.setError(getResources().getString(R.string.spaces_password));
        } else if (!newPassEdit.getText().toString().equals(repeatPassEdit.getText().toString())) {
            newPassLayout.setError(getResources().getString(R.string.new_password_password_not_equals));
            repeatPassLayout.setError(getResources().getString(R.string.new_password_password_not_equals));
        } else if(!tryLockClick()) {
            // The form stays hidden behind the progress bar until a callback arrives; showError
            // brings it back.
            passwordLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new ServiceRequestHandler().requestService(this, new ActionCallback() {
                @Override public void onComplete() {
                    // Callbacks are ignored once the activity is inactive, and their UI work is
                    // posted to the main thread.
                    if(isActivityActive()) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                unlockClickDelayed();
                                showSuccessDialog();
                            }
                        });
                    }
                }

                @Override public void onError(final Object reason) {
                    if(isActivityActive()) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                unlockClickDelayed();
                                showError(reason);
                            }
                        });
                    }
                }
            }, token, newPassEdit.getText().toString());
        }
    }

    /**
     * Always routes away from this screen. A stored user goes to BaseActivity, otherwise
     * AuthActivity; if reading the user throws, AuthActivity is the fallback. onCreate also calls
     * this to leave when there is no token.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        try {
            if (UserDao.getUser(this)!= null) {
                startActivity(createIntent(BaseActivity.class));
                finish();
            } else {
                startActivity(createIntent(AuthActivity.class));
                finish();
            }
        } catch (Exception e) {
            startActivity(createIntent(AuthActivity.class));
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_layout);
        newPassLayout = (TextInputLayout) findViewById(R.id.txt_new_pass);
        newPassEdit = (AppCompatEditText) findViewById(R.id.edt_new_pass);
        repeatPassLayout = (TextInputLayout) findViewById(R.id.txt_repeat_pass);
        repeatPassEdit = (AppCompatEditText) findViewById(R.id.edt_repeat_pass);
        passwordLayout = (LinearLayout) findViewById(R.id.linear_password);
        progressBar = (ProgressBar) findViewById(R.id.progress_wheel);
        logoView = (ImageView) findViewById(R.id.logo);
        passwordLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        //changing the color and icon
        WhitelabelDao.getWhitelabel(this);
        // The logo is loaded with no image source, over the company register background color and
        // the register drawable.
        Integer bgColor = getResources().getColor(R.color.company_bg_register);
        ViewUtils.loadImageWithBackground(null, GlideApp.with(this), logoView, bgColor, R.drawable.bg_register);
        //hint customization
        ViewUtils.applyTextColor(newPassEdit, WhitelabelDao.getWhitelabel(this));
        ViewUtils.applyTextColor(repeatPassEdit, WhitelabelDao.getWhitelabel(this));
        ViewUtils.setFocusedTextColor(newPassLayout, ViewUtils.getActivityColor(this));
        ViewUtils.setFocusedTextColor(repeatPassLayout, ViewUtils.getActivityColor(this));
        //button customization
        Button button = (Button) findViewById(R.id.btn_change_password);
        ViewUtils.applyButtonStyle(button, 100.0F, WhitelabelDao.getWhitelabel(this));
        // get the deep link
        Uri uri = null;
        // The token comes from the query of the intent's data URI; for example, ?token=abc gives
        // abc.
        if (getIntent() != null) {
            uri = getIntent().getData();
        }
        // IF LINK IS NULL THE USER CAN'T CHANGE HIS PASSWORD
        try {
            if (uri != null) {
                this.token = uri.getQueryParameter("token");
                // A non-empty token lets onCreate return early and keep the screen open.
                if (!Utils.validateStringEmpty(this.token)) {
                    return;
                }
            }
        } catch (Exception e) {
            // A failure while reading the URI is logged and then treated like a missing token.
            BreadcrumbLogger.captureWarning("Error get deeplink", e);
        }
        // Reached when the URI or token is missing, empty or unreadable.
        onBackPressed();
    }
}
