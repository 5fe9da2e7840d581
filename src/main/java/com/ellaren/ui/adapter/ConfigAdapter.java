/*
 * Binds a list of CameraSetting rows to SettingViewHolder items and hands each one the shared
 * ConfigItemListener. Lookup by camera id through getItem and the row id from getItemId both rest
 * on the setting's camera id rather than its position.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.ConfigItemListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.CameraSetting;
import com.ellaren.recycler.holder.SettingViewHolder;

import java.util.ArrayList;

/**
 * Toggle list of a settings screen; each row reports its changes to the screen's listener.
 */
public class ConfigAdapter extends RecyclerView.Adapter<SettingViewHolder> {

    private final ArrayList<CameraSetting> settings;
    private final ConfigItemListener listener;

    public ConfigAdapter(RecyclerView recyclerView, ArrayList<CameraSetting> settings, ConfigItemListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * The setting with the given camera id, or null when there is none.
     */
    public CameraSetting getItem(int id) {
        // Linear scan in which the first match wins when ids repeat; with ids [3, 7], id 7 returns
        // the second setting and id 5 returns null.
        for (CameraSetting setting : settings) {
            if (setting.getCameraId() == id) {
                return setting;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The camera id serves as the row id, so row ids are unique only if camera ids are.
        return settings.get(position).getCameraId();
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_setting, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        holder.bind(settings.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return settings != null ? settings.size() : 0;
    }

}
