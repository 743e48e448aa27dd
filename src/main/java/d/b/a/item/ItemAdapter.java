/*
 * Adapter that inflates rows from a chosen layout and passes each row view with its item to an
 * ItemBinder to fill in. getView reads items from the same list that was handed to the superclass,
 * so additions through either one are visible to both.
 */
package d.b.a.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenrario.formap.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemAdapter extends ArrayAdapter<BaseItem> {
   public Context context;
   public int layoutId;
   public ArrayList<BaseItem> items;
   public ItemBinder listener;

   /**
    * The array is copied into a new ArrayList, so later writes to the caller's array do not reach
    * the adapter.
    */
   public ItemAdapter(Context context, int layoutId, BaseItem[] items,
			  ItemBinder listener) {
	  // the adapter and this class share one list instance
	  this(context, layoutId, new ArrayList<BaseItem>(Arrays.asList(items)), listener);
   }
   
   public ItemAdapter(Context context, int layoutId, ArrayList<BaseItem> items,
			  ItemBinder listener) {
	  // Rows are inflated from layoutId in getView below rather than from the resource passed
	  // here.
	  super(context, R.id.text1, items);
	  this.items = items;
	  this.context = context;
	  this.layoutId = layoutId;
	  this.listener = listener;
   }
   
   @Override
   public View getView(int position, View v, ViewGroup parent) {
      View view = v;
      // A recycled row is reused as it is; only a null one is inflated, with no parent, so the
      // layout root's own layout params are not applied.
      if (view == null) {
	     LayoutInflater inflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     view = inflater.inflate(layoutId, null);
      }
      BaseItem item = items.get(position);

      // A null item, or a missing binder, leaves the row unbound, so a recycled row keeps its
      // previous content.
      if (item != null && listener != null) {
	     listener.bindView(view, item);
      }
      return view;
   }
}
