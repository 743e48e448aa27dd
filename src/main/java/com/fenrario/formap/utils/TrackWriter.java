/*
 * Writes a list of points to a tab-separated text file under /sdcard/formap. The file goes to a
 * track folder or a point folder, depending on the track flag. The file starts with a datum and
 * column header, followed by one Waypoint line per point. Returns true only when every line was
 * written.
 */
package com.fenrario.formap.utils;

import android.content.Context;

import com.fenrario.formap.classes.Folder;
import com.fenrario.formap.database.DbAdapter;
import com.fenrario.formap.drawing.GeoPointExt;
import com.fenrario.formap.drawing.GeoPointSingle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class TrackWriter {

	public static boolean save(Context context, ArrayList<GeoPointExt> points, String trackName, Boolean track) // параметр track, если false, сохраняется не трек, а только сам список точек  
	{
		// An empty list returns false before any folder or file is created.
		if (points.size()==0) return false;
		String type = track? "Треки" : "Точки";
		Folder f = Globals.getFolders().getFolder(track ? Globals.tracksFolderId : Globals.pointsFolderId); 
		String folderPath = f.getPath().replace("\\", "/");
		// Backslashes in the folder path were turned into slashes, so it nests under the type and
		// database-name directories.
		folderPath = "/sdcard/formap/"+type+"/"+DbAdapter.dbName+"/"+folderPath; 
		if (!FileSystem.checkFolder(context, folderPath)) return false;

		trackName = StringFormatter.getValidFilename(trackName);
		File file=new File(folderPath, trackName+".txt");
		try (FileWriter fw = new FileWriter(file)) {
			fw.append("Datum\tWGS 84\r\n");
			fw.append("\r\n");
			fw.append("Header\tName\tTime\tType\tPosition\tAccuracy\tManual\r\n");
			fw.append("\r\n");
			int i=0;
			for (GeoPointExt geop:points) {
			  String pname;
			  // Track points are numbered 0, 1, 2 in list order; otherwise every point must be a
			  // GeoPointSingle or the cast throws.
			  if (track) 
				  pname=String.format("%d", i++);
				else 
					pname=((GeoPointSingle)geop).name;
				double lat = geop.getLatitudeE6()/1E6, lon = geop.getLongitudeE6()/1E6;
				// Exactly zero counts as S or W.
				String ns = lat>0 ? "N" : "S";
				String we = lon>0 ? "E" : "W";
				lat = Math.abs(lat);
				lon = Math.abs(lon);
				// Whole degrees, then minutes from the fraction: 55.755 gives N55 45.300, and
				// -37.5 gives S37 30.000.
				String latS = String.format("%s%d %06.3f", ns, (int)lat, (lat-(int)lat)*60);
				String lonS = String.format("%s%d %06.3f", we, (int)lon, (lon-(int)lon)*60);
				String pos = String.format("%s %s", latS, lonS);
				String s = String.format("Waypoint\t%s\t%s\tUser Waypoint\t%s\t%.1f\t%d\r\n", 
						pname, 
						StringFormatter.formatDateShort(geop.time),
						pos,
						geop.accuracy,
						geop.manual ? 1 : 0
					);
			  fw.append(s);
			}
			fw.flush(); fw.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}


}
