/*
 * Stand-in for the application server's date-time value: an instant in milliseconds, written
 * as "yyyy-MM-dd HH:mm:ss" in the host's time zone.
 */
package nc.vo.pub.lang;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class UFDateTime implements Serializable, Comparable<UFDateTime> {

    private static final long serialVersionUID = 1L;

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final long millis;

    public UFDateTime() {
        this(System.currentTimeMillis());
    }

    public UFDateTime(Date date) {
        this(date.getTime());
    }

    public UFDateTime(long millis) {
        this.millis = millis;
    }

    /** "yyyy-MM-dd HH:mm:ss"; a bare date means its midnight, fractions of a second are dropped. */
    public UFDateTime(String text) {
        this(parse(text));
    }

    private static long parse(String text) {
        String s = text.trim();
        if (s.length() == 10) {
            s = s + " 00:00:00";
        } else if (s.length() > 19) {
            s = s.substring(0, 19);
        }
        return LocalDateTime.parse(s, FORMAT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private LocalDateTime local() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    public int getYear() {
        return local().getYear();
    }

    /** 1 to 12 */
    public int getMonth() {
        return local().getMonthValue();
    }

    public int getDay() {
        return local().getDayOfMonth();
    }

    public long getMillis() {
        return millis;
    }

    public Date getDate() {
        return new Date(millis);
    }

    @Override
    public String toString() {
        return local().format(FORMAT);
    }

    /** The host keeps one time zone, so the local text is the same as toString(). */
    public String toLocalString() {
        return toString();
    }

    @Override
    public int compareTo(UFDateTime other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UFDateTime && ((UFDateTime) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }
}
