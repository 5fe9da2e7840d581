/*
 * Shows the user's chat groups in a filterable, pull-to-refresh list and opens a conversation
 * screen when one is tapped. Groups come from the fragment arguments, from a background
 * GroupsLoaderTask, or from the local ItemDao store when the in-memory list is empty. Each of
 * these sources ends in the shared groups list given to the adapter, and refreshList then redraws
 * it. A Firebase message listener, registered in onActivityCreated and removed in onDestroy,
 * redraws the row of a group that receives messages. Most UI work is posted to the activity's UI
 * thread and runs only while the activity is alive and isReady holds, which needs setActive(true)
 * and BaseActivity.started.
 */
package com.ellaren.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.database.ItemDao;
import com.ellaren.database.UserDao;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.User;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.control.callback.MessageActionListener;
import com.ellaren.recycler.factory.ChatAdapterFactory;
import com.ellaren.chat.service.ChatFirebaseService;
import com.ellaren.chat.service.GroupLoadTask;
import com.ellaren.chat.service.GroupsLoaderTask;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ChatConversationActivity;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.GroupListAdapter;
import com.ellaren.ui.adapter.ItemListAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MessageActionListener {

    /**
     * Handed to the adapter constructor, so loaders clear and refill this same object; the
     * reassignments in onActivityCreated happen before the adapter is built.
     */
    private ArrayList<ChatGroup> groups = new ArrayList<>();
    /**
     * Set only through setActive and cleared in onDestroy; while false, isReady fails and taps,
     * loaded chats and list refreshes are ignored.
     */
    private boolean active = false;
    /**
     * Created in onActivityCreated, so it is null before then; onGroupLoaded uses it to log the
     * chat tap.
     */
    private AnalyticsTracker tracker;

    /**
     * Receives the id of a group with new messages; the redraw is posted to the UI thread because
     * it touches the recycler view.
     */
    public ChatFirebaseService.GroupMessageListener chatUpdateListener = new ChatFirebaseService.GroupMessageListener() {
        @Override
        public void onNewMessages(final int groupId) {
            if (!Utils.activityIsActive(getActivity())) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the redraw until an adapter of the group-list type is installed.
                    if (recyclerView == null || recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof GroupListAdapter)) {
                        return;
                    }
                    // Linear scan for the first group with that id; an id not in the list redraws
                    // nothing.
                    ChatGroup chatGroup = null;
                    for (ChatGroup group : groups) {
                        if (group.getId() == groupId) {
                            chatGroup = group;
                            break;
                        }
                    }
                    if (chatGroup != null) {
                        // The position comes from the adapter, not from groups, and is passed as
                        // is to the single-item notify.
                        int position = ((GroupListAdapter) recyclerView.getAdapter()).indexOf(chatGroup);

                        Utils.MyNotifyDataItemChange(getActivity(), recyclerView, position);
                    }
                }
            });
        }
    };

    /**
     * Replaces the contents of groups in place and redraws; a null list, as passed on load errors,
     * just empties it so refreshList falls back to the local store.
     */
    private void updateGroups(final List<ChatGroup> groupList) {
        if (!Utils.activityIsActive(getActivity(), "ChatFragment")) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!groups.isEmpty()) {
                    groups.clear();
                }

                if (groupList != null) {
                    groups.addAll(groupList);
                }
                refreshList();
            }
        });
    }

    /**
     * Stops the spinner, refreshes the adapter and puts the no-group text into the empty view set
     * on the recycler view.
     */
    private void showEmptyState() {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later, so the fragment may have been detached by then.
                if (isAdded()) {
                    stopRefreshing();
                    refreshAdapter();
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_group_chat);
                    BreadcrumbLogger.addBreadcrumb("ChatFragment not has group");
                }

            }
        });
    }

    /**
     * Checks the group in the background with GroupLoadTask; on success it opens the conversation,
     * and on a lost group it removes that group locally.
     */
    private void openChat(ChatGroup group) {
        BreadcrumbLogger.addBreadcrumb("ChatFragment load chat id: " + (group != null ? group.getId() + " - " + group.getTitle() : "Group is null"));
        GroupLoadTask groupLoadTask = new GroupLoadTask(getActivity(), group, new ChatListCallback.GroupCallback() {
            @Override
            public void onUnauthorized() {
                returnToAuth();
            }

            @Override
            public void onGroupError(String message, final ChatGroup lostGroup) {
                BreadcrumbLogger.addBreadcrumb("ChatFragment lost permission" + message);
                if (Utils.isUnauthorized(message)) {
                    returnToAuth();
                    return;
                }
                // Cleanup and BaseActivity.releaseClickBlock(1000) happen only while the activity
                // is alive and the fragment is ready.
                if (Utils.activityIsActive(getActivity()) && isReady()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the group from the local store and from the in-memory list
                            // before redrawing; refreshRecycler(0) cannot reload, because its
                            // reload needs a non-zero id, so it only notifies a data set change.
                            ItemDao.removeItem(getActivity().getApplicationContext(),lostGroup);
                            groups.remove(lostGroup);
                            refreshRecycler(0);
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.not_chat_groups), Toast.LENGTH_SHORT).show();
                        }
                    });
                    BaseActivity.releaseClickBlock(1000);
                }
            }

            @Override
            public void onGroupLoaded(ChatGroup group) {
                if (Utils.activityIsActive(getActivity()) && isReady()) {

                    tracker.logTap("chatList_chat_tap");
                    BreadcrumbLogger.addBreadcrumb("ChatFragment has permission to open, opening");
                    Intent intent = new Intent(getActivity(), ChatConversationActivity.class);
                    // The group travels as the CHAT_GROUP extra; because the activity starts it,
                    // the result for request code 1002 reaches the activity's onActivityResult,
                    // not this fragment's.
                    intent.putExtra("CHAT_GROUP", group);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getActivity().startActivityForResult(intent, 1002);
                    BaseActivity.releaseClickBlock(1000);
                    refreshList();
                }
            }
        });
        groupLoadTask.execute();
    }

    /**
     * Wires the search box to the adapter's filter on every text change; submit returns false so
     * the SearchView keeps its default handling.
     */
    private void setupSearch(SearchView view) {
        if (view != null) {
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // With no adapter yet, typing filters nothing.
                    if (getChatAdapter() != null) {
                        getChatAdapter().getFilter().filter(newText);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Looks the group up in the local store on the UI thread. Only a non-zero id whose stored
     * group reports id 0 triggers a full loadGroups; otherwise the list is just notified. Example:
     * refreshRecycler(5) with a stored group of id 0 reloads, while refreshRecycler(0) only
     * notifies.
     */
    public void refreshRecycler(final int groupId) {
        BreadcrumbLogger.addBreadcrumb("ChatFragment refreshrecycler");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatGroup group = ItemDao.getItemById(getActivity().getApplicationContext(), groupId);
                if (groupId != 0 && group != null && group.getId() == 0) {
                    loadGroups();
                } else {
                    Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
                }

            }
        });
    }

    /**
     * Must be called with true before the fragment reacts to taps, loaded chats or refreshes.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Bound in onCreateView; stopRefreshing, loadGroups and getChatAdapter use these without null
     * checks, so they must run after it.
     */
    EmptyRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;

    /**
     * Pull-to-refresh goes to the server through loadGroups.
     */
    @Override
    public void onRefresh() {
        loadGroups();
    }

    @Override
    public void onItemLongClick(Object item, int position) {

    }

    /**
     * Each guard returns silently. A dead activity or an unready fragment never reaches
     * tryAcquireClick, while a null item returns only after it has been called.
     */
    @Override
    public void onItemClick(Object item, int position) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        if (!isReady()) {
            return;
        }
        // A true result from tryAcquireClick ends the tap here, before any group is opened.
        if (BaseActivity.tryAcquireClick()) {
            return;
        }
        BreadcrumbLogger.addBreadcrumb("ChatFragment item group selected");
        if (item == null) {
            return;
        }
        // Items here are ChatGroup instances, matching the adapter's type.
        ChatGroup group = (ChatGroup) item;
        openChat(group);
    }

    /**
     * Relies on the views bound in onCreateView. Sets up the list, then shows the groups passed in
     * or already held, or loads them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BreadcrumbLogger.addBreadcrumb("ChatFragment created");
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            emptyView.setText(getActivity().getResources().getString(R.string.no_group_chat));
        }

        recyclerView.setEmptyView(emptyView);
        swipeRefresh.setOnRefreshListener(this);
        tracker = new AnalyticsTracker(getActivity());
        tracker.logAccess("chatList_access");
        setHasOptionsMenu(true);
        LinearLayoutManagers.createLinearManagerFull(getActivity(), recyclerView, true, LinearLayoutManager.VERTICAL,true);

        swipeRefresh.setOnRefreshListener(this);
        Bundle args = getArguments();
        if (args != null) {
            int groupId = args.getInt("ID_LOADING", 0);

            // A group list passed in the arguments under this key replaces the in-memory list
            // before the adapter is built around it.
            if (args.containsKey("HAS_GROUP_CAMERAS")) {
                groups = (ArrayList<ChatGroup>) args.getSerializable("HAS_GROUP_CAMERAS");
            }

        } else {
            if (groups == null) {
                groups = new ArrayList<>();
            }
        }
        // The adapter is built only when none is set, over the current groups list.
        if (getChatAdapter() == null) {
            // Filtering is case-insensitive: title and filter text are both lower-cased.
            GroupListAdapter<ChatGroup> adapter = new GroupListAdapter<ChatGroup>(groups) {


                @Override
                public boolean matchesFilter(Object object, String filter) {
                    return ((ChatGroup) object).getTitle().toLowerCase()
                            .contains(filter.toLowerCase());

                }

                @Override
                public void onFilterReset() {

                }
            };
            // Rows are created through ChatAdapterFactory, which receives this fragment and the
            // screen width.
            adapter.setViewHolderFactory(new app.holder.factory.AbstractAdapterFactory(new ChatAdapterFactory(this, new ViewUtils(getContext()).getScreenWidth())), LayoutInflater.from(getActivity()));
            recyclerView.setAdapter(adapter);
        }
        User user = UserDao.getUser(getActivity());

        if (user != null) {
            if (user.getId() != 0) {

            }
        }
        // When groups are already known, no server load is made; with none, loadGroups fetches
        // them.
        if (groups.size() != 0) {
            // a single group is opened directly
            if (groups.size() == 1) {
                // onItemClick still applies its guards, so the chat opens only when the fragment
                // is ready.
                onItemClick(groups.get(0), 0);
            }
            refreshList();
        } else {
            loadGroups();

        }

        // Registered last; it is paired with the removal in onDestroy.
        ChatFirebaseService.addMessageListener(chatUpdateListener);
    }

    /**
     * Assumes the first menu item hosts a SearchView; Integer.MAX_VALUE lets it take all the
     * available width.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.getItem(0) != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            setupSearch(searchView);
        }

    }


    /**
     * Only binds views; listeners and the adapter are set in onActivityCreated, which runs after
     * this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        BreadcrumbLogger.addBreadcrumb("ChatFragment onCreateView");

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view_groups);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        return view;
    }

    /**
     * Also called directly by returnToAuth. Unregisters the message listener, pops one back-stack
     * entry if one exists, releases a GenericAdapter and clears active before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        BreadcrumbLogger.addBreadcrumb("ChatFragment destroyed");
        ChatFirebaseService.removeMessageListener(chatUpdateListener);
        // Back-stack errors are logged and do not stop the rest of the teardown.
        try {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count >= 1) {
                fm.popBackStack();
            }
        } catch (Exception ex) {
            BreadcrumbLogger.logException(ex);
        }


        if (recyclerView != null) {

            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof app.holder.adapter.GenericAdapter) {
                ((app.holder.adapter.GenericAdapter) recyclerView.getAdapter()).release();
            }
        }
        active = false;
        super.onDestroy();

    }

    /**
     * Redraws on every resume; refreshList's guards make this do nothing until the fragment is
     * ready.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();

    }


    /**
     * Calls the adapter's refresh only when both the recycler view and a group-list adapter exist.
     */
    public void refreshAdapter() {
        if (recyclerView != null) {

            if (getChatAdapter() != null) {
                if (getChatAdapter() instanceof GroupListAdapter) {
                    ((GroupListAdapter) recyclerView.getAdapter()).refresh();
                }
            }
        }
    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Returns null before an adapter is set, which onActivityCreated relies on to build one only
     * once; any other adapter type fails the cast.
     */
    public ItemListAdapter getChatAdapter() {
        return (GroupListAdapter) recyclerView.getAdapter();
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.chat_list_fragment;
    }


    /**
     * Both the fragment's own flag and the static BaseActivity.started must be true.
     */
    public boolean isReady() {
        return isActive() && BaseActivity.started;
    }

    public boolean isActive() {
        return active;

    }

    /**
     * Redraws from memory and falls back to the local store; unlike loadGroups, it never asks the
     * server.
     */
    public void refreshList() {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        if (!isReady()) {
            return;
        }

        // Stops the spinner first, so a pull-to-refresh completed through updateGroups ends here.
        stopRefreshing();

        if (recyclerView == null) {
            return;
        }
        // fall back to the locally stored groups
        if (getContext() != null)

            if (groups.size() == 0) {
                // The braceless getContext() check governs only this block, which refills the list
                // in place from ItemDao when memory holds no groups.
                List<ChatGroup> groupList = ItemDao.getItems(getActivity());
                if (!groups.isEmpty()) {
                    groups.clear();
                }
                if (groupList != null) {
                    groups.addAll(groupList);
                }
            }


        // If the list is still empty after the fallback, the empty-state text is shown instead.
        if (groups.isEmpty()) {
            showEmptyState();
            return;

        }

        BreadcrumbLogger.addBreadcrumb("ChatFragment show list groups");
        swipeRefresh.setVisibility(View.VISIBLE);

        Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the spinner and the wait text, then fetches groups with GroupsLoaderTask, whose
     * callbacks feed updateGroups. Example: an error that is not about authorization calls
     * updateGroups(null), which empties groups, so refreshList reads ItemDao and shows the stored
     * groups or the empty state.
     */
    public void loadGroups() {
        swipeRefresh.setRefreshing(true);
        emptyView.setText(R.string.wait_sync);

        GroupsLoaderTask groupsLoaderTask = new GroupsLoaderTask(getActivity(), new ChatListCallback() {

            @Override
            public void onUnauthorized() {
                returnToAuth();
            }

            @Override
            public void onError(String message) {
                BreadcrumbLogger.addBreadcrumb("ChatFragment error loading groups chat");
                if (Utils.isUnauthorized(message)) {
                    returnToAuth();
                    return;
                }
                updateGroups(null);
            }

            @Override
            public void onLoaded(List<ChatGroup> groups) {
                if (!Utils.activityIsActive(getActivity())) {
                    return;
                }
                BreadcrumbLogger.addBreadcrumb("ChatFragment loading groups chat");
                updateGroups(groups);
            }
        });
        groupsLoaderTask.execute();
    }

    /**
     * Tears the fragment down through onDestroy, then hands the unauthorized case to the hosting
     * BaseActivity; if the activity is gone, only the teardown happens.
     */
    public void returnToAuth() {
        onDestroy();
        if (!Utils.activityIsActive(getActivity(), "ChatFragment")) {
            return;
        }
        ((BaseActivity) getActivity()).handleUnauthorized();

    }
}
