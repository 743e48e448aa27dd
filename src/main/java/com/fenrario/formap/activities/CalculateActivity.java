/*
 * Shows the properties of one track: its name, two lengths, the number of visible points, and the
 * area of the polygon those points outline, in hectares. onCreate finds the track by the int "id"
 * extra and calls onDone, which fills every view. onActivityResult calls onDone again, so the
 * numbers are recomputed after the track-info screen it opens returns. For the area, each visible
 * point's latitude and longitude become transverse Mercator easting and northing through a chain
 * of SphereParams coefficients. A UTM-style string is built from them, its five-digit easting and
 * northing are cut out, and the shoelace formula runs over those values.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.support.FormapUtils;

import com.fenrario.formap.R;

import app.text.TextUtil;
import app.map.style.TrackPoint;
import app.gps.Track;
import app.util.AppConfig;
import app.util.Callback;
import app.util.GeoMath;

import java.util.Hashtable;
import java.util.Map;

/**
 * onDone comes from Callback. It redraws the whole screen from the shared track field, so it can
 * be called any number of times.
 */
public class CalculateActivity extends Activity implements Callback {
	
	public Track track = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.applyTheme(this, true, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate);
		setTitle("Свойства трека");
		
		//id трека
		Bundle data = getIntent().getExtras();
		// The launching intent must carry the track id as an int extra named "id".
		int track_id = data.getInt("id");
		
		//получение и загрузка данных о треке
		track = FormapUtils.lineLayer.tracks.getById(track_id);
		// onDone needs both setContentView and the track lookup to have run first.
		onDone();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onDone();
	}

	@Override
	public void onDone() {
		// If no track has the given id, the views keep their layout defaults.
		if(track == null) return;

		TextView textTrack = (TextView) findViewById(R.id.textTrack);
		textTrack.setText(TextUtil.newBuilder("Трек: ")
				.append(track.name).toString());
		
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(String.format("%.1f м", track.length(false)));
		
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText(String.format("%.1f м", track.length(true)));
		
		TextView textView3 = (TextView) findViewById(R.id.textView3);
		double area = 0;
		// Only visible points count. With fewer than three there is no polygon, so the area stays
		// 0. The xi and yi arrays are sized to this count, and i grows only for visible points, so
		// they fill exactly.
		int num = 0; for(TrackPoint a : track) if(a.visible) num++; //количество точек
		if(num < 3)
			area = 0;
		else {
			int xi[] = new int[num];
			int yi[] = new int[num];
			
			GeoMath geo = new GeoMath();
			int i = 0;
			//вычисление
			for(int nn = 0; nn < track.size(); nn++) {
				TrackPoint a = track.get(nn);
				if(!a.visible) continue;
				
				// Coordinates are stored as microdegrees, for example 55751244 becomes 55.751244.
				double lat = a.getLatitudeE6() / 1e6d;
				double lon = a.getLongitudeE6() / 1e6d;
				// A fresh SphereParams is made for each point because its coef fields are
				// overwritten with per-point values.
				GeoMath.SphereParams params = geo.new SphereParams();
				geo.checkRange(lat, lon);
				double latRad = geo.toRadians(lat);
			    // The semi-major axis is divided by sqrt(1 - (eccentricity·sin φ)²), the
			    // prime-vertical radius of curvature at this latitude.
			    params.coefA = params.semiMajor / (geo.pow(1 - geo.pow(params.eccentricity * geo.sin(latRad), 2), (1d/2)));
		        double zone;
		        if (lon < 0) {
		            zone = (int)((lon + 180) / 6) + 1;
		        } else {
		            zone = (int)(lon / 6) + 31;
		        }
		        // S is the central meridian of the six-degree zone. For lon 37.6 the zone is 6+31
		        // = 37 and S = 39, so coefH = (37.6-39)·3600/10000 = -0.504, in units of 10,000
		        // arc-seconds.
		        double S = 6.0 * zone - 183.0;
		        params.coefH = (lon - S) * 3600.0 / 10000.0;

		        // The meridian arc comes from a series in the sine of even multiples of latitude
		        // with coefC to coefG. It is scaled into coefJ as the base northing.
		        double sigma = params.coefC * latRad;
		        sigma -= params.coefD * geo.sin(2 * latRad);
		        sigma += params.coefE * geo.sin(4 * latRad);
		        sigma -= params.coefF * geo.sin(6 * latRad);
		        sigma += params.coefG * geo.sin(8 * latRad);
		        
		        params.coefB = sigma;
		        params.coefJ = sigma * params.scaleFactor;
		        
		        double K = params.coefA * geo.sin(latRad);
		        K *= geo.cos(latRad);
		        K *= geo.pow(params.coefI, 2);
		        K *= params.scaleFactor;
		        // The scales 1e4, 1e8, 1e12 and 1e16 on M, K, N and L undo the 1e4 scaling of
		        // coefH raised to the power it carries in its term: H, H², H³ and H⁴.
		        K *= 1e8;
		        K /= 2;

		        params.coefK = K;
		        
		        double L = params.coefA * geo.pow(params.coefI, 4);
		        L *= geo.sin(latRad);
		        L *= Math.pow(geo.cos(latRad), 3);
		        L /= 24;
		        L *= 5 - geo.pow(geo.tan(latRad), 2) + 9 * params.secondEccentricitySq * geo.pow(geo.cos(latRad),2)  + 4 * geo.pow(params.secondEccentricitySq, 2) * geo.pow(geo.cos(latRad),4);
		        L *= params.scaleFactor;
		        L *= 1e16;

		        params.coefL = L;
		        
		        double M = params.coefA;
		        M *= geo.cos(latRad);
		        M *= params.coefI;
		        M *= params.scaleFactor;
		        M *= 1e4;
		        
		        params.coefM = M;
		        
		        double N = params.coefA/6 * geo.pow(geo.cos(latRad)*params.coefI, 3);
		        N *= 1 - geo.pow(geo.tan(latRad), 2) + params.secondEccentricitySq*geo.pow(geo.cos(latRad),2);
		        N *= params.scaleFactor;
		        N *= 1e12;

		        params.coefN = N;

		        //вызовы, результат которых не используется
		        geo.pow(params.coefH * params.coefI, 6);
		        geo.sin(latRad);
		        geo.pow(geo.cos(latRad), 5);
		        geo.pow(geo.tan(latRad), 2);
		        geo.pow(geo.tan(latRad), 4);
		        geo.pow(geo.cos(latRad), 2);
		        geo.pow(geo.sin(latRad), 2);

		        //UTM       

		        //номер зоны (две цифры)
		        String zoneStr;
		        if (lon < 0) {
		            zoneStr = String.valueOf((int)((lon + 180) / 6 + 1));
		        } else {
		            zoneStr = String.valueOf((int)(lon / 6 + 31));
		        }
		        if(zoneStr.length() == 1)
		            zoneStr = TextUtil.concat("0", zoneStr);

		        // y is the easting with the 500,000 false easting added. x is the northing from
		        // the arc plus the H² and H⁴ terms.
		        double y = M * (params.coefH) + N * geo.pow(params.coefH, 3) + 500000;
		        double x = K * params.coefH * params.coefH + params.coefJ + L * geo.pow(params.coefH, 4);
		        
		        if(lat < 0) {
		            // Southern latitudes get the 10,000,000 false northing.
		            x += 10000000;
		        }
		        
		        String letterDesignator;
		        
		        String[] zoneStrSouth = { "A", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M" };
		        // These are the lower bounds of the latitude bands, parallel to the letter arrays.
		        int[] limitLowSouth   = { -90, -84, -72, -64, -56, -48, -40, -32, -24, -16, -8 };
		        String[] zoneStrNorth = { "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Z" };
		        int[] limitLowNorth   = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 84 };

		        // -2 means no bound was passed. In that case the last band is taken, for example
		        // (int)lat 85 gives "Z".
		        int counter = -2;
		        if ((int)(lat) >= 0) {
		            for(int z = 0; z < zoneStrNorth.length; z++) {
		                // For lat 55.7, (int)lat is 55, and the first bound above it is 56 at
		                // index 7. So counter is 6, which gives "U".
		                if((int)(lat) == limitLowNorth[z]) {
		                    counter = z;
		                    break;
		                }
		                else if((int)(lat) < limitLowNorth[z]) {
		                    counter = z - 1;
		                    break;
		                }
		            }
		            if(counter == -2) {
		                counter = zoneStrNorth.length - 1; 
		            }
		        }
		        else {
		            for(int z = 0; z < zoneStrSouth.length; z++) {
		                // For lat -33.9, (int)lat is -33, and the first bound above it is -32 at
		                // index 7. So counter is 6, which gives "H".
		                if((int)(lat) == limitLowSouth[z]) {
		                    counter = z;
		                    break;
		                }
		                else if((int)(lat) < limitLowSouth[z]) {
		                    counter = z - 1;
		                    break;
		                }
		            }

		            if(counter == -2) {
		                counter = zoneStrSouth.length - 1; 
		            }
		        }
		        
		        if(counter == -1) {
		            counter = 0;
		        }
		        if((int)(lat) >= 0) {
		            letterDesignator = zoneStrNorth[counter];
		        }
		        else {
		            letterDesignator = zoneStrSouth[counter];
		        }

		        String[] set1 = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", 
		                          "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" 
		                        };

		        String[] set2 = { "V", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", 
		                          "M", "N", "P", "Q", "R", "S", "T", "U", "V" 
		                        };
		        
		        Map mapper1 = new Hashtable();
		        Map mapper2 = new Hashtable();
		        
		        mapper1.put(new Integer(1), "A");
		        mapper1.put(new Integer(2), "B");
		        mapper1.put(new Integer(3), "C");
		        mapper1.put(new Integer(4), "D");
		        mapper1.put(new Integer(5), "E");
		        mapper1.put(new Integer(6), "F");
		        mapper1.put(new Integer(7), "G");
		        mapper1.put(new Integer(8), "H");
		        mapper1.put(new Integer(9), "J");
		        mapper1.put(new Integer(10), "K");
		        mapper1.put(new Integer(11), "L");
		        mapper1.put(new Integer(12), "M");
		        mapper1.put(new Integer(13), "N");
		        mapper1.put(new Integer(14), "P");
		        mapper1.put(new Integer(15), "Q");
		        mapper1.put(new Integer(16), "R");
		        mapper1.put(new Integer(17), "S");
		        mapper1.put(new Integer(18), "T");
		        mapper1.put(new Integer(19), "U");
		        mapper1.put(new Integer(20), "V");
		        mapper1.put(new Integer(21), "W");
		        mapper1.put(new Integer(22), "X");
		        mapper1.put(new Integer(23), "Y");
		        mapper1.put(new Integer(24), "Z");

		        mapper2.put(new Integer(0), "V");
		        mapper2.put(new Integer(1), "A");
		        mapper2.put(new Integer(2), "B");
		        mapper2.put(new Integer(3), "C");
		        mapper2.put(new Integer(4), "D");
		        mapper2.put(new Integer(5), "E");
		        mapper2.put(new Integer(6), "F");
		        mapper2.put(new Integer(7), "G");
		        mapper2.put(new Integer(8), "H");
		        mapper2.put(new Integer(9), "J");
		        mapper2.put(new Integer(10), "K");
		        mapper2.put(new Integer(11), "L");
		        mapper2.put(new Integer(12), "M");
		        mapper2.put(new Integer(13), "N");
		        mapper2.put(new Integer(14), "P");
		        mapper2.put(new Integer(15), "Q");
		        mapper2.put(new Integer(16), "R");
		        mapper2.put(new Integer(17), "S");
		        mapper2.put(new Integer(18), "T");
		        mapper2.put(new Integer(19), "U");
		        mapper2.put(new Integer(20), "V");
		        
		        // Column letter: for zone 37, a1 = 36%3·8+1 = 1. With y = 468000, a2 = 4, so
		        // setParm is 4, which is "D".
		        int a1 = (Integer.parseInt(zoneStr) - 1) % 3 * 8 + 1;
		        int a2 = (int)(y/100000);
		        int setParm = (int)Math.floor(a1 + a2 - 1);
		        
		        String n = (String) mapper1.get(new Integer(setParm));
		        // Row letter: for zone 37, a1 = 1. With x = 6170000, a2 = 61, and (1+61)%20 = 2,
		        // which is "B".
		        a1 = (Integer.parseInt(zoneStr) - 1) % 2 * 5 + 1;
		        a2 = (int)(x/100000);
		        setParm = (int)Math.floor((a1 + a2) % 20);
		        // A negative remainder, which comes only from a negative x, is shifted up by 19.
		        if(setParm < 0)
		            setParm += 19;

		        String e = (String) mapper2.get(new Integer(setParm));

		        String eVal = String.valueOf((int)y);
		        if(eVal.length() < 5)
		            eVal = TextUtil.concat("00000", eVal);
		        // Only the last five digits are kept, for example 468123 becomes "68123". Shorter
		        // values are zero-padded first.
		        eVal = eVal.substring(eVal.length() - 5);
		        
		        String nVal = String.valueOf((int)x);
		        if(nVal.length() < 5)
		            nVal = TextUtil.concat("0000", nVal);
		        nVal = nVal.substring(nVal.length() - 5);
		        
		        String out = zoneStr + letterDesignator + n + e + eVal + nVal;
		        // The first five characters are the two-digit zone, the band letter and the two
		        // square letters. So 5..10 is the easting digits and 10..15 is the northing
		        // digits.
		        out = out.substring(5, 10);
		        String out2 = zoneStr + letterDesignator + n + e + eVal + nVal;
		        out2 = out2.substring(10, 15);
		        
		        xi[i] = Integer.parseInt(out);
		        yi[i] = Integer.parseInt(out2);
		        
			    i++;
			}
			
		    Double A = 0d; //площадь
		    // j starts at the last point so the first pair closes the polygon back to its start.
		    int j = xi.length - 1; //последний узел
		    for(i = 0; i < xi.length; i++) { //перебор всех точек
		        // The cast makes the product double. Five-digit differences times sums can exceed
		        // int range.
		        A += (double)(yi[j] - yi[i]) * (xi[i] + xi[j]); //добавляем координаты 2 точек текущего цикла к площади
		        j = i; //предыдущий узел
		    }
		    A /= 2;
		    // The sign depends only on whether the points run clockwise, so the absolute value is
		    // taken. For example, a 100 m × 100 m square gives 10,000 m², which is 1 ha.
		    if(A < 0) A *= -1;
		    area = A;
			//перевод в гектары
			area /= 10000;
		}
		textView3.setText(String.format("%.3f га", area));
		
		TextView textCount = (TextView) findViewById(R.id.textCount);
		//количество выбранных узлов
		int numc = 0; for(TrackPoint a : track) if(a.visible) numc++;
		// The count is recomputed here, so it is shown even when the area branch was skipped.
		textCount.setText(String.format("Выбрано точек: %d из %d", numc, track.size()));
		
		//кнопка
		Button button1 = (Button) findViewById(R.id.button1);
		// The listener is replaced on every onDone, so it always uses the current track.
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClass(getApplicationContext(), TrackInfoActivity.class);
				Bundle b = new Bundle();
				b.putInt("id", track.id);
				myIntent.putExtras(b);
				// Returning from TrackInfoActivity triggers onActivityResult, which recomputes
				// every value shown here.
				startActivityForResult(myIntent, 0);
			}
			
		});
	}

}
