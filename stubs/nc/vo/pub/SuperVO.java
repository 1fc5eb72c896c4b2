/*
 * Stand-in for the application server's base of table-backed value objects. A subclass names
 * its table and primary-key field; the key is read and written by reflection on that field.
 */
package nc.vo.pub;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class SuperVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getTableName() {
        return null;
    }

    public String getPKFieldName() {
        return null;
    }

    public String getParentPKFieldName() {
        return null;
    }

    public String getPrimaryKey() {
        try {
            Object key = pkField().get(this);
            return key == null ? null : key.toString();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setPrimaryKey(String key) {
        try {
            pkField().set(this, key);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field pkField() {
        String name = getPKFieldName();
        for (Class<?> c = getClass(); c != null && c != SuperVO.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalStateException("no primary key field " + name + " in " + getClass().getName());
    }
}
