/*
 * One cached attribute value with its name and write time in milliseconds.
 */
package app.tree.cache;

public class CacheEntry {

  public String value;
  public String name;
  public long timestamp;
}
