/*
 * Covers SMS trackers and the hunting location share on the demo map, against a fake phone: Phone
 * is a ContentProvider registered for the sms, contacts and call log authorities. newProcess
 * clears static singletons that would otherwise survive between tests, seeds two contacts and
 * registers the manifest's SMS receivers by hand. Tests either fill the inbox with sms() before
 * the map opens, to drive the inbox import, or broadcast PDUs with receive() once it is open.
 * Results are read from toasts, dialogs, the trackers database, the contacts file in
 * AppConfig.formapDir, DailyCache, the ringtone and pixels the map draws.
 */
package com.fenrario.formap.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.*;

import app.gps.Track;
import app.tree.cache.DailyCache;
import app.util.*;

import com.fenrario.formap.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** SMS trackers and the hunting module on the demo map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { SmsTrackersTest.Tabs.class, SmsTrackersTest.Tab.class })
public class SmsTrackersTest {
	// Used both to find the manifest's receivers in newProcess and as the action of the broadcasts
	// sent by receive().
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	// receive() expects a plus sign followed by exactly 12 digits, which both numbers have.
	private static final String TRACKER = "+375290000002", PETR = "+375291112233"; // the map's tracker; a contact

	/** Tabs as on a device: ShadowTabHost adds no tab views. */
	@Implements(TabHost.class)
	public static class Tabs extends ShadowViewGroup {
	}

	// An empty shadow registered in @Config next to Tabs, so TabSpec gets no Robolectric shadow
	// behaviour.
	@Implements(TabHost.TabSpec.class)
	public static class Tab {
	}

	// Runs before each test to give it a clean start. The tracker store, location tracker,
	// ringtone, DailyCache and tracking flag are nulled or cleared, and Phone.contacts is reset to
	// Иван and Пётр, because all of these are static and outlive a single test.
	@Before
	public void newProcess() throws Exception {
		AppConfig.trackerStore = null;
		AppConfig.locationTracker = null;
		AppConfig.defaultRingtone = null;
		DailyCache.instance = null;
		SmsLocationShareActivity.trackingEnabled = false;
		Phone.contacts.clear();
		Phone.contacts.add(new String[] { "Иван", "+375292223344" });
		Phone.contacts.add(new String[] { "Пётр", PETR });
		// The clock is set to real time so that the dates sms() computes from
		// System.currentTimeMillis() fall on the same day the app sees.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the time of day
		for (String authority : new String[] { "sms", "com.android.contacts", "call_log" })
			Robolectric.setupContentProvider(Phone.class, authority);
		// Each receiver the manifest declares for SMS_RECEIVED is created by reflection and
		// registered at runtime so that receive() reaches it. This needs a public no-argument
		// constructor.
		Context app = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(new Intent(SMS_RECEIVED), 0)) // the manifest's
			app.registerReceiver((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance(), new IntentFilter(SMS_RECEIVED));
	}

	// Imports one inbox fix, then walks the tracker menu: call, edit, show on map, navigate, add,
	// delete one and delete all. After each change the Trackers table is checked through
	// AppRunner.db, whose single result is compared as a string.
	@Test
	public void trackersList() throws Exception {
		sms(TRACKER, "lat: 53.6170 long: 27.0640", 0);
		MapViewActivity map = open();
		importConfirmed();
		TrackersActivity trackers = trackers(map);
		// Name and count are joined: the default name "Трекер" plus "Треков: 1" for the single
		// imported fix.
		assertEquals("ТрекерТреков: 1", text(row(trackers, 0), R.id.text1) + text(row(trackers, 0), R.id.text3));
		choose(trackers, 0, "Вызвать");
		assertEquals("tel:" + TRACKER, shadowOf(trackers).getNextStartedActivity().getDataString());
		choose(trackers, 0, "Редактировать");
		AddTrackerActivity edit = AppRunner.next(trackers, AddTrackerActivity.class);
		((EditText) edit.findViewById(R.id.editName)).setText("Пёс");
		done(trackers, edit);
		assertEquals("Пёс", text(row(trackers, 0), R.id.text1));
		choose(trackers, 0, "Показать на карте");
		assertEquals(53.617, AppConfig.mapView.getMapCenter().getLatitude(), 1e-4);
		// The list is reopened through btn_dog before the next menu item, and navigation must then
		// be confirmed with yes.
		choose(trackers(map), 0, "Навигация на точку");
		AppRunner.yes();
		// assertSame, not equals: the navigation target must be the very Track object held by the
		// freshly loaded tracker.
		assertSame(AppConfig.loadTrackers().get(0).getLastTrack(), AppConfig.targetTrack);

		click(trackers = trackers(map), R.id.btn_add_tracker);
		AddTrackerActivity add = AppRunner.next(trackers, AddTrackerActivity.class);
		EditText phone = add.findViewById(R.id.editPhone);
		// A new tracker starts with the phone prefilled as "+375", and saving without a name is
		// refused with a toast.
		assertEquals("+375", phone.getText().toString());
		click(add, R.id.btnOk);
		assertEquals("Укажите имя трекера", toast());
		((EditText) add.findViewById(R.id.editName)).setText("Кот");
		phone.setText("+375290000009");
		done(trackers, add);
		assertEquals("Кот", text(row(trackers, 1), R.id.text1));
		assertEquals("1", AppRunner.db("SELECT COUNT(*) FROM Trackers WHERE Name = ? AND Phone = ?", "Кот", "+375290000009"));
		choose(trackers, 1, "Удалить");
		AppRunner.yes();
		assertEquals("0", AppRunner.db("SELECT COUNT(*) FROM Trackers WHERE Name = ?", "Кот"));
		click(trackers, R.id.btn_remove_all);
		AppRunner.yes();
		assertEquals("0", AppRunner.db("SELECT COUNT(*) FROM Trackers"));
	}

	@Test
	public void importFromInbox() throws Exception {
		// Ages in ms set the order: TRACKER's fixes are 5, 3 and 2 ms old, so in date order they
		// become track indexes 0, 1 and 2.
		sms(TRACKER, "lat: 53.6170 long: 27.0640 bat: 85%", 5);
		sms("+375290000007", "http://maps.google.com/maps?q=53.6172,27.0642", 4);
		sms(TRACKER, "lat:53.6175,long:27.0645", 3); // fields separated by commas
		sms(TRACKER, "<NavitelLoc>53.6180° 27.0650<N>", 2);
		sms("+375290000008", "Привет", 1);
		sms(TRACKER, "Баланс 5.20", 0); // no position: stays in the inbox
		open();
		assertEquals("Имеются сообщения с SMS трекера.\n\nОтображение местоположения объекта на карте в демо версии невозможно.", AppRunner.message());
		importConfirmed();
		// Four of the six messages carry a position: three from TRACKER and the map link from
		// +375290000007. The greeting and the balance message have none.
		assertEquals("Добавлено точек: 4", toast());
		Track track = AppConfig.loadTrackers().getOrCreate(TRACKER).getLastTrack();
		assertEquals(3, track.size());
		// Index 1 is the comma-separated fix and index 2 the Navitel one, which confirms the
		// oldest-first order.
		assertEquals(new GeoPoint(53.6175, 27.0645), new GeoPoint(track.get(1)));
		assertEquals(new GeoPoint(53.618, 27.065), new GeoPoint(track.get(2)));
		// Exactly two messages remain, the greeting and the balance, so imported messages are
		// deleted and messages without a position are kept.
		assertEquals(2, AppConfig.mapActivity.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null).getCount());
	}

	// With the map open and focused, PDUs are broadcast one by one. A tracker fix is shown in a
	// dialog but not stored in the demo. Coordinates that cannot be parsed produce an error
	// message. An "fmp&" message from a contact lands in DailyCache under that contact's name.
	@Test
	public void liveMessages() throws Exception {
		MapViewActivity map = open();
		map.onWindowFocusChanged(true);
		receive(TRACKER, "lat: 53.6170 long: 27.0640 bat: 85%");
		// 53.6170 degrees is 53° 37' 01": 0.617 × 60 = 37.02 minutes, and 0.02 × 60 ≈ 1 second.
		// 27.0640 gives 27° 03' 50": 0.064 × 60 = 3.84 minutes, and 0.84 × 60 ≈ 50 seconds.
		assertTrue(AppRunner.message().contains("c трекера \"\". Координаты объекта: 53° 37' 01\"; 27° 03' 50\". "));
		assertTrue(AppRunner.message().endsWith("в демо версии невозможно."));
		assertTrue(AppConfig.loadTrackers().getOrCreate(TRACKER).getTracks().isEmpty()); // demo: not stored
		receive(TRACKER, "lat: north long: east");
		assertTrue(AppRunner.message().contains("не содержит значений координат"));
		receive(PETR, "fmp&53.616800;27.064500&");
		assertEquals("Получены координаты", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The value keeps the six decimals exactly as sent, and the name matches Пётр's entry in
		// Phone.contacts.
		assertEquals("53.616800;27.064500", DailyCache.getInstance(map).entries.get(PETR).value);
		assertEquals("Пётр", DailyCache.getInstance(map).entries.get(PETR).name);
	}

	// Sends the own position to a contact, then shows a received position on the map. The sent
	// text must be "fmp&" plus both coordinates formatted with %f, which gives six decimals such
	// as 53.616500.
	@Test
	public void shareLocation() throws Exception {
		sms(PETR, "fmp&53.616800;27.064500&", 0);
		StartActivity start = AppRunner.start();
		// Written between start and openMap. Single quotes are replaced with double quotes to form
		// JSON, and read() swaps them back, so expected values can be written with single quotes.
		Files.write(new File(AppConfig.formapDir, "contacts").toPath(), ("[{'enabled':false,'name':'Пётр','value':'" + PETR
				+ "'},{'enabled':false,'name':'Иван','value':'+375292223344'}]").replace('\'', '"').getBytes("UTF-8"));
		MapViewActivity map = AppRunner.openMap(start, "Учебное_хозяйство_А_2019");
		AppRunner.fix(53.6165, 27.063, 4);
		click(map, R.id.btn_hunting);
		SmsLocationShareActivity share = AppRunner.next(map, SmsLocationShareActivity.class);
		click(row(share, R.id.contacts, 0), R.id.checkbox); // Пётр on
		click(share, R.id.send);
		assertEquals("Местоположение отправлено", toast());
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(PETR + String.format("fmp&%f;%f&", 53.6165, 27.063), sent.getDestinationAddress() + sent.getText());

		row(share, R.id.numbers, 0).performClick(); // the hunter Пётр
		AppRunner.choose("Показать на карте");
		// The map centres on Пётр's received point at 53.6168, not on the own fix at 53.6165.
		assertEquals(53.6168, AppConfig.mapView.getMapCenter().getLatitude(), 1e-4);
		click(share, R.id.btn_remove_all);
		AppRunner.yes();
		// Removing all recipients leaves an empty JSON array in the file.
		assertEquals("[]", read());
	}

	@Test
	public void recipientsAndDangerDistance() throws Exception {
		alarm();
		MapViewActivity map = open();
		click(map, R.id.btn_hunting);
		SmsLocationShareActivity share = AppRunner.next(map, SmsLocationShareActivity.class);
		// With no recipients saved, the share screen leads straight on to its settings screen.
		SmsLocationShareSettingsActivity settings = AppRunner.next(share, SmsLocationShareSettingsActivity.class); // no recipients yet
		for (int i : new int[] { 0, 1, 0 }) // Иван in, Пётр in, Иван out
			click(row(settings, R.id.contacts, i), R.id.checkbox);
		// After Иван is checked, Пётр is checked and Иван is unchecked, only Пётр is left, so
		// unchecking removes a recipient from the file.
		assertEquals("[{'enabled':false,'name':'Пётр','value':'" + PETR + "'}]", read());

		((TabHost) settings.findViewById(R.id.tabs)).setCurrentTab(1);
		AutoCompleteTextView phone = settings.findViewById(R.id.editPhone);
		click(settings, R.id.btnOk);
		assertEquals("Укажите имя получателя координат", toast());
		((EditText) settings.findViewById(R.id.editName)).setText("Сидор");
		// The first suggestion comes from the call log, which Phone serves from contacts, so it is
		// Иван's number, +375292223344.
		phone.setText((String) phone.getAdapter().getItem(0)); // from the call log
		click(settings, R.id.btnOk);
		assertTrue(read().endsWith("{'enabled':false,'name':'Сидор','value':'+375292223344'}]"));

		((TabHost) settings.findViewById(R.id.tabs)).setCurrentTab(2);
		((EditText) settings.findViewById(R.id.distance)).setText("250");
		click(settings, R.id.danger_save);
		assertEquals("Настройки сохранены", toast());
		// Пётр at 53.6183 and the fix at 53.6165 differ by 0.0018 degrees of latitude, about
		// 0.0018 × 111 km ≈ 200 m. That is within the 250 m saved above, so the ringtone must
		// play.
		DailyCache.getInstance(map).put(PETR, "Пётр", "53.6183;27.063", System.currentTimeMillis());
		AppRunner.fix(53.6165, 27.063, 4); // 200 m from Пётр: the alarm sounds
		assertTrue(AppConfig.getDefaultRingtone().isPlaying());
	}

	@Test
	public void huntersOnMap() throws Exception {
		// 2 × 24 × 3600 × 1000 = 172,800,000 ms, so this message is dated two days back.
		sms("+375290000005", "fmp&53.6200;27.0700&", 2 * 24 * 3600 * 1000); // not today
		sms(PETR, "fmp&53.616800;27.064500&", 0);
		alarm();
		// alarm() runs before the map opens so that the ringtone can be prepared and played once
		// the fix arrives.
		MapViewActivity map = open();
		AppRunner.confirm("Получены координаты");
		assertTrue(map.findViewById(R.id.location_share).isShown());
		assertEquals("53.616800;27.064500", DailyCache.getInstance(map).entries.get(PETR).value);
		Bitmap shot = AppRunner.draw(AppConfig.mapView);
		Point p = AppRunner.pixel(new GeoPoint(53.6168, 27.0645));
		assertEquals(0xffff6f00, shot.getPixel(p.x, p.y - 17)); // drawable/hunter above the point

		// 0.0002 degrees of latitude north of Пётр is about 22 m. Tapping location_share must then
		// both stop the ringtone and reset the positions.
		AppRunner.fix(53.6170, 27.0645, 4); // 22 m from Пётр
		assertTrue(AppConfig.getDefaultRingtone().isPlaying());
		click(map, R.id.location_share);
		assertFalse(AppConfig.getDefaultRingtone().isPlaying());
		assertEquals("Местоположения сброшены", toast());
	}

	@Test
	public void commaPositionAlarm() throws Exception {
		// Only the decimal separator differs from huntersOnMap, so the alarm firing shows the
		// comma form is parsed to the same point.
		sms(PETR, "fmp&53,616800;27,064500&", 0); // sent from a phone with decimal commas
		alarm();
		open();
		AppRunner.confirm("Получены координаты");
		AppRunner.fix(53.6170, 27.0645, 4); // 22 m from Пётр
		assertTrue(AppConfig.getDefaultRingtone().isPlaying());
	}

	// Thirty extra contacts Ж10 to Ж39, with numbers like +375295550010, make both lists scroll.
	// The file must come back byte-identical after scrolling each screen, so reused rows must not
	// write Пётр's checked state onto the unchecked contacts.
	@Test
	public void scrolledContactLists() throws Exception {
		StringBuilder file = new StringBuilder("[{'enabled':true,'name':'Пётр','value':'" + PETR + "'}");
		for (int i = 10; i < 40; i++) { // a long address book
			file.append(",{'enabled':false,'name':'Ж" + i + "','value':'+3752955500" + i + "'}");
			Phone.contacts.add(new String[] { "Ж" + i, "+3752955500" + i });
		}
		String contacts = file.append("]").toString();
		StartActivity start = AppRunner.start();
		Files.write(new File(AppConfig.formapDir, "contacts").toPath(), contacts.replace('\'', '"').getBytes("UTF-8"));
		MapViewActivity map = AppRunner.openMap(start, "Учебное_хозяйство_А_2019");
		click(map, R.id.btn_hunting);
		SmsLocationShareActivity share = AppRunner.next(map, SmsLocationShareActivity.class);
		scrollDown(share, R.id.contacts); // rows of Пётр (on) are reused for the others (off)
		assertEquals(contacts, read());
		click(share, R.id.btn_settings);
		scrollDown(AppRunner.next(share, SmsLocationShareSettingsActivity.class), R.id.contacts);
		assertEquals(contacts, read());
	}

	private static MapViewActivity open() throws Exception {
		return AppRunner.openMap(AppRunner.start(), "Учебное_хозяйство_А_2019");
	}

	/** Begins behind the registration check: "Обновить треки" answered with yes. */
	private static void importConfirmed() {
		// LocationParser.activity is pointed at the open map before onPositive runs on a listener
		// created here rather than by a dialog.
		LocationParser.activity = AppConfig.mapActivity;
		new SmsImportListener().onPositive();
	}

	private static void alarm() {
		Context app = RuntimeEnvironment.getApplication();
		// Registers 60 s of media for the default alarm URI so that ShadowMediaPlayer can prepare
		// and play it. The ring stream volume is also set to 5.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	/** An SMS received AGO ms before now. */
	private static void sms(String from, String body, long ago) {
		// Goes through the content resolver, so Phone.insert adds the thread_id. The date is now
		// minus ago, so ago 0 means now.
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", body);
		values.put("date", System.currentTimeMillis() - ago);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/** An incoming SMS-DELIVER PDU, text in UCS-2. */
	private static void receive(String from, String text) {
		// The 12 digits after the plus sign are swapped in pairs, for example 375290000002 becomes
		// 732509000020. The text must stay under 128 characters so that its byte length, two bytes
		// per character, fits the two hex digits written below. For example, 24 characters give 48
		// bytes, written as 30.
		String digits = from.substring(1), pdu = "00040C91";
		for (int i = 0; i < 12; i += 2)
			pdu += "" + digits.charAt(i + 1) + digits.charAt(i);
		pdu += String.format("000862102121430000%02X", text.length() * 2);
		for (char c : text.toCharArray())
			pdu += String.format("%04X", (int) c);
		Object[] pdus = { HexFormat.of().parseHex(pdu) };
		// The PDU bytes go in the "pdus" extra of an ordered broadcast that the receivers
		// registered in newProcess listen for.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", pdus), null);
		AppRunner.idle();
	}

	private static TrackersActivity trackers(MapViewActivity map) {
		click(map, R.id.btn_dog);
		return AppRunner.next(map, TrackersActivity.class);
	}

	// Saves in the editor, then hands the editor's result back to the list through
	// AppRunner.result.
	private static void done(TrackersActivity trackers, AddTrackerActivity editor) {
		click(editor, R.id.btnOk);
		AppRunner.result(trackers, editor);
	}

	private static View row(TrackersActivity trackers, int position) {
		AppRunner.idle();
		// getChildAt counts visible children, so position and child index match only while the
		// list is not scrolled.
		return trackers.getListView().getChildAt(position);
	}

	// Switches tabs 0, 1, 2 and so on until the RecyclerView is shown, so a screen without tabs
	// must already show the list. The view holder exists only for rows that have been laid out.
	private static View row(Activity screen, int list, int position) {
		RecyclerView view = screen.findViewById(list);
		for (int i = 0; !view.isShown(); i++)
			((TabHost) screen.findViewById(R.id.tabs)).setCurrentTab(i);
		AppRunner.idle();
		return view.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void scrollDown(Activity screen, int list) {
		// row() is called first only to bring the list's tab to the front. Ten scrolls of one view
		// height each then pass over the whole list.
		row(screen, list, 0);
		RecyclerView view = screen.findViewById(list);
		for (int i = 0; i < 10; i++) {
			view.scrollBy(0, view.getHeight());
			AppRunner.idle();
		}
	}

	private static void choose(TrackersActivity trackers, int position, String item) {
		trackers.getListView().performItemClick(row(trackers, position), position, position);
		AppRunner.choose(item);
	}

	// Accepts an activity or a view, such as a list row, and clicks the child with this id inside
	// it.
	private static void click(Object screen, int id) {
		(screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id)).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}


	private static String read() throws Exception {
		// Swaps double quotes back to single quotes, the reverse of the writes, so expected JSON
		// can be written with single quotes.
		return new String(Files.readAllBytes(new File(AppConfig.formapDir, "contacts").toPath()), "UTF-8").replace('"', '\'');
	}

	/** The phone's SMS inbox (deleted by message, or by thread through sms/conversations), contacts and call log. */
	public static class Phone extends ContentProvider {
		/**
		 * Static so that tests edit the rows every Phone instance serves; newProcess resets it
		 * before each test.
		 */
		static final List<String[]> contacts = new ArrayList<>();
		private SQLiteDatabase sms;

		@Override
		public boolean onCreate() {
			// An in-memory database, new on each onCreate, holds the inbox.
			sms = SQLiteDatabase.create(null);
			sms.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, body TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Only the sms authority reads the table. Contacts and the call log both answer with
			// the same three columns built from contacts, filtered to one number when the path is
			// a phone_lookup.
			if (uri.getAuthority().equals("sms"))
				return sms.query("sms", columns, selection, args, null, null, order);
			MatrixCursor rows = new MatrixCursor(new String[] { "display_name", "data1", "number" });
			for (String[] contact : contacts)
				if (!uri.getPath().startsWith("/phone_lookup/") || uri.getLastPathSegment().equals(contact[1]))
					rows.addRow(new Object[] { contact[0], contact[1], contact[1] });
			return rows;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The thread id is the address's hashCode masked to 16 bits, so messages from the same
			// number always share a thread.
			values.put("thread_id", values.getAsString("address").hashCode() & 0xffff);
			return Uri.withAppendedPath(uri, "" + sms.insert("sms", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Selection and args are ignored. A conversations path deletes by thread_id and any
			// other path by _id, both taken from the last path segment.
			return sms.delete("sms", (uri.getPath().startsWith("/conversations/") ? "thread_id" : "_id") + " = ?", new String[] { uri.getLastPathSegment() });
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		@Override
		public String getType(Uri uri) { return null; }
	}
}
