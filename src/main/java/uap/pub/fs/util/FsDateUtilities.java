/*
 * Parses the storage's date strings, choosing between a pattern with time and a pattern without it
 * by the length of the trimmed input.
 */
package uap.pub.fs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing of the file storage: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
 */
public class FsDateUtilities {

	private static final FsDateUtilities instance = new FsDateUtilities();

	public static FsDateUtilities getInstance() {
		return instance;
	}

	public Date parse(String strDate) throws ParseException {
		// A trimmed date-only value has exactly 10 characters, so any longer input is parsed with
		// the time pattern.
		String pattern = strDate.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		// A new SimpleDateFormat is made on every call because that class is not thread-safe, and
		// this shared instance may be used from many threads.
		return new SimpleDateFormat(pattern).parse(strDate.trim());
	}
}
