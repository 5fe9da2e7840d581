package com.ellaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.EllarenApplication;
import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.control.callback.ChatSelectListener;
import com.ellaren.chat.service.GroupLoadTask;
import com.ellaren.chat.service.GroupsLoaderTask;
import com.ellaren.core.view.Utils;
import com.ellaren.database.ItemDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.ChatGroup;
import com.ellaren.grupoft.R;
import com.ellaren.ui.adapter.ChatListAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chat groups for one camera, or for all groups when no camera id is passed, and opens a
 * chat once its permission check passes.
 */
public class ChatListActivity extends WhitelabelActivity {

	/**
	 * Shared with the adapter by reference, so it must be changed in place (clear/addAll/remove)
	 * and never reassigned.
	 */
	private List<ChatGroup> chats = new ArrayList<>();

	/**
	 * Zero means no camera was passed; only then are cached groups shown from the database before
	 * the server answers.
	 */
	private int cameraId;

	private String cameraTitle;
	private ChatListAdapter adapter;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private TextView emptyView;

	private AnalyticsTracker analytics;

	private SwipeRefreshLayout.OnRefreshListener refreshListener =
			new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY swipe refreshing");

					loadChatsFromServer();
				}
			};

	private ChatSelectListener chatSelectListener = new ChatSelectListener() {
		@Override
		public void onChatSelected(int position) {
			BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY chat selected");

			// The chat opens only when tryLockClick returns false; the permission callbacks unlock
			// it, and the "unauthorized" denial path does not.
			if (!tryLockClick()) {
				openChat(chats.get(position));
			}
		}
	};

	private void setupRecycler() {
		BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY initialize, cameraid " + cameraId);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ChatListAdapter(chats, chatSelectListener);
		recyclerView.setAdapter(adapter);

		// Cached groups exist only for the all-groups view, so a camera-specific list starts empty
		// until the server replies.
		if (cameraId == 0) {
			loadChatsFromDb();
		}

		loadChatsFromServer();
	}

	private void loadChatsFromDb() {
		BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY load chats from db");

		List<ChatGroup> content = ItemDao.getItems(getApplicationContext());

		// An empty or null cache leaves the current list untouched rather than blanking it.
		if (content != null && content.size() > 0) {
			chats.clear();
			chats.addAll(content);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadChatsFromServer() {
		BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY load chats from server");

		// Set before the request so the empty view shows a waiting text until onLoaded
		// decides whether it stays visible.
		emptyView.setText(R.string.wait_sync);
		refreshLayout.setRefreshing(true);

		ChatListCallback callback = new ChatListCallback() {
			@Override
			public void onError(String message) {
				BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY failed to load groups, message: " + message);

				final int errorMessage;

				// Every failure shows the same generic error; the server message goes only to the
				// breadcrumb. The refresh spinner is not stopped here.
				errorMessage = R.string.error_title;

				Toast.makeText(ChatListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUnauthorized() {
				redirectOnUnauthorized();
			}

			@Override
			public void onLoaded(List<ChatGroup> items) {
				BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY loaded groups");

				// Unread counters and last messages are merged from per-group preferences before
				// the list is swapped in, so the adapter never draws stale values.
				for (ChatGroup chat : items) {
					loadPreferences(chat);
				}
				if (!chats.isEmpty()) {
					chats.clear();
				}

				chats.addAll(items);

				refreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

				// A single group skips the list and opens straight away, still going through the
				// permission check in openChat.
				if (items.size() == 1) {
					openChat(items.get(0));
				}
			}
		};

		new GroupsLoaderTask(this, callback).execute(cameraId, cameraTitle);
	}

	private void openChat(final ChatGroup item) {
		BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY open chat");

		ChatListCallback.GroupCallback callback = new ChatListCallback.GroupCallback() {
			@Override
			public void onGroupError(String reason, ChatGroup item) {
				BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY does not has permission");

				// An unauthorized denial returns before unlocking the click or removing the group,
				// leaving the list as it was.
				if (reason.equals("unauthorized")) {
					return;
				}

				unlockClickDelayed();

				// The group may already be gone from the list, so removal from the view is
				// guarded, while the database copy is removed in either case.
				int index = chats.indexOf(item);
				if (index >= 0) {
					chats.remove(index);
					Utils.MyNotifyDataItemRemoved(ChatListActivity.this, recyclerView, index);
				}

				ItemDao.removeItem(getApplicationContext(), item);

				Toast.makeText(ChatListActivity.this, R.string.not_chat_groups, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUnauthorized() {
				redirectOnUnauthorized();
			}

			@Override
			public void onGroupLoaded(ChatGroup item) {
				BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY has permission to open, opening");

				analytics.logAccess("chatList_chat_tap");
				unlockClickDelayed();

				Intent intent = new Intent(ChatListActivity.this, ChatConversationActivity.class);
				intent.putExtra("CHAT_GROUP", item);
				startActivityForResult(intent, 1001);
			}
		};

		new GroupLoadTask(this, item, callback).execute();
	}

	private void loadPreferences(ChatGroup chat) {
		// Each group keeps its own preferences file named after its id.
		SharedPreferences pref = getSharedPreferences(String.valueOf(chat.getId()), Context.MODE_PRIVATE);

		// update messages counter
		if (pref.contains(EllarenApplication.groupMessageCountKey)) {
			int counter = pref.getInt(EllarenApplication.groupMessageCountKey, 0);

			if (counter > 0) {
				// Shows two digits below 10 and caps at "+99": 7 gives "07", 42 gives "42", 150
				// gives "+99". A stored zero or negative keeps the previous value.
				String displayCounter = counter >= 100 ? "+99" : counter < 10 ? "0" + String.valueOf(counter) : String.valueOf(counter);
				chat.setMessageCount(displayCounter);
			}
		} else {
			chat.setMessageCount(null);
		}

		// update last message
		if (pref.contains(EllarenApplication.groupLastMessageKey)) {
			chat.setLastMessage(pref.getString(EllarenApplication.groupLastMessageKey, ""));
		} else {
			chat.setLastMessage(null);
		}
	}

	private void loadPreferencesForAll(List<ChatGroup> items) {
		for (ChatGroup item : items) {
			loadPreferences(item);
		}
	}

	private void setupToolbar() {
		BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY creating toolbar");

		if (cameraTitle != null && cameraTitle.length() > 0) {
			setActionBarTitle(cameraTitle);
		}
		else {
			setActionBarTitleRes(R.string.my_groups);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		super.onBackPressed();

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_list);
		ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

		BreadcrumbLogger.addBreadcrumb("CHAT_LIST_ACTIVITY started");

		Bundle args = getIntent().getExtras();
		if (args == null) {
			finish();
			return;
		}

		analytics = new AnalyticsTracker(this);
		analytics.logAccess("chatList_access");

		// Missing extras keep the field defaults: 0 for the id and null for the title.
		cameraId = args.getInt("CAMERA_ID", cameraId);
		cameraTitle = args.getString("CAMERA_TITLE", cameraTitle);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_groups);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		emptyView = (TextView) findViewById(R.id.no_groups_found);

		refreshLayout.setOnRefreshListener(refreshListener);

		setupToolbar();
		setupRecycler();

		// Below API 26 the screen is locked to portrait.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from a conversation may have changed counters in preferences, so they are
		// reloaded each time the list is non-empty.
		if (adapter.getItemCount() > 0) {
			loadPreferencesForAll(chats);
			adapter.notifyDataSetChanged();
		}
	}
}
