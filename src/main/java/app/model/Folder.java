/*
 * Folder tree node stored in the Folders table, where parentId links each folder to its parent and
 * -1 means the root. Tree queries re-read the shared list from AppConfig.loadFolders() on every
 * call, filter it by parentId and recurse for deeper levels. Item queries filter the global track
 * and waypoint collections in FormapUtils by folderId. Visibility, path and depth walk upward
 * through getParent until the root is reached. delete removes subfolders first, then places,
 * tracks and this folder's row inside one transaction.
 */
package app.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.gps.Track;
import app.map.style.Waypoint;
import app.mapdata.MapDatabase;
import app.support.FormapUtils;
import app.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Folder {
	// Public
	public int		folderId;
	public String	name;
	/**
	 * -1 places the folder directly under the root; FolderList.getById maps both -1 and unknown
	 * ids to the root.
	 */
	public int		parentId = -1;
	public long		creationDate;
	public boolean 	visible = true;

	/**
	 * Orders folders by name, ignoring case; addSortedDescendants uses it to sort each level.
	 */
	public class NameComparator implements Comparator<Folder> {
		public int compare(Folder lhs, Folder rhs) {
			return lhs.name.compareToIgnoreCase(rhs.name);
		}
	}

	public Folder(int id, String name, int parentId) {
		this.folderId = id;
		this.name = name;
		this.parentId = parentId;
	}

	// Возвращает прямых наследников
	public ArrayList<Folder> getChildFolders() {
		ArrayList<Folder> folders = AppConfig.loadFolders();
		ArrayList<Folder> children = new ArrayList<>();
		for (Folder folder : folders)
			if (folder.parentId == this.folderId)
				children.add(folder);
		return children;
	}

	// Возвращает всех наследников, включая вложенные
	public ArrayList<Folder> getChildren() {
		ArrayList<Folder> list = new ArrayList<>();
		collectChildren(list);
		return list;
	}

	/**
	 * Depth-first: each matching child is added before its own subtree, so a parent always comes
	 * before its descendants. The folder list is reloaded at every level, and parentId links must
	 * form a tree or the recursion does not end.
	 */
	public final void collectChildren(ArrayList<Folder> children) {
		for (Folder folder : AppConfig.loadFolders()) {
			if (folder.parentId == this.folderId) {
				children.add(folder);
				folder.collectChildren(children);
			}
		}
	}

	// Проверяет наличие дочерней папки с указанным именем (без учета регистра)
	public boolean hasChildNamed(String name) {
		for (Folder folder : getChildFolders()) {
			// Case-insensitive, so a request for "Maps" matches an existing child named "maps".
			if (name.compareToIgnoreCase(folder.name) == 0)
				return true;
		}
		return false;
	}

	public ArrayList<Track> getTracks() {
		ArrayList<Track> tracks = new ArrayList<>();
		for (app.gps.Track track : FormapUtils.lineLayer.tracks) {
			if (track.folderId == this.folderId)
				tracks.add(track);
		}
		return tracks;
	}

	public ArrayList<Waypoint> getPlaces() {
		ArrayList<Waypoint> places = new ArrayList<>();
		for (Waypoint item : FormapUtils.pointsOverlay.points) {
			if (item.folderId == this.folderId)
				places.add(item);
		}
		return places;
	}

	// Число элементов в текущей папке плюс число дочерних папок, содержащих элементы
	public int countItems(boolean isPlace) {
		// Example: three places here plus two child folders whose subtrees hold places gives 5.
		// Child folders with no places anywhere in their subtree are not counted.
		int totalItems = isPlace ? getPlaces().size() : getTracks().size();
		return getChildrenMatching(isPlace).size() + totalItems;
	}

	// Складывает все вложенные папки в указанный список, упорядочивая по имени на каждом уровне
	public void addSortedDescendants(ArrayList<Folder> sortedFolders) {
		FolderList folders = AppConfig.loadFolders();
		ArrayList<Folder> descendants = new ArrayList<>();
		for (Folder folder : folders) {
			if (folder.parentId == this.folderId)
				descendants.add(folder);
		}
		if (descendants.size() > 0) {
			Folder[] arr = new Folder[descendants.size()];
			descendants.toArray(arr);
			// Only this level is sorted; each folder then appends its own sorted subtree right
			// after itself, giving a pre-order listing such as A, A/x, A/y, B.
			Arrays.sort(arr, 0, arr.length, new NameComparator());
			for (Folder folder : arr) {
				sortedFolders.add(folder);
				folder.addSortedDescendants(sortedFolders);
			}
		}
	}

	public String getPath() {
		Folder root = AppConfig.loadFolders().root;
		String path = "";
		// Prepends each name with a trailing backslash while walking up, so folder b inside
		// top-level folder a gives "a\b\". The root's name is never included, and a null parent
		// ends the walk with the path built so far.
		for (Folder folder = this; folder != root; folder = folder.getParent()) {
			if (folder == null)
				return path;
			path = folder.name + "\\" + path;
		}
		return path;
	}

	// -1, если папка не относится к дереву папок
	public int getDepth() {
		Folder root = AppConfig.loadFolders().root;
		int depth = 0;
		// Counts steps up to the root: the root itself is 0, a top-level folder 1, and its child
		// 2.
		for (Folder folder = this; folder != root; folder = folder.getParent()) {
			if (folder == null)
				return -1;
			depth++;
		}
		return depth;
	}

	public Folder getParent() {
		// Parent ids of -1 and ids missing from the index both resolve to the root.
		return AppConfig.loadFolders().getById(this.parentId);
	}

	/**
	 * True only if this folder and each ancestor reached through getParent have visible set; the
	 * walk stops at a folder whose parentId is -1 or at a null parent.
	 */
	public boolean isEffectivelyVisible() {
		if (!this.visible)
			return false;
		if (this.parentId != -1) {
			Folder parent = getParent();
			if (parent != null)
				return parent.isEffectivelyVisible();
		}
		return true;
	}

	public boolean hasChildren() {
		for (Folder folder : AppConfig.loadFolders()) {
			if (folder.parentId == this.folderId)
				return true;
		}
		return false;
	}

	public ArrayList<Folder> getChildrenMatching(boolean placesOnly) {
		ArrayList<Folder> matches = new ArrayList<>();
		for (Folder folder : AppConfig.loadFolders()) {
			if (folder.parentId == this.folderId) {
				// Keeps a direct child only when its subtree holds at least one place, or at least
				// one track when placesOnly is false.
				if (folder.hasItemsInTree(placesOnly)) {
					matches.add(folder);
				}
			}
		}
		return matches;
	}

	/**
	 * Checks this folder's own items first, then recurses into child folders and returns at the
	 * first hit, so a subtree with no items is scanned in full.
	 */
	public boolean hasItemsInTree(boolean placesOnly) {
		boolean hasItems;
		if (placesOnly) {
			hasItems = false;
			for (Waypoint item : FormapUtils.pointsOverlay.points) {
				if (item.folderId == this.folderId) {
					hasItems = true;
					break;
				}
			}
		}
		else {
			hasItems = false;
			for (app.gps.Track item : FormapUtils.lineLayer.tracks) {
				if (item.folderId == this.folderId) {
					hasItems = true;
					break;
				}
			}
		}

		if (hasItems)
			return true;
		for (Folder child : getChildFolders()) {
			if (child.hasItemsInTree(placesOnly))
				return true;
		}
		return false;
	}

	public boolean isRoot() {
		// Any folder whose id is still -1 also counts here, including one not yet saved, because
		// save treats -1 as a new row.
		return this.folderId == -1;
	}

	/**
	 * Sets visible on this folder and on each non-root ancestor, so the folder becomes effectively
	 * visible. The changes stay in memory until each folder is saved.
	 */
	public void show() {
		visible = true;
		Folder parent = getParent();
		if (parent != null) {
			if (!parent.isRoot()) {
				parent.show();
			}
		}
	}

	public boolean save() {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("Name", name);
			values.put("ParentId", parentId);
			values.put("CreationDate", creationDate);
			values.put("Visible", visible);
			// -1 marks a folder not yet in the table: insert writes the new row id back into
			// folderId. Any other id updates the existing row.
			if (folderId != -1)
				db.update("Folders", values, "Id = " + folderId, null);
			else
				folderId = (int)db.insert("Folders", null, values);
			return true;
		}
		return false;
	}

	public boolean delete() {
		SQLiteDatabase db = MapDatabase.openDatabase();
		if (db != null) {
			// Удаляем подпапки
			ArrayList<Folder> childFolders = getChildFolders();
			for (Folder childFolder : childFolders)
				childFolder.delete();

			db.beginTransaction();
			try {
				// Удаляем места
				ArrayList<Waypoint> thisItems = getPlaces();
				for (Waypoint item : thisItems) {
					item.delete();
					// Items are removed from the shared in-memory collections as well as deleted,
					// which keeps them in line with the database.
					FormapUtils.pointsOverlay.points.remove(item);
				}

				// Удаляем треки
				ArrayList<Track> tracks = getTracks();
				for (Track track : tracks) {
					track.delete();
					FormapUtils.lineLayer.tracks.remove(track);
				}

				FolderList allFolders = AppConfig.loadFolders();
				// Dropped from both the id index and the list, so later getById calls for this id
				// fall back to the root.
				allFolders.byId.remove(this.folderId);
				allFolders.remove(this);
				db.delete("Folders", "Id = " + folderId, null);
				// Without this mark, endTransaction rolls the transaction back; the in-memory
				// removals above are not undone.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		}
		return false;
	}
}
