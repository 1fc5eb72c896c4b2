/*
 * Stand-in for the application server's safe deserializer: reads one object and admits only
 * classes assignable to a listed class (arrays by their component type), primitives, the JDK
 * value packages and the product's value packages. A stream that already is an
 * ObjectInputStream is read as it is (its classes cannot be checked then).
 */
package nc.bs.uap.sec.tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class SecurityDataSerializer {

    private static final String[] PACKAGES = { "java.lang", "java.util", "java.math", "java.time" };

    private static final String[] PREFIXES = { "uap.", "nc.vo.", "fendetor.fs.fileservice.vo.", "calrabex.pub.fs.vo." };

    public static Object readObjectForMoreClass(InputStream in, Class<?>[] classes)
            throws IOException, ClassNotFoundException {
        if (in instanceof ObjectInputStream) {
            return ((ObjectInputStream) in).readObject();
        }
        return new WhitelistInputStream(in, classes).readObject();
    }

    /** The object as read; clazz only widens the whitelist. */
    @SuppressWarnings("unchecked")
    public static <T> T readObjectToClazz(InputStream in, Class<T> clazz) throws IOException, ClassNotFoundException {
        return (T) readObjectForMoreClass(in, new Class<?>[] { clazz });
    }

    static boolean allowed(Class<?> c, Class<?>[] classes) {
        while (c.isArray()) {
            c = c.getComponentType();
        }
        if (c.isPrimitive()) {
            return true;
        }
        for (Class<?> listed : classes) {
            if (listed != null && listed.isAssignableFrom(c)) {
                return true;
            }
        }
        String name = c.getName();
        String pkg = name.lastIndexOf('.') < 0 ? "" : name.substring(0, name.lastIndexOf('.'));
        for (String p : PACKAGES) {
            if (pkg.equals(p)) {
                return true;
            }
        }
        for (String prefix : PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static class WhitelistInputStream extends ObjectInputStream {

        private final Class<?>[] classes;

        WhitelistInputStream(InputStream in, Class<?>[] classes) throws IOException {
            super(in);
            this.classes = classes == null ? new Class<?>[0] : classes;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            Class<?> c = super.resolveClass(desc);
            if (!allowed(c, classes)) {
                throw new InvalidClassException(desc.getName(), "class not allowed here");
            }
            return c;
        }

        @Override
        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            throw new InvalidClassException("proxy classes are not allowed here");
        }
    }
}
