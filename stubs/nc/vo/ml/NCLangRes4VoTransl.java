/*
 * Stand-in for the application server's multilanguage texts: the text of an id comes from the
 * ResourceBundle named like its directory when the classpath has one, else (and without a
 * default value) the id followed by its parameters.
 */
package nc.vo.ml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NCLangRes4VoTransl {

    private static final NCLangRes4VoTransl INSTANCE = new NCLangRes4VoTransl();

    public static NCLangRes4VoTransl getNCLangRes() {
        return INSTANCE;
    }

    public String getStrByID(String dir, String id) {
        return getStrByID(dir, id, null);
    }

    /** {0}, {1}... in the text take the parameters. */
    public String getStrByID(String dir, String id, String defaultValue, String... params) {
        String text = lookup(dir, id);
        if (text == null) {
            text = defaultValue;
        }
        if (text == null) {
            StringBuilder sb = new StringBuilder(String.valueOf(id));
            if (params != null) {
                for (String param : params) {
                    sb.append(' ').append(param);
                }
            }
            return sb.toString();
        }
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                text = text.replace("{" + i + "}", String.valueOf(params[i]));
            }
        }
        return text;
    }

    private static String lookup(String dir, String id) {
        if (dir == null || id == null) {
            return null;
        }
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(dir);
            return bundle.containsKey(id) ? bundle.getString(id) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
