// Stand-in for the Instant Apps library's InstantApps class, which no package registry serves.
package com.google.android.instantapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class InstantApps {

    private static final String FULL_APP_PACKAGE = "com.velbetro.sayhi";

    private InstantApps() {
    }

    /**
     * What the platform says (it knows instant apps from Android 8.0 on; older ones have none).
     */
    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().isInstantApp();
    }

    /**
     * Opens, for result, the store listing of the full app with the referrer, carrying
     * postInstallIntent as EXTRA_INTENT. False when no store can show it.
     */
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent,
                                            int requestCode, String referrer) {
        final Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + FULL_APP_PACKAGE + "&referrer=" + URLEncoder.encode(referrer, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        intent.putExtra(Intent.EXTRA_INTENT, postInstallIntent);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
