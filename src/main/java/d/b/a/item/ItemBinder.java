/*
 * Callback that fills a row view from its item; ItemAdapter calls it for each non-null item when a
 * binder is set.
 */
package d.b.a.item;

import android.view.View;

public interface ItemBinder {
   public abstract void bindView(View convertView, BaseItem item);
}
