/*
 * Downloads a plain-text notice, decodes it as cp1251 and returns it only when its first line is a
 * dd.MM.yyyy date later than a fixed cutoff. The last text downloaded stays in the static
 * noticeText. Network and encoding errors are printed and swallowed, but a first line that is not
 * a date makes parse throw ParseException to the caller.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeLoader {
	/**
	 * Assigned only after a successful read, so a failed fetch leaves the previous text in place;
	 * it is null before any success.
	 */
	public static String noticeText;

	public static String fetchAndCheckNotice() throws ParseException {
    	URL url;
        HttpURLConnection connection = null;
        try {
        	url = new URL("https://notices.example/V2GIS_M.txt");
        	connection = (HttpURLConnection)url.openConnection();
        	InputStream inputStream = connection.getInputStream();
			inputStream = new BufferedInputStream(inputStream);
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	int oneByte;
        	// read returns −1 at end of stream; every other value is one byte.
        	while ((oneByte = inputStream.read()) != -1) {
        	    out.write((byte) oneByte);
        	} 
			// cp1251 is the Windows Cyrillic code page, so the notice bytes must be in that
			// encoding.
			noticeText = out.toString("cp1251");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
        	if(connection != null){
        		connection.disconnect();
        	}
        }
		// Reached with null only when no fetch has ever succeeded in this process.
		if (noticeText == null) return null;
		DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");        			
		// The first line ends at the first CR or LF, or at the end of a one-line notice.
		Date noticeDate = sdf.parse(noticeText.split("[\r\n]", 2)[0]);
		// after is strict, so a notice dated exactly on the cutoff returns null.
		if (noticeDate.after(sdf.parse("31.03.2021"))) return noticeText;	else return null;	
	}
}
