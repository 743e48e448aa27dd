/*
 * Finds two version strings in a downloaded API page, working off the UI thread, and hands them to
 * the calling WebTileSource. The page text and both versions are cached in static fields, so later
 * instances reuse them without downloading again. Each version falls back to a fixed string when
 * extracting it throws. onPostExecute delivers the pair through setParams on the UI thread.
 */
package app.map.layers;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionLoader extends AsyncTask<String, Void, String[]> {
	/**
	 * Static caches shared by every loader; an empty string means the value has not been found
	 * yet.
	 */
	public static String versionV = "";
	public static String versionVt = "";
	public WebTileSource callback;
	/**
	 * Set only by a successful fetch, so after a failed fetch the next run tries again.
	 */
	public static String pageContent = "";
	
    public VersionLoader(WebTileSource caller) {
    	this.callback = caller;
	}
    
    @Override
    public String[] doInBackground(String... params) {
        String versionVText = "";
		String versionVtText = "";
		if (versionV.equals("")) {
    		try {
    			if (pageContent.equals("")) {
    				fetchApiPage();
    			}
                // Takes the three characters that follow the first "v=". When pageContent is
                // empty, substring throws and the fallback below applies.
                versionVText = pageContent.substring(pageContent.indexOf("v=")+2, pageContent.indexOf("v=")+5);
            	versionV = versionVText;
    		} catch (Exception e) {
    			// The fallback is not stored in versionV, so a later run retries the lookup.
    			versionVText = "844";
    		}
    	} else {
    		versionVText = versionV;
    	}
        String[] result = new String[2];
        result[0] = versionVText;
        if (versionVt.equals("")) {
    		try {
    			if (pageContent.equals("")) {
    				fetchApiPage();
    			}
    			// Splits the page at every '[' and ']' and keeps the last token that contains
    			// "vt". Its first run of digits starting with a nonzero digit becomes versionVt;
    			// for example, "vt 0, 125" yields "125".
    			StringTokenizer stringTokenizer = new StringTokenizer(pageContent, "[]");
            	String desiredSubstring = "";
            	while (stringTokenizer.hasMoreTokens()) {
            		String token = stringTokenizer.nextToken();
            		if (token.contains("vt")) {
            			desiredSubstring = token;
            		}
            	}
            	Pattern pattern = Pattern.compile("[1-9][0-9]*");
            	Matcher matcher = pattern.matcher(desiredSubstring);
            	 
            	// With no match, versionVt stays empty and an empty string is returned instead of
            	// the fallback, so the next run searches again.
            	if (matcher.find()) {
            		versionVt = matcher.group();
            	}
            	versionVtText = versionVt;
    		} catch (Exception e) {
    			// Used only when an exception occurs, and not cached.
    			versionVtText = "467000000";
    		}
    	} else {
    		versionVtText = versionVt;
    	}

        result[1] = versionVtText;
        return result;
     }
    @Override
    public void onPostExecute(String[] result) {
    	callback.setParams(result);
    }
    
    
    /**
     * Reads the whole response one byte at a time into memory and decodes it as UTF-8. A read
     * failure is logged and leaves pageContent unchanged. A MalformedURLException from the URL
     * constructor is thrown outside the try, so it reaches the caller's catch.
     */
    public static void fetchApiPage() throws MalformedURLException {
    	URL url = new URL("https://maps.google.com/maps?file=api&v=3");
        InputStream in = null;
                try {
                  in = new BufferedInputStream(url.openStream());
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  int oneByte;
                  while ((oneByte = in.read()) != -1) {
                        out.write((byte) oneByte);
                    }
                    pageContent = out.toString("UTF-8");
                    in.close();
                }
                catch (Exception e) {
					Log.e("Tile loader",e.getMessage());
				}
	}
}
