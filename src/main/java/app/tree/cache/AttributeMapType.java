package app.tree.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Type token for the attribute map stored by TreeCatalog
public class AttributeMapType extends com.google.gson.reflect.TypeToken<LinkedHashMap<String, ArrayList<String>>> {

  /**
   * Captures the attribute map type: each attribute name maps to its list of choices.
   */
  public AttributeMapType(TreeCatalog catalog) {
  }
}
