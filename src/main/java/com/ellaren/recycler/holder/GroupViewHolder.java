/*
 * Binds a chat group row from the group's title and from a SharedPreferences file named after the
 * group id, which holds the unread count and the last message. Unread groups show a count badge
 * and a bold name. Rows with a stored last message show it under the name with the padding split
 * between the two views. A tap passes the group and its position to the listener.
 */
package com.ellaren.recycler.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaren.EllarenApplication;
import com.ellaren.model.ChatGroup;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.MessageActionListener;
import com.ellaren.util.ViewUtils;

import app.holder.base.BaseHolder;

public class GroupViewHolder extends BaseHolder<ChatGroup> implements View.OnClickListener {

    TextView groupName;
    TextView countView;
    TextView lastMessage;
    LinearLayout countContainer;
    MessageActionListener listener;

    public GroupViewHolder(View v, MessageActionListener listener, int itemWidth, int itemHeight) {
        super(v);
        v.setOnClickListener(this);
        this.groupName = (TextView) v.findViewById(R.id.group_name);
        this.countView = (TextView) v.findViewById(R.id.text_count);
        this.countContainer = (LinearLayout) v.findViewById(R.id.linear_count);
        this.lastMessage = (TextView) v.findViewById(R.id.last_message);
        this.listener = listener;
    }

    @Override
    public void bindItem(ChatGroup entity) {

        ViewUtils.setTextIfNotEmpty(groupName, entity.getTitle());
        // Hidden at the start of each bind so a recycled row doesn't keep another group's badge.
        countContainer.setVisibility(View.GONE);

        int typefaceStyle = Typeface.NORMAL;
        // Each group has its own preferences file, named after its id.
        SharedPreferences prefs = getContext().getSharedPreferences(
                String.valueOf(entity.getId()), Context.MODE_PRIVATE);
        if (prefs.contains(EllarenApplication.groupMessageCountKey)) {
            int badge = prefs.getInt(EllarenApplication.groupMessageCountKey, 0);
            if (badge != 0) {
                countContainer.setVisibility(View.VISIBLE);
                if (badge < 100) {
                    // Counts below 10 are zero-padded and larger ones are capped, e.g. 7 shows
                    // "07", 42 shows "42" and 150 shows "+99". A count of 0 leaves the badge
                    // hidden and the name normal.
                    String count = badge < 10 ? "0" + String.valueOf(badge) : String.valueOf(badge);
                    countView.setText(count);
                } else {
                    countView.setText("+99");
                }
                typefaceStyle = Typeface.BOLD;
            }
        }
        // Converts 10 density-independent pixels to pixels, e.g. 20 px at density 2.0.
        int sp_to_dp = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        if (prefs.contains(EllarenApplication.groupLastMessageKey)) {
            lastMessage.setText(prefs.getString(EllarenApplication.groupLastMessageKey, ""));
            lastMessage.setVisibility(View.VISIBLE);
            // With a last message, the top padding goes on the name and the bottom padding on the
            // message, so the pair sits together; otherwise the name gets both.
            groupName.setPadding(0, sp_to_dp, 0, 0);
            lastMessage.setPadding(0, 0, 0, sp_to_dp);
        } else {
            lastMessage.setVisibility(View.GONE);
            groupName.setPadding(0, sp_to_dp, 0, sp_to_dp);
        }
        groupName.setTypeface(null, typefaceStyle);
    }

    @Override
    public void onClick(View view) {
        ChatGroup entity = getItem();
        listener.onItemClick(entity, getAdapterPosition());
    }
}
