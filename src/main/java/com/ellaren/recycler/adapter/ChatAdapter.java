/*
 * Builds chat holders: a message holder for the sender and receiver layouts, and a group holder
 * for the group layout, each given the same presenter. Any other layout id yields null.
 */
package com.ellaren.recycler.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ellaren.grupoft.R;
import com.ellaren.control.callback.MessageActionListener;
import com.ellaren.recycler.holder.ChatMessageViewHolder;
import com.ellaren.recycler.holder.GroupViewHolder;

import app.holder.base.BaseHolder;
import app.holder.factory.HolderFactory;

public class ChatAdapter extends HolderFactory {

    private MessageActionListener presenter;
    private int itemWidth;
    private int itemHeight;

    public ChatAdapter(MessageActionListener presenter, int screenWidth) {
        this.presenter = presenter;
        // Example: screenWidth 1080 gives itemWidth 432, and itemHeight 1080 / 2 = 540, then 540 *
        // 9 = 4860, then 4860 / 18 = 270, all with integer division from left to right.
        this.itemWidth = (int) (screenWidth / 2.5);
        this.itemHeight = screenWidth / 2 * 9 / 18;
    }

    @Override
    public BaseHolder createHolder(ViewGroup viewGroup, LayoutInflater layoutInflater, int viewId) {
        switch (viewId)
        {
            case R.layout.chat_user_receiver:
            case R.layout.chat_user_sender:
                // The layout id is passed on so the holder can tell sender from receiver views.
                return new ChatMessageViewHolder(layoutInflater.inflate(viewId, viewGroup, false),
                        viewId, presenter);

            case R.layout.adapter_chat_group:
                return new GroupViewHolder(layoutInflater.inflate(viewId, viewGroup, false), presenter,
                        this.itemWidth, this.itemHeight);
        }

        return null;
    }

}
