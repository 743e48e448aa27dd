/*
 * Builds an AlertDialog list whose rows are text views with an optional left icon, and reports the
 * chosen row's id, not its position, to an ItemSelectListener. Items go through addItem into the
 * adapter made in the constructor, then createDialog builds the dialog over that adapter. The
 * listener is read at click time, so it can be set before or after createDialog; while it is null,
 * picks are ignored.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppConfig;

import java.util.ArrayList;

public class ListDialogHelper implements DialogInterface.OnCancelListener
{
    public DialogItemAdapter adapter  = null;
    public Activity          activity = null;
    public AlertDialog       dialog;

    /**
     * One row: the caller's id, its label, and an icon loaded from resources, or null when iconId
     * is -1.
     */
    public class DialogItem
    {
        public final int id;
        public final CharSequence title;
        public final Drawable icon;

        public DialogItem(Resources res, CharSequence t, int iconId, int i)
        {
            title = t;
            icon  = iconId != -1? res.getDrawable(iconId) : null;
            id   = i;
        }
    }

    public class DialogItemAdapter extends BaseAdapter
    {
        public               ArrayList<DialogItem> items   = new ArrayList<DialogItem>();
        public               Context               context = null;

        public DialogItemAdapter(Context ctx){context = ctx;}

        @Override
        public int getCount() { return items.size();}

        @Override
        public Object getItem(int pos){ return items.get(pos); }

        @Override
        public long getItemId(int pos) { return items.get(pos).id; }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            DialogItem item = items.get(pos);
            Resources  res  = activity.getResources();

            TextView view;
            final int edgePadding = 15;
            // Only new rows get layout and styling. Text, icon and tag are reset below on every
            // call because a recycled view may have shown another item.
            if(convertView == null)
            {
                 view = createItemView(context, res, edgePadding, item);
            }
            else
            	view = (TextView) convertView;

            view.setTag(item);
            view.setText(item.title);
            view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

            return view;
        }

        private TextView createItemView(Context context, Resources res, int edgePadding, DialogItem item)
        {
            TextView view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setPadding((int)dpToPx(res, edgePadding), 0, (int)dpToPx(res, edgePadding), 0);
            view.setGravity(Gravity.CENTER_VERTICAL);

            Resources.Theme theme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            // Uses the theme's large text appearance, taking the inverse variant unless
            // AppConfig.useLightTheme is set; the default is kept if the attribute does not
            // resolve.
            if (theme.resolveAttribute(AppConfig.useLightTheme ? android.R.attr.textAppearanceLarge
                                                               : android.R.attr.textAppearanceLargeInverse,
                                       typedValue, true)) {
                view.setTextAppearance(context, typedValue.resourceId);
            }

            int iconPadding = 14;
            final int NORMAL_ICON_SIZE = 32;
            // Icons narrower than 32 get extra padding equal to the shortfall so labels line up: a
            // 24-wide icon gives 14 + 8 = 22, which is then converted from dp.
            if(item.icon != null && item.icon.getIntrinsicWidth() < NORMAL_ICON_SIZE)
                iconPadding += NORMAL_ICON_SIZE - item.icon.getIntrinsicWidth();

            // Passed straight to setMinHeight, which takes pixels.
            int height = 65;
            view.setMinHeight(height);
            view.setCompoundDrawablePadding((int)dpToPx(res, iconPadding));
            return view;
        }
        /**
         * Converts dp to pixels using the display density; for example, 15 dp is 30 px at density
         * 2.
         */
        public final float dpToPx(Resources r, int val)
        {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, r.getDisplayMetrics());
        }
    }

    public void addItem(Resources res, CharSequence caption, int iconId, int tag){ adapter.items.add(new DialogItem(res, caption, iconId, tag)); }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Registered in createDialog, so cancelling the dialog dismisses the stored one.
        this.dialog.dismiss();
    }

    public ListDialogHelper(Activity activity)
    {
        this.activity = activity;
        adapter = new DialogItemAdapter(activity);
    }


    public ItemSelectListener listener = null;
    public Dialog createDialog(String caption)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(caption);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
            {
                // The list position maps directly into adapter.items, which the adapter shows in
                // order.
                DialogItem item = adapter.items.get(which);
                
                if(listener != null)
                	listener.onSelected(item.id);
			}
		});

		builder.setInverseBackgroundForced(true);
		AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(this);

        // Kept so onCancel can dismiss it; each createDialog call replaces the stored dialog.
        this.dialog = dialog;
		return dialog;
    }
    public static interface ItemSelectListener { void onSelected(int id); }
}
