/*
 * Stand-in for the application server's base result-set processor. It maps columns to bean
 * fields by name, case-insensitively, converting the column value to the field's type.
 */
package nc.jdbc.framework.processor;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

public abstract class BaseProcessor implements ResultSetProcessor {

    /** The non-static, non-transient fields of type and its superclasses below SuperVO. */
    public static List<Field> beanFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class && c != SuperVO.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** The field of each column (index 0 = column 1), null where none has its name. */
    protected static Field[] columnFields(ResultSet rs, Class<?> type) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Field[] map = new Field[md.getColumnCount()];
        List<Field> fields = beanFields(type);
        for (int i = 0; i < map.length; i++) {
            String column = md.getColumnLabel(i + 1);
            for (Field f : fields) {
                if (f.getName().equalsIgnoreCase(column)) {
                    map[i] = f;
                    break;
                }
            }
        }
        return map;
    }

    /** A new bean of type from the current row. */
    protected static Object toBean(ResultSet rs, Class<?> type, Field[] map) throws SQLException {
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < map.length; i++) {
                if (map[i] != null) {
                    Object value = convert(rs.getObject(i + 1), map[i].getType());
                    if (value != null) {
                        map[i].set(bean, value);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new SQLException("cannot fill " + type.getName() + ": " + e.getMessage(), e);
        }
    }

    /** value as type, or null when it is null or does not convert. */
    static Object convert(Object value, Class<?> type) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            value = clob.getSubString(1, (int) clob.length());
        } else if (value instanceof Blob) {
            Blob blob = (Blob) value;
            value = blob.getBytes(1, (int) blob.length());
        } else if (value instanceof LocalDateTime) {
            value = Timestamp.valueOf((LocalDateTime) value);
        }
        Class<?> t = MethodType.methodType(type).wrap().returnType();
        if (value == null || t.isInstance(value)) {
            return value;
        }
        if (t == String.class) {
            return value instanceof Date ? new UFDateTime((Date) value).toString() : value.toString();
        }
        if (t == UFDateTime.class) {
            if (value instanceof Date) {
                return new UFDateTime((Date) value);
            }
            return value instanceof Number ? new UFDateTime(((Number) value).longValue()) : new UFDateTime(value.toString());
        }
        if (t == Boolean.class) {
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String s = value.toString().trim();
            return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        if (Number.class.isAssignableFrom(t)) {
            BigDecimal n = value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO)
                    : new BigDecimal(value.toString().trim());
            if (t == Integer.class) {
                return n.intValue();
            } else if (t == Long.class) {
                return n.longValue();
            } else if (t == Short.class) {
                return n.shortValue();
            } else if (t == Byte.class) {
                return n.byteValue();
            } else if (t == Double.class) {
                return n.doubleValue();
            } else if (t == Float.class) {
                return n.floatValue();
            } else if (t == BigInteger.class) {
                return n.toBigInteger();
            } else if (t == BigDecimal.class) {
                return n;
            }
        }
        return null;
    }
}
