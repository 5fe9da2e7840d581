/*
 * Checks a camera UID given during setup, asks the server about its owner through
 * DeviceCredentials.checkOwner, and then starts the vendor-specific connection that moves setup
 * forward. validate is the entry point. applyUid accepts the UID and sets the device stream name,
 * and the anonymous RegistrationListener handles the server's answer. When the owner check passes,
 * a CameraLogin or DeviceTask is started with setupListener, whose events end in
 * releaseWithResult, showError or finishWithStep. Those move to the UI thread and drive the step
 * through setStep into the host callback. The cancelled flag, set by cancelAttempt and cleared by
 * validate, turns every later callback into a no-op.
 */
package com.ellaren.control.wifi;

import android.view.View;
import android.widget.Toast;

import com.ellaren.auth.CameraBrand;
import com.ellaren.chat.service.DeviceCredentials;
import com.ellaren.control.callback.RegistrationListener;
import com.ellaren.control.callback.RegistrationStep;
import com.ellaren.control.callback.ResultListener;
import com.ellaren.control.callback.ValidateListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraService;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.smartcam.setup.SetupFragment;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.util.BreadcrumbLogger;

import app.device.cloud.CameraSource;
import app.device.cloud.DeviceInfoParser;
import app.device.cloud.DeviceTask;
import app.setup.step.SetupStepListener;
import camera.connect.CameraLogin;

import java.util.Timer;
import java.util.TimerTask;

public class QrCodeControl extends SetupFragment {

    //region fields

    private static String TAG = "QrCodeControl";

    /**
     * Refreshed from callback.getDevice() on each validate call; applyUid writes its stream name
     * and fetchUserName its device password, so the other methods assume validate ran first.
     */
    private Camera2 device;
    /**
     * Set for INTELBRAS only, by applyUid from the parsed UID; a null parse rejects the UID, and a
     * valid one is handed to DeviceTask.startWork once the owner check passes.
     */
    protected CameraSource wifiConnector;
    /**
     * Starts at DENIED so the first validate call reaches the server; RELEASED makes validate
     * return true at once, and WAITING makes it return false while a check is in flight.
     */
    protected RegistrationStep currentStep = RegistrationStep.DENIED;
    /**
     * Updated on every applyUid call, even for rejected UIDs, and used by showError as the UID to
     * block.
     */
    private String currentUid = "";
    protected boolean validated = false;
    protected String lastUid = "";
    /**
     * Set by blockVerify when the UID matches lastUid, and cleared by its TimerTask 20 s later.
     */
    protected boolean ignoreSameUid = false;
    /**
     * Set by cancelAttempt and cleared by validate; every checkOwner and setupListener callback
     * returns early while it is true, so events from an abandoned attempt change nothing.
     */
    private boolean cancelled;
    private View loadingView;
    protected ValidateListener validateListener;
    /**
     * Created only when the owner check passes under ZOWEE; cancelAttempt checks it before
     * intelbrasWifi.
     */
    private CameraLogin zoweeWifi;
    private DeviceTask intelbrasWifi;

    //endregion

    //region methods

    /***
     * Block verification for some time with a given uid.
     *
     * @param uid
     */
    private void blockVerify(final String uid) {
        // The comparison tolerates a null lastUid, and validated is reset so the UID must be
        // checked again.
        BreadcrumbLogger.logOnly(TAG + " Validate block verify");
        ignoreSameUid = lastUid != null && lastUid.equals(uid);
        validated = false;
        // Nothing is scheduled once the host activity is no longer active.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One-shot task after 20000 ms; it runs on the Timer's own thread, clears
                    // ignoreSameUid and then cancels itself.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BreadcrumbLogger.logOnly(TAG + " Validate ignoreSameUid free");
                            ignoreSameUid = false;
                            cancel();
                        }
                    }, 20000);
                } catch (Exception e) {
                    BreadcrumbLogger.logExceptionWithMessage(e, TAG + " Validate existsCam");
                }
            }
        });
    }

    /***
     * Finish with a given registration step on UI thread.
     * @param step
     */
    private void finishWithStep(final RegistrationStep step) {
        // Used by setupListener.onCancel. On the UI thread it applies the step without a toast,
        // tells the host the UID is invalid, and then cancels the vendor attempt, which mutes any
        // later events.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStep(step, 0);
                if (callback != null) {
                    callback.onInvalidUid();
                }
                cancelAttempt();
            }
        });
    }




    /***
     * Fetch the username from the server
     */
    private void fetchUserName() {
        // Runs right after the vendor connection starts; the result is written straight into
        // device.
        DeviceCredentials api = new DeviceCredentials(getActivity(), device);
        api.fetchP2pPassword(new ResultListener() {
            @Override
            public void onError(Object error) {
                // Only an unauthorized error reaches the host; any other error, like a null
                // success result, leaves a fixed default password on the device.
                boolean notAuthorized = Utils.isUnauthorized(error);
                if (notAuthorized) {
                    callback.onUnauthorized();
                } else {
                    device.setDevicePassword("admin");
                }
            }

            @Override
            public void onSuccess(String result) {
                device.setDevicePassword(result == null ? "admin" : result);
            }
        });
    }


    /**
     * Release with a given result
     *
     * @param step   result step
     * @param delete whether we should delete
     */
    private void releaseWithResult(final RegistrationStep step, final boolean delete) {
        // Reached from setupListener.setBusy and onStart. On the UI thread it sets the step, asks
        // the host to release with or without delete, and then calls onReleased; a later validate
        // call then returns true at once.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStep(step, 0);
                if (callback != null) {
                    callback.releaseWithDelete(delete);
                    callback.onReleased();
                }
            }
        });
    }


    /***
     * Show an error message on UI thread. This can either
     * be a string or an integer from string resources.
     *
     * @param message the error message
     */
    private void showError(final Object message) {
        // Treats the attempt as rejected. On the UI thread it hides loading, goes DENIED, reports
        // validation false, blocks the current UID for 20 s and shows a long toast.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                setStep(RegistrationStep.DENIED);
                if (validateListener != null) {
                    validateListener.onValidated(false);
                }
                blockVerify(currentUid);
                Toast toast = null;
                // A String is shown as given and an Integer as a string resource id; any other
                // type skips the toast but keeps the state changes above.
                if (message instanceof String) {
                    toast = Toast.makeText(getContext(), (String) message, Toast.LENGTH_LONG);
                } else if (message instanceof Integer) {
                    toast = Toast.makeText(getContext(), (Integer) message, Toast.LENGTH_LONG);
                } else {
                    return;
                }
                toast.show();
            }
        });
    }

    /***
     * Apply the user's inputted id to the device.
     *
     * @param uid the device id
     * @return if the uid parsing was a success
     */
    private boolean applyUid(String uid) {
        // Recorded before any check, so a rejected UID is still the one showError blocks.
        this.currentUid = uid;
        // Without a device from the host, no UID is accepted.
        if (device == null) {
            return false;
        }
        if (getVendor() == CameraBrand.ZOWEE) {
            // ZOWEE: the UID must pass CameraService.isValidCameraUid and is stored upper-cased as
            // the stream name, so abc12 becomes ABC12.
            if (CameraService.isValidCameraUid(uid)) {
                device.setStreamName(uid.toUpperCase());
            } else {
                return false;
            }
        } else if (getVendor() == CameraBrand.INTELBRAS) {
            // INTELBRAS: the scanned text must parse into a CameraSource; its CRLF breaks become
            // underscores in the stream name, so a\r\nb is stored as a_b.
            wifiConnector = DeviceInfoParser.parse(uid);
            if (wifiConnector == null) {
                return false;
            }
            device.setStreamName(uid.replaceAll("\r\n", "_"));
        } else {
            // Any other vendor is rejected.
            return false;
        }
        return true;
    }

    /**
     * Change registration step
     *
     * @param step
     */
    protected void setStep(RegistrationStep step) {
        // Without a host callback the step is not recorded, so currentStep keeps its old value.
        if (callback == null) {
            return;
        }
        currentStep = step;
        BreadcrumbLogger.logOnly("QrcodeControll: actual step - " + currentStep);
        // Only WAITING maps to onWaiting; RELEASED and DENIED both report onIdle.
        if (currentStep.equals(RegistrationStep.WAITING)) {
            callback.onWaiting();
        } else {
            callback.onIdle();
        }

    }

    /***
     * Cancel current attempt, depending of the vendor type
     * @return
     */
    protected boolean cancelAttempt() {
        // cancelled is set first, so pending callbacks are muted even when no connection exists
        // and false is returned.
        cancelled = true;
        // The return value is whatever the vendor SDK's own stop call reports.
        if (zoweeWifi != null) {
            applyStep(RegistrationStep.DENIED, 0);
            return zoweeWifi.stopLogin();
        }
        if (intelbrasWifi != null) {
            applyStep(RegistrationStep.DENIED, 0);
            return intelbrasWifi.cancelWork();
        }
        return false;
    }

    /**
     * Apply step with a message on ui thread
     *
     * @param step
     * @param message
     */
    protected void applyStepOnUi(final RegistrationStep step, final int message) {
        // Posts applyStep to the UI thread, and does nothing once the host activity is inactive.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStep(step, message);
            }
        });
    }

    /**
     * Apply a registration step with a message
     *
     * @param step
     * @param message
     */
    protected void applyStep(RegistrationStep step, int message) {
        // Touches views, so it must run on the UI thread; the cast requires the host activity to
        // be a ConfigureSmartCamActivity.
        loadingView.setVisibility(View.GONE);
        ((ConfigureSmartCamActivity) getActivity()).dismissLoadingDialog();
        setStep(step);
        // A message of 0 means no toast.
        if (message == 0) {
            return;
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Validate the user's given the UID
     *
     * @param uid             the uid
     * @param loadingView     the loading view
     * @param validateListener the validate listener
     * @return the boolean
     */
    protected boolean validate(String uid, View loadingView, ValidateListener validateListener) {
        // Caches the loading view and listener for later UI updates, refreshes the device from the
        // host, and clears cancelled so the new attempt's callbacks are heard.
        this.loadingView = loadingView;
        this.validateListener = validateListener;
        this.device = callback.getDevice();
        this.cancelled = false;
        // A rejected UID goes DENIED and shows the invalid-UID toast through showError, which also
        // blocks the UID; no server call is made.
        if (!applyUid(uid)) {
            setStep(RegistrationStep.DENIED);
            showError(R.string.easycam_uid_invalid);
            return false;
        }
        // A released attempt returns true at once; one still waiting returns false, so repeated
        // calls do not start a second check.
        if (currentStep.equals(RegistrationStep.RELEASED)) {
            return true;
        } else if (currentStep.equals(RegistrationStep.WAITING)) {
            return false;
        }
        // Marked WAITING before the request so that overlapping calls are refused by the check
        // above.
        setStep(RegistrationStep.WAITING);
        BreadcrumbLogger.addBreadcrumb(TAG + "called validate");
        DeviceCredentials validateApi = new DeviceCredentials(getActivity(), device);
        validateApi.checkOwner(new RegistrationListener() {
            @Override
            public void onServerError() {
                if (cancelled) {
                    return;
                }
                // On a server error, validation fails and the step returns to DENIED with a short
                // server-error toast.
                if (validateListener != null) {
                    validateListener.onValidated(false);
                }
                applyStepOnUi(RegistrationStep.DENIED, R.string.server_error);
            }

            @Override
            public void onUnauthorized() {
                if (cancelled) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onUnauthorized();
            }

            @Override
            public void onRegistered() {
                if (cancelled) {
                    return;
                }
                if (!Utils.activityIsActive(getActivity())) {
                    return;
                }
                // The owner check passed: the UID is blocked for 20 s, loading is shown and the
                // vendor connection starts, with its events coming back through setupListener.
                blockVerify(uid);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QrCodeControl.this.loadingView.setVisibility(View.VISIBLE);
                    }
                });
                if (getVendor() == CameraBrand.ZOWEE) {
                    zoweeWifi = new CameraLogin();
                    zoweeWifi.connectWithTimeout(uid, setupListener);
                } else if (getVendor() == CameraBrand.INTELBRAS) {
                    intelbrasWifi = new DeviceTask();
                    intelbrasWifi.startWork(wifiConnector, setupListener);
                }
                fetchUserName();
            }

            @Override
            public void onRegisteredCamera(String cameraName) {
                if (cancelled) {
                    return;
                }
                if (!Utils.activityIsActive(getActivity())) {
                    return;
                }
                // The camera is registered elsewhere: the error text is formatted with the name
                // the server sent, and showError sets the step back to DENIED.
                showError(getActivity().getResources().getString(R.string.registered_camera, cameraName));
            }
        });
        // With the step just set to WAITING, this is false unless a callback released it before
        // checkOwner returned.
        return currentStep.equals(RegistrationStep.RELEASED);
    }

    /**
     * Shared by both vendor connections, and every event is dropped after cancelAttempt. onStart
     * and setBusy release the step, with setBusy passing its flag as the delete choice; onRetry
     * cancels, and onCancel ends through finishWithStep.
     */
    private SetupStepListener setupListener = new SetupStepListener() {
        @Override
        public void onRetry() {
            if (cancelled) {
                return;
            }
            cancelAttempt();
        }

        @Override
        public void onSuccess() {
            if (cancelled) {
                return;
            }
            // Success is also shown through showError, so the step ends DENIED with the
            // registered-camera text.
            showError(R.string.registered_camera_intelbras);
        }

        @Override
        public void onFailure() {
            if (cancelled) {
                return;
            }
            showError(R.string.failed_to_register_zowee);
        }

        @Override
        public void setBusy(boolean ignoreCamera) {
            if (cancelled) {
                return;
            }
            releaseWithResult(RegistrationStep.RELEASED, ignoreCamera);
        }

        @Override
        public void onStart() {
            if (cancelled) {
                return;
            }
            releaseWithResult(RegistrationStep.RELEASED, false);
        }

        @Override
        public void onCancel() {
            if (cancelled) {
                return;
            }
            finishWithStep(RegistrationStep.DENIED);
        }
    };

    //endregion
}
