/*
 * Stand-in for the application server's output encoder: hands on to commons-text.
 */
package uap.sec.esapi;

import org.apache.commons.text.StringEscapeUtils;

public class UAPESAPI {

    public static String htmlEncode(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }
}
