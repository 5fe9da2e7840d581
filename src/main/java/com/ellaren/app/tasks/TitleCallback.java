package com.ellaren.app.tasks;

import com.ellaren.control.callback.Callback;

/**
 * Callback whose success result carries one untyped value; the receiver must cast it.
 */
public interface TitleCallback extends Callback {

    void onSuccess(Object arg);

}
