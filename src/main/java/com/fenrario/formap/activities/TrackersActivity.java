/*
 * Lists the stored trackers with their phone numbers and track counts and offers actions on them.
 * onDone rebuilds the list from AppConfig.loadTrackers() and is called at start, after a tracker
 * is added and after all are removed. The activity registers itself in AppConfig.trackersActivity
 * while it is visible and clears it in onStop. Tapping a row puts the tracker into ScreenState and
 * opens an action dialog handled by TrackerActionListener. The buttons add a tracker, remove all
 * trackers after confirmation, or show help; any of them also closes the drawer.
 */
package com.fenrario.formap.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.text.TextUtil;
import app.util.AppConfig;
import app.util.Callback;
import app.model.Tracker;
import app.gps.Track;
import app.dialogs.ConfirmDialog;
import app.dialogs.DialogUtils;
import app.dialogs.ListDialogHelper;
import app.dialogs.ScreenState;
import app.dialogs.TrackerActionListener;
import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import d.b.a.item.ItemBinder;

import com.fenrario.formap.R;

public class TrackersActivity extends ListActivity implements AdapterView.OnItemClickListener, Callback, View.OnClickListener {

    public Bitmap icon = null;
    public Tracker selectedTracker = null;

    public void onCreate(Bundle savedInstanceState) {
        AppConfig.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);
        setTitle("Список трекеров");
        // The list is filled here, before the row click listener and the icon are set.
        AppConfig.trackersActivity = this;
        AppConfig.syncing = false;
        this.onDone();
        this.getListView().setOnItemClickListener(this);
        icon = BitmapFactory.decodeResource(AppConfig.appContext.getResources(), R.drawable.ic_menu_tracking);
        findViewById(R.id.btn_add_tracker).setOnClickListener(this);
        findViewById(R.id.btn_remove_all).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onStop cleared the reference.
        AppConfig.trackersActivity = this;
    }


    public void onStop() {
        super.onStop();
        AppConfig.trackersActivity = null;
    }

    /**
     * Rebuilds the adapter from scratch each time. updateTrackCount runs before binding, so the
     * "Tracks: N" line is current.
     */
    public void onDone() {
        BaseItem[] items = new BaseItem[AppConfig.loadTrackers().size()];
        for (int i = 0; i < AppConfig.loadTrackers().size(); i++) {
            Tracker tracker = AppConfig.loadTrackers().get(i);
            tracker.updateTrackCount();
            items[i] = new BaseItem(tracker.name, tracker, -1);
        }
        this.adapter = new ItemAdapter(this, R.layout.listitem_tracker, items, rowBinder);
        ListView list = getListView();
        if (list != null) {
            list.setAdapter(adapter);
        }

        // The "no saved trackers" text is shown only when the new adapter has no rows.
        boolean empty = getListView().getAdapter().getCount() == 0;
        TextView emptyText = (TextView) findViewById(R.id.text);
        emptyText.setText("Нет сохраненных трекеров");
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        getListView().invalidateViews();
    }

    public ItemBinder rowBinder = new ItemBinder() {
        public void bindView(View view, BaseItem item) {
            Tracker tracker = (Tracker) item.value;
            TextView textView1 = (TextView) view.findViewById(R.id.text1);
            textView1.setText(tracker.name);
            TextView textView2 = (TextView) view.findViewById(R.id.text2);
            textView2.setText(tracker.phone);
            TextView textView3 = (TextView) view.findViewById(R.id.text3);
            textView3.setText(TextUtil.newBuilder("Треков: ").append(tracker.trackCount).toString());
            // Rows bound before the icon has been decoded keep their layout's default image.
            if (icon != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
                imageView.setImageBitmap(icon);
            }
        }
    };

    public ItemAdapter adapter;

    /**
     * The tracker, its row and this activity go into ScreenState statics, which
     * TrackerActionListener reads. The actions are numbered: 0 call, 1 show on map (only when the
     * tracker has tracks), 2 navigation (only when a last track exists), 3 edit, 4 delete.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
        selectedTracker = (Tracker) adapter.items.get(position).value;
        ScreenState.currentTracker = selectedTracker;
        ScreenState.currentItem = adapter.items.get(position);
        ScreenState.activity = this;
        Resources res = ScreenState.activity.getResources();
        ListDialogHelper dialog = new ListDialogHelper(ScreenState.activity);
        dialog.addItem(res, "Вызвать", R.drawable.ic_menu_call, 0);
        if (ScreenState.currentTracker.getTracks().size() > 0) {
            dialog.addItem(res, "Показать на карте", R.drawable.ic_menu_search, 1);
        }
        Track track = ScreenState.currentTracker.getLastTrack();
        if (track != null) {
            // If the tracker's track is the one held in AppConfig.targetTrack, action 2 is offered
            // as turning navigation off. Otherwise it is offered as navigating to the point.
            dialog.addItem(res, track == AppConfig.targetTrack ?
                    "Выключить навигацию" : "Навигация на точку",
                    track == AppConfig.targetTrack ?
                            R.drawable.ic_menu_block : R.drawable.ic_menu_goto, 2);
        }
        dialog.addItem(res, "Редактировать", android.R.drawable.ic_menu_edit, 3);
        dialog.addItem(res, "Удалить", android.R.drawable.ic_delete, 4);
        dialog.listener = new TrackerActionListener();
        dialog.createDialog(String.format("Выбран трекер: %s\r\nВыберите действие:", ScreenState.currentTracker.name)).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-tracker request code is handled. resultCode is not checked, so the list is
        // rebuilt even when adding was cancelled.
        if (requestCode == 9002) {
            onDone();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_tracker: {
                startActivityForResult(new Intent(this, AddTrackerActivity.class), 9002);
                break;
            }

            case R.id.btn_remove_all: {
                ConfirmDialog.showConfirm(this, "Удалить трекеры?",
                        "Номера дозвона для всех трекеров будет удалены из базы данных",
                        new ConfirmDialog.ConfirmCallback() {
                            public void onPositive() {
                                ItemAdapter adapter = (ItemAdapter) getListView().getAdapter();
                                // The adapter is emptied first, then the stored trackers are
                                // cleared, then onDone builds a new, empty list and shows the
                                // empty text.
                                adapter.clear();
                                AppConfig.loadTrackers().clearAll();
                                onDone();
                            }

                            public void onNegative() {
                            }
                        });
                break;
            }
            case R.id.btn_help: {
                DialogUtils.showDialog(this,
                        "SMS трекинг",
                        "Приложение автоматически обрабатывает SMS сообщения с внешнего трекера и добавляет " +
                                "трек на карту.\n\n" +
                                "Для получения SMS сообщений необходимо сделать короткий звонок на номер трекера, " +
                                "не закрывая приложения.\n\n" +
                                "Формат входящих сообщений должен быть следующим: lat:0.0 long:0.0 ...",
                        null);
                break;
            }
        }
        // Runs after every button, including the add button's launch and before the confirm dialog
        // is answered.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }
}
