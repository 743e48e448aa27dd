/*
 * Ties one Gson-serialised value of type T to a file. The constructor loads it when the file
 * exists and otherwise falls back to a new instance of itemClass, and save writes the current
 * value back over the file. Callers change value in place and then call save to keep the change.
 */
package app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonStore<T> {

	public T value = null;
	public final File file;
	public static final com.google.gson.Gson GSON;

	static {
		com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
		// With complex map key serialisation, maps with non-string keys are written as arrays of
		// entries rather than through their toString.
		builder.enableComplexMapKeySerialization();
		GSON = builder.create();
	}

	public JsonStore(File file, Type type, Class<?> itemClass) {
		this.file = file;
		try {
			if (file.exists()) {
				value = GSON.fromJson(readFile(file), type);
			}
			// Also covers JSON that parses to null.
			if (value == null) {
				value = (T) itemClass.newInstance();
			}
		} catch (Exception e) {
			Log.e("JsonDb", e.getMessage());
		}
	}
	
	public final String readFile(File file) {
		String result = "";
		try {
			FileInputStream in = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));			
			String line = reader.readLine();
			while (line != null) {
				// Line breaks are dropped while the lines are joined; JSON accepts this because
				// they are only whitespace outside strings.
				result += line;
				line = reader.readLine();
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void save() {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(GSON.toJson(value));
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
