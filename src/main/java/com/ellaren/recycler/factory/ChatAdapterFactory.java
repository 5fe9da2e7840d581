/*
 * Maps a layout id to the holder factory for it. The device, receiver, sender and group layouts
 * each get a new ChatAdapter built from the stored presenter and screen width. Other ids return
 * null.
 */
package com.ellaren.recycler.factory;

import com.ellaren.grupoft.R;
import com.ellaren.control.callback.MessageActionListener;
import com.ellaren.recycler.adapter.ChatAdapter;

import app.holder.factory.HolderFactory;
import app.holder.factory.HolderFactoryProvider;

public class ChatAdapterFactory implements HolderFactoryProvider {

    MessageActionListener presenter;
    private int screenWidth;

    public ChatAdapterFactory(MessageActionListener presenter, int screenWidth) {
        this.presenter = presenter;
        this.screenWidth = screenWidth;
    }

    @Override
    public HolderFactory createFactory(int viewId) {
        switch (viewId)
        {
            case R.layout.adapter_easycam_device:
            case R.layout.chat_user_receiver:
            case R.layout.chat_user_sender:
                // A new adapter is built on each call, so each one computes its own item sizes
                // from screenWidth.
                return new ChatAdapter(presenter, screenWidth);

            case R.layout.adapter_chat_group:
                return new ChatAdapter(presenter, screenWidth);
        }
        return null;
    }
}
