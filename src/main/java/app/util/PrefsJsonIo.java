/*
 * Moves SharedPreferences to and from JSON files with Gson: savePrefs writes every stored entry as
 * one JSON object, and loadPrefsMap reads such a file back into a map. Neither method applies a
 * loaded map to the preferences, and both pass I/O errors to the caller.
 */
package app.util;

import android.content.SharedPreferences;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.Map;

public class PrefsJsonIo {
	
    public static com.google.gson.Gson gson = new com.google.gson.Gson();

    public static Map<String, ?> loadPrefsMap(String path) throws IOException {
        FileInputStream inputStream = new FileInputStream(new File(path));
        InputStreamReader streamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(streamReader);
        StringBuilder builder = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            builder.append(line);
            line = reader.readLine();
        }
        streamReader.close();
        String json = builder.toString();
        // With an unknown value type, Gson picks the types itself, so integer preferences come
        // back as Double values.
        Type type = new com.google.gson.reflect.TypeToken<Map<String, ?>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public static void savePrefs(SharedPreferences sharedPreferences, String path) throws IOException {
        Map<String, ?> prefsMap = sharedPreferences.getAll();
        String json = gson.toJson(prefsMap);
        FileOutputStream fos = new FileOutputStream(new File(path));
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        osw.write(json);
        osw.close();
        fos.close();
    }
}
