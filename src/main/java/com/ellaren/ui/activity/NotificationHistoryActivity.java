/*
 * Lists the notification history in a pull-to-refresh RecyclerView and lets the user open, delete
 * or filter entries. Every load goes through NotificationPresenter, which answers through the
 * CameraListView listener. Most of those callbacks check that the activity is still active, then
 * change the notifications list and the adapter inside runOnUiThread. The active search lives in
 * filter: a pull resets it, the search screen's result (request code 1) replaces it, and a date
 * reported through itemListener extends it so that results are appended. Tapping a row copies the
 * notification details onto its camera and opens the player, and swiping a row asks the presenter
 * to delete it.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.GlideApp;
import com.ellaren.recycler.SwipeActionCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.AbstractIntListener;
import com.ellaren.auth.CameraListView;
import com.ellaren.auth.NotificationPresenter;
import com.ellaren.database.CameraDao;
import com.ellaren.database.NotificationDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraNotificationSchedule;
import com.ellaren.model.CarPosition;
import com.ellaren.model.NotificationHistory;
import com.ellaren.model.PlateBox;
import com.ellaren.grupoft.R;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.ItemListAdapter;
import com.ellaren.ui.adapter.NotificationAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationHistoryActivity extends WhitelabelActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key under which a CameraNotificationSchedule goes to NotificationSearchActivity
     * and comes back in its result.
     */
    public static String SEARCH_EXTRA = "notificationSearch";
    public AnalyticsTracker analytics;
    private NotificationPresenter presenter;
    private EmptyRecyclerView recyclerView;
    /**
     * Rows given to the adapter. showNotifications fills or appends to it, showErrorCode removes
     * single rows, and applySearch empties it before a new search.
     */
    private ArrayList<NotificationHistory> notifications;
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    /**
     * The active search. A freshly built CameraNotificationSchedule means no filter. onRefresh
     * resets it, onActivityResult replaces it, and the search menu item sends it to the search
     * screen.
     */
    private CameraNotificationSchedule filter;

    /**
     * Presenter callbacks. Each one that touches views returns early once the activity is no
     * longer active and posts its view work with runOnUiThread.
     */
    public CameraListView listener = new CameraListView() {

        @Override
        public void showLoading() {
            // This loading callback does not start the spinner; it only calls
            // redirectOnUnauthorized. The activity's own showLoading drives the spinner.
            redirectOnUnauthorized();
        }

        @Override
        public void showError(Object json) {

            if (!isActivityActive()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.hideItems();
                    Toast.makeText(NotificationHistoryActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                    // Falls back to the notifications stored through NotificationDao, replacing
                    // (isCreated true) whatever was listed, so a failed load still shows local
                    // entries.
                    showNotifications(NotificationDao.getNotifications(NotificationHistoryActivity.this), true);
                    finishRefresh();
                }
            });
        }

        @Override
        public void showErrorCode(final int position) {

            if (!isActivityActive()) return;

            analytics.logAccess("history_notification_delete");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Removes the row at the reported position and notifies the recycler view
                        // of that single removal. A position outside the list throws and is only
                        // logged.
                        notifications.remove(position);
                        Utils.MyNotifyDataItemRemoved(NotificationHistoryActivity.this, recyclerView, position);
                        finishRefresh();
                    } catch (Exception e) {
                        BreadcrumbLogger.captureWarning("Error to remove item on notification", e);
                    }

                }
            });
        }

        @Override
        public void showCamera(final NotificationHistory camera) {

            if (!isActivityActive()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // lastIndexOf matches by NotificationHistory equality. Only that row is
                        // redrawn, and any failure is logged rather than thrown.
                        int position = notifications.lastIndexOf(camera);
                        Utils.MyNotifyDataItemChange(NotificationHistoryActivity.this, recyclerView, position);
                    } catch (Exception e) {
                        BreadcrumbLogger.captureWarning("Error to update item notification", e);
                    }
                }
            });

        }

        @Override
        public void showRequestError(Object json) {

            if (!isActivityActive()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike showError, there is no local fallback here: the rows are hidden and
                    // only a message is shown.
                    adapter.hideItems();
                    Toast.makeText(NotificationHistoryActivity.this, R.string.panic_alert_buy, Toast.LENGTH_SHORT).show();
                    finishRefresh();
                }
            });
        }

        @Override
        public void showCameraList(final List<NotificationHistory> notifications, final boolean isCreated) {

            if (!isActivityActive()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNotifications(notifications, isCreated);
                    finishRefresh();
                }
            });
        }
    };


    /**
     * Listener quando é selecionado um item da lista..
     * <p/>
     * Viewholder chama aqui. Vai abrir a tela do player, para ver a notificação filtrada..
     */
    private CameraListView.DateFilterListener itemListener = new CameraListView.DateFilterListener() {
        @Override
        public void onCameraSelected(NotificationHistory notification) {

            if (!isActivityActive()) return;
            // While tryLockClick reports a click in progress, the tap is ignored. openPlayer's UI
            // runnable releases the lock with unlockClickAfter(1000).
            if (tryLockClick()) return;

            openPlayer(notification, PlayerEasyCamActivity.class);
            analytics.logAccess("history_notification_tap");

            // Marked read after openPlayer has queued the screen change, whether or not a camera
            // was found.
            presenter.markAsRead(notification);
        }

        @Override
        public void onDateSelected(Date date) {

            if (!isActivityActive()) return;

            // Rows are hidden and the spinner started before the request is made. The results come
            // back through the presenter's callbacks.
            adapter.hideItems();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

            // With criteria in the filter, applySearch runs with isLoadMore true, so the current
            // rows stay and the answer is appended. With an empty filter, the presenter is instead
            // asked for entries from the date, passed as a UTC-formatted string.
            if (!filter.isEmpty()) {
                // copia o filtro atual, começando na data escolhida
                CameraNotificationSchedule search = new CameraNotificationSchedule(NotificationHistoryActivity.this.filter);
                search.setTimeStart(date);
                search.setTimeFinish(NotificationHistoryActivity.this.filter.getTimeFinish());
                NotificationHistoryActivity.this.applySearch(search, true);
            } else
                presenter.loadNewValues(Utils.getDateUtcFormat(date));
        }

    };


    /**
     * isLoadMore false means a fresh search: the list is emptied, rows are shown again and the
     * spinner starts before the presenter is asked. A null search stops right after the clearing.
     * Any exception is logged, not thrown.
     */
    private void applySearch(CameraNotificationSchedule search, boolean isLoadMore) {

        try {
            if (!isLoadMore) {// vai esconder zerando, para dar um novo load
                notifications.clear();
                Utils.MyNotifyDataSetChanged(this, recyclerView);
                adapter.showItems();
                showLoading();
            }

            if (search == null)
                return;

            presenter.loadNotificationsByType(search, isLoadMore);

        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to get items from search", e);
        }

    }


    /**
     * If a click is already being handled, the spinner that the pull gesture started is turned off
     * and nothing loads. Otherwise the spinner is shown only on request: startup passes true,
     * while onRefresh passes false because SwipeRefreshLayout already shows it during a pull.
     */
    private void loadNotifications(boolean isToShowLoading) {

        if (tryLockClick()) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        if (isToShowLoading)
            showLoading();

        presenter.loadNotifications();
    }

    /**
     * Faz carregar o tipo de detecção...
     */
    private void setDetectionType(Camera2 camera, NotificationHistory notification) {

        if (camera == null)
            return;

        // These strings are the types NotificationInformActivity compares to choose its title and
        // image tabs. Any history type other than the two listed falls to DEFAULT. A null camera
        // returns before this point.
        switch (notification.getNotificationType()) {
            case "person":
                camera.getCameraNotification().setType("OBJECT_DETECTION");
                break;
            case "blackListPlate":
                camera.getCameraNotification().setType("PLATE");
                break;
            default:
                camera.getCameraNotification().setType("DEFAULT");
                break;
        }
    }

    /**
     * The camera is looked up through CameraDao by the notification's camera id. Before navigation
     * on the UI thread, it is given this notification's image URL, plate and car boxes and body
     * text.
     */
    private void openPlayer(final NotificationHistory notification, final Class activityClass) {
        Camera2 camera = null;
        try {
            camera = CameraDao.getCameraById(this, notification.getCameraId());
            if (camera != null) {
                camera.getCameraNotification().setImageUrl(notification.getImageUrl());
                camera.getCameraNotification().setPlatePosition(new PlateBox(notification.getPlatePosition()));
                camera.getCameraNotification().setCarPosition(new CarPosition(notification.getCarPosition()));
                String[] messageParts = notification.getBodyItems();
                // Body item 1 becomes the plate and item 2 its description. With two items the
                // description is empty, and with one item both are empty.
                camera.getCameraNotification().setPlate(messageParts.length >= 2 ? messageParts[1] : "");
                camera.getCameraNotification().setPlateDescription(messageParts.length >= 3 ? messageParts[2] : "");
            }
        } catch (Exception e) {
            // A failed lookup or copy is only logged. A null camera then leads to the no-access
            // dialog below.
            BreadcrumbLogger.captureWarning("Error to get", e);
        }
        setDetectionType(camera, notification);
        final Camera2 selectedCamera = camera;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedCamera != null) {
                    Intent intent = new Intent(NotificationHistoryActivity.this, activityClass);
                    intent.putExtra("MYEASYCAMDEVICE", selectedCamera);
                    // The notification time travels as epoch milliseconds from Date.getTime.
                    intent.putExtra("TIMESTARTNOTIFICATION", notification.getHistoryDate().getTime());
                    // onActivityResult ignores request code 0 and acts only on 1.
                    startActivityForResult(intent, 0);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NotificationHistoryActivity.this, DialogFactory.getDialogTheme());
                    builder.setMessage(R.string.not_has_camera_access);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
                // Releases the tap lock taken in onCameraSelected on both branches.
                unlockClickAfter(1000);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull always drops any search: the filter is reset and the unfiltered list is reloaded.
        filter = new CameraNotificationSchedule();
        loadNotifications(false);
    }

    /**
     * Closes every presenter round trip: stops the spinner and releases the click lock taken in
     * loadNotifications.
     */
    private void finishRefresh() {
        swipeRefresh.setRefreshing(false);
        unlockClickAfter(1000);
    }

    /**
     * isCreated true replaces the held rows and false appends to them. For example, with 20 rows
     * held, a page of 10 gives 30 when isCreated is false and 10 when it is true.
     */
    private void showNotifications(List<NotificationHistory> notifications, boolean isCreated) {
        try {
            BreadcrumbLogger.logOnly("size list get: " + notifications.size());
            if (isCreated) // limpa a lita..
                this.notifications.clear();

            this.notifications.addAll(notifications);
            BreadcrumbLogger.logOnly("size list history: " + this.notifications.size());

            Utils.MyNotifyDataSetChanged(this, recyclerView);

            // Once any result arrives, the empty view switches from the startup wait_sync text to
            // the no-notifications text.
            emptyView.setText(R.string.not_has_notification);
            // Checks the accumulated list, so an empty page appended to existing items keeps them
            // visible.
            if (this.notifications.size() == 0) {
                adapter.hideItems();
            } else {
                adapter.showItems();
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to remove item on notification", e);
        }
    }


    private void showLoading() {
        swipeRefresh.setRefreshing(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);

        recyclerView = (EmptyRecyclerView) findViewById(R.id.recycler_history);
        emptyView = (TextView) findViewById(R.id.empty_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // The list and an empty filter exist before the presenter and adapter are built, so the
        // first load is unfiltered.
        notifications = new ArrayList<>();

        filter = new CameraNotificationSchedule();

        // monte o presenter!
        presenter = new NotificationPresenter(this, listener);
        LinearLayoutManagers.createLinearManager(this, recyclerView);

        // passa parametros para o adapter poder identificar as coisas.
        adapter = new NotificationAdapter(notifications, getScreenWidth(), GlideApp.with(this), itemListener);

        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setVisibility(View.VISIBLE);

        // A swipe is ignored while another click is being handled. Otherwise the presenter gets
        // the swiped item together with its adapter position, and the lock is released through
        // unlockClickDelayed.
        SwipeActionCallback swipeCallback = new SwipeActionCallback(new AbstractIntListener() {
            @Override
            public void onIntValue(int position) {
                super.onIntValue(position);
                if (tryLockClick())
                    return;

                ItemListAdapter adapter = (ItemListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    presenter.deleteNotification((NotificationHistory) adapter.getItem(position), position);
                }
                unlockClickDelayed();
            }
        }, getResources().getString(R.string.delete_notification));

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        // ItemDecoration.onDraw runs on every draw of the list, before the rows, letting the swipe
        // callback paint its buttons underneath them.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeCallback.drawSwipedButtons(c);
            }
        });

        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        // Portrait is forced only on releases before Android O.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Shown until showNotifications sets the no-notifications text.
        emptyView.setText(R.string.wait_sync);

        setTitle(R.string.notification);

        // The first load asks for the spinner explicitly because no pull gesture started it.
        loadNotifications(true);
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("history_notifications_access");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results change nothing, including Back from the search screen, which sets
        // RESULT_CANCELED.
        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == 1) {
            if (data != null && data.getExtras() != null) {
                // The search screen's filter becomes the active one and runs as a fresh,
                // non-appending search.
                filter = (CameraNotificationSchedule) data.getExtras().getSerializable(SEARCH_EXTRA);
                applySearch(filter, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up navigation closes this screen with RESULT_CANCELED, and the event still reaches
        // super.
        if (itemId == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The filter screen, which hands its search back under request code 1.
        menu.clear();
        // Clearing first keeps a single search item, because this runs each time the menu is
        // prepared.
        MenuItem item = menu.add(R.string.search);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(NotificationHistoryActivity.this, NotificationSearchActivity.class);
                // The current filter is sent along so the search screen opens with its values.
                intent.putExtra(SEARCH_EXTRA, filter);
                startActivityForResult(intent, 1);
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }
}
