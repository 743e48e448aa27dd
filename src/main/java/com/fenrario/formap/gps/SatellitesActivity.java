/*
 * Screen that reports live GPS state. It registers as both a location listener and a GPS status
 * listener, and the GPS status and GPS provider callbacks funnel into updateSatelliteStatus, which
 * recounts satellites, sets the state row and the time to first fix, and asks the position and
 * signal views to redraw. Location fixes fill the coordinate, accuracy, altitude, bearing and
 * speed fields and record when each fix arrived. A self-reposting Runnable on the Handler
 * refreshes the time since the last fix once a second. Listeners are added in onCreate and
 * onResume and removed in onPause, while the ticker is removed only in onDestroy.
 */
package com.fenrario.formap.gps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenrario.formap.R;

import app.util.AppConfig;

public class SatellitesActivity extends Activity implements LocationListener, GpsStatus.Listener
{
    public SatellitePositionView positionView;
    public SatelliteSignalView signalView;

    public DataView latitudeView;
    public DataView longitudeView;
    public DataView accuracyView;
    public DataView altitudeView;
    public DataView bearingView;
    public DataView speedView;
    public DataView satellitesInViewView;
    public DataView satellitesInFixView;
    public GPSStateView gpsStateView;
    public DataView ttffView;
    public DataView tslfView;
    
    public LocationManager locationManager = null;
    public GpsStatus gpsStatus = null;
    public TimeTicker timeTask;
    public Handler handler;
    /**
     * -1 means no fix has arrived yet, which keeps updateTimeSinceFix from writing anything.
     */
    public long lastFixTime = -1;
    /**
     * Difference between the device clock and the fix's own timestamp at the moment the fix
     * arrived.
     */
    public long elapsedOffset;

    @Override
    public void onLocationChanged(Location location) {
        gpsStateView.setFixedState();

        // update data views
        latitudeView.setDegree(location.getLatitude());
        longitudeView.setDegree(location.getLongitude());
        accuracyView.setData(location.getAccuracy());
        altitudeView.setData(location.getAltitude());
        bearingView.setData(location.getBearing());
        // the fix gives metres per second, the view shows km/h
        speedView.setData(location.getSpeed() * 3.6f);

        // remember the fix time for the time since last fix
        lastFixTime = location.getTime();
        // Storing this offset lets updateTimeSinceFix measure elapsed time on the device clock
        // alone, so any skew between the fix time and System time cancels out.
        elapsedOffset = System.currentTimeMillis() - lastFixTime;
        updateTimeSinceFix();

        // A first fix seen here is also stored in the shared location tracker.
        if(AppConfig.getLocationTracker().hasGpsFix == false) {
            AppConfig.getLocationTracker().hasGpsFix = true;
            AppConfig.getLocationTracker().lastLocation = location;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The screen is pinned back to portrait whenever a configuration change reaches the
        // activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConfig.applyTheme(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setTitle("Состояние GPS");

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Time and distance thresholds of zero ask for every GPS update the provider delivers.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
        locationManager.addGpsStatusListener(this);

        positionView = (SatellitePositionView)findViewById(R.id.positionview);
        signalView = (SatelliteSignalView)findViewById(R.id.signalview);
        gpsStateView = (GPSStateView)findViewById(R.id.gpsstate);

        latitudeView = createDataView(R.id.latitude, "Широта", "");
        longitudeView = createDataView(R.id.longitude, "Долгота", "");
        accuracyView = createFormattedDataView(R.id.accuracy, "Точность", "м", "#.0");
        altitudeView = createFormattedDataView(R.id.altitude, "Высота", "м", "#.0");
        speedView = createFormattedDataView(R.id.speed, "Скорость", "км/ч", "#.###");
        bearingView = createDataView(R.id.bearing, "Направление", "");
        satellitesInViewView = createDataView(R.id.satinsky, "Видимых спутников", "");
        satellitesInFixView = createDataView(R.id.satinfix, "Используется спутников", "");
        ttffView = createDataView(R.id.ttff, "Time to first fix", "ms");
        tslfView = createDataView(R.id.tslf, "Time since last fix", "mmm:ss");

        // start the timer for our UI updates
        handler = new Handler();
        timeTask = new TimeTicker();
        // The first tick runs once the main loop reaches it; from then on the ticker reposts
        // itself.
        handler.post(timeTask);
    }

    /**
     * Looks up a DataView already present in the content layout and labels it, so the id must name
     * a DataView there or the cast fails.
     */
    public final DataView createDataView(int id, String description, String units) {
        DataView view;

        view = (DataView)findViewById(id);
        view.setDescription(description);
        view.setUnits(units);

        // The two satellite-count ids fall through to the same case and have their units hidden,
        // since they are created with empty units.
        switch(id)
        {
            case R.id.satinsky:
            case R.id.satinfix:
                // turn off display of units
                view.unitsView.setVisibility(View.GONE);
        }
        
        return view;
    }

    /**
     * Same lookup and labelling, with a number format pattern applied on top.
     */
    public final DataView createFormattedDataView(int id, String description, String units, String formatting) {
        DataView view;

        view = createDataView(id, description, units);
        view.setFormatting(formatting);

        return view;
    }

    
    public void onGpsStatusChanged(int event) {
        updateSatelliteStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both listeners here stops GPS callbacks while the screen is in the background;
        // onResume adds them back.
        locationManager.removeGpsStatusListener(this);
        locationManager.removeUpdates(this);
    }
    
    public void onProviderDisabled(String s) {
        if(LocationManager.GPS_PROVIDER.equals(s) == true)
            updateSatelliteStatus();
    }
    
    public void onProviderEnabled(String s) {
        if(LocationManager.GPS_PROVIDER.equals(s) == true) {
            updateSatelliteStatus();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
        locationManager.addGpsStatusListener(this);

        // issue a satellite status update
        updateSatelliteStatus();
    }
    
    public void onStatusChanged(String s, int event, Bundle bundle) {
        if(LocationManager.GPS_PROVIDER.equals(s) == false) {
            return;
        }

        updateSatelliteStatus();
    }
    
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // The ticker reposts itself, so it is taken off the handler when the screen closes.
        handler.removeCallbacks(timeTask);
        super.onDestroy();
    }
    
    public int getLayoutId()
    {
        return R.layout.ygps;
    }

    /**
     * Counts the satellites in the latest GpsStatus. Any satellite used in the fix sets the fixed
     * state; otherwise the state is searching. Example: 9 seen with 4 in the fix shows 9 and 4
     * with the fixed state. With GPS off, the counts are blanked and the off state is shown, but
     * the time to first fix keeps its last value.
     */
    public void updateSatelliteStatus()
    {
        int seenSatellites = 0;
        int satellitesInFix = 0;
        int timetofix = 0;
        
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true)
        {
            // getGpsStatus fills the object passed in, so the same instance is reused across
            // calls.
            gpsStatus = locationManager.getGpsStatus(gpsStatus);

            // update satellite status
            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
            for(GpsSatellite sat : satellites)
            {
                seenSatellites++;
                if(sat.usedInFix() == true)
                    satellitesInFix++;
            }


            satellitesInViewView.setData(seenSatellites);
            satellitesInFixView.setData(satellitesInFix);
            if(satellitesInFix > 0)
                gpsStateView.setFixedState();
            else
                gpsStateView.setSearchingState();


            timetofix = gpsStatus.getTimeToFirstFix();
            // update status info
            ttffView.setData(timetofix);
        }
        else
        {
            // need to blank out fields
            gpsStateView.setOffState();
            satellitesInFixView.setData("");
            satellitesInViewView.setData("");
        }

        // postInvalidate schedules both views to redraw; the signal view reads the GPS status
        // itself when it draws.
        positionView.postInvalidate();
        signalView.postInvalidate();
    }

    /**
     * Formats the time since the last fix as minutes and seconds. Example: 125 400 ms after the
     * fix arrived, integer division gives 125 s, so secs = 5, mins = 2, and the field shows 2:05.
     */
    public final void updateTimeSinceFix()
    {
        if(lastFixTime >= 0)
        {
            long elapsed = (System.currentTimeMillis() - lastFixTime) - elapsedOffset;
            elapsed = Math.round(elapsed / 1000);
            long secs = elapsed % 60;
            elapsed -= secs;
            long mins = elapsed / 60;

            tslfView.setData(String.format("%d:%02d", mins, secs));
        }
    }


    // timer to update time field
    public class TimeTicker implements Runnable
    {
        public void run()
        {
            updateTimeSinceFix();
            // Reposting every second keeps the ticker running until onDestroy removes it from the
            // handler.
            handler.postDelayed(this, 1000L);
        }
        
        private TimeTicker(){}
    }
}
