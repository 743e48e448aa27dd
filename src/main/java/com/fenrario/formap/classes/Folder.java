/*
 * Models one folder of a tree whose rows are kept in the "Folders" table, with its points and
 * tracks held in the overlay lists and matched by folderId. A folder keeps only its parent id, not
 * links. Every walk, whether to the parent, children, descendants, level or path, looks folders up
 * in the shared global Folders collection, where -1 resolves to the synthetic root. A folder
 * counts as visible only while its own flag and the flags of all its ancestors are set. Removal
 * deletes subfolders first, then this folder's points, tracks and row inside one transaction.
 */
package com.fenrario.formap.classes;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.GeoPointSingle;
import com.fenrario.formap.overlays.Overlays;
import com.fenrario.formap.position.Track;
import com.fenrario.formap.utils.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Группа.
 * 
 */
@SuppressWarnings("serial")
public class Folder {

	public String name;

	public long date;

	/**
	 * -1 means top level, because Folders.getFolder maps -1 to the root.
	 */
	public int parentId = -1;

	public boolean visible = true;

	public static final String NEW_FOLDER_NAME = "Новая папка";

	/**
	 * Stays -1 until save() inserts the row and takes the generated row id; the root also uses -1,
	 * which isRoot tests.
	 */
	private int id;

	public Folder(int id, String name, int parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	/**
	 * Recurses up the chain and stops at the root, whose parentId is -1; for example, a visible
	 * folder inside a hidden folder returns false.
	 */
	public boolean getVisible() {
		if (!visible)
			return false;
		if (parentId != -1) {
			Folder parent = getParent();
			if (parent != null)
				return parent.getVisible();
		}
		return true;
	}

	public void makeVisible() {
		visible = true;
		Folder parent = getParent();
		// getParent of the root returns the root itself, so the isRoot check is what ends the
		// recursion; the root's own flag is never changed here.
		if (parent != null && !parent.isRoot())
			parent.makeVisible();
	}

	public int getId() {
		return id;
	}

	/**
	 * Записать в базу данных.
	 */
	public boolean save() {
		SQLiteDatabase mDb = DbAdapter.open();
		if (mDb != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("Name", name);
			initialValues.put("ParentId", parentId);
			initialValues.put("CreationDate", date);
			initialValues.put("Visible", visible);
			// The id returned by insert is kept, so the next save() of the same object updates
			// that row instead of inserting a duplicate.
			if (this.id != -1) {
				mDb.update("Folders", initialValues, "Id = " + id, null);
			} else {
				id = (int) mDb.insert("Folders", null, initialValues);
			}
			return true;
		}
		return false;
	}

	/**
	 * Убрать из базы данных.
	 */
	public boolean removeFromDatabase() {
		SQLiteDatabase mDb = DbAdapter.open();
		if (mDb != null) {

			// удалим его дочерние каталоги - рекурсивно
			ArrayList<Folder> children = getSubFolders();
			// getSubFolders returns a new list, so each child can drop itself from the global list
			// while this loop runs; each child runs its own recursion and transaction before this
			// folder's objects are touched.
			for (Folder child : children) {
				child.removeFromDatabase();
			}

			// Points, tracks and this folder's row are deleted in one transaction; the subfolders
			// above are already gone by this point.
			mDb.beginTransaction();
			try {

				// удалим точки
				removePoints();

				// удалим треки
				removeTracks();

				// удалим саму себя -из списка папок
				Globals.getFolders().removeFolder(this);

				// удалим саму себя
				mDb.delete("Folders", "Id = " + this.id, null);

				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
		return false;
	}

	/**
	 * Удалить точки этой папки.
	 */
	public void removePoints() {
		// getPoints builds a separate list, so removing entries from the overlay list inside the
		// loop does not disturb the iteration.
		ArrayList<GeoPointSingle> points = getPoints();
		for (GeoPointSingle point : points) {
			point.remove();
			Overlays.point.list.remove(point);
		}
	}

	/**
	 * Удалить треки этой папки.
	 */
	public void removeTracks() {
		// Same reason as in removePoints: getTracks returns a separate list, so removing from the
		// overlay list is safe here.
		ArrayList<Track> tracks = getTracks();
		for (Track track : tracks) {
			track.removeFromDatabase();
			Overlays.track.list.remove(track);
		}
	}

	/**
	 * Папка уровнем выше.
	 */
	public Folder getParent() {
		// Folders.getFolder returns the root for -1 or for an id it does not hold, so this never
		// yields null; for the root it yields the root itself.
		Folder f = Globals.getFolders().getFolder(parentId);
		if (parentId != -1)
			return f;
		return f;
	}

	/**
	 * Треки этой папки.
	 */
	public ArrayList<Track> getTracks() {
		ArrayList<Track> list = new ArrayList<Track>();
		Tracks tracks = Overlays.track.list;
		for (Track t : tracks) {
			if (t.folderId == id)
				list.add(t);
		}
		return list;
	}

	/**
	 * Checks only objects stored directly in this folder, never subfolders; pointFolder picks
	 * between the point list and the track list.
	 */
	public boolean objectsExist(boolean pointFolder) {
		if (pointFolder) {
			for (GeoPointSingle point : Overlays.point.list) {
				if (point.folderId == this.id)
					return true;
			}
		} else {
			Tracks tracks = Overlays.track.list;
			for (Track track : tracks) {
				if (track.folderId == id)
					return true;
			}
		}
		return false;
	}

	/**
	 * Точки этой папки.
	 */
	public ArrayList<GeoPointSingle> getPoints() {
		ArrayList<GeoPointSingle> list = new ArrayList<GeoPointSingle>();

		for (GeoPointSingle point : Overlays.point.list) {
			if (point.folderId == this.id)
				list.add(point);
		}

		return list;
	}

	public ArrayList<Folder> getDescendents() {
		ArrayList<Folder> list = new ArrayList<Folder>();

		getDescendents(list);

		return list;
	}

	/**
	 * Depth-first pre-order: each child is followed at once by its own descendants, with children
	 * in their order in the global list.
	 */
	private void getDescendents(ArrayList<Folder> list) {
		for (Folder f : Globals.getFolders()) {
			if (f.parentId == this.id) {
				list.add(f);
				f.getDescendents(list);
			}
		}
	}

	public boolean subFolderExist() {
		Folders folders = Globals.getFolders();
		for (Folder folder : folders) {
			if (folder.parentId == this.id) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<Folder> getSubFolders() {
		Folders folders = Globals.getFolders();
		ArrayList<Folder> list = new ArrayList<Folder>();
		for (Folder folder : folders) {
			if (folder.parentId == this.id) {
				list.add(folder);
			}
		}
		return list;
	}

	public ArrayList<Folder> getSubFoldersNotEmpty(boolean pointFolder) {
		Folders folders = Globals.getFolders();
		ArrayList<Folder> list = new ArrayList<Folder>();
		for (Folder folder : folders) {
			// getNotEmpty searches the child's whole subtree, so a child holding objects only deep
			// down is still included.
			if (folder.parentId == this.id && folder.getNotEmpty(pointFolder)) {
				list.add(folder);
			}
		}
		return list;
	}

	public boolean subFolderExists(String name) {
		ArrayList<Folder> list = getSubFolders();
		for (Folder folder : list) {
			// Only direct children are checked, and case is ignored, so "abc" clashes with "ABC".
			if (name.compareToIgnoreCase(folder.name) == 0) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public String getDefaultName() {
		String name = NEW_FOLDER_NAME;
		int num = 1;
		// Tries the base name, then the base plus " 1", " 2" and so on; if the base and "base 1"
		// exist, the result is "base 2".
		while (subFolderExists(name)) {
			name = NEW_FOLDER_NAME + " " + num++;
		}
		return name;
	}

	/**
	 * Counts steps up to the root: the root gives 0, and a folder inside a top-level folder gives
	 * 2.
	 */
	public int getLevel() {
		int level = 0;
		Folder root = Globals.getFolders().getRoot();
		Folder f = this;
		while (true) {
			if (f != root)
				++level;
			else
				break;

			f = f.getParent();
			if (f == null) {
				level = -1;
				break;
			}
		}
		return level;
	}

	/**
	 * Prepends each name with a trailing backslash and leaves the root out, so B inside top-level
	 * A gives "A\B\".
	 */
	public String getPath() {
		String s = "";
		Folder root = Globals.getFolders().getRoot();
		Folder f = this;
		while (true) {
			if (f != root)
				s = f.name + "\\" + s;
			else
				break;

			f = f.getParent();
			if (f == null)
				break;
		}
		return s;
	}

	/**
	 * Counts direct points or tracks, plus direct subfolders that hold such objects somewhere
	 * below them.
	 */
	public int getObjectCount(boolean pointFolder) {
		return pointFolder ? getPoints().size() + getSubFoldersNotEmpty(pointFolder).size() : getTracks().size() + getSubFoldersNotEmpty(pointFolder).size();
	}

	/**
	 * Depth-first search that stops at the first folder found holding objects of the requested
	 * kind.
	 */
	public boolean getNotEmpty(boolean pointFolder) {
		if (objectsExist(pointFolder))
			return true;
		ArrayList<Folder> subFolders = getSubFolders();
		for (Folder subFolder : subFolders) {
			if (subFolder.getNotEmpty(pointFolder))
				return true;
		}

		return false;
	}

	/**
	 * True for any folder built with id -1, which includes one awaiting its first save().
	 */
	public boolean isRoot() {
		return id == -1;
	}

	// сортировать дочерние
	public void getSortedDescendents(ArrayList<Folder> list) {
		ArrayList<Folder> tempList = new ArrayList<Folder>();

		// найти дочерние
		for (Folder f : Globals.getFolders()) {
			if (f.parentId == this.id) {
				tempList.add(f);
			}
		}

		// отсортировать
		if (tempList.size() > 0) {
			Folder[] array = new Folder[tempList.size()];
			tempList.toArray(array);
			Arrays.sort(array, 0, array.length, new FolderComparator());
			for (Folder f : array) {
				list.add(f);
				f.getSortedDescendents(list);
			}
		}
	}

	/**
	 * Orders folders by name with case ignored, because b is set to true.
	 */
	private class FolderComparator implements Comparator<Folder> {
		@Override
		public int compare(Folder one, Folder two) {
			// всегда сортируем по алфавиту
			boolean b = true;
			if (b) {
				return one.name.compareToIgnoreCase(two.name);
			} else {
				return one.date < two.date ? -1 : one.date == two.date ? 0 : 1;
			}
		}

	}

}
