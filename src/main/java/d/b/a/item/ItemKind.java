/*
 * Kinds of entry a FileItem can carry: none, file, folder, or a backward entry.
 */
package d.b.a.item;

public enum ItemKind {
	None, File, Folder, Backward  
}
