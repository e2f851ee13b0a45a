/*
 * Abstract base activity for a theme package; subclasses supply its package name, icons and app
 * name. onCreate loads the theme first, then reads two launch extras. Outside an instant app it
 * shows either a dialog to apply this theme or a prompt to install the host app. It then builds
 * the layout and toolbar and finally creates mVPHelper, which fragments read for their adapters.
 * The apply dialog sends the theme-change broadcast, sets the activity result and finishes the
 * activity. applyTheme lets other code reopen that dialog.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.google.android.instantapps.InstantApps;
import com.renlevik.adapter.InstantViewPagerHelper;
import com.renlevik.instant.Instant;

import common.customview.CustomAlertBuilderNew;
import common.utils.UtilInstant;

import java.util.List;

public abstract class MainActivityInstant extends AppCompatActivity {


    /**
     * Static theme helpers that read the sTheme inherited from ThemeInfoInstant. Each one does
     * nothing, or returns 0, while no theme is loaded.
     */
    public static class ThemeHelper extends ThemeInfoInstant {
        public static void bindMainLayout(View v) {
            if (sTheme == null) {
                return;
            }
            // A color of 0 counts as unset and leaves the view's own background.
            if (sTheme.mainActionbarColor != 0)
                v.setBackgroundColor(sTheme.mainActionbarColor);
        }

        public static int getMainBackgroundColor() {
            // Gives 0 both when no theme is loaded and when the theme has no background color.
            return sTheme == null ? 0 : sTheme.mainBackgroundColor;
        }

        public static void bindMainBackground(Context context, ViewPager v) {
            if (sTheme == null) {
                return;
            }
            try {
                Drawable d =
                        returnPkgDrawable(context, "chat_bkg", 0, true);
                // A null drawable leaves the pager's background unchanged.
                if (d == null) {
                    return;
                } else if (d instanceof NinePatchDrawable) {
                    v.setBackgroundDrawable(d);
                } else if (d instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap bmp = bd.getBitmap();
                    // Bitmaps at least 360 by 360 pixels are stretched as one image. A 200 by 500
                    // bitmap fails the width test and is tiled in both directions.
                    if (bmp.getWidth() >= 360 && bmp.getHeight() >= 360) {
                        v.setBackgroundDrawable(d);
                    } else {
                        // small backgrounds are tiled
                        bd.setTileModeXY(Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                        v.setBackgroundDrawable(d);
                    }
                } else {
                    v.setBackgroundDrawable(d);
                }
            } catch (Exception e) {
                // Any failure while loading or applying the drawable is printed and ignored, so
                // the pager keeps its earlier background.
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigned at the end of onCreate. InstantFindGroupFragment reads its find-group adapter when
     * restoring its view, so it must be set before that happens.
     */
    public InstantViewPagerHelper mVPHelper;

    /**
     * Used by ThemeHelper.init, as the referrer campaign in the install intent, and indirectly as
     * the theme identity in broadcasts.
     */
    public abstract String getThemePackageName();

    public abstract Drawable getActionbarIcon();

    public abstract Drawable getAvatarUnknownDefault();

    public abstract String getAppName();

    public static final int TAB_FIND = 0;
    public static final int TAB_GROUPS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because every ThemeHelper bind call below checks whether a theme is
        // loaded.
        ThemeHelper.init(this, getThemePackageName());

        Intent intent = getIntent();
        boolean applyFromPreference = false;
        String sayhiPackageName = null;
        // A "chrl.dt" extra sets applyFromPreference by its mere presence, whatever its value.
        // "chrl.dt4" is kept as a package name that the apply dialog compares with this one.
        if (intent != null) {
            applyFromPreference = intent.hasExtra("chrl.dt");
            sayhiPackageName = intent.getStringExtra("chrl.dt4");
        }

        // An instant app shows neither dialog. Otherwise the apply dialog appears when
        // Instant.isSayHiInstalled passes, and the install prompt appears when it fails.
        if (!InstantApps.isInstantApp(this)) {
            if (Instant.isSayHiInstalled(this)) {
                showApplyThemeDialog(applyFromPreference, sayhiPackageName);
            } else {
                com.lordevo.theme.base.Config.setTransitionAnimation(this, 0.55F);
                showInstallDialog();
            }
        }

        UtilInstant.setStatusBarTranslucent(this);

        setContentView(com.lordevo.theme.base.R.layout.main_instant);

        ThemeHelper.bindMainLayout(findViewById(com.lordevo.theme.base.R.id.main_layout));
        Toolbar mainToolbar =  findViewById(com.lordevo.theme.base.R.id.toolbar);
        setSupportActionBar(mainToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(getActionbarIcon());
        // Created last, once the theme, layout and toolbar are in place.
        mVPHelper = new InstantViewPagerHelper(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void showInstallDialog() {
        AlertDialog instantInstallDialog;
        // The top icon resource is cast to LayerDrawable, so it must be a layer-list. The apply
        // dialog uses the same resource as a plain Drawable.
        LayerDrawable d = (LayerDrawable) getResources().getDrawable(com.lordevo.theme.base.R.drawable.icon_dialog_top);
        CustomAlertBuilderNew customAlertBuilder =
                new CustomAlertBuilderNew(this, CustomAlertBuilderNew.ANIM_TYPE_NONE)
                        .setBanner(com.lordevo.theme.base.R.drawable.alert_dialog_banner_bkg)
                        .setTopIcon(d);


        // show returns the dialog before the button listeners are added to the builder; both
        // lambdas capture this dialog so they can dismiss it.
        instantInstallDialog = customAlertBuilder.setMessage(com.lordevo.theme.base.R.string.sayhi_not_installed).show();
        customAlertBuilder
                .setOnActionListener(com.lordevo.theme.base.R.string.yes, v -> {
                    // Opens the market details page for the host package with a referrer naming
                    // this theme package, then closes this activity as well as the dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.velbetro.sayhi" +
                            "&referrer=utm_source%3Dsayhiinstant%26utm_campaign%3D" + getThemePackageName()));
                    startActivity(intent);
                    MainActivityInstant.this.finish();
                    instantInstallDialog.dismiss();
                })
                .setOnActionCancelListener(com.lordevo.theme.base.R.string.no, v -> instantInstallDialog.dismiss());
    }

    private void showApplyThemeDialog(final boolean comeFromPreference, String sayhiPackageName) {
        AlertDialog changeThemeDialog;
        Drawable d = getResources().getDrawable(com.lordevo.theme.base.R.drawable.icon_dialog_top);
        CustomAlertBuilderNew customAlertBuilder = new CustomAlertBuilderNew(this,
                CustomAlertBuilderNew.ANIM_TYPE_NONE)
                .setBanner(com.lordevo.theme.base.R.drawable.alert_dialog_banner_bkg)
                .setTopIcon(d);
        changeThemeDialog = customAlertBuilder.setMessage(com.lordevo.theme.base.R.string.change_skin_details).show();
        customAlertBuilder.setOnActionListener(com.lordevo.theme.base.R.string.yes, v -> {
            // The broadcast names this package under the same "chrl.dt" key that onCreate checks
            // on the incoming intent.
            Intent changeThemeIntent = new Intent("chrl.melrabex.themes");
            changeThemeIntent.putExtra("chrl.dt", getPackageName());
            // A launch carrying the "chrl.dt" extra sends no broadcast; the intent is only
            // returned as the activity result.
            if (!comeFromPreference) {
                // Below API 24 one implicit broadcast is sent. From API 24 on, each receiver that
                // PackageManager resolves for the action gets its own explicit send; the class
                // name is overwritten on the same copy before each send. With no receivers,
                // nothing is sent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    sendBroadcast(changeThemeIntent);
                } else {
                    // implicit broadcasts are sent explicitly to each receiver
                    Intent sayhiIntent = new Intent(changeThemeIntent);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> receivers = pm.queryBroadcastReceivers(sayhiIntent, 0);
                    for (ResolveInfo rif : receivers) {
                        ActivityInfo ai = rif.activityInfo;
                        sayhiIntent.setClassName(ai.packageName, ai.name);
                        sendBroadcast(sayhiIntent);
                    }
                }
            }
            // The relaunch toast is skipped only when "chrl.dt" was present and "chrl.dt4" equals
            // this package. For example, a null "chrl.dt4" always shows it.
            if (!comeFromPreference || sayhiPackageName == null ||
                    !sayhiPackageName.equals(getPackageName())) {
                Toast.makeText(this, com.lordevo.theme.base.R.string.please_relaunch, Toast.LENGTH_LONG).show();
            }
            // The result carries the broadcast intent, so a caller that started this activity for
            // a result receives the package-name extra.
            setResult(RESULT_OK, changeThemeIntent);
            changeThemeDialog.dismiss();
            finish();
        }).setOnActionCancelListener(com.lordevo.theme.base.R.string.no, v -> {
            changeThemeDialog.dismiss();
            // Declining closes the activity only for a launch with the "chrl.dt" extra; otherwise
            // the themed screen stays open.
            if (comeFromPreference) {
                finish();
            }
        });
    }

    /**
     * Reads the launch extras exactly as onCreate does and shows the apply dialog, skipping the
     * instant-app and installed-app checks.
     */
    public void applyTheme() {
        Intent intent = getIntent();
        boolean applyFromPreference = false;
        String sayhiPackageName = null;
        if (intent != null) {
            applyFromPreference = intent.hasExtra("chrl.dt");
            sayhiPackageName = intent.getStringExtra("chrl.dt4");
        }
        showApplyThemeDialog(applyFromPreference, sayhiPackageName);
    }
}
