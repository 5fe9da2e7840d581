/*
 * Binds a list of ChatGroup rooms to ChatRoomViewHolder rows that share one layout. The list is
 * kept by reference, so the owner changes it and then notifies this adapter. The same listener is
 * handed to every holder.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.holder.ChatRoomViewHolder;
import com.ellaren.control.callback.ChatSelectListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.ChatGroup;

import java.util.List;

/**
 * Chat room list; a tap reports the row position.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatRoomViewHolder> {

    private final List<ChatGroup> chats;
    private final ChatSelectListener listener;

    public ChatListAdapter(List<ChatGroup> chats, ChatSelectListener listener) {
        this.chats = chats;
        this.listener = listener;
    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatRoomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_chat_room, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ChatRoomViewHolder holder, int position) {
        holder.bind(chats.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return chats != null ? chats.size() : 0;
    }

}
