/*
 * Runs two owner actions from one settings screen. Renaming goes through AccountVerifier and
 * returns the updated camera to the caller. The firmware update opens a TutkConnection whose
 * updateCallback carries the rest of the sequence: confirm dialog, updateFirmware, onConnected
 * sending updateAddress, progress reports, then onUpdateResult. Every failure path ends in
 * showUpdateFailed. The connection field is set only once an update starts and is released in
 * onDestroy.
 */
package com.ellaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.CameraConnection;
import camera.connect.CameraDialogHelper;

import com.alvobex.player.TutkConnection;
import com.ellaren.chat.service.AccountVerifier;
import com.ellaren.control.callback.AccountListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;

/**
 * Settings of a ZOWEE smart camera, opened from the player with the camera (MYEASYCAMDEVICE), its
 * firmware version (MYVERSION), the update the player found (MYVERSIONUPDATE, MYADDRESSUPDATE) and
 * whether the user owns it (IS_CAMERA_OWNER). The owner may rename the camera and install the
 * update. Results: RESULT_OK with the renamed camera under MYEASYCAMDEVICE, RESULT_FIRST_USER once
 * the firmware is updated, 1800 when the session expired.
 */
public class EasycamSettingsActivity extends WhitelabelActivity {

    /**
     * True while this screen exists, so the player underneath still counts as on screen.
     */
    public static boolean isOpen;

    /**
     * This is not null once onCreate gets past the extras check, because a missing camera finishes
     * the screen first.
     */
    private Camera2 device;
    /**
     * This is empty when the intent had no update address, and an empty address keeps the update
     * button hidden.
     */
    private String updateAddress;
    private EditText titleText;
    private CameraDialogHelper dialogHelper;
    /**
     * This is null until an update is started, and onDestroy releases the session only when it is
     * set.
     */
    private TutkConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easycam_settings);
        Bundle extras = getIntent().getExtras();
        device = extras == null ? null : (Camera2) extras.getSerializable("MYEASYCAMDEVICE");
        if (device == null) {
            // isOpen is still false on this path, since it is set only after the check.
            finish();
            return;
        }
        isOpen = true;
        // Missing strings default to empty, so the version comparison below never sees null.
        String version = extras.getString("MYVERSION", "");
        final String updateVersion = extras.getString("MYVERSIONUPDATE", "");
        updateAddress = extras.getString("MYADDRESSUPDATE", "");
        boolean owner = extras.getBoolean("IS_CAMERA_OWNER", false);
        dialogHelper = new CameraDialogHelper(this);

        titleText = findViewById(R.id.edit_camera_title);
        titleText.setText(device.getTitle());
        // Non-owners can read the title but not edit it, and the save button is hidden from them.
        titleText.setEnabled(owner);
        View saveButton = findViewById(R.id.btn_save_title);
        saveButton.setVisibility(owner ? View.VISIBLE : View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTitle();
            }
        });
        ((TextView) findViewById(R.id.txt_firmware_version)).setText(getString(R.string.firmware_version, version));
        // For example, an owner with firmware 1.2, an offered 1.3 and a non-empty address sees the
        // button. Equal versions or an empty address hide it.
        View updateButton = findViewById(R.id.btn_update_firmware);
        // Offered only to the owner, and only when the player found a different version.
        updateButton.setVisibility(owner && updateAddress.length() > 0 && !updateVersion.equals(version)
                ? View.VISIBLE : View.GONE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update starts only from the dialog's confirm click, and the dialog helper
                // receives updateVersion.
                dialogHelper.showUpdateDialog(updateVersion, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateFirmware();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This is cleared on every path into onDestroy, including the early finish when no camera
        // was passed.
        isOpen = false;
        if (connection != null) {
            connection.releaseSession();
        }
        super.onDestroy();
    }

    private void saveTitle() {
        // The title is trimmed, so a title of only spaces counts as empty.
        String title = titleText.getText().toString().trim();
        if (title.isEmpty()) {
            titleText.setError(getString(R.string.empty_edittext));
            return;
        }
        // The local device is changed before the server answers, so this screen's copy keeps the
        // new title even if the save fails.
        device.setTitle(title);
        new AccountVerifier(this, device, new AccountListener() {
            @Override
            public void onUnauthorized() {
                // 1800 tells the caller the session expired, and the screen closes at once.
                setResult(1800);
                finish();
            }

            @Override
            public void onCameraUpdated(Camera2 newCamera) {
                // The screen stays open after a successful save. The result, with the updated
                // camera, is delivered when it closes.
                setResult(RESULT_OK, new Intent().putExtra("MYEASYCAMDEVICE", newCamera));
                Toast.makeText(EasycamSettingsActivity.this, R.string.camera_title_saved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(EasycamSettingsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Connects to the camera and sends it the update address; the camera reports progress and the
     * result, with the status in byte 4 (negative means failed).
     */
    private void updateFirmware() {
        // The camera's own login and password open the session, and every connection event arrives
        // at updateCallback.
        connection = new TutkConnection(device.getTitle(), device.getStreamName(), device.getDeviceLogin(),
                device.getDevicePassword(), updateCallback);
        connection.setContext(this);
        // A false start reports failure at once. Otherwise the update continues from onConnected.
        if (!connection.startTutkCamera(device.getStreamName(), false)) {
            showUpdateFailed();
        }
    }

    private void showUpdateFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is posted to the UI thread so the connection callbacks can call it
                // directly.
                dialogHelper.dismissProgressDialog(true, true);
            }
        });
    }

    private final CameraConnection.CameraCallback updateCallback = new CameraConnection.CameraCallback() {
        @Override
        public void onConnected() {
            // The update address is sent through updateDeviceName as soon as the connection is up.
            connection.updateDeviceName(updateAddress);
        }

        @Override
        public void onUpdateProgress(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each report calls showProgress again, and progressDialog is touched only
                    // when that call returns a dialog.
                    if (dialogHelper.showProgress(getString(R.string.update_camera), false, false) != null) {
                        dialogHelper.progressDialog.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onUpdateResult(final byte[] data) {
            // A null reply or a negative status byte counts as failure. Reading index 4 needs at
            // least five bytes.
            if (data == null || data[4] < 0) {
                showUpdateFailed();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogHelper.dismissProgressDialog(true, false);
                    // setResult(int) replaces any earlier result and clears its data, so a rename
                    // saved before the update is no longer reported.
                    setResult(RESULT_FIRST_USER);
                    Toast.makeText(EasycamSettingsActivity.this, R.string.ended_update, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onConnectionError(boolean streamStarted) {
            showUpdateFailed();
        }

        @Override
        public void onWrongPassword() {
            showUpdateFailed();
        }

        // The remaining callbacks play no part in the update and do nothing.
        @Override
        public void onConfigReceived(byte[] data) {
        }

        @Override
        public void setInfraRedEnabled(boolean enable) {
        }

        @Override
        public void onDeviceInfo(byte[] data) {
        }

        @Override
        public void onMotionDetected(int motion) {
        }

        @Override
        public void onReconnectRequested() {
        }

        @Override
        public void setAudioEnabled(boolean enable) {
        }

        @Override
        public void setLedWifiEnabled(boolean enable) {
        }

        @Override
        public void onStreamReady() {
        }

        @Override
        public void onPasswordChanged(boolean changed) {
        }

        @Override
        public void onFpsChanged(int fps) {
        }

        @Override
        public void onVideoModeChanged(int videoMode) {
        }

        @Override
        public void onDataReceived(byte[] data) {
        }

        @Override
        public void onConnecting() {
        }
    };
}
