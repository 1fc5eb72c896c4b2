package uap.pub.fs.pre.utils;

import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Tidies generated HTML into a complete UTF-8 page.
 */
public class JsoupUtils {

	/**
	 * Parses the HTML, declares UTF-8 in its head and prints it indented.
	 */
	public static String formateHtml(String html) {
		Document doc = Jsoup.parse(html);
		doc.charset(StandardCharsets.UTF_8);
		return doc.outerHtml();
	}
}
