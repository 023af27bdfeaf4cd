/*
 * Static guards that throw a RuntimeException carrying the given message when a value is null,
 * empty or lacks a required part.
 */
import java.util.Collection;
import java.util.Map;

public class Validation {

    public static void notNull(Object obj, String msg) {
        if (obj == null) {
            error(msg);
        }
    }

    public static void notNullOrEmpty(Map map, String msg) {
        if (map == null || map.isEmpty()) {
            error(msg);
        }
    }

    public static void notNullOrEmpty(Collection collection, String msg) {
        if (collection == null || collection.isEmpty()) {
            error(msg);
        }
    }

    public static void notNullOrEmpty(String str, String msg) {
        if (str == null || str.isEmpty()) {
            error(msg);
        }
    }

    /**
     * Also fails when text is null.
     */
    public static void contains(String text, String part, String msg) {
        if (text == null || !text.contains(part)) {
            error(msg);
        }
    }

    public static void error(String msg) {
        throw new RuntimeException(msg);
    }

}
