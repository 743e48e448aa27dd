/*
 * Checks that external storage is mounted, showing a short toast when it is not, and makes sure a
 * folder path exists, creating missing directories.
 */
package com.fenrario.formap.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class FileSystem {

	public static boolean sdCardAvailable(Context context){
		boolean ok = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) ok = true;
		else Toast.makeText(context, "Карта памяти не доступна", Toast.LENGTH_SHORT).show();
		return ok;
	}

	public static boolean checkFolder(Context context, String path){
		boolean ok = true;
		if (!sdCardAvailable(context)) ok = false;
		else{
			File miDir = new File(path);
			if (!miDir.exists()){
				// mkdirs reports failure by returning false, which is returned here without a
				// toast; only a thrown exception shows one.
				try{ ok = miDir.mkdirs();}
				catch (Exception e){ 
					ok = false;
					Toast.makeText(context, "Ошибка доступа к карте памяти", Toast.LENGTH_LONG).show();
				}
			}
		}
		return ok;
	}
	
}
