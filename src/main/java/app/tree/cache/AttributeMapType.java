package app.tree.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Type token for the attribute map stored by TreeCatalog
public class AttributeMapType extends d.c.a.f0.a<LinkedHashMap<String, ArrayList<String>>> {

  /**
   * Captures the attribute map type: each attribute name maps to its list of choices.
   */
  public AttributeMapType(TreeCatalog catalog) {
  }
}
