/*
 * Sends a personal panic when started by the MY_LOCATION action, and keeps a GpsService binding
 * while location may be used. onCreate wires the stop button and sends the panic only on a fresh
 * start. onResume checks location use through UserDao and binds, or leaves binding to gpsListener
 * once location is enabled. The bound flag is shared by bindGps, onResume and onDestroy: it
 * prevents a second bind and tells onDestroy whether there is a binding to release. statusText
 * reports whether sending is active.
 */
package com.ellaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.auth.ResponseStatus;
import com.ellaren.control.callback.GpsListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.domain.service.PersonalPanicService;
import com.ellaren.grupoft.R;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;

/**
 * Target of the "panic" launcher shortcut (action MY_LOCATION). Opened from it, it first sends the
 * user's personal panic and shows the outcome. While the user may send the location, it binds
 * GpsService, which sends each fix to Firestore; the stop button ends the updates. Leaving
 * without stopping keeps them running in the service's foreground mode.
 */
public class MyLocationActivity extends WhitelabelActivity {

    /**
     * Set only in bindGps and only while false, so once a bind succeeds it stays true for the life
     * of the activity.
     */
    private boolean bound;
    private TextView statusText;

    private final GpsListener gpsListener = new GpsListener() {
        @Override
        public void onGpsEnabled() {
            bindGps();
        }
    };

    private void bindGps() {
        if (!bound) {
            // bindService returns false when the service cannot be bound; bound then stays false,
            // the status shows unavailable, and the next bindGps call tries again.
            bound = bindService(new Intent(this, GpsService.class), gpsConnection, Context.BIND_AUTO_CREATE);
        }
        statusText.setText(bound ? R.string.my_location_sending : R.string.my_location_unavailable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        statusText = findViewById(R.id.txt_my_location);
        findViewById(R.id.btn_stop_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pauseGps runs before finish, so it comes ahead of the unbind in onDestroy.
                pauseGps();
                finish();
            }
        });
        // savedInstanceState is null only on a fresh start, so a recreation after rotation does
        // not send a second panic.
        if ("MY_LOCATION".equals(getIntent().getAction()) && savedInstanceState == null) {
            sendPersonalPanic();
        }
    }

    private void sendPersonalPanic() {
        User user = UserDao.getUser(this);
        // Without a stored user there is no id or token to send, so neither a request nor a toast
        // follows.
        if (user == null) {
            return;
        }
        // The panic key is the user's token, the key the server gave the user at sign-in; the
        // camera panic (PanicTask) sends it too, to name the user who raised the alert.
        PersonalPanicService.getPersonalPanic(this, String.valueOf(user.getId()), user.getToken(), new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                showPanicOutcome(R.string.panic_alert_sent);
            }

            @Override
            public void onError(Object error) {
                // Any other message shows the unknown-error toast.
                String message = Utils.getMessageString(error);
                // Disabled or not permitted: the feature is not in the user's plan.
                showPanicOutcome(message.equals(ResponseStatus.DISABLED_FOR_USER.toString())
                        || message.equals(ResponseStatus.NO_HAS_PERMISSION.toString())
                        ? R.string.panic_alert_buy : R.string.panic_alert_unknow_error);
            }
        });
    }

    private void showPanicOutcome(final int messageId) {
        // The service callbacks may arrive off the main thread, so the toast is posted to it; the
        // application context lets it show after the activity has finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing permission is asked for here; the resume after it is granted binds.
        if (UserDao.canUseLocation(this, true, gpsListener)) {
            bindGps();
        } else if (!bound) {
            statusText.setText(R.string.my_location_unavailable);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for a connection it never registered.
        if (bound) {
            unbindService(gpsConnection);
        }
        super.onDestroy();
    }
}
