/*
 * Hosts the login and sign-up tabs and runs every account request behind one loading dialog.
 * Sign-in and sign-up both finish through checkSessionAndOpenHome, the same session check used for
 * a stored user at launch. That check opens home, or keeps the user here when the session is
 * refused. All failures pass through showError, which swaps the caller's fallback message for a
 * connection or already-registered message. Password recovery, keyboard mode and the whitelabel
 * lookup are helpers that the tab fragments call.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.ellaren.auth.DownloadListener;
import com.ellaren.auth.ProfileCallback;
import com.ellaren.auth.ProfileLoadCallback;
import com.ellaren.auth.ProfileSaveTask;
import com.ellaren.auth.SessionChecker;
import com.ellaren.auth.SessionListener;
import com.ellaren.auth.SignInTask;
import com.ellaren.auth.UserFetchTask;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.dialogs.RecoveryEmailDialog;
import com.ellaren.grupoft.R;
import com.ellaren.home.fragments.LoginFragment;
import com.ellaren.home.fragments.RegisterPagerFragment;
import com.ellaren.model.User;
import com.ellaren.model.Whitelabel;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.HashMap;

/**
 * The entry screen: sign-in and sign-up pages. A stored user whose session still holds goes on to
 * the home screen; after sign-in or sign-up the home screen opens with the bundle of the screen
 * that sent here ("IsBundle").
 */
public class AuthActivity extends WhitelabelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        ViewPager pager = findViewById(R.id.view_pager_auth);
        // Tab positions follow the order of the adds: 0 is LoginFragment and 1 is
        // RegisterPagerFragment. The tab strip takes its titles from the adapter.
        pager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.login, LoginFragment.class)
                .add(R.string.sign_up, RegisterPagerFragment.class)
                .create()));
        ((SmartTabLayout) findViewById(R.id.tabs_auth)).setViewPager(pager);

        // "IsLogin" comes with a redirect after the session ended, so no stored session is tried.
        if (!getIntent().getBooleanExtra("IsLogin", false) && UserDao.getUser(this) != null) {
            // The dialog stays up until one of the SessionListener callbacks dismisses it.
            showLoadingDialog();
            checkSessionAndOpenHome();
        }
    }

    /**
     * Fetches and stores the whitelabel (SessionChecker); unless the session is refused, the home
     * screen opens.
     */
    private void checkSessionAndOpenHome() {
        new SessionChecker(this, new SessionListener() {
            @Override
            public void onError(Object error) {
                // A failed check still opens home, so an error keeps a stored user signed in. Only
                // onUnauthorized leaves the user on the tabs.
                dismissLoadingDialog();
                openHome();
            }

            @Override
            public void onUnauthorized() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                openHome();
            }
        });
    }

    private void openHome() {
        // When present, this bundle is passed on to the home screen. Without it, home opens with
        // no extras.
        Bundle pending = getIntent().getBundleExtra("IsBundle");
        if (pending != null) {
            openBaseActivityWithExtras(pending);
        } else {
            openBaseActivity();
        }
    }

    /**
     * The caller's message is only the fallback. For example, a register failure that Utils
     * recognises as an email used by another whitelabel shows email_already_registered instead of
     * register_failed.
     */
    private void showError(Object error, int message) {
        dismissLoadingDialog();
        if (Utils.isInternetError(error)) {
            message = R.string.internet_connection_error;
        } else if (Utils.isEmailAlreadyRegister(error) || Utils.isEmailAlreadyRegisterOtherWhitelabel(error)) {
            message = R.string.email_already_registered;
        }
        showMessageDialog(getString(message));
    }

    public void loginWithCredentials(String email, String password) {
        hideKeyboardNow();
        showLoadingDialog();
        // Success does not open home directly. It goes through the same session check as a stored
        // user, and that check also dismisses the loading dialog.
        new SignInTask(this, new ProfileCallback() {
            @Override
            public void onError(Object error) {
                showError(error, R.string.login_failed);
            }

            @Override
            public void onSuccess(User user) {
                checkSessionAndOpenHome();
            }
        }).execute(email, password);
    }

    public void registerAccount(HashMap<String, Object> formData) {
        hideKeyboardNow();
        showLoadingDialog();
        // The form map is passed to ProfileSaveTask unchanged, and errors fall back to
        // register_failed.
        new ProfileSaveTask(this, new ProfileLoadCallback() {
            @Override
            public void onError(Object error) {
                showError(error, R.string.register_failed);
            }

            @Override
            public void onSuccess(User user) {
                checkSessionAndOpenHome();
            }
        }).execute(formData);
    }

    public void openForgotPassword() {
        new RecoveryEmailDialog().show(getSupportFragmentManager(), RecoveryEmailDialog.class.getName());
    }

    public void requestPasswordRecovery(String email) {
        showLoadingDialog();
        // The typed email goes to UserFetchTask. Errors reuse showError, so a network failure
        // shows internet_connection_error instead of recovery_failed.
        new UserFetchTask(this, new DownloadListener() {
            @Override
            public void onComplete() {
                dismissLoadingDialog();
                showMessageDialog(getString(R.string.recovery_email_sent));
            }

            @Override
            public void onFailure(Object error) {
                showError(error, R.string.recovery_failed);
            }
        }).execute(email);
    }

    /**
     * True when the whitelabel asks for more sign-up fields, which then get a page of their own.
     */
    public boolean hasActiveSession() {
        Whitelabel whitelabel = WhitelabelDao.getWhitelabel(this);
        // The answer is false when no whitelabel is stored, and otherwise the whitelabel's
        // getExists flag.
        return whitelabel != null && whitelabel.getExists();
    }

    public void resetKeyboardMode() {
        // ADJUST_RESIZE shrinks the window above the soft keyboard instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void resetLayout() {
        // The keyboard is hidden first, then resize mode is restored.
        hideKeyboardNow();
        resetKeyboardMode();
    }
}
