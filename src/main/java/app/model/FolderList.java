/*
 * Holds the loaded folders together with an id index and a synthetic root with id -1. getById
 * returns the root both for -1 and for any id missing from the index.
 */
package app.model;

import java.util.ArrayList;
import java.util.Hashtable;

public class FolderList extends ArrayList<Folder> {
	public Folder root;
	public Hashtable<Integer, Folder> byId = new Hashtable<Integer, Folder>();

	public FolderList() {
		root = new Folder(-1, "<корневая>", -1);
	}

	public boolean addFolder(Folder folder) {
		// A folder is added only after save succeeds, so the byId keys are database row ids.
		if (folder.save()) {
			add(folder);
			byId.put(folder.folderId, folder);
			return true;
		}
		return false;
	}

	public Folder getById(int folderId) {
		if (folderId == -1)
			return root;
		Folder folder = byId.get(folderId);
		if (folder == null)
			return root;
		else
			return folder;
	}

	public void reload() {
		ArrayList<Folder> allFolders = root.getChildren();
		clear();
		for (Folder folder : allFolders) {
			add(folder);
		}
	}
}
