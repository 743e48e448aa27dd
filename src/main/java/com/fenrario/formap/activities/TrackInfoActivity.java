/*
 * Shows every point of one track as a checkable row, so the user can pick the points used in
 * calculations. The track is looked up in FormapUtils.lineLayer.tracks by the "id" extra of the
 * starting intent. Each check mark is read from and written to the point's visible flag. The menu
 * can set all flags at once. Going back calls updatePointFlags, reports RESULT_OK and closes.
 */
package com.fenrario.formap.activities;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import app.support.FormapUtils;
import app.util.AppConfig;
import app.gps.Track;
import app.map.style.TrackPoint;
import d.b.a.item.BaseItem;
import d.b.a.item.ItemAdapter;
import d.b.a.item.ItemBinder;

import com.fenrario.formap.R;

public class TrackInfoActivity extends ListActivity implements AdapterView.OnItemClickListener {
    public Track points;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConfig.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trackinfo);
        setTitle("Точки трека");
        Bundle bundle = getIntent().getExtras();
        // The intent must carry an "id" extra; getExtras() returning null would fail here.
        int itemId = bundle.getInt("id");
        this.points = FormapUtils.lineLayer.tracks.getById(itemId);
        ListView view = getListView();
        if (view != null) {
            BaseItem[] items = new BaseItem[this.points.size()];
            for (int i = 0; i < this.points.size(); i++) {
                TrackPoint point = this.points.get(i);
                // Rows are numbered from 1, so the point at index 0 is shown as point 1.
                String caption = String.format("Точка %d:  ", i + 1) + FormapUtils.describePoint(point);
                items[i] = new BaseItem(caption, point, -1);
            }
            view.setAdapter(new ItemAdapter(this, android.R.layout.simple_list_item_checked, items, this.rowBinder));
            view.setOnItemClickListener(this);
        }
        Toast.makeText(this, "Выберите точки, которые будут использоваться при расчетах.", Toast.LENGTH_SHORT).show();
    }

    /**
     * As a field initializer, this runs when the activity is constructed, so it is ready when
     * onCreate passes it to the adapter.
     */
    public ItemBinder rowBinder = new ItemBinder() {
        public void bindView(View view, BaseItem item) {
            TrackPoint point = (TrackPoint) item.value;
            CheckedTextView caption = (CheckedTextView) view.findViewById(android.R.id.text1);
            // The point travels in the view's tag, so the click handler toggles the point of the
            // row as bound now.
            caption.setTag(point);
            caption.setChecked(point.visible);
            caption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckedTextView text = (CheckedTextView) v;
                    TrackPoint tracePoint = (TrackPoint) text.getTag();
                    // The new check state is written back to the point. Later rebinds read
                    // point.visible, so the choice survives row recycling.
                    text.setChecked(!text.isChecked());
                    tracePoint.visible = text.isChecked();
                }
            });
            // Manually added points are shown in upper case on a khaki background.
            caption.setText(point.manual ? item.title.toUpperCase() : item.title);
            view.setBackgroundColor(point.manual ? Color.parseColor("#F0E68C") : Color.TRANSPARENT);
            caption.setTextSize(16f);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onBackPressed() {
        // Runs before finish so the track takes the visible flags set here into account.
        points.updatePointFlags();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu_tracks_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select_all: {
                for (TrackPoint point : points) {
                    point.visible = true;
                }
                // Rows are rebound from the changed visible flags. Without this, the check marks
                // on screen would stay stale.
                getListView().invalidateViews();
                break;
            }
            case R.id.menu_select_none: {
                for (TrackPoint point : points) {
                    point.visible = false;
                }
                getListView().invalidateViews();
                break;
            }
            default: {
                // nothing'll happen
                break;
            }
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also reports RESULT_OK when the activity is stopped without going back.
        setResult(RESULT_OK);
    }
}
