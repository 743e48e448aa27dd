/*
 * Sends the device's last GPS fix by SMS to every enabled recipient, and shows two tabs: the
 * recipient list and the numbers held in the DailyCache registry. Recipients live in a JsonStore
 * over the "contacts" file in the app directory, which the settings activity also writes, so
 * onResume reloads the store and binds a new adapter to it. Tracked numbers are keyed by phone in
 * the DailyCache singleton, and tapping one opens an action menu built from its stored coordinate
 * text. Between onResume and onPause a handler refreshes the GPS accuracy label every two seconds.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.support.FormapUtils;

import com.fenrario.formap.R;

import app.tree.cache.CacheEntry;
import app.tree.cache.DailyCache;
import app.dialogs.ListDialogHelper;
import app.dialogs.ConfirmDialog;
import app.util.AppConfig;
import app.util.JsonStore;
import app.util.PrefEntry;
import app.map.style.Waypoint;
import org.osmdroid.util.GeoPoint;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmsLocationShareActivity extends Activity implements View.OnClickListener {
    public File contactsFile;
    public static boolean trackingEnabled = false;

    public JsonStore<ArrayList<PrefEntry>> contactStore;
    public String coordinateFormat;
    public RecyclerView contactsView;
    public RecyclerView numbersView;
    public Handler handler = new Handler();
    /**
     * The runnable reposts itself after each run, so one post from onResume starts a loop that
     * keeps going until onPause removes the pending callback.
     */
    public Runnable accuracyUpdater = new Runnable() {
        @Override
        public void run() {
            updateAccuracyText();
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * The phone keys are copied once, when the adapter is built, so the row at position n is the
     * n-th key of that copy; a new adapter is needed to pick up other keys.
     */
    public class TrackerAdapter extends RecyclerView.Adapter<TrackerViewHolder> {

        public ArrayList<String> phoneNumbers;
        public DailyCache trackerRegistry;
        public Activity activity;

        public TrackerAdapter(Activity activity) {
            this.activity = activity;
            trackerRegistry = DailyCache.getInstance(AppConfig.appContext);
            phoneNumbers = new ArrayList<>(trackerRegistry.entries.keySet());
        }

        @NonNull
        @Override
        public TrackerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View trackerView = inflater.inflate(R.layout.listitem_tracker, parent, false);
            return new TrackerViewHolder(activity, trackerView);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackerViewHolder holder, int position) {
            String phone = phoneNumbers.get(position);
            // The entry's name is shown as the row title. Its value carries the coordinate text
            // that showActionMenu parses.
            CacheEntry coords = trackerRegistry.entries.get(phone);
            holder.nameView.setText(coords.name);
            holder.phoneView.setText(phone);
            // The click handler captures this row's entry and phone, so a recycled holder opens
            // the menu for whatever row it was last bound to.
            holder.itemView.setOnClickListener(view -> holder.showActionMenu(coords, phone, view));
        }

        @Override
        public int getItemCount() {
            return trackerRegistry.entries.size();
        }
    }
    /**
     * The rows are the live list inside contactStore.value, so a toggle changes the same objects
     * that onClick reads when sending.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        public JsonStore<ArrayList<PrefEntry>> contactStore;
        public ContactAdapter(JsonStore<ArrayList<PrefEntry>> contactStore) {
            this.contactStore = contactStore;
        }

        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View contactView = inflater.inflate(R.layout.listitem_contact, parent, false);
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contactView.setLayoutParams(lp);
            return new ContactViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
            PrefEntry contact = contactStore.value.get(position);
            boolean checked = contact.enabled;
            // A toggle sets enabled on the captured entry and saves the whole store at once; only
            // entries with enabled true receive the SMS. The listener is removed before setChecked
            // and added back after, because a recycled checkbox still holds the previous row's
            // listener, and setChecked would fire it and save this row's state into another
            // contact.
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    contact.enabled = isChecked;
                    contactStore.save();
                }
            };
            ((TextView)holder.itemView.findViewById(R.id.text)).setText(contact.name + "\n" + contact.value);
            ((CheckBox)holder.itemView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(null);
            ((CheckBox)holder.itemView.findViewById(R.id.checkbox)).setChecked(checked);
            ((CheckBox)holder.itemView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(listener);
        }

        @Override
        public int getItemCount() {
            return contactStore.value.size();
        }
    }
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    public class TrackerViewHolder extends RecyclerView.ViewHolder {
        public TextView phoneView;
        public TextView nameView;
        public ImageView iconView;
        public Activity activity;

        /**
         * Builds a waypoint from the entry's text of the form "lat;lon" and offers call, show on
         * map and navigate, with item ids 0, 1 and 2. FormapUtils.handleAction receives the chosen
         * view together with the phone and the waypoint.
         */
        public void showActionMenu(CacheEntry coords, String phone, View view) {
            //decimal commas are replaced with dots before parsing
            GeoPoint parsedPosition = GeoPoint.fromDoubleString(coords.value.replace(",", "."), ';');
            // Degrees are stored as microdegree ints, truncated toward zero: for "53,9;27,56",
            // commas become dots, giving 53.9 and 27.56, which become 53900000 and 27560000.
            Waypoint entryWp = new Waypoint(-1,
                    (int)(parsedPosition.getLatitude() * 1e6),
                    (int)(parsedPosition.getLongitude() * 1e6),
                    null);
            // The shared static currentActivity is set to this holder's activity before the
            // resources and dialog are taken from it, so handleAction and anything else that reads
            // it see this screen.
            FormapUtils.currentActivity = activity;
            Resources rsrc = FormapUtils.currentActivity.getResources();
            ListDialogHelper listDialog = new ListDialogHelper(FormapUtils.currentActivity);
            listDialog.addItem(rsrc, "Вызвать", R.drawable.ic_menu_call, 0);
            listDialog.addItem(rsrc, "Показать на карте", R.drawable.ic_menu_search, 1);
            listDialog.addItem(rsrc, "Навигация на точку", R.drawable.ic_menu_goto, 2);
            listDialog.listener = view1 -> FormapUtils.handleAction(phone, entryWp, activity, view1);
            listDialog.createDialog(String.format("Выбран номер: %s\r\nВыберите действие:", phone)).show();
        }

        /**
         * The distance text is cleared and the icon is fixed, so each tracker row shows only a
         * name and a phone.
         */
        public TrackerViewHolder(Activity activity, @NonNull View itemView) {
            super(itemView);
            this.activity = activity;
            iconView = itemView.findViewById(R.id.imageView1);
            nameView = itemView.findViewById(R.id.text1);
            phoneView = itemView.findViewById(R.id.text2);
            TextView distanceView = itemView.findViewById(R.id.text3);
            distanceView.setText("");
            iconView.setImageResource(R.drawable.hunter);
        }
    }
    /**
     * Each call replaces contactStore with a new store over the same file. Adapters built earlier
     * keep the old store, which is why onResume rebinds the list after reloading.
     */
    public final void loadContacts() {
        Type contactsType = new TypeToken<ArrayList<PrefEntry>>() {}.getType();
        contactStore = new JsonStore<>(contactsFile, contactsType, new ArrayList<PrefEntry>().getClass());
    }
    /**
     * Shows "±? м" when there is no location or no GPS fix; otherwise it shows the accuracy in
     * metres to one decimal, so 4.26 gives "±4.3 м". Exceptions are swallowed, so a failed lookup
     * leaves the label as it was and the two-second loop keeps running.
     */
    public void updateAccuracyText() {
        try {
            TextView accuracyHint = findViewById(R.id.txtAccuracy);
            Location trackLocation = AppConfig.getLocationTracker().lastLocation;
            boolean tracking = AppConfig.getLocationTracker().gpsFixed;
            if (trackLocation == null || !tracking)
                accuracyHint.setText("±? м");
            else
                accuracyHint.setText(String.format("±%.1f м", trackLocation.getAccuracy()));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        AppConfig.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_location_share);
        //tabs creation
        TabHost tabHost = findViewById(R.id.tabs);
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("species");
        tabSpec.setIndicator("Загонщики", null);
        tabSpec.setContent(R.id.content1);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("species");
        tabSpec.setIndicator("Номера", null);
        tabSpec.setContent(R.id.content2);
        tabHost.addTab(tabSpec);

        //fixed tab height of 35 scaled pixels
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The tab height is in scaled pixels: at a scaledDensity of 2.0, 35 becomes 70 px.
        int tabHeight = (int)(35 * dm.scaledDensity);
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHeight;
        tabHost.setCurrentTab(0);

        contactsFile = new File(AppConfig.formapDir, "contacts");
        // %f gives six decimals in the default locale, so 53.9 and 27.56 produce
        // "fmp&53.900000;27.560000&", and a locale that uses decimal commas puts commas in place
        // of the dots.
        coordinateFormat = "fmp&%f;%f&";//fmp&latitude;longitude&
        contactsView = findViewById(R.id.contacts);
        contactsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        contactsView.setAdapter(new ContactAdapter(contactStore));
        numbersView = findViewById(R.id.numbers);
        numbersView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        numbersView.setAdapter(new TrackerAdapter(this));
        // The store is loaded after both lists are bound. If it has no recipients, the settings
        // screen opens on top of this one.
        loadContacts();
        if (contactStore.value.isEmpty()) {//here we force user to settings screen, if there are no contacts
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SmsLocationShareSettingsActivity.class);
            startActivity(intent);
        }
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_remove_all).setOnClickListener(this);
        updateAccuracyText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_remove_all:

                // On confirm, every recipient is cleared and the empty list is saved, then the
                // bound adapter is told to redraw; cancel does nothing.
                ConfirmDialog.showConfirm(SmsLocationShareActivity.this, "Удалить всех получателей",
                        "Номера всех получателей будут удалены из базы данных",
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onPositive() {
                                contactStore.value.clear();
                                contactStore.save();
                                contactsView.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });

                break;
            case R.id.send://пересылка координат
                // Both early returns in this case leave before the drawer is closed below.
                if (!AppConfig.getLocationTracker().checkGpsEnabled())
                    return;
                SmsManager smsManager = SmsManager.getDefault();
                Location trackLocation = AppConfig.getLocationTracker().lastLocation;
                if (trackLocation == null) {
                    Toast.makeText(this, "GPS координаты не определены", Toast.LENGTH_SHORT).show();
                    return;
                }
                //формирование строки координат
                double Latitude = trackLocation.getLatitude();
                double Longitude = trackLocation.getLongitude();

                String message = String.format(coordinateFormat, Latitude, Longitude);
                try {
                    // One SMS goes to each enabled recipient, in stored order. An exception stops
                    // the loop at that contact, so later recipients get nothing and the success
                    // toast is skipped.
                    for (int i = 0; i < contactStore.value.size(); i++) {
                        PrefEntry contact = contactStore.value.get(i);
                        if (contact.enabled) {
                            smsManager.sendTextMessage(contact.value, null, message, null, null);
                        }
                    }
                    //SMS sent.
                    Toast.makeText(this, "Местоположение отправлено", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_settings:
                Intent intent = new Intent(this, SmsLocationShareSettingsActivity.class);
                startActivity(intent);
                break;
        }
        // Runs after every click handled by the switch, except the early returns in the send case.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending callback stops the accuracy loop while the screen is hidden.
        handler.removeCallbacks(accuracyUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The store is reloaded and a new adapter is bound on each resume, so changes saved by the
        // settings screen show up when the user returns.
        handler.post(accuracyUpdater);
        loadContacts();
        ContactAdapter contactAdapter = new ContactAdapter(contactStore);
        RecyclerView contactsView = findViewById(R.id.contacts);
        contactsView.setAdapter(contactAdapter);
    }
}
