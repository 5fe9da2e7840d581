/*
 * Binds one chat message to a RecyclerView row whose layout depends on viewType. Type 1 rows show
 * a delivery status and an error line, and pass taps and long presses to the MessageClickListener
 * with the row's adapter position. Any other type shows the sender name instead. The constructor
 * looks up only the views its type uses, so bind relies on the same viewType split.
 */
package com.ellaren.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.MessageClickListener;
import com.ellaren.model.ChatMessage;
import com.ellaren.grupoft.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener {


    private TextView messageText;
    private TextView timeText;
    private TextView statusText;
    private TextView errorText;
    private TextView receivedText;
    private int viewType;
    private MessageClickListener listener;
    /**
     * Each holder has its own formatter using the device locale. The pattern ends in a space,
     * which appears in the shown time text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm ",
            Locale.getDefault());

    public MessageViewHolder(View itemView, int viewType, MessageClickListener listener) {
        super(itemView);

        this.listener = listener;
        this.viewType = viewType;

        // Only type 1 rows get click handlers and the status and error views. For other types
        // those fields stay null, and bind never reads them for such rows.
        if (viewType == 1) {

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            statusText = itemView.findViewById(R.id.user_reply_status);
            // Status starts hidden and becomes visible only when bind runs.
            statusText.setVisibility(View.GONE);
            errorText = itemView.findViewById(R.id.txt_error_send);


        } else {
            receivedText = itemView.findViewById(R.id.user_received);
        }


        timeText = itemView.findViewById(R.id.text_time);
        messageText = itemView.findViewById(R.id.text_message);
    }


    public void bind(ChatMessage message) {

        if (viewType == 1) {

            statusText.setVisibility(View.VISIBLE);
            statusText.setText(message.getMessageStatus());

            // The status text must equal ERROR.toString() exactly for the error line to appear.
            // That line joins the icon string, a space and the message text.
            if (message.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                errorText.setVisibility(View.VISIBLE);
                String error = itemView.getContext().getResources().getString(R.string.ic_error_send);

                errorText.setText(error + " " + itemView.getContext().getResources().getString(R.string.error_send_message));
            } else {
                // The text is cleared as well as hidden because holders are reused for other
                // messages.
                errorText.setVisibility(View.GONE);
                errorText.setText("");
            }

        } else {
            receivedText.setText(message.getUserName());
            // The sender name is always set but shown only when the message says it is visible.
            receivedText.setVisibility(message.isVisibleName() ? View.VISIBLE : View.GONE);
        }

        timeText.setText(dateFormat.format(message.getTimestamp()));
        messageText.setText(message.getMessage());
    }


    @Override
    public void onClick(View view) {
        if (listener != null) {
            // getAdapterPosition() is passed straight through as the row identifier for the listener.
            listener.onMessageClick(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is updating,
            // and the listener receives it unchanged.
            listener.onMessageLongClick(getAdapterPosition());
        }
        // Returning true consumes the long press, so Android does not also deliver onClick for the
        // same gesture.
        return true;
    }
}
