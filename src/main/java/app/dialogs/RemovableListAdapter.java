/*
 * RecyclerView adapter over a string list in which each row shows a string and a button that
 * deletes it. Deleting removes the entry, re-sorts the remaining list and rebinds all rows. The
 * adapter holds the caller's ArrayList reference, so the changes show through to whoever passed it
 * in.
 */
package app.dialogs;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrario.formap.R;

import java.util.ArrayList;
import java.util.Collections;

public class RemovableListAdapter extends RecyclerView.Adapter
{
    public ArrayList<String> items;

    public RemovableListAdapter(ArrayList<String> arrayList) {
        items = arrayList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
                ((TextView) holder.itemView.findViewById(R.id.property)).setText(items.get(position));

                View actionTextView = holder.itemView.findViewById(R.id.action);
                // The layout's action view is hidden, so rows show the label and the delete
                // button.
                actionTextView.setVisibility(View.GONE);
            
        ImageButton imageButton = (ImageButton) holder.itemView.findViewById(R.id.extra_action);
         // hasOnClickListeners needs API 15, and the delete handler is attached only inside this
         // check.
         if(Build.VERSION.SDK_INT >= 15) {
            if (imageButton.hasOnClickListeners())
                imageButton.setOnClickListener(null);

            imageButton.setOnClickListener(v -> {
                // Removes by index using the position captured at bind time; notifyDataSetChanged
                // then rebinds every row, so each button gets its current position.
                items.remove(position);
                // sort on every delete
                Collections.sort(items, new NumericAwareComparator(this));
                notifyDataSetChanged();
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_removable, parent, false);

        return new ItemViewHolder(v);
    }
}
