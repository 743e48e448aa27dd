package com.fenrario.formap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fenrario.formap.R;

public class ListDialog {
	
	private static Menus.MenuAdapterFormatter formatter = new Menus.MenuAdapterFormatter(){
		@Override
		public void formatListItem(View view, Menus.ListItem item) {
			TextView t = (TextView)view.findViewById(R.id.text);
			t.setText(item.name);
			// Only a positive iconRes sets a left drawable. Zero and the -1 of the two-argument
			// constructors leave the text view's drawables as they are.
			if (item.iconRes > 0)
				t.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
		}
	};

	/**
	 * Shows the items as a plain list. The listener receives the clicked position, and the dialog
	 * closes when an item is chosen.
	 */
	public static void show(String title, Context context, Menus.ListItem[] items, DialogInterface.OnClickListener l){
		Menus.MenuAdapter adapter = new Menus.MenuAdapter(context, R.layout.listitem, items, formatter);
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(title);
	    builder.setAdapter(adapter, l);
	    AlertDialog dialog = builder.create();
	    dialog.show();	    
	}
}
