/*
 * One recorded tree: coordinates plus attribute name-to-value pairs kept in insertion order, all
 * serialized through Expose.
 */
package app.tree.cache;

import java.util.LinkedHashMap;

public class TreeRecord {

  @com.google.gson.annotations.Expose
  public double latitude;
  @com.google.gson.annotations.Expose
  public double longitude;
  @com.google.gson.annotations.Expose
  public LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
}
