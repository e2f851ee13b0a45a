package common.utils;

/**
 * Thin wrapper over android.util.Log. The Class forms use the class's simple name as the tag.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    public static void e(Class<?> cls, Throwable tr) {
        e(cls.getSimpleName(), tr);
    }

    public static void e(Class<?> cls, String msg, Throwable tr) {
        android.util.Log.e(cls.getSimpleName(), msg, tr);
    }
}
