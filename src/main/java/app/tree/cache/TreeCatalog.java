/*
 * Holds tree attribute names, each with its list of allowed values, stored as one JSON line in a
 * file under the app's files directory. The constructor reads the first line; when it is missing
 * or empty a default set of eleven attributes is built, otherwise the saved map is parsed with
 * AttributeMapType. save writes the map back in full.
 */
package app.tree.cache;

import app.util.AppConfig;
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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class TreeCatalog {

  /**
   * The Expose fields are the ones written when a catalog is a key in FileStore's map, since that
   * store's Gson skips unannotated fields; file and gson are left out.
   */
  @com.google.gson.annotations.Expose
  public Map<String, ArrayList<String>> attributes;
  public File file;
  public Gson gson;
  @com.google.gson.annotations.Expose
  public String number;
  @com.google.gson.annotations.Expose
  public String condition;
  @com.google.gson.annotations.Expose
  public String location;
  @com.google.gson.annotations.Expose
  public String species;

  public TreeCatalog() throws IOException {
    GsonBuilder builder = new GsonBuilder();
    builder.enableComplexMapKeySerialization();
    gson = builder.create();
    // The path depends on AppConfig.appContext, which must be set before the first catalog is
    // built.
    String dirPath = AppConfig.appContext.getFilesDir().getAbsolutePath() + File.separator + TreeCatalog.class.getName();
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String filename = TreeCatalog.class.getName() + ".txt";
    file = new File(dir, filename);
    if (!file.exists()) {
      file.createNewFile();
    }
    if (file != null) {
      FileInputStream stream = new FileInputStream(file);
      InputStreamReader isr = new InputStreamReader(stream);
      BufferedReader br = new BufferedReader(isr);
      String line = br.readLine();
      br.close();
      if (line == null || line.equals("")) {
        // LinkedHashMap keeps the attributes in the order added here, which is also the order they
        // are iterated and serialized.
        attributes = new LinkedHashMap<>();
        attributes.put("№ Дерева", new ArrayList<String>());
        attributes.put("Координаты", new ArrayList<String>());
        attributes.put("Порода", new ArrayList<>(Arrays.asList(
            "ель", "дуб", "сосна", "береза", "осина", "ольха", "ольха серая", "ольха черная", "ясень", "вяз")));
        attributes.put("Возраст", new ArrayList<String>());
        attributes.put("Разряд высот", new ArrayList<String>());
        ArrayList<String> list = new ArrayList<>();
        // The values stored under Диаметр run from 8 to 100 in steps of 2, giving 47 entries: 8,
        // 10, 12 up to 100.
        for (int i = 8; i <= 100; i += 2) {
          list.add(String.valueOf(i));
        }
        attributes.put("Диаметр", list);
        attributes.put("Товарность", new ArrayList<>(Arrays.asList("Деловой", "Полуделовой", "Дровяной", "Неликвид")));
        attributes.put("Категория санитарного состояния", new ArrayList<String>());
        attributes.put("Признаки повреждения", new ArrayList<String>());
        attributes.put("Причины повреждения", new ArrayList<String>());
        attributes.put("Назначенное мероприятие", new ArrayList<String>());
      } else {
        com.google.gson.reflect.TypeToken<LinkedHashMap<String, ArrayList<String>>> typeCapture = new AttributeMapType(this);
        Type typ = typeCapture.getType();
        // The type token asks for a LinkedHashMap, so Gson builds one and the saved attribute
        // order survives a reload.
        attributes = gson.fromJson(line, typ);
      }
    }
  }

  public void save() throws IOException {
    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
    bw.write(gson.toJson(attributes));
    bw.close();
  }
}
