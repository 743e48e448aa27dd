/*
 * Lets the user pick SMS recipients and set a danger distance. Recipients are kept in the same
 * "contacts" JSON file that the share activity reads. The first tab lists the device's phone
 * contacts with checkboxes, and each toggle adds or removes a recipient by exact number string and
 * saves at once. Recipients can also be added by hand from the name and phone fields, which
 * suggest up to ten recent call-log numbers when the call log may be read. The danger distance is
 * kept in the "SECURE" preferences and also pushed to the location tracker.
 */
package com.fenrario.formap.activities;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.formap.R;

import app.util.AppConfig;
import app.util.JsonStore;
import app.util.PrefEntry;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmsLocationShareSettingsActivity extends Activity implements View.OnClickListener {
    public File contactsFile;
    public JsonStore<ArrayList<PrefEntry>> contactStore;
    public AutoCompleteTextView phoneField;
    public SharedPreferences preferences;

    public class SettingsContactViewHolder extends RecyclerView.ViewHolder {
        public SettingsContactViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    /**
     * Loads every phone row from the Contacts provider, sorted by display name without regard to
     * case, and keeps only the first row for each number string. The match is exact, so
     * "+375291234567" and "80291234567" both stay as separate rows.
     */
    public class ContactSelectAdapter extends RecyclerView.Adapter<SettingsContactViewHolder> {
        public JsonStore<ArrayList<PrefEntry>> selectedContacts;
        public ArrayList<PrefEntry> contacts;
        public ContactSelectAdapter(JsonStore<ArrayList<PrefEntry>> selectedContacts) {
            this.selectedContacts = selectedContacts;
            contacts = new ArrayList<>();

            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, "display_name COLLATE NOCASE ASC");
            if (phones.getCount() > 0) {
                int nameColumn = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (phones.moveToNext()) {
                    PrefEntry contactEntry = new PrefEntry();
                    contactEntry.name = phones.getString(nameColumn);
                    contactEntry.value = phones.getString(phoneNumberColumn);
                    boolean matchFound = false;
                    // This linear scan over the rows already kept makes loading quadratic in the
                    // number of phone rows.
                    for (PrefEntry devcontact : contacts)
                        if (devcontact.value.equals(contactEntry.value)) {
                            matchFound = true;
                            break;
                        }
                    if (!matchFound) {
                        contacts.add(contactEntry);
                    }
                }
                phones.close();
            }
        }

        @NonNull
        @Override
        public SettingsContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View contactView = inflater.inflate(R.layout.listitem_contact, parent, false);
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contactView.setLayoutParams(lp);
            return new SettingsContactViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull SettingsContactViewHolder holder, int position) {
            PrefEntry contact = contacts.get(position);//all contacts from this device
            //find selected contact with same number
            boolean selected = false;
            for (int i = 0; i < selectedContacts.value.size(); i++) {
                PrefEntry contact2 = selectedContacts.value.get(i);//selected contacts from store
                if (contact2.value.equals(contact.value)) {
                    selected = true;
                }
            }
            // Checking a number that is already stored returns without saving, and so does not add
            // a second copy. Unchecking removes the first stored match and saves. Checking a new
            // number appends this device entry and saves.
            CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                //add or remove contact
                for (int i = 0; i < selectedContacts.value.size(); i++) {
                    PrefEntry contact2 = selectedContacts.value.get(i);//selected contacts from store
                    if (contact2.value.equals(contact.value)) {
                        if (isChecked)
                            return;
                        selectedContacts.value.remove(i);
                        break;
                    }
                }
                if (isChecked)
                    selectedContacts.value.add(contact);

                selectedContacts.save();
            };
            ((TextView)holder.itemView.findViewById(R.id.text)).setText(contact.name + "\n" + contact.value);
            ((CheckBox)holder.itemView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(null);
            ((CheckBox)holder.itemView.findViewById(R.id.checkbox)).setChecked(selected);
            ((CheckBox)holder.itemView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(listener);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConfig.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_location_share_settings);
        //tabs creation
        TabHost tabHost = findViewById(R.id.tabs);
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("species");
        tabSpec.setIndicator("Контакты", null);
        tabSpec.setContent(R.id.content1);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("species");
        tabSpec.setIndicator("Вызовы", null);
        tabSpec.setContent(R.id.content2);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("species");
        tabSpec.setIndicator("Опасность", null);
        tabSpec.setContent(R.id.content3);
        tabHost.addTab(tabSpec);

        //fixed tab height of 35 scaled pixels
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int tabHeight = (int)(35 * dm.scaledDensity);
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHeight;
        tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = tabHeight;
        tabHost.setCurrentTab(0);

        // This is the same path as in the share activity, so both screens read and write one file.
        contactsFile = new File(AppConfig.formapDir, "contacts");
        Type contactsType = new TypeToken<ArrayList<PrefEntry>>() {}.getType();
        contactStore = new JsonStore<>(contactsFile, contactsType, new ArrayList<PrefEntry>().getClass());
        RecyclerView contactsView = findViewById(R.id.contacts);
        contactsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        contactsView.setAdapter(new ContactSelectAdapter(contactStore));
        findViewById(R.id.danger_save).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        // The danger distance shows 100 until a value has been saved.
        preferences = getSharedPreferences("SECURE", MODE_PRIVATE);
        // The value is read from the "SECURE" preferences under "danger_distance".
        int dangerDistance = preferences.getInt("danger_distance", 100);
        ((EditText)findViewById(R.id.distance)).setText(String.valueOf(dangerDistance));
        phoneField = (AutoCompleteTextView) findViewById(R.id.editPhone);
        // Suggestions are offered only while call-log permission is granted. The "limit 10" text
        // is appended to the ORDER BY clause, so the query returns at most the ten newest calls;
        // repeated numbers are not merged.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            String sortBy = String.format("%s limit 10 ", CallLog.Calls.DATE + " DESC");
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, sortBy);
            if (cursor.getCount() != 0) {
                ArrayList<String> callList = new ArrayList<>();

                while (cursor.moveToNext()) {
                    String phNum = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    callList.add(phNum);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, callList);

                phoneField.setAdapter(adapter);
                // The drop-down opens as soon as the field gains focus, so suggestions show before
                // anything is typed.
                phoneField.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        phoneField.showDropDown();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                EditText nameField = findViewById(R.id.editName);
                EditText phoneField = findViewById(R.id.editPhone);
                String userName = nameField.getText().toString().trim();
                String userPhone = phoneField.getText().toString().trim();
                Toast toastNotification;

                // The name is checked before the phone, both after trimming. No check is made
                // against numbers already stored, so adding the same number twice creates two
                // recipients.
                if (userName.length() == 0) {
                    toastNotification = Toast.makeText(this, "Укажите имя получателя координат", Toast.LENGTH_LONG);
                } else if (userPhone.length() == 0) {
                    toastNotification = Toast.makeText(this, "Введите номер телефона получателя координат", Toast.LENGTH_LONG);
                } else {
                    PrefEntry newContact = new PrefEntry();
                    newContact.name = userName;
                    newContact.value = userPhone;
                    contactStore.value.add(newContact);
                    contactStore.save();

                    nameField.setText("");
                    // After a successful add, the phone field is reset to the "+375" prefix so the
                    // next number can be typed after it.
                    phoneField.setText("+375");
                    toastNotification = Toast.makeText(this, "Получатель добавлен", Toast.LENGTH_SHORT);
                }
                toastNotification.show();
                break;
            case R.id.danger_save:
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Text that does not parse as an int throws before putInt, and the catch
                    // swallows it, so nothing is saved, the tracker keeps its old value and no
                    // toast appears.
                    int dangerDistance = Integer.parseInt(((EditText)findViewById(R.id.distance)).getText().toString());
                    editor.putInt("danger_distance", dangerDistance);
                    editor.commit();
                    // The tracker is updated only after the commit, so the stored value and the
                    // running tracker end up with the same distance.
                    AppConfig.getLocationTracker().dangerDistance = dangerDistance;
                    Toast.makeText(this, "Настройки сохранены", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
                break;
        }
    }
}
