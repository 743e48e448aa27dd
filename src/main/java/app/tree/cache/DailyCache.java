/*
 * Keeps a per-day cache of attribute values keyed by record name, persisted as JSON in a file
 * under the app's files directory. The constructor creates the directory and file when absent,
 * loads the map through JsonStore and discards entries not written today; put replaces one entry
 * and saves the whole map. getInstance lazily builds one shared instance.
 */
package app.tree.cache;

import android.content.Context;
import android.text.format.DateUtils;

import app.util.JsonStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DailyCache {

  public File file;
  public JsonStore<HashMap<String, CacheEntry>> store;
  public HashMap<String, CacheEntry> entries;
  public static DailyCache instance;
  public static Object lock = new Object();

  public DailyCache(Context context) throws IOException {
    String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + DailyCache.class.getName();
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String filename = DailyCache.class.getName() + ".txt";
    file = new File(dir, filename);
    if (!file.exists()) {
      file.createNewFile();
    }
    if (file != null) {
      com.google.gson.reflect.TypeToken<HashMap<String, CacheEntry>> typeCapture = new com.google.gson.reflect.TypeToken<HashMap<String, CacheEntry>>() {
      };
      store = new JsonStore<HashMap<String, CacheEntry>>(file, typeCapture.getType(), new HashMap<String, CacheEntry>().getClass());
      entries = store.value;
      // drop entries that were not written today
      for (String key : new ArrayList<String>(entries.keySet())) {
        CacheEntry entry = entries.get(key);
        if (!DateUtils.isToday(entry.timestamp)) {
          entries.remove(key);
        }
      }
    }
  }

  public void put(String recordName, String attribute, String value, long timestamp) {
    if (entries.containsKey(recordName)) {
      entries.remove(recordName);
    }
    CacheEntry entry = new CacheEntry();
    entry.value = value;
    entry.name = attribute;
    entry.timestamp = timestamp;
    entries.put(recordName, entry);
    store.save();
  }

  public static DailyCache getInstance(Context context) {
    try {
      // Creation is guarded by lock so two threads cannot build two caches. A failed build leaves
      // instance null, and the next call tries again.
      synchronized (lock) {
        if (instance == null) {
          instance = new DailyCache(context);
        }
      }
    } catch (Throwable ex) {
      // On any failure, including an IOException while creating the file, the current instance is
      // returned, which is null if it was never built.
      return instance;
    }
    return instance;
  }
}
