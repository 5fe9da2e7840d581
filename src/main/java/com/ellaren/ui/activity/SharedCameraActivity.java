/*
 * Manages who a camera is shared with through CameraShareService. This activity is the
 * ShareCallback for the load, remove and chat requests, and invites use a separate callback.
 * onCreate reads the camera id, wires the chat switch and the trash and invite buttons, then asks
 * the service for the current list. The users list is shared by the adapter, the trash listener
 * and the callbacks, and is changed only inside runOnUiThread runnables. User toggles of the
 * switch go to the server, while server-driven values go through showChat with the listener
 * detached.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.auth.CameraShareService;
import com.ellaren.control.callback.ShareCallback;
import com.ellaren.grupoft.R;
import com.ellaren.model.CameraInfo;
import com.ellaren.recycler.holder.SharedEmailViewHolder;

import java.util.ArrayList;

/**
 * Sharing of one camera (extra "id_camera"): the e-mails it is shared with, inviting a new one,
 * removing one, and the camera chat switch.
 */
public class SharedCameraActivity extends WhitelabelActivity implements ShareCallback {

    /**
     * Read once from the intent; it is 0 when the extra is missing, and that value is then sent
     * with every request.
     */
    private int cameraId;
    private CameraShareService service;
    private final ArrayList<CameraInfo> users = new ArrayList<>();
    private RecyclerView.Adapter<SharedEmailViewHolder> adapter;
    private EditText emailText;
    private Switch chatSwitch;

    private final CompoundButton.OnCheckedChangeListener chatListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Fires on every toggle; showChat detaches this listener so its own setChecked sends
            // no request.
            service.setChatEnabled(cameraId, checked, SharedCameraActivity.this);
        }
    };

    private final ShareCallback.SharedEmailListener trashListener = new ShareCallback.SharedEmailListener() {
        @Override
        public void onTrashClick(int position) {
            // A stale index such as -1 is ignored rather than throwing. The row leaves the list
            // only when onShareRemoved answers.
            if (position >= 0 && position < users.size()) {
                service.removeShareUser(cameraId, users.get(position), SharedCameraActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_camera);
        cameraId = getIntent().getIntExtra("id_camera", 0);
        service = new CameraShareService(this);
        emailText = findViewById(R.id.edit_share_email);
        chatSwitch = findViewById(R.id.switch_share_chat);
        chatSwitch.setOnCheckedChangeListener(chatListener);
        RecyclerView list = findViewById(R.id.recycler_shared_emails);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<SharedEmailViewHolder>() {
            @NonNull
            @Override
            public SharedEmailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each holder receives trashListener, which takes a row position.
                return new SharedEmailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shared_email, parent, false), trashListener);
            }

            @Override
            public void onBindViewHolder(@NonNull SharedEmailViewHolder holder, int position) {
                holder.bind(users.get(position));
            }

            @Override
            public int getItemCount() {
                return users.size();
            }
        };
        list.setAdapter(adapter);
        findViewById(R.id.btn_share_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed, so an entry of only spaces counts as empty.
                invite(emailText.getText().toString().trim());
            }
        });
        // The list stays empty until onUsersLoaded answers.
        service.loadShareUsers(cameraId, this);
    }

    private void invite(final String email) {
        // An empty address is flagged on the field and never sent.
        if (email.isEmpty()) {
            emailText.setError(getString(R.string.empty_edittext));
            return;
        }
        service.inviteShareUser(cameraId, email, new ShareCallback.ShareInviteCallback() {
            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }

            @Override
            public void onNoPermission() {
                showToast(R.string.not_has_permission);
            }

            @Override
            public void onAlreadyRegistered() {
                showToast(R.string.share_already_shared);
            }

            @Override
            public void onOtherWhitelabel() {
                showToast(R.string.share_other_whitelabel);
            }

            @Override
            public void onError() {
                showToast(R.string.connection_error_simple);
            }

            @Override
            public void onInvited(final CameraInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new entry is appended locally rather than reloading the list. The
                        // field is cleared only on success, so a refused address stays editable.
                        users.add(info);
                        adapter.notifyDataSetChanged();
                        emailText.setText("");
                        Toast.makeText(SharedCameraActivity.this, R.string.share_invite_sent, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Callbacks may come off the main thread, so toasts are posted to it.
     */
    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SharedCameraActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the chat switch without sending the change back to the server.
     */
    private void showChat(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching first keeps setChecked from firing chatListener, which would send the
                // server the value it just reported.
                chatSwitch.setOnCheckedChangeListener(null);
                chatSwitch.setChecked(enabled);
                chatSwitch.setOnCheckedChangeListener(chatListener);
            }
        });
    }

    @Override
    public void onUnauthorized() {
        redirectOnUnauthorized();
    }

    @Override
    public void onNoPermission() {
        showToast(R.string.not_has_permission);
    }

    @Override
    public void onError() {
        showToast(R.string.connection_error_simple);
    }

    @Override
    public void onUsersLoaded(final ArrayList<CameraInfo> data, boolean hasChat) {
        // showChat posts its runnable before the list runnable, and the main thread runs them in
        // posting order, so the switch updates first.
        showChat(hasChat);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                users.clear();
                users.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onShareRemoved(final CameraInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal uses CameraInfo equality, so an info equal to no entry leaves the list
                // unchanged.
                users.remove(info);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Nothing to do here: the switch already shows the value the user set.
     */
    @Override
    public void onChatUpdated(boolean enabled) {
    }

    @Override
    public void onChatRevert(boolean enabled) {
        // The service passes back the value to restore after a failed chat change; the switch is
        // reset without firing a request, and the connection error is shown.
        showChat(enabled);
        showToast(R.string.connection_error_simple);
    }
}
