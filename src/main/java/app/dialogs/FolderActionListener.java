/*
 * Handles a pick from the folder menu by opening a dialog on AppConfig.foldersActivity that acts
 * on FolderState.currentFolder, which must be set before the menu is used. Renaming goes through
 * InputDialog, deletion goes through ConfirmDialog with FolderState's callbacks, and new folders
 * go through the activity's own dialog.
 */
package app.dialogs;

import app.model.Folder;
import app.util.AppConfig;

/**
 * Folder context menu: 0 renames, 1 deletes and 2 adds a subfolder to FolderState.currentFolder.
 */
public final class FolderActionListener implements ListDialogHelper.ItemSelectListener {

    @Override
    public void onSelected(int id)
    {
        switch (id)
        {
            case 0:
                InputDialog.InputCallback callback = new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String value) {
                        // Reads the current folder when the name is entered, not when the menu
                        // item was chosen.
                        Folder f = FolderState.currentFolder;
                        f.name = value;

                        f.save();
                        AppConfig.foldersActivity.reloadFolders();
                    }
                };

                InputDialog.show(AppConfig.foldersActivity, FolderState.currentFolder.name, "Введите новое имя", callback);
                break;
            case 1:
                // A folder with children first gets a second warning through warnChildrenCallback;
                // otherwise, confirming deletes at once.
                ConfirmDialog.ConfirmCallback cb = FolderState.currentFolder.hasChildren()?
                                                     FolderState.warnChildrenCallback :
                                                     FolderState.deleteCallback;
                String   title = String.format("Удалить папку: %s?", FolderState.currentFolder.name);
                // Lists the counts from getPlaces and getTracks on separate lines.
                String   msg = String.format("Папка содержит: \n  точек: %d\n  треков: %d",
                                             FolderState.currentFolder.getPlaces().size(),
                                             FolderState.currentFolder.getTracks().size());
                ConfirmDialog.showConfirm(AppConfig.foldersActivity, title, msg, cb);
                break;
            case 2:
                AppConfig.foldersActivity.showNewFolderDialog(FolderState.currentFolder);
                break;
        }
    }
}
