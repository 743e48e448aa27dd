/*
 * Lets the user browse the photos attached to map waypoints: a thumbnail strip at the bottom and a
 * large image in the switcher above it. ImageAdapter takes a snapshot of the waypoints that have
 * images. Selecting an item runs showItem, which shows the cached thumbnail at once and starts a
 * LoadImageTask for a screen-sized decode. The task's result is applied only if currentPath still
 * matches its path when it finishes. currentBitmap, guarded by lock, holds the one full-size
 * bitmap on screen, so the next selection can recycle it. The screen's buttons show the current
 * point on the map or delete it.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.map.style.Waypoint;
import app.model.ImageFile;
import app.util.AppConfig;
import app.util.PointDeleter;
import app.util.Settings2;
import app.support.FormapUtils;

import com.fenrario.formap.R;

import java.util.ArrayList;

public class GalleryActivity extends Activity 
    implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, View.OnClickListener 
{    
    public ImageSwitcher switcher;
    public ImageAdapter adapter;
    /**
     * Path of the photo now being shown; LoadImageTask checks its own path against this before and
     * after decoding so that a stale load is dropped.
     */
    public String currentPath;
    /**
     * Null when nothing is selected; onClick then skips both point actions and only closes the
     * drawer.
     */
    public Waypoint currentItem = null;
    
    /**
     * Full-size bitmap set by the last LoadImageTask that matched; showItem recycles it before
     * moving on.
     */
    public Bitmap currentBitmap = null;        
    /**
     * Monitor shared by showItem and updateImage around the swap and recycle of currentBitmap.
     */
    public String lock = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Published before anything else, because LoadImageTask reads the display size through
        // AppConfig.galleryActivity.
        AppConfig.galleryActivity = this;
        // Window features must be requested before setContentView, so this stays ahead of the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_switcher_1);
        
        switcher = (ImageSwitcher) findViewById(R.id.switcher);
        switcher.setFactory(this);
        switcher.setInAnimation(AnimationUtils.loadAnimation(this, 
                android.R.anim.fade_in));
        
        switcher.setOutAnimation(AnimationUtils.loadAnimation(this, 
                android.R.anim.fade_out));
        
        findViewById(R.id.btn_showOnMap).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        adapter = new ImageAdapter(this);
        gallery.setAdapter(adapter);
        
        // Callers may pass a waypoint id as "id"; targetID becomes its index in the adapter, and
        // stays -1 when there are no extras or no point matches.
        Bundle extras = getIntent().getExtras();
        int targetID = -1;
                
        if(extras != null) {
            int pid = extras.getInt("id");
            
            for(int i=0; i<adapter.items.size(); i++) {
                if(adapter.items.get(i).id == pid) {
                    targetID = i;
                    break;
                }
            }
        }
        
        gallery.setSelection(targetID);    
        // The listener is attached after the first setSelection, so the first showItem comes from
        // the gallery's own selection callback.
        gallery.setOnItemSelectedListener(this);
    }
        
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        
        // Closing the screen releases the bitmap cached on every point's ImageFile, not only the
        // listed ones. The field is nulled so no recycled bitmap stays referenced.
        for(Waypoint pt : FormapUtils.pointsOverlay.points) {
            
            if(pt.image != null) {
                
                ImageFile iFile = pt.image;
                
                if(iFile.thumbnailBitmap != null) {
                    iFile.thumbnailBitmap.recycle();                    
                    iFile.thumbnailBitmap = null;
                }
            }
        }
    }
    
    /**
     * Updates the caption, swaps in the thumbnail as an instant preview and starts a background
     * decode of the full image. Fast scrolling can start several tasks, but only the one whose
     * path still equals currentPath will update the switcher.
     */
    public final void showItem(int position) {
        
        // Выводим название объекта под фотографией
        currentItem = adapter.items.get(position);
        setTitle(currentItem.name);
        ((TextView)findViewById(R.id.txtName)).setText(currentItem.name);
        
        // Путь к фотографии
        currentPath = currentItem.fullImagePath();
        
        // The drawable is cleared before recycling, so the switcher never draws a recycled bitmap.
        synchronized (lock) {    
                                
            if(currentBitmap != null) {                
                switcher.setImageDrawable(null);
                currentBitmap.recycle();
                currentBitmap = null;
            }
        }
        
        ImageFile iFile = currentItem.getImage();
        
        if(iFile != null) {
            
            // The thumbnail is shown only as a placeholder; its bitmap is not stored in
            // currentBitmap and is freed in onDestroy instead.
            Bitmap bitmap = iFile.getThumbnail();
            
            if(bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                switcher.setImageDrawable(drawable);            
            }
            
            LoadImageTask t = new LoadImageTask();
            t.execute(new ImageFile[]{iFile});    
        }
    }
    
    /**
     * adapter.items is its own list built from FormapUtils.pointsOverlay.points, so removing here leaves
     * that list untouched.
     */
    public void removeItem(Waypoint point) {
        adapter.items.remove(point);
        adapter.notifyDataSetChanged();
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        // The position is clamped to the new last index; for example, with position 2 selected and
        // two items left, index 1 is shown.
        if(adapter.items.isEmpty())
            onNothingSelected(gallery);
        else
            showItem(Math.min(gallery.getSelectedItemPosition(), adapter.items.size() - 1));
    }

    @Override
    public View makeView() {
        
        // The switcher's factory calls this for each view it needs; black fill with FIT_CENTER
        // letterboxes photos of any aspect.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(0xFF000000);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        showItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        ((TextView)findViewById(R.id.txtName)).setText("Нет фотографий");
        currentItem = null;
        switcher.setImageDrawable(null);
    }
    
    public class ImageAdapter extends BaseAdapter {
        
        public Context context;
        /**
         * Filled once in the constructor with the points that have an image, in overlay order;
         * later changes to the overlay do not show up here.
         */
        public ArrayList<Waypoint> items = new ArrayList<Waypoint>();
        
        public ImageAdapter(Context context) {
            
            this.context = context;
            
            for(Waypoint point : FormapUtils.pointsOverlay.points) {
                if(point.hasImage())
                    items.add(point);
            }
        }
        
        @Override
        public int getCount() {
            return items.size();            
        }

        /**
         * Returns the position rather than the waypoint; code that needs the point reads items
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is built on each call, and a point without a thumbnail yields an empty,
            // unframed ImageView.
            ImageView imageView = new ImageView(context);
            ImageFile img = items.get(position).getImage();
            
            if(img != null) {
                Bitmap bmp = img.getThumbnail();
                if(bmp != null) {
                    imageView.setImageBitmap(bmp);
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
                    imageView.setBackgroundResource(R.drawable.picture_frame);
                }
            }
            
            return imageView;
        }
    }
    
    // Асинхронная загрузка фотографий
    public class LoadImageTask extends AsyncTask
    {
        /**
         * Decoded result, handed from doInBackground to updateImage, which clears it afterwards.
         */
        public Bitmap bitmap = null;
        public String path;
        
        public void updateImage() {
            
            // Applies the bitmap only if the user is still on this photo; otherwise only the
            // reference is dropped.
            if(path.compareTo(currentPath) == 0) {
                
                synchronized(lock) {
                    BitmapDrawable image = new BitmapDrawable(bitmap);
                    switcher.setImageDrawable(image);
                    currentBitmap = bitmap;
                }
            }
            
            bitmap = null;
        }
        
        @Override
        public Object doInBackground(Object[] obj) 
        {
            ImageFile[] files = (ImageFile[])obj;    
            
            // With no file passed there is nothing to decode, and the result object is unused
            // either way.
            if(files.length == 0)
                return 0;
            
            ImageFile iFile = files[0];
            path = iFile.path;
            
            try {
                // The short pause lets a quick run of selections change currentPath first, so the
                // check below skips the decode of photos already scrolled past.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            

            if(path.compareTo(currentPath) != 0)
                return 0;
            
            Display display = AppConfig.galleryActivity.getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            int width = display.getWidth();
            
            // On a landscape display the stored width and height are used as they are; otherwise
            // they are swapped before being compared with the screen.
            int imgWidth = width > height ? iFile.width : iFile.height;
            int imgHeight = width > height ? iFile.height : iFile.width;
            
            int scale = 0;
            
            // Finds the largest step n where both image sides are at least n times the screen. For
            // example, on a 480x800 portrait screen a 4000x3000 file gives imgWidth 3000 and
            // imgHeight 4000; the loop stops when 3000 ≥ 2880 holds but 4000 ≥ 4800 fails, so
            // scale is 5.
            while(imgWidth >= width * (scale + 1) && imgHeight >= height * (scale + 1))
            {
                scale++;
            }
                        
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A value of 0 or 1 makes BitmapFactory decode at full size, which is the case for
            // images no larger than the screen.
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(iFile.path, o2);
            
            float rotation = iFile.getDisplayRotation();
            
            // Rotation is applied after sampling, on the smaller bitmap; a file that does not
            // decode leaves bitmap null.
            if(rotation != 0 && bitmap != null)
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap bmp = bitmap;
                bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);                
            }
            
            return 0;
        }
        
        @Override
        public void onPostExecute(Object resObj) 
        {
            updateImage();
        }
        
        
        @Override
        public void onProgressUpdate(Object[] obj) 
        {
        }
    }
    
    @Override
    public void onClick(View v) {
        
        if(currentItem != null) {
            
            switch(v.getId()) {
            
                case R.id.btn_delete:
                    
                    PointDeleter.confirmDelete(currentItem, this);
                    break;
                    
                case R.id.btn_showOnMap:
                    currentItem.showOnMap(this);
                    break;
            }
        }
        
        // The drawer is closed after every click, even when no point is selected.
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.START);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {        
        super.onConfigurationChanged(newConfig);
        // Portrait is forced here unless the RotatePhoto setting allows the photo screen to turn.
        if(!Settings2.isEnabled(Settings2.SettingKey.RotatePhoto)) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }
}
