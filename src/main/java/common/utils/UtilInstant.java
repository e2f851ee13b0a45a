package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevo.theme.base.R;

import java.io.File;

public class UtilInstant {

    private static Typeface sTypeface;

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A hiNo (a user's address) is 4 to 12 digits and does not start with 0: "1234" and
     * "987654321012" are valid, "0123", "123" and "12a4" are not.
     */
    public static boolean isValidHiNo(String hiNo) {
        if (hiNo == null || hiNo.length() < 4 || hiNo.length() > 12 || hiNo.charAt(0) == '0') {
            return false;
        }
        for (int i = 0; i < hiNo.length(); i++) {
            final char c = hiNo.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The chat app's own service accounts have short numbers: a valid hiNo of 4 or 5 digits.
     */
    public static boolean isSupportHiNo(String hiNo) {
        return isValidHiNo(hiNo) && hiNo.length() < 6;
    }

    /**
     * Lays the content out behind a transparent status bar. The caller pads its top views by
     * getStatusBarHeight.
     */
    public static void setStatusBarTranslucent(Activity activity) {
        final Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The platform's status bar height in pixels, 0 when the platform does not tell.
     */
    public static int getStatusBarHeight(Context context) {
        final int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int getPixelsByDpi(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The medium sans-serif face for names, made once.
     */
    public static Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            sTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return sTypeface;
    }

    /**
     * Shows a short toast from any thread; null or empty text shows nothing.
     */
    public static void makeTextShort(Context context, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows a long toast of a string resource from any thread.
     */
    public static void makeTextLong(Context context, int resId) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(app, resId, Toast.LENGTH_LONG).show());
    }

    /**
     * The opening slide of a screen started from a list: the new screen comes in from the end
     * side. _bindExitAnimation plays the mirror of it when the screen closes.
     */
    public static void _bindEnterAnimation(Activity activity) {
        if (isRtlLayout(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The closing slide of the profile and group screens, mirrored for RTL layouts.
     */
    public static void _bindExitAnimation(Activity activity) {
        if (isRtlLayout(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public static void _createDirIfNecessary(String path) {
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * A divider heightPx tall in color, inset by insetPx on the left and right.
     */
    public static Drawable getDividerDrawable(int heightPx, int insetPx, int color) {
        final GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        line.setSize(-1, heightPx);
        return new InsetDrawable(line, insetPx, 0, insetPx, 0);
    }

    /**
     * Compound drawables by start and end, so they follow the layout direction.
     */
    public static void setSCompoundDrawablesWithIntrinsicBounds(TextView tv, Drawable start,
                                                                Drawable top, Drawable end,
                                                                Drawable bottom) {
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * As setSCompoundDrawablesWithIntrinsicBounds, with each drawable scaled to the text size
     * in height, its width kept in proportion.
     */
    public static void setSCompoundDrawablesWithIntrinsicBoundsForSubItem(TextView tv,
                                                                          Drawable start,
                                                                          Drawable top,
                                                                          Drawable end,
                                                                          Drawable bottom) {
        final int size = Math.round(tv.getTextSize());
        tv.setCompoundDrawablesRelative(sizeTo(start, size), sizeTo(top, size),
                sizeTo(end, size), sizeTo(bottom, size));
    }

    private static Drawable sizeTo(Drawable d, int height) {
        if (d != null) {
            final int w = d.getIntrinsicWidth();
            final int h = d.getIntrinsicHeight();
            final int width = w > 0 && h > 0 ? Math.round((float) height * w / h) : height;
            d.setBounds(0, 0, width, height);
        }
        return d;
    }
}
