/*
 * Abstract base activity with behaviour shared by the app's screens. onCreate keeps the "type"
 * extras, installs the icon-font inflater before super.onCreate, loads the stored whitelabel
 * settings and colors the toolbar from them. Between onResume and onPause a push receiver feeds
 * pushListener, which runs a camera sync for user-sync and logout pushes, drops timeline pushes
 * and passes the rest to onPushMessage. showLogin, LoginFlowCallback and SessionExpiredTask
 * together log the user out and call redirectToLogin, which records the current screen so
 * reopenPendingActivity can restore it after login. Loading and message dialogs, a click lock and
 * cached bar heights are per-instance state.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ellaren.GlideRequests;
import com.ellaren.control.callback.ResultCallback2;
import com.ellaren.control.callback.UpdateCallback;
import com.ellaren.dialogs.LoadingDialog;
import com.ellaren.dialogs.SingleMessageDialog;
import com.ellaren.chat.service.CameraSyncTask;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.Whitelabel;
import com.ellaren.auth.Logout;
import com.ellaren.app.tasks.AppUpdateChecker;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.domain.broadcasts.PushNotificationReceiver;
import com.ellaren.domain.service.EllarenFirebaseMessagingService;
import com.ellaren.grupoft.R;
import com.ellaren.network.ApiRequest;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Whitelabel customization activity
 * Performs toolbar customization
 */

public abstract class WhitelabelActivity extends AppCompatActivity {

    /**
     * Request code that startPlayer passes to startActivityForResult; it is static and not final,
     * so a value assigned anywhere applies to every activity.
     */
    public static int playerRequestCode = 9001;

    /** Extras received under the "type" key */
    protected Bundle intentExtras;

    /** Whitelabel settings */
    private Whitelabel whitelabelConfig;
    /** Receiver for push notification broadcasts */
    private PushNotificationReceiver pushReceiver;

    /** Loading spinner */
    private LoadingDialog loadingDialog;
    /**
     * The one message dialog this activity owns; showMessageDialog dismisses it before creating a
     * replacement.
     */
    private SingleMessageDialog messageDialog;

    /** Listener from Push Intent */
    private PushNotificationReceiver.PushListener pushListener = new PushNotificationReceiver.PushListener() {
        // The parcel read is wrapped in try so a malformed extra is only logged; a null
        // notification then skips the type checks and is still passed to onPushMessage.
        @Override
        public void onPushReceived(Intent intent) {
            RemoteMessage notification = null;
            try {
                // The extra may be absent or of another type; a failed cast is caught below and
                // leaves notification null.
                notification = (RemoteMessage) intent.getParcelableExtra("NOTIFICATION_DATA");
            } catch (Exception e) {
                BreadcrumbLogger.logError("error to get notification", e);
            }
            // Only pushes with a non-null data map and a "type" entry can be intercepted;
            // everything else falls through to onPushMessage at the end.
            if (notification != null &&
                    notification.getData() != null) {
                Map<String, String> data = notification.getData();
                if (data.containsKey("type")) {
                    String type = data.get("type");
                    if (type != null) {
                        // User-sync and logout pushes are not shown to the user: they start a
                        // camera sync, and the return keeps them from reaching onPushMessage.
                        if (type.equals("USER_SYNC") || type.equals("logout")) {
                            // The sync task runs with this activity as its argument; its success
                            // and failure callbacks do nothing.
                            new CameraSyncTask(new ResultCallback2() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure(Object response) {

                                }

                                @Override
                                public void onUnauthorized(String error) {
                                    // Only an error that Utils.isUnauthorized accepts triggers
                                    // redirectOnUnauthorized, which starts showLogin with logout
                                    // on the current extras.
                                    if (Utils.isUnauthorized(error)) {
                                        redirectOnUnauthorized();
                                    }
                                }

                            }).execute(WhitelabelActivity.this);
                            return;
                        } else if (type.equals("cameraTimelineDataRecord")) {
                            // Timeline data pushes are consumed silently: they are neither synced
                            // nor shown.
                            return;
                        }
                    }
                }
            }

            // Reached for a null notification, for pushes without a usable type and for any other
            // type; subclasses decide via onPushMessage, which by default shows a system
            // notification.
            onPushMessage(notification);
        }
    };

    /** Set while the login flow is running */
    boolean loginInProgress = false;
    /**
     * Set by tryLockClick and cleared by unlockClickAfter; while true, tryLockClick reports the
     * click as already locked.
     */
    private boolean clickLocked;
    /** Cached screen sizes */
    private int statusBarHeight = 0;
    /**
     * Both heights stay 0 until first requested; the getters treat any value of 0 or less as not
     * yet computed.
     */
    private int actionBarHeight = 0;

    /** Checks for a newer app version */
    private AppUpdateChecker updateManager;

    /**
     * A dialog counts as showing only once its fragment is added to the manager, so a created but
     * unshown dialog gives false.
     */
    private boolean isMessageDialogShowing() {
        return messageDialog != null && messageDialog.isAdded();
    }

    /**
     * Stops GPS updates and starts AuthActivity in a fresh task; NEW_TASK plus CLEAR_TASK clears
     * the existing task, so this screen is not left on the back stack.
     */
    final void redirectToLogin(Bundle bundle) {
        pauseGps();

        Intent intent = new Intent(this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IsLogin", true);

        // With a bundle, the simple name of the concrete subclass is stored under "class" for
        // reopenPendingActivity to match later; for example a logout from PlayerEasyCamActivity
        // puts "PlayerEasyCamActivity" there.
        if (bundle != null) {
            //Store Last Screen Name for restore notification after login
            String pendingClassName = (getClass() != null) ? getClass().getSimpleName() : "";
            if (!Utils.validateStringEmpty(pendingClassName)) {
                bundle.putString("class", pendingClassName);
            }
            // The caller's bundle is changed in place before being attached, so the "class" entry
            // is also visible to whoever still holds it.
            intent.putExtra("IsBundle", bundle);
        }



        startActivity(intent);
    }

    /**
     * Releases the click lock one second after the call.
     */
    protected void unlockClickDelayed() {
        unlockClickAfter(1000);
    }

    /**
     * Handler() binds to the calling thread's looper; if constructing or posting throws, the lock
     * is released at once instead of staying set.
     */
    protected void unlockClickAfter(int delay) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, delay);
        } catch (Exception e) {
            clickLocked = false;
        }
    }

    /**
     * Configure Toolbar with the back arrow
     *
     * @param actionHome ActionBar to configure
     */
    private void setupToolbar(ActionBar actionHome) {
        // Uses the back-arrow form of the toolbar, not the close icon.
        configureToolbar(actionHome, false);
    }

    /**
     * Configure Toolbar for whitelabel (if a whitelabel color is configured)
     * Otherwise the default company color is used
     *
     * @param actionHome ActionBar to configure
     */
    private void configureToolbar(ActionBar actionHome, boolean isClose) {

        // The lookup returns null on layouts without action_bar; the action bar's home button is
        // still set up below in that case.
        Toolbar toolbar = findViewById(R.id.action_bar);

        final int default_color = getResources().getColor(R.color.company_toolbar_top);

        int backgroundColor = default_color;

        // A primary color that Utils.parserColor rejects with IllegalArgumentException leaves the
        // company default in place.
        if (Utils.hasWhiteLabelColor(whitelabelConfig)) {
            try {
                backgroundColor = Utils.parserColor(whitelabelConfig.getMobileColorPrimary());
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Text color is picked for contrast: white on a dark background, black on a light one.
        boolean isDark = Utils.isDarkColor(backgroundColor);

        if (toolbar != null) {
            int textColor = isDark ? Color.WHITE : Color.BLACK;

            toolbar.setTitleTextColor(textColor);
            toolbar.setSubtitleTextColor(textColor);
            toolbar.setBackgroundColor(backgroundColor);
        }

        actionHome.setDisplayHomeAsUpEnabled(true);
        actionHome.setDisplayShowHomeEnabled(true);

        // updateBackArrow reads the toolbar's background back out, so it must run after the color
        // is set above.
        updateBackArrow(isClose);
    }

    /** Fragment - prevent adding again */
    public void addFragmentOnce(Fragment fragment, int idFragment) {

        // The fragment id doubles as its tag, so a second call with the same id finds the existing
        // fragment and adds nothing, even if a different fragment object is passed.
        String byId = String.valueOf(idFragment);
        if (getSupportFragmentManager().findFragmentByTag(byId) == null) {
            boolean activityIsActive = Utils.activityIsActive(this);
            if (activityIsActive) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.myFrameLayout, fragment, byId);
                // A state-loss commit does not throw after onSaveInstanceState; the check above
                // skips the transaction when Utils reports the activity inactive.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /** Receive push notification
     * Subclasses may override to handle it
     */
    public void onPushMessage(RemoteMessage intent) {
        // Default handling shows the push as a system notification.
        handlePushMessage(intent);
    }

    /**
     * Restores the screen named under "class" in intentExtras, which redirectToLogin stored before
     * logout.
     */
    protected void reopenPendingActivity() {
        try {
            if (intentExtras != null && intentExtras.containsKey("class")) {
                String pendingClassName = intentExtras.getString("class", "");

                if (Utils.validateStringEmpty(pendingClassName)) {
                    return;
                }

                // Only three screen names are mapped; any other name leaves clazz null and nothing
                // is opened.
                Class<?> clazz = null;
                if (pendingClassName.equals(PlayerEasyCamActivity.class.getSimpleName())) {
                    clazz = PlayerEasyCamActivity.class;
                } else if (pendingClassName.equals(WatchMyVideos.class.getSimpleName())) {
                    clazz = WatchMyVideos.class;
                } else if (pendingClassName.equals(ChatConversationActivity.class.getSimpleName())) {
                    clazz = ChatConversationActivity.class;
                }

                if (clazz != null) {
                    //Reopen Notification
                    Intent intent = new Intent(this, clazz);
                    // Every extra is copied as a string; Bundle.getString returns null for values
                    // of other types, so non-string extras arrive as null.
                    for (String key : intentExtras.keySet()) {
                        String value = intentExtras.getString(key);
                        intent.putExtra(key, value);
                    }
                    // Launched for a result with request code 8888; any exception during lookup or
                    // launch is logged, not thrown.
                    startActivityForResult(intent, 8888);
                }
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    protected void openBaseActivity() {
        openBaseActivityWithExtras(null);
    }

    /**
     * Starts BaseActivity as the only activity of a new task; extras are forwarded only when they
     * contain a "type" key, and then the whole bundle is nested under "type", which is the form
     * onCreate unpacks.
     */
    protected void openBaseActivityWithExtras(Bundle data) {
        String log = "WhitelabelActivity open baseactivity";
        Intent intent = new Intent(this, BaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // SINGLE_TOP is added only on Android 6.0 (API 23) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (data != null && data.containsKey("type")) {
            log += " with extras";
            intent.putExtra("type", data);
        }
        BreadcrumbLogger.leaveBreadcrumb(log);
        startActivity(intent);
    }

    /**
     * Opens the player for the given camera
     *
     * @param activity activity that starts the player
     * @param camera   camera to play
     */
    public void openPlayer(Activity activity, Camera2 camera) {
        // A seek time of 0 means no start time is sent to the player.
        openPlayerWithTime(activity, camera, 0L);
    }

    public void openPlayerWithTime(Activity activity, Camera2 camera, long seekByTime) {
        startPlayer(activity, camera, seekByTime, false);
    }

    /**
     * Returns without launching once this activity is finishing or destroyed, even though the
     * intent is started from the given activity.
     */
    public void startPlayer(Activity activity, Camera2 camera, long seekByTime, boolean useNavigation) {
        if (!isActivityActive()) {
            return;
        }

        Intent intent = new Intent();

        intent.setClass(activity, PlayerEasyCamActivity.class);

        // Without navigation, CLEAR_TOP closes the activities above a player already in the task
        // instead of stacking a second one.
        if (!useNavigation) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        intent.putExtra("MYEASYCAMDEVICE", camera);
        // Any non-zero seek time is passed, negative ones included; openPlayer passes 0, so the
        // extra is left out.
        if (seekByTime != 0) {
            intent.putExtra("TIMESTARTNOTIFICATION", seekByTime);
        }
        // The result is delivered to the given activity, which need not be this one.
        activity.startActivityForResult(intent, playerRequestCode);
    }

    /**
     * A call while loginInProgress is true, or on an inactive activity, returns at once; in the
     * shown code the flag is cleared again only by LoginFlowCallback.onFailure.
     */
    protected void showLogin(Bundle extras, boolean isLogout) {

        if (!checkActivityActive("openLogin") || loginInProgress) {
            BreadcrumbLogger.debug("WhitelabelActivity", "openLoginCalled before :" + loginInProgress);
            return;
        }

        loginInProgress = true;
        BreadcrumbLogger.debug("WhitelabelActivity", " openLogin");

        // With isLogout, a stored user is logged out first and the spinner stays up until
        // LoginFlowCallback closes it; without isLogout the login screen opens directly.
        if (isLogout) {
            showLoadingDialog();
            BreadcrumbLogger.debug("WhitelabelActivity", " hasUnauthorized, " + getClass().getSimpleName());
            // With no stored user no logout runs, so the spinner is closed and the login screen
            // is opened directly.
            if (UserDao.getUser(this) != null) {
                // The Logout object is not stored; LoginFlowCallback carries this activity and the
                // extras to the later redirect.
                new Logout(this, isLogout, new LoginFlowCallback(this, extras));
            } else {
                dismissLoadingDialog();
                redirectToLogin(extras);
            }
        } else {
            redirectToLogin(extras);
        }
    }

    /**
     * Stops listening for push notification broadcasts
     */
    @Override
    protected void onPause() {
        // Set to null after unregistering, so a second onPause without a matching onResume does
        // not unregister twice.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
        super.onPause();
    }

    /**
     * Starts listening for push notification broadcasts while the screen is visible
     */
    @Override
    protected void onResume() {
        // A new receiver is created on every resume and paired with the unregister in onPause, so
        // pushes are handled only between resume and pause.
        pushReceiver = new PushNotificationReceiver(pushListener);
        IntentFilter pushFilter = new IntentFilter("PUSH_NOTIFICATION_RECEIVER");
        // From Android 13 (API 33) the receiver is registered as not exported, so other apps
        // cannot send it broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, pushFilter);
        }
        super.onResume();
    }

    //Client which will connect to the GpsService
    private GpsService gpsService = null;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    protected final ServiceConnection gpsConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to GpsService, cast the IBinder and get the GpsService instance
            GpsService.LocalBinder binder = (GpsService.LocalBinder) service;
            // onGpsConnected runs right after the service is stored, so overrides can already use
            // gpsService.
            gpsService = binder.getService();
            onGpsConnected();
        }

        // Binding death and null binding are ignored, so gpsService keeps any earlier reference
        // until onServiceDisconnected clears it.
        @Override
        public void onBindingDied(ComponentName name) {
        }

        @Override
        public void onNullBinding(ComponentName name) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // pauseGps and onGpsConnected check for null, so location calls are skipped while
            // unbound.
            gpsService = null;
        }
    };

    /**
     * Called after service binding GPS
     * Override this method to subscribe to desired updates
     */
    protected void onGpsConnected() {
        if (gpsService != null) {
            gpsService.startLocationUpdates();
        }
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A "type" extra that is itself a Bundle is unwrapped, as openBaseActivityWithExtras sends
        // it; any other "type" value keeps the whole extras bundle as intentExtras.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("type")) {
                intentExtras = (extras.get("type") instanceof Bundle) ? extras.getBundle("type") : extras;
            }
        }

        // Registered before super.onCreate because a LayoutInflater accepts only one factory;
        // passing getDelegate() lets the iconics factory hand ordinary views on to AppCompat.
        com.mikepenz.iconics.Iconics.init(getApplicationContext());
        com.mikepenz.iconics.Iconics.registerFont(new FontAwesome());
        com.mikepenz.iconics.Iconics.registerFont(new GoogleMaterial());
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new com.mikepenz.iconics.context.IconicsLayoutInflater2(getDelegate()));

        super.onCreate(savedInstanceState);

        // Toolbar styling is skipped when no whitelabel settings are stored, leaving the theme's
        // toolbar unchanged.
        whitelabelConfig = WhitelabelDao.getWhitelabel(getApplicationContext());
        if (getSupportActionBar() != null && whitelabelConfig != null) {
            setupToolbar(getSupportActionBar());
        }

        ApiRequest.installSecurityProvider(this);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setActionBarTitleRes(int title) {
        setActionBarTitle(getResources().getString(title));
    }

    public void setActionBarTitle(String title) {
        ActionBar actionHome = getSupportActionBar();
        if (actionHome != null) {
            actionHome.setTitle(title);
        }
    }

    /**
     * Lets subclasses restyle the toolbar later, for example with the close icon when isClose is
     * true; it reuses the whitelabelConfig loaded in onCreate.
     */
    protected void refreshToolbar(boolean isClose) {
        if (getSupportActionBar() != null) {
            configureToolbar(getSupportActionBar(), isClose);
        }
    }

    /**
     * Shows the loading spinner once, until it is dismissed
     */
    public void showLoadingDialog() {

        // A non-null loadingDialog means one is already up, so repeated calls show a single
        // spinner; dismissLoadingDialog must set it back to null before another can appear.
        if (isFinishing() || loadingDialog != null) {
            return;
        }

        loadingDialog = new LoadingDialog();
        // Not cancelable, so back and outside taps do not close it; only dismissLoadingDialog
        // does.
        loadingDialog.setCancelable(false);

        if (loadingDialog != null &&
                !isLoadingDialogShowing()) {
            loadingDialog.show(getSupportFragmentManager(), loadingDialog.getClass().getName());
        }
    }

    public void handlePushMessage(RemoteMessage message) {
        // Passes an app state of 0 on to the notification service.
        dispatchPushMessage(message, 0);
    }

    public void dispatchPushMessage(RemoteMessage notification, int appState) {
        EllarenFirebaseMessagingService.showNotification(this, notification, appState);
    }

    /**
     * Only one message dialog exists at a time: any previous one is dismissed, with an error there
     * only logged, before a new one titled with the message is shown.
     */
    public void showMessageDialog(String message) {
        if (isFinishing()) {
            return;
        }
        try {
            if (messageDialog != null) {
                messageDialog.dismiss();
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        messageDialog = new SingleMessageDialog();
        messageDialog.setTitle(message);
        if (messageDialog != null &&
                !isMessageDialogShowing()) {
            messageDialog.show(getSupportFragmentManager(), messageDialog.getClass().getName());
        }
    }

    public boolean isToolbarDark() {
        Toolbar toolbar = findViewById(R.id.action_bar);

        // Without a toolbar view the dark check runs on white.
        int color = Color.WHITE;
        if (toolbar != null) {
            // Reads back the background color that configureToolbar set.
            color = ((ColorDrawable) toolbar.getBackground()).getColor();
        }

        boolean isDark = Utils.isDarkColor(color);

        return isDark;
    }

    /**
     * Stops updates but keeps the service binding; onGpsConnected or a subclass must start them
     * again.
     */
    protected void pauseGps() {

        if (gpsService != null) {
            gpsService.stopLocationUpdates();
        }
    }

    public boolean isActivityActive() {
        return checkActivityActive("");
    }

    /**
     * Active means neither finishing nor destroyed; an inactive result leaves a breadcrumb naming
     * the subclass and the caller's label, for example "openLogin" from showLogin.
     */
    public boolean checkActivityActive(String requisition) {

        boolean isActive = !isFinishing() && !isDestroyed();

        String className = getClass().getSimpleName();

        if (!isActive) {
            BreadcrumbLogger.leaveBreadcrumb("Activity: " + className + ", activity is not active Requisition: " + requisition);
        }

        return isActive;
    }

    public void updateBackArrow(boolean isClose) {

        boolean isDark = isToolbarDark();

        ActionBar actionHome = getSupportActionBar();
        if (actionHome != null) {

            // Icons are chosen for contrast: on a dark toolbar the plain back arrow or close icon,
            // on a light one their dark variants.
            int backArrow = R.drawable.ic_back_arrow_dark;

            if (isClose) {
                backArrow = isDark ? R.drawable.ic_close : R.drawable.ic_close_dark;
            } else {
                backArrow = isDark ? R.drawable.ic_back_arrow : R.drawable.ic_back_arrow_dark;
            }

            actionHome.setHomeAsUpIndicator(backArrow);
        }
    }

    /**
     * Apply shape and colors based on the stored whitelabel information
     *
     * @param textView   text view company name
     * @param logo       image view company logo
     * @param toolbar    toolbar for customization
     * @param shape      background view with
     * @param glide      Instance of Glide Request Manager
     * @param searchItem search item from menu, if necessary
     */
    protected void applyWhitelabelLayout(TextView textView, ImageView logo, Toolbar toolbar,
                                         View shape, GlideRequests glide, MenuItem searchItem) {

        BreadcrumbLogger.debug("WhitelabelActivity", "changeWhitelabelLayout");
        // Reloads whitelabel settings from storage instead of using whitelabelConfig, and changes
        // nothing when none are stored.
        Whitelabel whitelabel = WhitelabelDao.getWhitelabel(this);
        if (whitelabel != null) {
            // An IllegalArgumentException from shape styling is logged so the logo and search
            // field are still styled.
            try {
                // Inner Shape color
                Utils.setShape(findViewById(R.id.inner_view), whitelabel);

                if (shape != null) {
                    Utils.setShape(shape, whitelabel);
                }
            } catch (IllegalArgumentException e) {
                BreadcrumbLogger.logException(e);
            }

            Integer defaultColor = getResources().getColor(R.color.company_toolbar_top);

            BreadcrumbLogger.debug("WhitelabelActivity", "bindGlideCenterSide");
            // The logo is loaded through the helper with the company default color and the
            // logo_top drawable.
            ViewUtils.loadImageWithBackground(null, glide, logo, defaultColor, R.drawable.logo_top);

            // Color search input text
            if (searchItem != null) {

                int primaryColor;
                try {
                    if (defaultColor instanceof Integer) {
                        primaryColor = defaultColor;
                    } else if ((Object) defaultColor instanceof String) {
                        primaryColor = Utils.parserColor((String) (Object) defaultColor);
                    } else {
                        primaryColor = R.color.white;
                    }
                } catch (Exception e) {
                    BreadcrumbLogger.logException(e);
                    primaryColor = R.color.white;
                }

                // Search text and hint use white on a dark color and black on a light one.
                boolean isDark = Utils.isDarkColor(primaryColor);

                // Expects the item's action view to be an AppCompat SearchView, whose inner text
                // field has the id search_src_text.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                TextView searchEditText = searchView.findViewById(R.id.search_src_text);
                searchEditText.setTextColor(getResources().getColor(isDark ? R.color.white : R.color.black));
                searchEditText.setHintTextColor(getResources().getColor(isDark ? R.color.white : R.color.black));
            }

            Utils.hasWhiteLabelPicture(whitelabel);
        }
    }

    /**
     * Starts checking for a newer app version
     */
    protected void initUpdateManager() {

        // The checker is kept in updateManager because the update dialog's button later calls
        // openStore on it.
        updateManager = new AppUpdateChecker();
        updateManager.checkForUpdate(getApplicationContext(), updateListener);
    }

    /**
     * The dialog is built inside runOnUiThread; activity state is checked both before posting and
     * just before showing, since the activity may finish in between.
     */
    public UpdateCallback updateListener = new UpdateCallback() {

        @Override
        public void onUpdateAvailable() {

            if (!isActivityActive()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Material light dialog theme on Android 5.0 (API 21) and later, Holo light
                    // before that.
                    int dialogTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            ? android.R.style.Theme_Material_Light_Dialog_NoActionBar
                            : android.R.style.Theme_Holo_Light_Dialog;

                    AlertDialog.Builder builder = new AlertDialog.Builder(WhitelabelActivity.this, dialogTheme);
                    builder.setTitle(R.string.new_version_title);
                    builder.setMessage(R.string.new_version_message);
                    Dialog dialog = builder.setPositiveButton(R.string.new_version_update,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opening the store also finishes this activity; the cancel
                                    // button only closes the dialog.
                                    updateManager.openStore(WhitelabelActivity.this);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.new_version_cancel, null)
                            .create();

                    if (!isActivityActive()) {
                        return;
                    }

                    dialog.show();
                }
            });
        }

        @Override
        public void onNoUpdate() {

        }

        // A required update shows the same dialog as an available one, cancel button included.
        @Override
        public void onUpdateRequired() {
            onUpdateAvailable();
        }
    };

    /**
     * Adds a shortcut that opens MyLocationActivity with action MY_LOCATION, labelled with the
     * panic string and passed 1 as its rank; any failure is reported, not thrown.
     */
    public void createLocationShortcut() {
        try {
            Intent intent = new Intent(getApplicationContext(), MyLocationActivity.class);
            intent.setAction("MY_LOCATION");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            String panic = getResources().getString(R.string.notification_panic);
            ViewUtils.addShortcutWithRank(this, "myLocation", panic, panic, R.drawable.ic_warning_red, intent, 1);

        } catch (Exception e) {
            BreadcrumbLogger.reportException(e, "createShortCutRequestHelp");
        }
    }

    /**
     * Runs only on Android 7.1 (API 25) and later, where ShortcutManager exists.
     */
    public void createCameraShortcut(Camera2 camera, Object icon, Class<?> clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                SharedPreferences dataSP = getSharedPreferences("CAMERA_SHORTCUT", MODE_PRIVATE);
                // The last camera given a shortcut is kept in preferences, with 0 when nothing is
                // stored, so a repeated call for the same camera returns here.
                int lastCameraId = dataSP.getInt("lastCameraId", 0);

                if (lastCameraId == camera.getRemoteId()) return;

                // A camera without a user sends userId "0".
                int userId = (camera.getUser() != null) ? camera.getUser().getId() : 0;

                Intent shortCutIntent = new Intent(getApplicationContext(), clazz);
                shortCutIntent.setAction("CAMERA_SHORTCUT");
                shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The camera fields travel as intent extras, with the camera id and user id as
                // strings.
                shortCutIntent.putExtra("id", String.valueOf(camera.getRemoteId()));
                shortCutIntent.putExtra("streamName", camera.getStreamName());
                shortCutIntent.putExtra("title", camera.getTitle());
                shortCutIntent.putExtra("isWebRtc", camera.isWebrtc());
                shortCutIntent.putExtra("isP2P", camera.isP2P());
                shortCutIntent.putExtra("factory", camera.getFactory());
                shortCutIntent.putExtra("plan", camera.getPlan());
                shortCutIntent.putExtra("streamUrl", camera.getStreamUrl());
                shortCutIntent.putExtra("webrtcData", camera.getWebrtcData());
                shortCutIntent.putExtra("userId", String.valueOf(userId));

                String shortCutId = String.valueOf(camera.getRemoteId());
                String shortCutTitle = camera.getTitle();
                ViewUtils.addShortcut(this, shortCutId, shortCutTitle, icon, shortCutIntent);

                // Saved only after addShortcut returns, so if it throws the previous id stays and
                // a later call can retry.
                dataSP.edit().putInt("lastCameraId", camera.getRemoteId()).apply();

                final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager == null) return;

                // With more than three dynamic shortcuts, all but "status", the new camera and the
                // previous camera are removed; for example with status, 5, 7, 9 and a new 11 added
                // after 9, ids 5 and 7 are removed.
                if (shortcutManager.getDynamicShortcuts().size() > 3) {
                    List<String> shortcutsToRemove = new ArrayList<>();
                    for (ShortcutInfo shortcut : shortcutManager.getDynamicShortcuts()) {
                        if (!shortcut.getId().equals("status") &&
                                !shortcut.getId().equals(shortCutId) &&
                                !shortcut.getId().equals(String.valueOf(lastCameraId))) {
                            shortcutsToRemove.add(shortcut.getId());
                        }
                    }
                    shortcutManager.removeDynamicShortcuts(shortcutsToRemove);
                }
            } catch (Exception e) {
                BreadcrumbLogger.reportException(e, "Create Shortcut");
            }
        }
    }

    /**
     * Logs out and opens login, passing intentExtras so the pending screen can be restored
     * afterwards.
     */
    protected void redirectOnUnauthorized() {
        WhitelabelActivity.this.showLogin(intentExtras, true);
    }

    /**
     * Computed once through ViewUtils and cached; a result of 0 or less is computed again on the
     * next call.
     */
    public int getActionBarHeight() {
        if (actionBarHeight <= 0) {
            actionBarHeight = new ViewUtils(this).getActionBarSize();
        }
        return actionBarHeight;
    }

    public void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            // SHOW_IMPLICIT requests the keyboard without forcing it.
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            // Looks up the platform status_bar_height dimension by name; if it is missing the
            // value stays 0 and the lookup repeats on each call.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    public int getScreenWidth() {
        return Utils.getWidth(this);
    }

    /**
     * Can be called from a background thread: the work is posted to the UI thread and isFinishing
     * is checked again there, since the activity may finish before it runs.
     */
    public void hideKeyboardOnUiThread() {
        if (isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with
                        // SHOW_FORCED.
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    /**
     * While finishing, the dialog is left alone and the field keeps its value; if dismiss throws,
     * the field is cleared anyway so showLoadingDialog can create a new one.
     */
    public void dismissLoadingDialog() {

        try {
            if (!isFinishing() && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            loadingDialog = null;
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Unlike hideKeyboardOnUiThread it runs at once on the calling thread, and it also skips views
     * whose window token is null.
     */
    public void hideKeyboardNow() {
        if (!isFinishing()) {
            View focus = getCurrentFocus();
            if (focus != null) {
                IBinder token = focus.getWindowToken();
                if (token != null) {
                    InputMethodManager inputMethod = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethod != null) {
                        inputMethod.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns true when a click is already locked, so the caller can drop it; otherwise it takes
     * the lock and returns false, and the caller releases it with unlockClickDelayed or
     * unlockClickAfter.
     */
    protected boolean tryLockClick() {

        if (clickLocked) {
            return true;
        }

        clickLocked = true;
        return false;
    }

    /**
     * A dialog created but not yet attached counts as not showing.
     */
    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isAdded();
    }
}
