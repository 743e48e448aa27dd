/*
 * Tests the shared helpers against a real SQLite file, the file system and a local HTTP server. It
 * covers reading a bucket of map features and labels from packed blobs, and writing a track as a
 * tab-separated text file. It also checks that made-up licence values are refused and that a
 * failed device activation stores nothing in the secure preferences. Tests that hand a database to
 * MapDatabase rely on tearDown to close it before the next test.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.gps.Track;
import app.map.layer.OverlayLayer;
import app.map.style.Bucket;
import app.map.style.Extents;
import app.map.style.MapFeature;
import app.map.style.TrackPoint;
import app.mapdata.MapDatabase;
import app.model.FolderList;
import app.util.AppConfig;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormapUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test because MapDatabase keeps the database a test assigned in a static
	 * field.
	 */
	@After
	public void tearDown() {
		MapDatabase.close();
	}

	/**
	 * Packs the values as big-endian 4-byte ints, the layout both blobs use here; for example,
	 * ints(7, 24, 0) gives 12 bytes.
	 */
	private static byte[] ints(int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int v : values)
			out.writeInt(v);
		return bytes.toByteArray();
	}

	@Test
	public void loadBucketFeaturesReadsShapesAndLabels() throws Exception {
		File file = File.createTempFile("features", ".db3");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE Features (Id integer PRIMARY KEY, LayerId int, BucketId int, Offsets blob, Data blob)");
		String insert = "INSERT INTO Features (Id, LayerId, BucketId, Offsets, Data) VALUES (?, ?, ?, ?, ?)";
		// Layer 1 (polygons), bucket 3: shape 7 with three vertices, shape 9 with two.
		byte[] shape7 = ints(27500000, 53900000, 27600000, 53900000, 27600000, 54000000);
		// Coordinates are longitude, latitude pairs in millionths of a degree, as the label checks
		// below confirm. Shape 7 is six ints, or 24 bytes, and shape 9 is four ints, or 16 bytes.
		byte[] shape9 = ints(27000000, 53000000, 27100000, 53100000);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(shape7);
		data.write(shape9);
		// Offsets holds one triple per shape, (index, byte length, 0), and Data holds the shapes
		// back to back, so shape 9 starts at byte 24.
		db.execSQL(insert, new Object[] { 1, 1, 3, ints(7, shape7.length, 0, 9, shape9.length, 0), data.toByteArray() });
		// Layer 2 (text), bucket 3: two labels in cp1251, an empty one in between is skipped.
		byte[] texts = "Кв 12ab".getBytes("cp1251");
		// For text rows each triple is (byte length, longitude, latitude). The lengths 5, 0 and 2
		// cut the seven cp1251 bytes into "Кв 12", nothing and "ab", and the zero-length label
		// yields no entry.
		db.execSQL(insert, new Object[] { 2, 2, 3, ints(5, 27500000, 53900000, 0, 1, 1, 2, 27100000, 53100000), texts });
		// Another bucket of layer 1 that must not be read.
		db.execSQL(insert, new Object[] { 3, 1, 4, ints(8, shape9.length, 0), shape9 });
		MapDatabase._database = db;

		OverlayLayer polygons = new OverlayLayer(context, "Выделы", 0, 1);
		polygons.setStyle(0x123456, 2, 3, 0x00FF00, 1);
		Bucket bucket = new Bucket(3, new Extents());
		FormapUtils.loadBucketFeatures(polygons, bucket, false);
		assertTrue(bucket.filled);
		assertEquals(2, bucket.features.size());
		MapFeature first = bucket.features.get(0);
		assertEquals(7, first.index);
		assertArrayEquals(new int[] { 27500000, 53900000, 27600000, 53900000, 27600000, 54000000 }, first.coords);
		// The feature takes the layer's fill colour as setStyle left it, so the test compares with
		// that field rather than with a literal.
		assertEquals(polygons.fillColor, first.fillColor);
		assertEquals(9, bucket.features.get(1).index);
		assertArrayEquals(new int[] { 27000000, 53000000, 27100000, 53100000 }, bucket.features.get(1).coords);

		OverlayLayer labels = new OverlayLayer(context, "Номера", 4, 2);
		Bucket labelBucket = new Bucket(3, new Extents());
		FormapUtils.loadBucketFeatures(labels, labelBucket, false);
		assertEquals(2, labelBucket.labels.size());
		assertEquals("Кв 12", labelBucket.labels.get(0).text);
		assertEquals(53900000, labelBucket.labels.get(0).location.getLatitudeE6());
		assertEquals(27500000, labelBucket.labels.get(0).location.getLongitudeE6());
		assertEquals("ab", labelBucket.labels.get(1).text);
		assertEquals(53100000, labelBucket.labels.get(1).location.getLatitudeE6());
	}

	@Test
	public void exportTrackWritesWaypointLines() throws Exception {
		// dbFileName becomes the subfolder under Треки where the file is written, as the path read
		// below shows.
		MapDatabase.dbFileName = "Тест";
		AppConfig.folderStore = new FolderList();
		AppConfig.tracksFolderId = -1;
		Track track = new Track();
		TrackPoint p1 = new TrackPoint(53902735, 27561524);
		p1.accuracy = 5.25f;
		p1.time = 1700000000000L;
		TrackPoint p2 = new TrackPoint(-12500000, -45250000);
		// p2 has no time set, so its Time column is expected to read "не определено", and its
		// manual flag gives 1 in the last column.
		p2.manual = true;
		track.add(p1);
		track.add(p2);

		assertTrue(FormapUtils.exportTrack(context, track, "Трек 1", true));

		File file = new File(AppConfig.formapDir + "Треки/Тест/Трек 1.txt");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Splitting with limit -1 keeps the trailing empty string, so the last expected entry
		// proves the file ends with CRLF.
		List<String> lines = Arrays.asList(text.split("\r\n", -1));
		// A position is a hemisphere letter, whole degrees and minutes to three places: 53.902735°
		// gives 0.902735 × 60 = 54.164 minutes, and -12.5 gives S12 30.000. Accuracy shows one
		// decimal, so 5.25 appears as 5.3, and the index column counts from 0.
		assertEquals(Arrays.asList(
				"Datum\tWGS 84",
				"",
				"Header\tName\tTime\tType\tPosition\tAccuracy\tManual",
				"",
				"Waypoint\t0\t" + FormapUtils.formatDateTimeShort(p1.time) + "\tUser Waypoint\tN53 54.164 E27 33.691\t5.3\t0",
				"Waypoint\t1\tне определено\tUser Waypoint\tS12 30.000 W45 15.000\t0.0\t1",
				""), lines);
	}

	@Test
	public void licenceRefusesEmptyAndMadeUpValues() {
		// Only refusals are checked here; no value that passes appears in this test.
		assertFalse(FormapUtils.verifySerialNumber(context, ""));
		assertFalse(FormapUtils.verifySerialNumber(context, "c29tZSBtYWRlLXVwIHZhbHVl"));
	}

	@Test
	public void activateDeviceStoresNothingWhenNotAccepted() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/answer", exchange -> {
			// This endpoint answers 200 with a body that is not a valid activation value, so even
			// a successful HTTP reply must fail.
			byte[] body = "c29tZSBtYWRlLXVwIHZhbHVl".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/refuse", exchange -> {
			// A length of -1 sends the 403 status with no body.
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		int closedPort;
		// The port is taken and released at once, so nothing listens on it when activation tries
		// to connect.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The three endpoints give a wrong answer, a refusal and no server. Each must end
			// activateDevice with an IOException; a normal return fails the test.
			for (String url : new String[] { base + "/answer", base + "/refuse", "http://127.0.0.1:" + closedPort + "/" }) {
				FormapUtils.activationUrl = url;
				try {
					FormapUtils.activateDevice(context, 12345);
					fail("activation passed for " + url);
				} catch (IOException expected) {
				}
			}
		} finally {
			// The server stops in finally, even when an assertion fails, so its port doesn't
			// outlive the test.
			server.stop(0);
		}
		// After all three failures, neither key may exist in the SECURE preferences.
		SharedPreferences prefs = context.getSharedPreferences("SECURE", Context.MODE_PRIVATE);
		assertFalse(prefs.contains("db_val"));
		assertFalse(prefs.contains("db_val_h"));
	}
}
