/*
 * Second step of phone sign-in: the user enters a six-digit code, or receives it through the SMS
 * consent flow, for the number passed in by the previous screen, and PhoneAuthService checks it.
 * onCreate reads the number and optional coordinates and enables the send button only at six
 * characters. It also starts a 59-second resend countdown, then SMS user consent plus a broadcast
 * receiver whose consent screen comes back with request code 2. A validated code goes through
 * VerifyAccountTask and SessionChecker to either the registration screen or the base activity.
 * Errors from validation, verification and the session check all go to authListener.onError, which
 * shows one message dialog. The countdown and the resend button share timerFinished, so resend
 * unlocks only when a countdown ends.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.auth.SessionChecker;
import com.ellaren.auth.SessionListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.data.remote.PhoneAuthCallback;
import com.ellaren.data.remote.PhoneAuthService;
import com.ellaren.domain.broadcasts.SmsBroadcastReceiver;
import com.ellaren.features.listeners.VerifyAccountListener;
import com.ellaren.features.tasks.VerifyAccountTask;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class PhoneCodeValidationActivity extends WhitelabelActivity {

    private SmsBroadcastReceiver smsReceiver;
    private Button sendButton;
    private Button resendButton;
    private TextView timerText;
    private AppCompatEditText codeInput;
    private String phoneNumber;
    /**
     * Shared by validation and resend; both report back through authListener.
     */
    private PhoneAuthService sender = new PhoneAuthService();
    /**
     * Kept as Object so they can hold null when no coordinates were passed, and they are handed to
     * resendCode as is.
     */
    private Object latitude;
    private Object longitude;
    private boolean codeComplete = false;
    /**
     * Set only by the countdown's onFinish; setResendEnabled refuses to enable the button while
     * this is false.
     */
    private boolean timerFinished = false;
    /**
     * Length of each countdown: 59 gives a 59000 ms timer with one tick per second.
     */
    private int countdownSeconds = 59;

    public void BtnResendCode(View view){
        // When tryLockClick returns true the tap is ignored, so repeated taps do not send a second
        // resend request.
        if (tryLockClick())return;
        showLoadingDialog();

        // The outcome arrives in authListener; onCodeSent closes the loading dialog opened above.
        sender.resendCode(this, phoneNumber, latitude, longitude, authListener);

        // Passing false skips the timerFinished guard and always disables and greys the button.
        setResendEnabled(false);
        // Clearing the field fires the text watcher, which sees length 0 instead of 6 and disables
        // the send button until a new code is entered.
        codeInput.setText("");

        // The new countdown starts again at 59 seconds, and its onFinish is what re-enables
        // resend.
        startResendTimer();
        unlockClickAfter(2000);
    }

    public void BtnSendCode(View view){
        if (tryLockClick()) return;

        showLoadingDialog();
        // The send button is enabled only when the trimmed text is six characters long; success
        // calls onCodeValidated, which starts verifyAccount with the loading dialog still shown.
        sender.validateCode(this,phoneNumber,codeInput.getText().toString(),authListener);
        unlockClickAfter(1000);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 2: SMS consent screen started by the SMS broadcast receiver
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String sms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            // Empty or missing SMS text is skipped; otherwise the digits from Utils.getOnlyNumbers
            // go into the field, and the text watcher decides whether they enable sending.
            if (!Utils.validateStringEmpty(sms)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeInput.setText(Utils.getOnlyNumbers(sms));
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code_validation);
        Intent parameter = getIntent();
        new AnalyticsTracker(this);
        // Removing these extras from the activity's own intent means later reads of getIntent() no
        // longer see the login flags.
        if (parameter.hasExtra("IsLogin")) {
            parameter.removeExtra("IsLogin");
            parameter.removeExtra("type");
            parameter.getBundleExtra("IsBundle");
            parameter.removeExtra("IsBundle");
        }
        if (parameter.hasExtra("phone_number")){
            phoneNumber = parameter.getStringExtra("phone_number");
        }
        // getDoubleExtra defaults to 0, so 0 stands for "not passed". A missing extra, and also an
        // exact 0.0 coordinate, becomes null below.
        double lat = parameter.getDoubleExtra("lat", 0);
        double lng = parameter.getDoubleExtra("lng", 0);
        latitude = lat == 0 ? null : lat;
        longitude = lng == 0 ? null : lng;

        codeInput = findViewById(R.id.edt_code);
        sendButton   = findViewById(R.id.btn_send_code);
        resendButton = findViewById(R.id.btn_resend_code);
        timerText    = findViewById(R.id.txt_timer);


        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters after trimming the ends: "123456" enables sending, while
                // "12345" or "1234567" disables it.
                boolean codeLength = codeInput.getText().toString().trim().length() == 6;
                codeComplete = codeLength;


                ViewUtils.setStatusIcon(PhoneCodeValidationActivity.this,codeInput, codeComplete ? R.drawable.vector_done : R.drawable.vector_clear);
                sendButton.setEnabled(codeComplete);
                sendButton.setClickable(codeComplete);
            }
        });


        // The watcher only runs on changes, so the empty field gets its initial icon here.
        ViewUtils.setStatusIcon(this,codeInput, R.drawable.vector_clear);


        // The countdown starts right away, so resend stays locked for the first 59 seconds on this
        // screen.
        startResendTimer();
        startSmsRetriever();


        smsReceiver = new SmsBroadcastReceiver(this);
        IntentFilter smsFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // SEND_PERMISSION limits the SMS_RETRIEVED broadcasts this receiver accepts to senders
        // holding that permission. The Handler is created on the main thread in onCreate, so
        // onReceive runs there.
        registerReceiver(smsReceiver, smsFilter, SmsRetriever.SEND_PERMISSION, new Handler());
    }

    @Override
    protected void onDestroy() {
        // The receiver is only assigned at the end of onCreate, so it can still be null here.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }

    /**
     * One callback serves validation, resend and the error paths of verifyAccount and
     * SessionChecker, so all of them show messages the same way.
     */
    private PhoneAuthCallback.CodeCallback authListener = new PhoneAuthCallback.CodeCallback() {

        @Override
        public void onCodeValidated() {
            verifyAccount();
        }

        @Override
        public void onError(final Object error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // Default message, replaced only by the first matching case below.
                    // Unauthorized is checked first, then exact matches against ResponseStatus
                    // names.
                    String messageError = getResources().getString(R.string.error_sms_code);
                    String reason = Utils.getMessageString(error);
                    if (Utils.isUnauthorized(reason)){
                        messageError = getString(R.string.user_disabled);
                        BreadcrumbLogger.log("PhoneCodeValidationActivity ERROR: user  disabled");
                    }else if (reason.equals(ResponseStatus.USER_NOT_HAS_ACCESS_MOBILE.toString())){
                        messageError = getString(R.string.user_not_have_access);
                        BreadcrumbLogger.log("PhoneCodeValidationActivity ERROR: user not have access to mobile");
                    }else if (reason.equals(ResponseStatus.NOTIFY_INVALID_TOKEN.toString())){
                        messageError = getString(R.string.invalid_token);
                        BreadcrumbLogger.log("PhoneCodeValidationActivity ERROR: invalid token");
                    }

                    showMessageDialog(messageError);
                }
            });

        }

        @Override
        public void onFinished() {

        }
        @Override
        public void onCodeSent() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The resend request finished, so the loading dialog from BtnResendCode is
                    // closed.
                    dismissLoadingDialog();
                }
            });
        }

        @Override
        public void onCanceled() {

        }
    };

    /**
     * A request to enable while the countdown is still running is turned into a disable. For
     * example, enabled=true with timerFinished=false calls itself with false and leaves the button
     * greyed out. The text colour follows isEnabled() after it is set.
     */
    private void setResendEnabled(boolean enabled) {

        // the resend button stays disabled until the countdown has finished
        if (enabled && !timerFinished) {
            setResendEnabled(false);
            return;
        } else {
            resendButton.setEnabled(enabled);
            resendButton.setClickable(enabled);
            resendButton.setTextColor(getResources().getColor
                    (resendButton.isEnabled()? R.color.ellaren_navy_blue
                            : R.color.ellaren_disabled, getTheme()));
        }
    }


    /**
     * Runs after the code is accepted. VerifyAccountTask confirms the account, then SessionChecker
     * loads the session on the UI thread. Each error is passed to authListener.onError so the same
     * message mapping applies.
     */
    private void verifyAccount() {

        new VerifyAccountTask(new VerifyAccountListener() {
            @Override
            public void onError(Object error) {
                authListener.onError(error);
            }

            @Override
            public void onVerified() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SessionChecker(PhoneCodeValidationActivity.this, new SessionListener() {
                            @Override
                            public void onSuccess() {
                                dismissLoadingDialog();
                                // A user who still needs registration goes to
                                // PhoneRegisterUserActivity with the phone number and request code
                                // 1; everyone else goes straight to the base activity.
                                if (UserDao.needsRegistration(PhoneCodeValidationActivity.this)){
                                    Intent registerActivity = new Intent(PhoneCodeValidationActivity.this, PhoneRegisterUserActivity.class);
                                    registerActivity.putExtra("phone_number",phoneNumber);
                                    startActivityForResult(registerActivity, 1);
                                }else openBaseActivity();
                            }

                            @Override
                            public void onError(Object msgError) {
                                authListener.onError(msgError);
                            }

                            @Override
                            public void onUnauthorized() {
                                redirectOnUnauthorized();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                // Only an unauthorized message leads anywhere from here: it redirects; other
                // messages produce no dialog.
                if (Utils.isUnauthorized(message)) {
                    redirectOnUnauthorized();
                }
            }
        }).execute(PhoneCodeValidationActivity.this);
    }

    private void startSmsRetriever() {
        SmsRetrieverClient retrieverClient = SmsRetriever.getClient(this);
        // A null sender means SMS from any number can trigger the consent prompt.
        Task<Void> retrieverTask = retrieverClient.startSmsUserConsent(null);
        retrieverTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void t) {
                BreadcrumbLogger.logOnly("SmsRetriever started");
            }
        });
        retrieverTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                BreadcrumbLogger.logOnly("SmsRetriever not started");
            }
        });
    }

    private void startResendTimer() {

        // 59 × 1000 = 59000 ms total, ticking every 1000 ms.
        new CountDownTimer(countdownSeconds * 1000, 1000) {
            // Shown seconds come from this counter rather than millisUntilFinished. The first tick
            // shows 0:59 and each later tick shows one less.
            int secondsRemaining = countdownSeconds;

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, secondsRemaining 7 is displayed as "0:07".
                timerText.setText("0:" + (formatTimer(secondsRemaining)));
                secondsRemaining = secondsRemaining - 1;
            }

            @Override
            public void onFinish() {
                // The flag must be set before setResendEnabled(true), otherwise the guard there
                // would turn the call into a disable.
                timerFinished = true;
                timerText.setText("0:00");
                setResendEnabled(true);
                cancel();
            }
        }.start();
    }

    /**
     * Pads values of nine or less with a leading zero: 7 gives "07", 42 gives "42".
     */
    public String formatTimer(int number){
        return number  <=9 ? "0"+ String.valueOf(number) : String.valueOf(number);
    }
}
