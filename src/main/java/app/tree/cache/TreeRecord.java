package app.tree.cache;

import java.util.LinkedHashMap;

/**
 * Position plus attribute values, which LinkedHashMap keeps in insertion order.
 */
public class TreeRecord {

  @d.c.a.d0.a
  public double latitude;
  @d.c.a.d0.a
  public double longitude;
  @d.c.a.d0.a
  public LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
}
