package uap.pub.fs.pre.utils;

// PLACEHOLDER phase 2
public class JsoupUtils {
	public static String formateHtml(String html) { throw new UnsupportedOperationException(); }
}
