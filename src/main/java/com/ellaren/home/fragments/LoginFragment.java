/*
 * Login form that validates the email and password fields and passes valid credentials to the
 * hosting AuthActivity. The host must be an AuthActivity, because keyboard handling, login,
 * password recovery and layout reset are all delegated to it through casts. Views are bound in
 * onCreateView. Their listeners are set in onViewCreated, which also tints the login button with a
 * white-label color when one is configured.
 */
package com.ellaren.home.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment extends Fragment {

    private TextInputLayout emailLayout, passwordLayout;
    private AppCompatEditText emailField, passwordField;
    private TextView recoveryLink, loginButton;


    /**
     * Runs all the checks, then either leaves the errors shown and stops, or clears them and logs
     * in.
     */
    private void validateAndLogin(){
        boolean hasFormError = false;

        if(ViewUtils.isEmpty(emailField)) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.empty_edittext));
            hasFormError = true;
        }
        // The format is checked only when the email is not empty, since at this point hasFormError
        // can only be true from the empty check; this keeps the empty message from being replaced.
        if(!Utils.isEmailValid(emailField.getText().toString())&&!hasFormError){
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.invalid_email_text));
            hasFormError = true;
        }

        // Both password checks can fire; the spaces message then replaces the empty one because it
        // is set last.
        if(ViewUtils.isEmpty(passwordField)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getResources().getString(R.string.empty_edittext));
            hasFormError = true;
        }
        if(ViewUtils.containsSpace(passwordField)){
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getResources().getString(R.string.spaces_password));
            hasFormError = true;
        }


        // On any error, earlier error states stay shown; they are disabled only when every check
        // passes.
        if(hasFormError)return;

        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        ((AuthActivity)getActivity()).loginWithCredentials(emailField.getText().toString(),
                passwordField.getText().toString());

    }


    /**
     * Shared by both text fields: it shows the keyboard for EditText views and resets the host's
     * keyboard mode on any click, but does nothing once the fragment is detached.
     */
    View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getActivity()==null)return;
            if (v instanceof EditText) {
                ((AuthActivity) getActivity()).showKeyboard(v);
            }
            ((AuthActivity) getActivity()).resetKeyboardMode();

        }
    };

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    /**
     * Binds views only; their listeners are attached in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(),container,false);
        emailLayout = (TextInputLayout)view.findViewById(R.id.textinput_email);
        passwordLayout = (TextInputLayout)view.findViewById(R.id.textinput_password);
        emailField =(AppCompatEditText) view.findViewById(R.id.edittext_email);
        passwordField = (AppCompatEditText)view.findViewById(R.id.edittext_password);

        recoveryLink = (TextView)view.findViewById(R.id.recovery_password);
        loginButton = (TextView)view.findViewById(R.id.login);
        try {
            // Autofill is turned off for the password field and its descendants on API 26 only;
            // any failure is logged as a warning and the view is still returned.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error on autofill", e);
        }
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button text gets the white-label primary color adjusted for luminance; any exception
        // is logged and leaves the default color.
        try {
            if (Utils.hasWhiteLabelColor(WhitelabelDao.getWhitelabel(getContext()))) {
                ((TextView) view.findViewById(R.id.login)).setTextColor(Utils.setColorForLuminance(WhitelabelDao.getWhitelabel(getContext()).getMobileColorPrimary(), true));
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }

        recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecovery();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });
        emailField.setOnClickListener(fieldClickListener);
        passwordField.setOnClickListener(fieldClickListener);


    }
    /**
     * Delegates to the host's forgot-password screen.
     */
    void openRecovery(){
        ((AuthActivity)getActivity()).openForgotPassword();
    }
    /**
     * When this fragment is marked visible to the user, the host resets its layout; before
     * attachment getActivity is null and nothing happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AuthActivity activitiy = (AuthActivity) getActivity();
            if (activitiy != null) {
                activitiy.resetLayout();
            }
        }
    }
}
