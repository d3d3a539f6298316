/*
 * Turns a Date into epoch milliseconds and back for INTEGER date columns, passing null through
 * unchanged.
 */
package ke.co.kenyalaw.database;

import java.util.Date;

public class Converters {
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
