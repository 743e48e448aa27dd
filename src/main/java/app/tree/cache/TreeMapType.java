package app.tree.cache;

import java.util.ArrayList;
import java.util.HashMap;

// Type token for the records map stored by FileStore
public class TreeMapType extends com.google.gson.reflect.TypeToken<HashMap<TreeCatalog, ArrayList<TreeRecord>>> {

  /**
   * Captures the records map type: each catalog key maps to its list of records.
   */
  public TreeMapType(FileStore store) {
  }
}
