/*
 * Holds every folder read from the "Folders" table in list order, plus a hashtable keyed by id for
 * lookups. It also holds a synthetic root with id -1 that neither structure contains. load,
 * addFolder, removeFolder and removeAll keep the list and the table in step. getFolder returns the
 * root for -1 or for an unknown id, so its callers always receive a folder.
 */
package com.fenrario.formap.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrario.formap.database.DbAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("serial")
public class Folders extends ArrayList<Folder> {

	/**
	 * These column indexes follow the table's column order, since load queries with a null
	 * projection and gets all columns: Id, Name, ParentId, CreationDate, Visible.
	 */
	private final int CMN_FOLDER_ID = 0;

	private final int CMN_FOLDER_NAME = 1;

	private final int CMN_FOLDER_PARENT = 2;

	private final int CMN_FOLDER_DATE = 3;

	private final int CMN_FOLDER_VISIBLE = 4;

	private Hashtable<Integer, Folder> hashtable;

	private Folder root;

	public Folders() {
		hashtable = new Hashtable<Integer, Folder>();
		root = new Folder(-1, "<корневая>", -1);
	}

	public Folder getRoot() {
		return root;
	}

	public Folder getFolder(int id) {
		if (id == -1)
			return root;
		Folder f = hashtable.get(id);
		if (f != null)
			return f;
		// An id that is not held falls back to the root, so a folder whose parent is missing shows
		// at top level.
		return root;
	}

	public void load() {
		// Start with a fresh list
		clear();
		// The list and the table are both emptied first; if the database cannot be opened, they
		// stay empty.
		hashtable.clear();

		// Open/Create the database
		SQLiteDatabase md = DbAdapter.open();

		if (md != null) {
			// Query the folders table to open a cursor
			// to the database
			Cursor c = md.query("Folders", null, null, null, null, null, null);

			// Call moveToFirst() to ensure we are pointing
			// to the first item in our result set
			if (c.moveToFirst()) {
				try {
					do {
						// Extract the appropriate columns
						int id = c.getInt(CMN_FOLDER_ID);
						String name = c.getString(CMN_FOLDER_NAME);
						int parent = c.getInt(CMN_FOLDER_PARENT);
						long datetime = c.getLong(CMN_FOLDER_DATE);
						// Visible is stored as an integer, and any nonzero value reads as visible.
						boolean visible = c.getInt(CMN_FOLDER_VISIBLE) != 0;

						Folder f = new Folder(id, name, parent);
						f.date = datetime;
						f.visible = visible;
						add(f);
						hashtable.put(id, f);

					} while (c.moveToNext());
				} finally {
					c.close();
				}
			} else {
				c.close();
			}
		}
	}

	public void removeAll() {
		// DELETE FROM database
		SQLiteDatabase mDb = DbAdapter.open();
		if (mDb != null) {

			// Delete all rows
			mDb.delete("Folders", null, null);

			clear();
			hashtable.clear();
		}
	}

	public void removeFolder(Folder folder) {
		hashtable.remove(folder.getId());
		remove(folder);
	}

	public boolean addFolder(Folder folder) {
		// save() runs first so that a new folder gets its row id from insert before the table is
		// keyed by it; a failed open adds nothing.
		boolean result = folder.save();
		if (result) {
			add(folder);
			hashtable.put(folder.getId(), folder);
		}

		return result;
	}

	public void sort() {
		// Rebuilds the list in depth-first pre-order from the root; afterwards it holds only
		// folders reached from the root through parent ids, and the hashtable is left as it was.
		ArrayList<Folder> list = root.getDescendents();
		clear();
		for (Folder f : list) {
			add(f);
		}
	}
}
