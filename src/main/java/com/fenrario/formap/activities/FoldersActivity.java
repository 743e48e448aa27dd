/*
 * Lists the folder tree as a flat, indented list and works in two modes chosen by the "choose"
 * intent extra. In manage mode a tap opens an action dialog through ListDialogHelper and
 * FolderActionListener, the checkboxes toggle folder visibility, and the menu adds a top-level
 * folder or deletes all folders. In choose mode a root row is placed first and a tap returns the
 * folder id as the activity result. The activity stores itself in AppConfig.foldersActivity and
 * the dialog's parent folder in the static pendingParent, so callbacks reach them. Every change
 * ends in reloadFolders, which refills the list the adapter holds and refreshes the empty label.
 */
package com.fenrario.formap.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.support.FormapUtils;
import app.model.Folder;
import app.model.FolderList;
import app.dialogs.ConfirmDialog;
import app.dialogs.FolderActionListener;
import app.dialogs.FolderState;
import app.dialogs.InputDialog;
import app.dialogs.ListDialogHelper;
import app.util.AppConfig;

import com.fenrario.formap.R;

import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import d.b.a.item.ItemBinder;

import java.util.ArrayList;
import java.util.Arrays;

public class FoldersActivity extends ListActivity implements
        AdapterView.OnItemClickListener {
    /**
     * The adapter is created over this very list, so it must be refilled in place rather than
     * replaced.
     */
    public ArrayList<BaseItem> folderItems;
    public ItemAdapter adapter = null;
    public boolean chooseMode = false;
    /**
     * Defaults to -2 when no "folderId" extra is passed; rows whose id matches it are drawn bold
     * and cannot be chosen.
     */
    public int selectedFolderId = -2;
    /**
     * Static holder of the parent folder for the input dialog's callback, set just before the
     * dialog opens.
     */
    public static Folder pendingParent;

    // Возвращает массив папок
    public final BaseItem[] buildFolderItems() {
        // Descendants of the root are gathered in sorted order; the root itself is not among them.
        ArrayList<Folder> folderList = new ArrayList<Folder>();
        AppConfig.loadFolders().root.addSortedDescendants(folderList);
        final int count = folderList.size();
        // In choose mode one extra slot holds the root row, so 4 folders give 5 items with the
        // folders starting at index 1.
        BaseItem[] items = new BaseItem[chooseMode ? count + 1 : count];
        int folderIndex = 0;
        if (chooseMode) {
            items[0] = new BaseItem("<корневая>",
                    AppConfig.loadFolders().root, -1);
            folderIndex = 1;
        }
        for (Folder f : folderList) {
            items[folderIndex] = new BaseItem(f.name, f, -1);
            folderIndex++;
        }
        return items;
    }

    public void reloadFolders() {
        // Clearing and refilling the adapter's own list, then notifying it, redraws the rows
        // without creating a new adapter.
        folderItems.clear();
        final BaseItem[] allItems = buildFolderItems();
        for (BaseItem item : allItems) {
            folderItems.add(item);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public boolean deleteFolder(Folder folder) {
        folder.delete();
        reloadFolders();
        // Always returns false, whatever delete does.
        return false;
    }

    public void updateEmptyView() {
        // The label is shown only when the adapter has no rows and is hidden otherwise.
        final boolean empty = getListView().getAdapter().getCount() == 0;
        final TextView tv = (TextView) findViewById(R.id.text);
        tv.setText("Нет папок");
        tv.setVisibility(empty ? View.VISIBLE : View.GONE);
        getListView().invalidateViews();
    }

    public void onCreate(Bundle savedInstanceState) {
        AppConfig.applyTheme(this, true, true);
        // Stored before anything else so that dialog callbacks can use this activity as their
        // Context.
        AppConfig.foldersActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);
        selectedFolderId = getIntent().getIntExtra("folderId", -2);
        chooseMode = getIntent().getBooleanExtra("choose", false);
        setTitle(chooseMode ? "Выберите папку:" : "Управление папками");
        folderItems = new ArrayList<BaseItem>(
                Arrays.asList(buildFolderItems()));
        adapter = new ItemAdapter(this,
                R.layout.listitem_treeview, folderItems,
                binder);

        ListView lv = getListView();
        if (lv != null) {
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
        }
        updateEmptyView();
    }

    public ItemBinder binder = new ItemBinder() {
        @Override
        public void bindView(View view, BaseItem item) {
            Folder folder = (Folder) item.value;
            // Choose mode adds one level because the root row sits above all folders; depth is
            // then kept at least 1. Each level past the first indents by 20 px, so depth 3 gives
            // 40 px in manage mode and 60 px in choose mode.
            int depth = folder.getDepth();
            if (chooseMode) {
                depth++;
            }
            if (depth <= 1) {
                depth = 1;
            }
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            int offset = (depth - 1) * 20;
            params.setMargins(offset, 0, 0, 0);
            layout.setLayoutParams(params);
            TextView tv1 = (TextView) view.findViewById(R.id.text1);
            tv1.setText(folder.name);
            boolean activeFolder = (folder.folderId == selectedFolderId);
            tv1.setTypeface(null, activeFolder ? android.graphics.Typeface.BOLD
                    : android.graphics.Typeface.NORMAL);
            int geoCount = folder.getPlaces().size();
            int trackCount = folder.getTracks().size();
            // The count is tracks plus places together, and the root row shows no creation date.
            String itemCountText = "Объектов: " + (trackCount + geoCount);
            ((TextView) view.findViewById(R.id.text2))
                    .setText(itemCountText);
            ((TextView) view.findViewById(R.id.text3))
                    .setText(folder.isRoot() ? "" : FormapUtils
                            .formatDateTimeShort(folder.creationDate));

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            // The tag is set before setChecked, so if a listener from an earlier binding of this
            // recycled view fires, it reads this folder and the equal-state guard stops it.
            checkBox.setTag(folder);
            checkBox.setChecked(folder.isEffectivelyVisible());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    Folder currentFolder = (Folder) (buttonView.getTag());
                    boolean visible = currentFolder.isEffectivelyVisible();
                    // Returns when the box already matches the folder's effective visibility,
                    // which covers calls raised by setChecked during binding.
                    if (visible == isChecked) {
                        return;
                    }
                    // Turning on a folder whose parent is hidden uses show() instead of flipping
                    // the flag, then rebuilds the whole list so every row is redrawn from saved
                    // state.
                    if (!visible) {
                        Folder parent = currentFolder.getParent();
                        if (!parent.isEffectivelyVisible()) {
                            currentFolder.show();
                            currentFolder.save();
                            reloadFolders();
                            return;
                        }
                    }
                    // In every other case only this folder's own flag is flipped and saved, and
                    // the rows are just redrawn.
                    currentFolder.visible = !visible;
                    currentFolder.save();
                    getListView().invalidateViews();
                }
            });
            // Rows whose folder id is -1 get no checkbox.
            checkBox.setVisibility(folder.folderId == -1 ? View.GONE : View.VISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
            imageView.setImageResource(folder.isEffectivelyVisible() ? R.drawable.folder
                    : R.drawable.folder_gray);
        }
    };

    public void showNewFolderDialog(Folder parent) {
        String name = "Новая папка";
        int index = 1;
        // Finds the first free default name: "Новая папка", then "Новая папка 1", "Новая папка 2"
        // and so on; if the first two are taken, "Новая папка 2" is offered.
        while (true) {
            if (!parent.hasChildNamed(name)) {
                break;
            }
            name = new StringBuilder().append("Новая папка ").append(index)
                    .toString();
            index++;
        }
        pendingParent = parent;
        InputDialog.show(this, name,
                "Введите имя папки", new InputDialog.InputCallback() {

                    @Override
                    public void onInput(String text) {
                        // A name already used under the parent shows a long toast and nothing is
                        // saved.
                        if (pendingParent.hasChildNamed(text)) {
                            Toast.makeText(
                                    AppConfig.foldersActivity,
                                    new StringBuilder()
                                            .append("Папка с таким именем уже существует: ")
                                            .append(text).append("\n")
                                            .append("Сохранение невозможно.")
                                            .toString(), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The new folder gets id -1 with the parent's id and the current time
                            // as creation date, and is added through the folder list before the
                            // list is reloaded.
                            final Folder folder = new Folder(-1, text,
                                    pendingParent.folderId);
                            folder.creationDate = System.currentTimeMillis();

                            FolderList fs = AppConfig.loadFolders();
                            fs.addFolder(folder);

                            reloadFolders();
                        }

                    }
                });
    }

    // Обработка нажатия на папку
    public void onItemClick(AdapterView<?> parent, View view, int itemIndex,
                            long id) {
        // Rows are looked up in the adapter's own item list, which reloadFolders keeps in step
        // with the visible rows.
        final BaseItem item = adapter.items.get(itemIndex);
        final Folder folder = (Folder) item.value;
        if (chooseMode) {
            // Choosing the folder the activity was opened with shows a warning and keeps the
            // chooser open.
            if (folder.folderId == selectedFolderId) {
                Toast.makeText(this,
                        "Исходная и конечная папки совпадают",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The launching intent is reused, so its extras go back along with the chosen id.
            final Intent intent = getIntent();
            intent.putExtra("folder", folder.folderId);
            // The chosen id goes back under "folder".
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Открыть диалоговое окно с настройками папки:
            // - удалить
            // - переименовать
            // - добавить подпапку
            FolderState.currentFolder = folder;
            Resources res = getResources();
            ListDialogHelper dh = new ListDialogHelper(this);
            // Subfolders can be added only below depth 3, which caps nesting; the codes passed are
            // 2 for add, 0 for rename and 1 for delete.
            if (FolderState.currentFolder.getDepth() < 3) {
                dh.addItem(
                        res,
                        "Добавить подпапку",
                        android.R.drawable.ic_menu_add,
                        2);
            }
            dh.addItem(res, "Переименовать",
                    android.R.drawable.ic_menu_edit,
                    0);
            dh.addItem(res, "Удалить", android.R.drawable.ic_delete,
                    1);
            dh.listener = new FolderActionListener();
            String content = String.format(
                    "Выбрана папка: %s\r\nВыберите действие:",
                    FolderState.currentFolder.name);
            dh.createDialog(content).show();

        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                // New folders from the menu are created directly under the root.
                showNewFolderDialog(AppConfig.loadFolders().root);
                break;
            case R.id.menu_remove_all:
                ConfirmDialog.showConfirm(this, "Удалить все папки?",
                        "ВНИМАНИЕ: все папки будут удалены из базы данных.", new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onPositive() {
                                Folder folder = AppConfig.loadFolders().root;
                                if (folder != null) {
                                    // Deletes every child of the root but keeps the root itself.
                                    for (Folder subFolder : folder
                                            .getChildFolders()) {
                                        subFolder.delete();
                                    }
                                }
                                // The list is reloaded after deletion so the emptied tree and the
                                // empty label show at once.
                                reloadFolders();
                            }

                            @Override
                            public void onNegative() {
                            }

                        });
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated from a resource under R.layout, menu_folders.
        inflater.inflate(R.layout.menu_folders, menu);
        return true;
    }
}
