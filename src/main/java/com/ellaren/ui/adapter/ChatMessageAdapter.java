/*
 * Binds a list of ChatMessage objects to message rows, choosing the sender or receiver layout for
 * each message. getItemViewType turns isMyMessage into the type, and onCreateViewHolder maps that
 * type to a layout and passes it on to the holder, so both must agree that 1 means the user's own
 * message.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.holder.MessageViewHolder;
import com.ellaren.control.callback.MessageClickListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.ChatMessage;

import java.util.List;

/**
 * Conversation list: view type 1 is an outgoing message, 0 an incoming one.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private final List<ChatMessage> messages;
    private final MessageClickListener listener;

    public ChatMessageAdapter(List<ChatMessage> messages, MessageClickListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type follows the message, a recycled holder is reused only for messages of
        // the same direction.
        return messages.get(position).isMyMessage() ? 1 : 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.chat_user_sender : R.layout.chat_user_receiver;
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false),
                viewType, listener);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return messages != null ? messages.size() : 0;
    }

}
