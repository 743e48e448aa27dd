/*
 * Builds the action menu for one folder and runs the chosen action against
 * Globals.foldersActivity. The folder is kept in a static field that the two shared delete
 * listeners read when the user confirms, so each prepare call retargets them and only the latest
 * folder is acted on. Deleting a folder that has sub-folders takes two confirmations:
 * promptListener shows a second dialog with the descendant count, and then removeListener removes
 * the folder.
 */
package com.fenrario.formap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;

import com.fenrario.formap.classes.Folder;
import com.fenrario.formap.utils.Globals;

public class FolderDialog {

	private static final int CONTEXT_EDIT = 0;
	private static final int CONTEXT_DELETE = 1;
	private static final int CONTEXT_ADD = 2;
	/**
	 * Shared with promptListener and removeListener and overwritten on every prepare call, so the
	 * listeners always act on the folder from the latest prepare.
	 */
	static Folder folder = null;
	
	public static Dialog prepare(Activity context, Folder f, int contextId){
		folder = f;
		
		Resources r = context.getResources();
		IconContextMenu menu = new IconContextMenu(context, contextId);
		// Sub-folders can be added only below level 3, so a folder at level 3 or deeper gets only
		// rename and delete.
		if (folder.getLevel() < 3){
			menu.addItem(r, "Добавить подпапку", android.R.drawable.ic_menu_add, CONTEXT_ADD);
		}
		menu.addItem(r, "Переименовать", android.R.drawable.ic_menu_edit, CONTEXT_EDIT);
		menu.addItem(r, "Удалить", android.R.drawable.ic_delete, CONTEXT_DELETE);
		
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {

				switch (menuId) {
				//редактировать папку
				case CONTEXT_EDIT:
					InputDialog.show(Globals.foldersActivity, folder.name, "Введите новое имя", new InputDialog.InputDialogListener() {
						@Override
						public void onConfirm(String name) {
							folder.name = name;
							folder.save();
							Globals.foldersActivity.refreshActivity();
						}
					});			
					break;
				//удалить каталог
				case CONTEXT_DELETE:
					// If the folder has sub-folders, the first Yes goes to promptListener for a
					// second warning; without them it goes straight to removeListener.
					YesNoDialog.YesNoDialogListener listener = folder.subFolderExist() ?	promptListener : removeListener;
					String s = String.format("Удалить папку: %s?", folder.name);
					// The counts cover only this folder's own points and tracks, for example 4
					// points and 2 tracks.
					String msg = String.format("Папка содержит: \n  точек: %d\n  треков: %d", folder.getPoints().size(), folder.getTracks().size());
					
					YesNoDialog.show(Globals.foldersActivity, s, msg, listener);
					
					break;
				//добавить каталог
				case CONTEXT_ADD:
					Globals.foldersActivity.addFolder(folder);
					break;
				}
			}
		});
		
		String title = String.format("Выбрана папка: %s\r\nВыберите действие:", folder.name);
		return menu.createMenu(title);
	}
	
	static YesNoDialog.YesNoDialogListener promptListener = new YesNoDialog.YesNoDialogListener() {
		@Override
		public void onConfirm() {
			String s = String.format("Удалить папку: %s?", folder.name);
			String msg = "ВНИМАНИЕ: папка содержит вложенные папки: " + folder.getDescendents().size();
			msg += ", которые также будут удалены.";
			YesNoDialog.show(Globals.foldersActivity, s, msg, removeListener);
		}
		@Override
		public void onCancel() {
		}
	};

	static YesNoDialog.YesNoDialogListener removeListener = new YesNoDialog.YesNoDialogListener() {	
		@Override
		public void onConfirm() {
			try {
				Globals.foldersActivity.removeItem(folder);				
			}
			//для выброшенного исключения дополнительные действия не нужны
			catch(Exception e) {
			}
		}
		@Override
		public void onCancel() {
		}
	};
}
