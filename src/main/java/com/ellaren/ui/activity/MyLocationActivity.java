package com.ellaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaren.control.callback.GpsListener;
import com.ellaren.database.UserDao;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.grupoft.R;

/**
 * Target of the "panic" launcher shortcut (action MY_LOCATION). While the user may send the
 * location, it binds GpsService, which sends each fix to Firestore; the stop button ends the
 * updates. Leaving without stopping keeps them running in the service's foreground mode.
 */
public class MyLocationActivity extends WhitelabelActivity {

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
                pauseGps();
                finish();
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
        if (bound) {
            unbindService(gpsConnection);
        }
        super.onDestroy();
    }
}
