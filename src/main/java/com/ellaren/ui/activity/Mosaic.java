/*
 * Shows the loaded camera groups as a vertical list and opens the player on a chosen group's first
 * camera. onCreate builds an adapter that reads straight from the groups field, shows the loading
 * dialog, and starts ProfileLoader with this activity as its listener. The listener callbacks
 * refill that same list on the UI thread and dismiss the dialog. Each row's holder receives this
 * activity as its selection listener, and a chosen row comes back through onMosaicSelected as a
 * position.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.app.tasks.ProfileLoader;
import com.ellaren.control.callback.ProfileListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraGroup;
import com.ellaren.recycler.holder.MosaicViewHolder;

import java.util.ArrayList;

/**
 * Dashboard screen, opened from the settings menu: lists the dashboard sections that
 * ProfileLoader loads; a section opens the player on its first camera. An unauthorized answer
 * returns 1800 to the settings menu.
 */
public class Mosaic extends WhitelabelActivity implements ProfileListener, ProfileListener.MosaicSelectionListener {

    /**
     * Owned by the activity and read by the adapter on every bind; only the UI-thread runnable in
     * onGroupsLoaded changes its contents, so the count and the items stay in step.
     */
    private final ArrayList<CameraGroup> groups = new ArrayList<>();
    private RecyclerView.Adapter<MosaicViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        RecyclerView list = findViewById(R.id.recycler_mosaic);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<MosaicViewHolder>() {
            @Override
            public MosaicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder receives this activity, which implements MosaicSelectionListener.
                return new MosaicViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_mosaic, parent, false), Mosaic.this);
            }

            @Override
            public void onBindViewHolder(MosaicViewHolder holder, int position) {
                holder.bind(groups.get(position));
            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        };
        list.setAdapter(adapter);
        // The dialog stays up until onGroupsLoaded or onError dismisses it.
        showLoadingDialog();
        new ProfileLoader(this, this).loadProfile();
    }

    @Override
    public void onUnauthorized() {
        // 1800 is the result code the caller receives for an unauthorized answer.
        setResult(1800);
        finish();
    }

    @Override
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                Toast.makeText(Mosaic.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onGroupsLoaded(final ArrayList<CameraGroup> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                // The list is final, so its contents are replaced in place; notifyDataSetChanged
                // then rebinds every row, since any position may now hold a different group.
                groups.clear();
                groups.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMosaicSelected(Object action) {
        // The action must be an Integer row position. A negative position, or a group whose
        // cameras are null or empty, opens nothing; for example, position 2 whose group has
        // cameras [A, B] opens the player on A.
        int position = (Integer) action;
        ArrayList<Camera2> cameras = position < 0 ? null : groups.get(position).getCameras();
        if (cameras != null && !cameras.isEmpty()) {
            openPlayer(this, cameras.get(0));
        }
    }
}
