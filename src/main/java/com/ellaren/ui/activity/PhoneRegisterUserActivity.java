/*
 * Final step of phone sign-in for users who still need registration: it hosts SignUpFragment with
 * the verified phone number and sends the entered data to AccountCreator. createAccount stores the
 * data in userData and then updates a stored non-guest user or creates a new account. Each failure
 * callback is turned into an onError call with a ResponseStatus or null. onError maps the reason
 * to a message, and for connection problems offers a retry that resends the saved userData.
 * needsCleanup ties success to teardown: until onCreated clears it, finishing the screen removes
 * the stored user.
 */
package com.ellaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.data.remote.PhoneAuthService;
import com.ellaren.data.remote.RegisterUserView;
import com.ellaren.data.remote.account.AccountCreator;
import com.ellaren.features.fragments.SignUpFragment;
import com.ellaren.features.listeners.CreateAccountListener;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;

import java.util.HashMap;

public class PhoneRegisterUserActivity extends WhitelabelActivity implements RegisterUserView {

    private SignUpFragment signFragment;
    private String phoneNumber;
    private PhoneAuthService accountSender = new PhoneAuthService();
    private AnalyticsTracker tracker;
    /**
     * Last data passed to createAccount, kept so a retry can send it again.
     */
    private HashMap<String,Object> userData;

    /**
     * Cleared only by a successful account creation; while true, onDestroy deletes the stored
     * user.
     */
    private boolean needsCleanup = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_register_layout);


        Intent candidator = getIntent();
        // Number forwarded by PhoneCodeValidationActivity; without the extra it stays null, and
        // the fragment receives null.
        if (candidator.hasExtra("phone_number")){
            phoneNumber = candidator.getStringExtra("phone_number");
        }

        tracker = new AnalyticsTracker(this);

        signFragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_number",phoneNumber);
        signFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment fills frm_register under the tag "sign" and receives the number through its
        // arguments.
        transaction.add(R.id.frm_register, signFragment,"sign");
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // clears the session when the screen is left without creating the account
        if (needsCleanup && isFinishing()) UserDao.removeUser(this);
        // isFinishing separates leaving the screen from a recreation, so a configuration change
        // does not delete the user.
        super.onDestroy();
    }

    @Override
    public void onError(Object errorMessage) {
        dismissLoadingDialog();
        // Default message, replaced by the first matching case below; connection problems leave
        // early with a retry dialog instead.
        String messageError = getResources().getString(R.string.error_title);
        String reason = Utils.getMessageString(errorMessage);
        if (Utils.isUnauthorized(reason)){
            messageError = getString(R.string.user_disabled);
            BreadcrumbLogger.log("PhoneRegisterUserActivity ERROR: user  disabled");
        }else if (reason.equals(ResponseStatus.USER_NOT_HAS_ACCESS_MOBILE.toString())){
            messageError = getString(R.string.user_not_have_access);
            BreadcrumbLogger.log("PhoneRegisterUserActivity ERROR: user not have access to mobile");
        }else if (reason.equals(ResponseStatus.SERVER_ERROR_CONNECTION.toString()) ||
                reason.equals(ResponseStatus.NOTHING_INTERNET.toString())){

            // Builds "connection error" plus "try again?" on two lines; choosing retry resends the
            // saved userData.
            showRetry(new StringBuilder(getResources().getString(R.string.connection_error_simple)).
                            append("\n").
                            append(getResources().getString(R.string.want_try_again))
                            .toString(),
                    new RetryListener() {
                        @Override
                        public void onRetry() {
                            retryAccountCreation(userData, true);
                        }
                    });

            // The stored user is removed right away even though a retry is offered; return then
            // skips the message dialog below.
            UserDao.removeUser(this);
            BreadcrumbLogger.log("PhoneRegisterUserActivity ERROR: connection");
            return;
        }
        else if (Utils.isPhoneAlreadyRegister(errorMessage)){
            messageError = getString(R.string.phone_used);
            BreadcrumbLogger.log("PhoneRegisterUserActivity ERROR: phone in another whitelabel");

        }
        showMessageDialog(messageError);
    }

    /**
     * Thin wrapper so the retry dialog can call createAccount again with the saved data.
     */
    public void retryAccountCreation(HashMap<String, Object> dataCreate, boolean register){
        createAccount(dataCreate, register);
    }

    /**
     * The user's answer to a retry offer.
     */
    interface RetryListener {
        void onRetry();
    }

    /**
     * Shows the message with a retry button, which calls the listener, and a cancel button.
     */
    private void showRetry(String message, final RetryListener listener) {
        // Only a positive button is set; pressing it runs the listener.
        DialogFactory.createAlertDialog(this, R.string.error_title)
                .setMessage(message)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRetry();
                    }
                })
                .show();
    }


    public void createAccount(HashMap<String, Object> dataCreate, boolean register) {
        userData = dataCreate;
        // userData is set before the request so a connection failure can retry with the same data.
        tracker.logTap("createAcc_create_sent");

        User accountData = UserDao.getUser(this);
        AccountCreator candidate = new AccountCreator(this, new CreateAccountListener() {
            @Override
            public void onUnauthorized() {
                // Unauthorized and no-permission pass ResponseStatus values that onError matches.
                // Request and server errors pass null and fall through to onError's default
                // handling.
                PhoneRegisterUserActivity.this.onError(ResponseStatus.UNAUTHORIZED);
            }

            @Override
            public void onRequestError() {
                PhoneRegisterUserActivity.this.onError(null);
            }

            @Override
            public void onNoPermission() {
                PhoneRegisterUserActivity.this.onError(ResponseStatus.NO_HAS_PERMISSION);
            }

            @Override
            public void onServerError() {
                PhoneRegisterUserActivity.this.onError(null);
            }


            @Override
            public void onCreated(User accountData) {
                // The user is saved and needsCleanup is cleared before navigating, so onDestroy
                // does not delete the account just created.
                UserDao.saveUser(PhoneRegisterUserActivity.this,accountData);
                needsCleanup = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only non-guest accounts are recorded as created in analytics.
                        if (!accountData.isGuest()) {
                            tracker.logEvent("phone_user_created", "create");
                        }
                        openBaseActivity();
                    }
                });
            }

            @Override
            public void onPhoneAlreadyRegistered() {
                // Passed as a ResponseStatus value so onError can recognise it as a phone already
                // in use.
                PhoneRegisterUserActivity.this.onError(ResponseStatus.RETURN_MESSAGE_PHONE_ALREADY_REGISTERED);
            }
        });

        // a stored non-guest user is updated, otherwise a new account is created
        if (accountData != null && !accountData.isGuest()) candidate.update(dataCreate);
        else candidate.create(dataCreate);
    }

    @Override
    public void onUserLoaded(User account) {

    }
}
