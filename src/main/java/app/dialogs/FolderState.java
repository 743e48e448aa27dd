/*
 * Holds the folder that the folder menu acts on, plus two confirmation callbacks for deleting it.
 * A yes in warnChildrenCallback opens a second confirmation that states the child-folder count.
 * Only a yes to that second confirmation reaches deleteCallback, which asks
 * AppConfig.foldersActivity to delete currentFolder.
 */
package app.dialogs;

import app.model.Folder;
import app.util.AppConfig;

public class FolderState
{
    public static Folder currentFolder;


    public static ConfirmDialog.ConfirmCallback deleteCallback = new ConfirmDialog.ConfirmCallback()
    {
        public void onPositive() {
            try
            {
                AppConfig.foldersActivity.deleteFolder(currentFolder);
            } catch(Exception e) {
            }
        }

        public void onNegative() {}
    };

    public static ConfirmDialog.ConfirmCallback warnChildrenCallback = new ConfirmDialog.ConfirmCallback()
    {
        public void onPositive()
        {
            String title = String.format("Удалить папку: %s?", currentFolder.name);
            String msg = "ВНИМАНИЕ: папка содержит вложенные папки: " + currentFolder.getChildren().size() + ", которые также будут удалены.";

            ConfirmDialog.showConfirm(AppConfig.foldersActivity, title, msg, deleteCallback);
        }

        public void onNegative() {}
    };

}
