/*
 * Shows the rows of the user settings screen, each a HolderItem bound by a UserEditViewHolder that
 * loads images through the given GlideRequests. Binding goes through getItem, so an item the
 * adapter can't supply leaves the holder unbound. Requests to change the password and to show or
 * hide the editor flow from the holder back to the screen's SettingsListener.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.GlideRequests;
import com.ellaren.control.callback.SettingsListener;
import com.ellaren.grupoft.R;
import com.ellaren.recycler.holder.UserEditViewHolder;

import java.util.ArrayList;

import app.holder.item.HolderItem;

public class UserEditAdapter extends RecyclerView.Adapter<UserEditViewHolder> {

	private ArrayList<HolderItem> items;

	private GlideRequests imageLoader;

	private SettingsListener listener;

	public UserEditAdapter(ArrayList<HolderItem> items,
						  GlideRequests imageLoader,
						  SettingsListener listener) {
		this.items = items;
		this.imageLoader = imageLoader;
		this.listener = listener;
	}

	/**
	 * Returns null for any position outside 0..getItemCount()-1, so negative or stale positions
	 * bind nothing instead of throwing.
	 */
	public Object getItem(int position) {
		if (position < 0) {
			return null;
		}
		// For example, with 3 items, position 2 gives the third item and position 3 gives null.
		// Because getItemCount treats a null list as empty, a null list also gives null here
		// instead of throwing.
		return position < getItemCount() ? items.get(position) : null;
	}

	@Override
	public void onBindViewHolder(UserEditViewHolder holder, int i) {
		Object item = getItem(i);
		if (item != null) {
			// When the item is null the recycled holder is not rebound and keeps showing what it
			// held before.
			holder.bind(item);
		}
	}

	@Override
	public UserEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		int layout = R.layout.adapter_config_user;
		View view = inflater.inflate(layout, parent, false);

		// The holder gets a forwarding listener, not the caller's, so a null listener only drops
		// the password and editor events.
		return new UserEditViewHolder(view, imageLoader, new SettingsListener() {

			@Override
			public void openChangePassword() {
				if (listener != null) {
					listener.openChangePassword();
				}
			}

			@Override
			public void hideEditor() {
				if (listener != null) {
					listener.hideEditor();
				}
			}

			@Override
			public void showEditor(String username, String email, String phone) {
				if (listener != null) {
					// The three values pass through unchanged and in the same order.
					listener.showEditor(username, email, phone);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}
}
