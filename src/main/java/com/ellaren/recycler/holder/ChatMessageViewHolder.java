/*
 * Binds one chat message into either the sender or the receiver layout, chosen by the layout id
 * given to the constructor. Sender rows look up a reply status and a send error view and forward
 * clicks and long presses to the listener with the item and its position. Receiver rows look up a
 * user name view instead. bindItem tells the layouts apart by which of these views are non-null.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.widget.TextView;

import com.ellaren.model.ChatMessage;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.MessageActionListener;

import app.holder.base.BaseHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatMessageViewHolder extends BaseHolder<ChatMessage> implements View.OnLongClickListener, View.OnClickListener {

    private TextView replyStatusView;
    private TextView receivedView;
    private TextView timeView;
    private TextView messageView;
    private TextView errorView;
    /**
     * Formats the time as hours and minutes with a trailing space, using the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
    private MessageActionListener listener;

    public ChatMessageViewHolder(View v, int viewId, MessageActionListener listener) {
        super(v);

        if (viewId == R.layout.chat_user_sender)
        {
            this.replyStatusView = (TextView) v.findViewById(R.id.user_reply_status);
            // Stays hidden until the first bind.
            replyStatusView.setVisibility(View.GONE);
            this.errorView = (TextView) v.findViewById(R.id.txt_error_send);
            v.setOnLongClickListener(this);
            v.setOnClickListener(this);
        } else {
            this.receivedView = (TextView) v.findViewById(R.id.user_received);
        }

        this.timeView = (TextView) v.findViewById(R.id.text_time);
        this.messageView = (TextView) v.findViewById(R.id.text_message);

        this.listener = listener;
    }

    @Override
    public void bindItem(ChatMessage entity) {
        // A non-null view means this holder was built for the sender layout.
        if (replyStatusView != null) {
            this.replyStatusView.setVisibility(View.VISIBLE);
            this.replyStatusView.setText(entity.getMessageStatus());
        }

        if (receivedView != null) {
            this.receivedView.setText(entity.getUserName());
            // The sender's name is shown only when the message says it should be.
            this.receivedView.setVisibility(entity.isVisibleName() ? View.VISIBLE : View.GONE);
        }

        this.timeView.setText(dateFormat.format(entity.getTimestamp()));
        this.messageView.setText(entity.getMessage());

        if (errorView != null) {
            // Matches the status text against the name of the ERROR constant. On a match the text
            // becomes the error icon string, a space and the failure message.
            if (entity.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                errorView.setVisibility(View.VISIBLE);
                String error = getContext().getResources().getString(R.string.ic_error_send) +
                        " " + getContext().getResources().getString(R.string.error_send_message);
                this.errorView.setText(error);
            } else {
                errorView.setVisibility(View.GONE);
                // The text is cleared so a recycled holder doesn't keep a previous message's
                // error.
                this.errorView.setText("");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.onItemClick(this.getItem(), getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.listener != null) {
            this.listener.onItemLongClick(this.getItem(), getAdapterPosition());
        }
        // Returns true so the long press doesn't also trigger onClick.
        return true;
    }
}
