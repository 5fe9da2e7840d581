package camera.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.ui.activity.PlayerEasyCamActivity;
import com.ellaren.ui.activity.WhitelabelActivity;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;

import java.text.NumberFormat;

public class CameraDialogHelper {

    private Activity activity;
    public ProgressDialog progressDialog;

    public CameraDialogHelper(){}
    public CameraDialogHelper(Activity a){
        this.activity = a;
    }
    /**
     * Gets the camera recording distance label with current option
     * @param option Distance option
     * @return String distance text
     */
    public static String getRecordDistanceText(final Context context, final int option) {

        // Stays empty when there is no context to read resources from.
        String value="";
        if(context == null){
            return value;
        }
        switch (option) {
            case 0:
                value = context.getResources().getString(R.string.disable_record);
                break;
            case 1:
                value = context.getResources().getString(R.string.distance_low);
                break;
            case 2:
                value = context.getResources().getString(R.string.distance_medium);
                break;
            case 3:
                value = context.getResources().getString(R.string.distance_high);
                break;
            // Options above 3, and negative ones, all show the very high label.
            default:
                value = context.getResources().getString(R.string.distance_very_high);
                break;
        }

        return value;
    }

    /**
     * Returns 3 for both flags, 2 for motion only, 1 for record only and 0 for neither.
     */
    public static int getRecordMode(final boolean enableRecord, final boolean enableMotion) {

        if (enableRecord && enableMotion) {
            return 3;
        }
        if (!enableRecord && enableMotion) {
            return 2;
        }
        if (enableRecord && !enableMotion) {
            return 1;
        }
        return 0;
    }

    /**
     * Gets a String representation for a device IP
     * @param i IP to convert
     * @return String IP string
     */
    public static String ipToString(int i) {
        byte[] addr = new byte[4];
        StringBuffer buf = new StringBuffer();
        addr[3] = (byte) i;
        addr[2] = (byte) (i >>> 8);
        addr[1] = (byte) (i >>> 16);
        addr[0] = (byte) (i >>> 24);
        // Masking with 255 prints each signed byte as 0 to 255 instead of a negative number.
        return buf.append(addr[0] & 255).append('.').append(addr[1] & 255).append('.').append(addr[2] & 255).append('.').append(addr[3] & 255).toString();
    }

    /**
     * Converts FPS number to configuration level
     * @param fps number
     * @return int
     */
    public static int getFpsLevel(int fps) {

        BreadcrumbLogger.addBreadcrumb("Fps smartCam: " + fps);
        // 1 to 5 fps maps to 5, 6 to 10 maps to 10, and values below 1 or above 10 map to 15.
        if (fps < 1 || fps > 5) {
            return (fps <= 5 || fps > 10) ? 15 : 10;
        }
        return 5;
    }

    /**
     * Shows a progress dialog
     * @param body progress message
     * @param type progress type
     * @param indeterminate boolean
     * @param cancelable boolean
     * @return ProgressDialog instance
     */
    public ProgressDialog showProgressDialog(String body, int type, boolean indeterminate, boolean cancelable) {

        // Any dialog still showing is cancelled without firing its listener, since
        // setOnCancelListener(null) comes first and setCancelable(true) lets cancel proceed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.setOnCancelListener(null);
                progressDialog.setCancelable(true);
                progressDialog.cancel();
            }
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(indeterminate);
        // A null format hides the "x/y" count text.
        progressDialog.setProgressNumberFormat(null);
        if (indeterminate) {
            progressDialog.setProgressPercentFormat(null);
        }
        progressDialog.setProgressStyle(type);
        progressDialog.setMessage(body);
        progressDialog.setCancelable(cancelable);
        // The dialog is built but not shown; callers must call show.
        return progressDialog;
    }

    /**
     * Creates an IOTC compatible DeviceInfo object
     * @param myCamera the camera to extract the info from
     * @return DeviceInfo
     */
    public DeviceInfo buildDeviceInfo(MyCamera myCamera) {

        String login;
        String pass;
        String uid;
        String name;
        DeviceInfo cameraInfo;
        name = myCamera.g0();
        uid = myCamera.i0();
        // The login is always "admin", whatever the camera holds.
        login = "admin";
        pass = myCamera.h0();

        cameraInfo = new DeviceInfo(1, myCamera.j0(), name, uid, login, pass, "", 3, 0, null);
        // Overrides the video quality with 4 after construction.
        cameraInfo.VideoQuality = 4;
        return cameraInfo;
    }

    public void startPlayer(Activity activity, Camera2 device, long date) {
        startPlayerWithOptions(activity, device, date, false);
    }

    /**
     * Opens the camera player
     * @param activity the activity starting the player
     * @param currentCamera the device object
     * @param timeStartNotification notification start time, passed on when not 0
     * @param startNewTask true to keep the activities on top, false to clear them
     */
    public void startPlayerWithOptions(Activity activity, Camera2 currentCamera, long timeStartNotification, boolean startNewTask) {

        // Does nothing if the activity is no longer active, so no intent is started on a finishing
        // activity.
        if (!Utils.activityIsActive(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, PlayerEasyCamActivity.class);
        if (!startNewTask) {
            // Closes activities above an existing player instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("MYEASYCAMDEVICE", currentCamera);
        // 0 means no notification time, so the extra is left out.
        if (timeStartNotification != 0) {
            intent.putExtra("TIMESTARTNOTIFICATION", timeStartNotification);
        }
        activity.startActivityForResult(intent, WhitelabelActivity.playerRequestCode);
    }

    /**
     * Hides progress Dialog
     * @param removeListener boolean
     * @param showError boolean
     */
    public void dismissProgressDialog(boolean removeListener, boolean showError) {
        try {
            // A dialog that is not showing is left alone, so no error alert appears either.
            if (progressDialog != null && progressDialog.isShowing()) {
                BreadcrumbLogger.addBreadcrumbWithDetail("EasycamDeviceUtils", "setCancelProgressDialog");
                if (removeListener) {
                    progressDialog.setOnCancelListener(null);
                }
                // Made cancelable so a dialog set up as non-cancelable can still be dismissed.
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
                if (showError) {
                    AlertDialog.Builder builderError = new AlertDialog.Builder(activity, DialogFactory.getDialogTheme());
                    builderError.setMessage(activity.getString(R.string.error_update));
                    builderError.setNegativeButton(R.string.close, null);
                    builderError.show();
                }
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Shows an update confirmation dialog will ask for action
     * @param version update version
     * @param onConfirm a listener for positive button
     */
    public void showUpdateDialog(String version, DialogInterface.OnClickListener onConfirm) {
        showUpdateDialogWithCallbacks(version, onConfirm, null);
    }

    /**
     * Shows an update confirmation dialog will ask for action
     * @param version update version
     * @param onConfirm a listener for positive button
     * @param onCancel a listener for negative button
     */
    public void showUpdateDialogWithCallbacks(String version, final DialogInterface.OnClickListener onConfirm, final DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, DialogFactory.getDialogTheme());
        dialog.setTitle(activity.getString(R.string.update_firmware_ota));
        dialog.setMessage(activity.getString(R.string.show_version_name, new Object[]{version}));
        dialog.setNegativeButton(R.string.cancel_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onCancel != null) {
                    onCancel.onClick(dialog, which);
                }
            }
        });

        dialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirm != null) {
                    onConfirm.onClick(dialog, which);
                }
                // The caller's listener runs first; the download progress dialog is then shown as
                // horizontal, indeterminate and not cancelable.
                showProgressDialog(activity.getString(R.string.start_download), 1, true, false).show();
            }
        });
        dialog.show();
    }

    /**
     * Updates the progress dialog currently showing, without a cancel listener
     * @param body progress message
     * @param isIndeterminate boolean
     * @param isCancellable boolean
     * @return ProgressDialog instance
     */
    public ProgressDialog showProgress(String body, boolean isIndeterminate, boolean isCancellable) {
        return updateProgressDialog(body, isIndeterminate, isCancellable, null);
    }

    /**
     * Updates the progress dialog if it is showing
     * @param message progress message
     * @param isIndeterminate boolean
     * @param isCancellable boolean
     * @param cancelListener listener set when cancellable
     * @return ProgressDialog instance
     */
    public ProgressDialog updateProgressDialog(String message, boolean isIndeterminate, boolean isCancellable, DialogInterface.OnCancelListener cancelListener) {
        // Changes nothing when no dialog is showing and returns the current field, which may be
        // null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setIndeterminate(isIndeterminate);
            // The listener is only set when cancelable, so a listener set before is kept when
            // isCancellable is false.
            if (isCancellable) {
                progressDialog.setOnCancelListener(cancelListener);
            }
            if (isIndeterminate) {
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
            } else {
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                // Determinate mode shows a percent with a maximum of 100.
                progressDialog.setMax(100);
            }
        }
        return progressDialog;
    }
}
