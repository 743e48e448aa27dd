/*
 * Plain holder for one preference: its name, its value as text, and whether it is enabled.
 */
package app.util;

public class PrefEntry {
   public boolean enabled;
   public String name;
   public String value;
}
