/*
 * Stand-in for the application server's Redis key.
 */
package nc.bs.framework.redis;

import java.io.Serializable;

public final class Key implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private Key(String name) {
        this.name = name;
    }

    public static Key build(String name) {
        return new Key(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
