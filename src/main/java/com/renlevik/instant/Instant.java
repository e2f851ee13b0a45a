/*
 * Offers an install prompt from the instant experience and checks by package name whether an app
 * is installed.
 */
package com.renlevik.instant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.instantapps.InstantApps;

public class Instant {
    public static String URL_INSTANT = "https://instant.example/";
    /**
     * The post-install intent is a browsable ACTION_VIEW of a fixed URL, handed to the prompt as
     * what to open after installation.
     */
    public static void promptInstallSayHi(Activity activity) {
        Intent postInstallIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://install.example"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        InstantApps.showInstallPrompt(activity, postInstallIntent, 5213 /* requestCode */, "instant");
    }

    public static boolean isSayHiInstalled(Context c){
        return isPluginInstalled(c, "com.velbetro.sayhi");
    }

    public static boolean isPluginInstalled(Context context, String packageName){
        try{
            // getApplicationInfo throws NameNotFoundException for an absent package, which becomes
            // false; any package that resolves gives true.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }
}
