package com.ellaren.control.callback;

import com.ellaren.model.CameraInfo;

import java.util.ArrayList;

/**
 * The interface Share callback.
 *
 */
public interface ShareCallback {
    /**
     * On start.
     */
    void onStart();

    /**
     * On finish.
     */
    void onFinish();

    /**
     * On loading.
     *
     * @param loadMore the load more
     */
    void onLoading(boolean loadMore);

    /**
     * On cameras loaded.
     *
     * @param data the data
     * @param prevEmpty   the first load
     */
    void onCamerasLoaded(ArrayList<CameraInfo> data, boolean prevEmpty);

    /**
     * On item added.
     *
     * @param info the info
     */
    void onItemAdded(CameraInfo info);

    /**
     * On select all.
     *
     * @param selectAll the select all
     */
    void onSelectAll(boolean selectAll);

    /**
     * Called when there are no cameras to show.
     */
    void onEmpty();

    /**
     * Nested listener for selecting a single camera in the share list.
     */
    interface ShareItemListener {
        void onItemSelected(CameraInfo item);
    }

    /**
     * The interface Share invite callback.
     */
    interface ShareInviteCallback extends ShareBase {
        /**
         * On cancelled.
         */
        void onCancelled();

        /**
         * On invite.
         *
         * @param info the info
         */
        void onInvite(CameraInfo info);

        /**
         * On sent.
         */
        void onSent();

        /**
         * On retry.
         */
        void onRetry();
    }

    /**
     * The interface Share base.
     */
    interface ShareBase {

        /**
         * On start.
         */
        void onStart();

        /**
         * On finish.
         */
        void onFinish();
    }

    /**
     * The interface Shared email listener.
     *
     */
    interface SharedEmailListener{
        /**
         * On email selected.
         *
         * @param position the position
         */
        void onEmailSelected(int position);
    }
}
