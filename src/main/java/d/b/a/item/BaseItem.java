/*
 * Generic list entry that pairs a display title with a value object of any type.
 */
package d.b.a.item;

public class BaseItem {
   public String title;
   public Object value;

   public BaseItem() {
   }

   public BaseItem(String str, Object obj, int idc) {
	  this.value = obj;
      this.title = str;
   }
}
