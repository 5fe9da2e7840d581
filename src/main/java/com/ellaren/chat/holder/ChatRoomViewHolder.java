package com.ellaren.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.ChatSelectListener;
import com.ellaren.model.ChatGroup;
import com.ellaren.grupoft.R;

/**
 * Binds one chat group row; clicks are forwarded only when the listener constructor was used.
 */
public class ChatRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleText, lastMessageText, messageCountText;

    private ChatSelectListener listener;

    public ChatRoomViewHolder(View itemView, ChatSelectListener listener) {
        this(itemView);
        this.listener = listener;
    }

    public ChatRoomViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        titleText = itemView.findViewById(R.id.title);
        lastMessageText = itemView.findViewById(R.id.lastMessage);
        messageCountText = itemView.findViewById(R.id.messageCount);
    }

    public void bind(ChatGroup chatGroup) {
        titleText.setText(chatGroup.getTitle());

        // When the group has no last message the old text is left as it is, so a recycled row can
        // show the text of a different group.
        if (chatGroup.getLastMessage() != null && chatGroup.getLastMessage().trim().length() > 0) {
            lastMessageText.setText(chatGroup.getLastMessage());
        }

        // A null or blank count hides the badge, so a group with no count shows none.
        if (chatGroup.getMessageCount() != null && chatGroup.getMessageCount().trim().length() > 0) {
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText(chatGroup.getMessageCount());
        } else {
            messageCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onChatSelected(getAdapterPosition());
        }
    }
}
