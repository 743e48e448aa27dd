/*
 * List entry that also records its ItemKind, and it passes −1 as the base constructor's third
 * argument.
 */
package d.b.a.item;

public class FileItem extends BaseItem {
   public ItemKind kind;
   public FileItem(String title, Object content, ItemKind fileKind) {
	  super(title, content, -1);
	  this.kind = fileKind;
  }
}
