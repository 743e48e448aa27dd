/*
 * Derives values tied to the device. getId XORs the hash codes of the telephony device id and the
 * Android id. getDeviceKey returns that id in hex. getInt writes the hex characters into eight
 * bytes and scrambles them in two rounds of mixing and shuffling, using constants chosen by
 * Globals.version. It then folds the bytes into one non-negative int.
 */
package com.fenrario.formap.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Utils {

  public static int getId(Context ctx) 
  {
      final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      final String tmDevice, androidId;
      // Concatenating with "" turns a null id into the text "null", so hashCode is never called on
      // null.
      tmDevice = "" + tm.getDeviceId();
      androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      return tmDevice.hashCode() ^ androidId.hashCode();
  }
  
  public static String getDeviceKey(Context ctx)
  {
    int id = getId(ctx);
    String deviceKey = StringFormatter.toHex(id);  
    return deviceKey;
  }

  public static int getInt(Context ctx)
  {
    int id = getId(ctx);
    return calculate(ctx, id);
  }

  
  // derives a version-dependent value from the hex form of the device id
  private static int calculate(Context ctx, int id)
  {
    // Slots past the hex length stay zero.
    byte[] arr = new byte[8];
    String hex = StringFormatter.toHex(id);
    for (int i=0; i<hex.length(); i++)
    {
      arr[i] = (byte) hex.charAt(i);
    }
    double[] ks=null;
    int[] iterations=null;
    switch (Globals.version) {
      case Limited : ks=new double[]{1.74, 1.39, 1.5}; iterations=new int[]{2, 3, 3}; break;
      case Full : ks=new double[]{1.92, 1.11, 1.68}; iterations=new int[]{2, 3, 2}; 
     break;
      }
    
    // Two rounds, each mixing and then shuffling with the constants at its round's index.
    for (int i=0; i<2; i++)
    {
      getRandom(arr, ks[i]);
      shuffle(arr, iterations[i]);
    }
    
    return fromBytes(arr);
  }
  
  
  private static void getRandom(byte[] arr, double k)
  {
    for (int i=0; i<arr.length; i++)
    {
      double xk = Math.sin(arr[i] + i);
      double z = Math.abs(Math.pow(k, xk)) / 255.0;
      double a = Math.abs(Math.log(z) * 100000000.0);
      double b = a - Math.floor(a);
      // Rounding gives 0 to 255, and % 255 maps 255 back to 0; the byte cast makes values above
      // 127 negative.
      arr[i] = (byte) (Math.round(b*255) % 255);
    }
  }


  
  private static void shuffle(byte[] arr, int iterations)
  {
    for (int i=0; i<arr.length; i++)
    {
      for (int p=0; p<iterations; p++)
      {
        // Byte sums wrap around; p = 0 adds the byte to itself. Later positions read bytes already
        // updated, so the loop order changes the result.
        arr[i] += arr[(i+p)%8];
      }
      arr[i] = (byte) (arr[i] % 255);
    }
    
  }
  

  
  
  private static int fromBytes(byte[] buf)
  {
    ByteArrayInputStream is = new ByteArrayInputStream(buf);
    DataInputStream in = new DataInputStream(is);
    int s = 0;
    try {
      // The first four bytes, read big-endian, are XORed with the last four.
      s = in.readInt() ^ in.readInt();
      in.close();
      is.close();
      
    } catch (IOException e) {}
    return Math.abs(s);
  }


  
  
  
}
