/*
 * Holds the list-item model and an adapter that draws items through a pluggable formatter.
 * MenuAdapter reuses or inflates a row view, looks up the item at that position, and leaves all
 * filling of the row to MenuAdapterFormatter. ListItem carries a name, an icon resource and an
 * arbitrary tag, and FileItem adds a FileType for file lists.
 */
package com.fenrario.formap.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenrario.formap.R;

import java.util.ArrayList;
import java.util.Arrays;

public class Menus {
	
	//******************** MENU ADAPTER ******************************		
	public static class MenuAdapter extends ArrayAdapter<ListItem>
	{
		public ArrayList<ListItem> items;
		private Context context;
		private int layoutId;
		private MenuAdapterFormatter formatter;

		public MenuAdapter(Context context, int layoutId, ListItem[] menus, MenuAdapterFormatter formatter)
		{
			// Arrays.asList returns a fixed-size list, so the items are copied into a resizable
			// ArrayList, which the adapter and the items field then share.
			this(context, layoutId, new ArrayList<ListItem>(Arrays.asList(menus)), formatter);
		}
		
		public MenuAdapter(Context context, int layoutId, ArrayList<ListItem> menus, MenuAdapterFormatter formatter) {
			super(context, R.id.text1, menus);
			this.items = menus;
			this.context = context;
			this.layoutId = layoutId;
			this.formatter = formatter;

		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
		    
			// A recycled row is reused as it is; only a missing row is inflated from layoutId.
			if (v == null) {
		    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(layoutId, null);		        
		    }
			
			ListItem menu = items.get(position);                
		    // With a null item or no formatter, the row is returned unformatted, so a recycled row
		    // keeps its previous content.
		    if (menu != null && formatter != null) {
		    	formatter.formatListItem(v, menu);
		    }
		    return v;
		}
	}
		
	public static class ListItem
	{
		public Object tag;
		public String name;
		public int iconRes = 0;
		public boolean selected = false;
		
		public ListItem(String name, Object tag, int iconRes)
		{
			this.tag = tag;
			this.name = name;
			this.iconRes = iconRes;
		}
		public ListItem()
		{
			
		}
		
		public ListItem(String name, Object tag)
		{
			// -1 is the icon value from this constructor, while the no-argument constructor leaves
			// iconRes at 0.
			this(name, tag, -1);
		}
	}
	
	public static interface MenuAdapterFormatter
	{
		public void formatListItem(View view, ListItem item);
	}
	
	public static class FileItem extends ListItem
	{
		public FileType fileType;
		public FileItem(String name, Object path, FileType fileType)
		{
			// The path is stored in the inherited tag field.
			super(name, path, -1);
			this.fileType = fileType;			
		}
	}
	
	public enum FileType
	{
		None,
		File,
		Folder,
		Backward		
	}
}
