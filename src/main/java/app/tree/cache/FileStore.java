/*
 * Base class that loads and saves a map from TreeCatalog keys to lists of TreeRecord as one JSON
 * line in a file named after the concrete subclass, so each subclass gets its own directory and
 * file. Gson writes non-string map keys, here TreeCatalog objects, as arrays of key-value pairs
 * and uses only fields marked with Expose. An empty or missing first line gives an empty map; save
 * rewrites the whole map.
 */
package app.tree.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class FileStore {

  public HashMap<TreeCatalog, ArrayList<TreeRecord>> records;
  public File file;
  public Gson gson;
  /**
   * Static, so the recording flag is shared by every store and subclass rather than held per
   * object.
   */
  public static boolean recording = false;

  public boolean isRecording() {
    return recording;
  }

  public FileStore(Context context) throws IOException {
    GsonBuilder builder = new GsonBuilder();
    builder.enableComplexMapKeySerialization();
    builder.excludeFieldsWithoutExposeAnnotation();
    gson = builder.create();
    String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + getClass().getName();
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String filename = getClass().getName() + ".txt";
    file = new File(dir, filename);
    if (!file.exists()) {
      file.createNewFile();
    }
    if (file != null) {
      FileInputStream stream = new FileInputStream(file);
      BufferedReader br = new BufferedReader(new InputStreamReader(stream));
      String line = br.readLine();
      if (line == null || line.equals("")) {
        records = new HashMap<>();
      } else {
        com.google.gson.reflect.TypeToken<HashMap<TreeCatalog, ArrayList<TreeRecord>>> typeCapture = new TreeMapType(this);
        Type typ = typeCapture.getType();
        records = gson.fromJson(line, typ);
      }
    }
  }

  public void save() throws IOException {
    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
    bw.write(gson.toJson(records));
    bw.close();
  }
}
