package com.melrabex.chatroulette.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordevo.theme.base.R;

import common.utils.Log;

/**
 * The theme, read by resource name from the theme package (res/values/theme_cappuccino.xml and
 * the drawables named theme_*). Every binder leaves the layout's default when no theme is loaded
 * or the theme does not define the value (a colour of 0, a missing drawable).
 */
public class ThemeInfoInstant {

    private static final String TAG = "ThemeInfo";

    /** The loaded theme; null when the package defines none of the theme's colours. */
    protected static ThemeInfoInstant sTheme;

    /** Resources of the theme package, where drawables are looked up by entry name. */
    private Resources mRes;
    private String mPkg;
    /** Set when the package defines at least one of the theme's colours. */
    private boolean mDefinesColors;

    public int mainActionbarColor;
    public int mainBackgroundColor;
    private int selectionColor;
    private int accentColor;
    private int textOnAccentColor;
    private int listNameColor;
    private int listTextColor;
    private int profileNameColor;
    private int profileStatusColor;
    private int splitterColor;
    private int transparentMaskColor;

    protected ThemeInfoInstant() {
    }

    /**
     * Loads the theme of package pkg. A package that cannot be read, or that defines none of the
     * theme's colours, leaves sTheme null.
     */
    public static void init(Context context, String pkg) {
        sTheme = null;
        try {
            final Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            final ThemeInfoInstant t = new ThemeInfoInstant();
            t.mRes = res;
            t.mPkg = pkg;
            t.mainActionbarColor = t.readColor("theme_main_actionbar");
            t.mainBackgroundColor = t.readColor("theme_main_background");
            t.selectionColor = t.readColor("theme_selection");
            t.accentColor = t.readColor("theme_accent");
            t.textOnAccentColor = t.readColor("theme_text_on_accent");
            t.listNameColor = t.readColor("theme_list_name");
            t.listTextColor = t.readColor("theme_list_text");
            t.profileNameColor = t.readColor("theme_profile_name");
            t.profileStatusColor = t.readColor("theme_profile_status");
            t.splitterColor = t.readColor("theme_splitter");
            t.transparentMaskColor = t.readColor("theme_transparent_mask");
            if (t.mDefinesColors) {
                sTheme = t;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no theme package " + pkg);
        }
    }

    /** The colour named name in the theme package, 0 when it has none. */
    private int readColor(String name) {
        final int id = mRes.getIdentifier(name, "color", mPkg);
        if (id == 0) {
            return 0;
        }
        mDefinesColors = true;
        return ResourcesCompat.getColor(mRes, id, null);
    }

    public static boolean hasTheme() {
        return sTheme != null;
    }

    /**
     * The theme's drawable of that entry name, else the app's drawable defaultResId (null for 0).
     * mutate true returns a drawable with its own state, so the caller may change it (e.g. the
     * tile mode) without touching other users of the same resource.
     */
    public static Drawable returnPkgDrawable(Context context, String name, int defaultResId, boolean mutate) {
        Drawable d = null;
        if (sTheme != null) {
            final int id = sTheme.mRes.getIdentifier(name, "drawable", sTheme.mPkg);
            if (id != 0) {
                d = ResourcesCompat.getDrawable(sTheme.mRes, id, null);
            }
        }
        if (d == null && defaultResId != 0) {
            d = ContextCompat.getDrawable(context, defaultResId);
        }
        return d != null && mutate ? d.mutate() : d;
    }

    /** The theme's drawable with the same entry name as resId, else resId's own. */
    public static Drawable getDrawable(Context context, int resId) {
        return returnPkgDrawable(context, context.getResources().getResourceEntryName(resId), resId, false);
    }

    /** The app's own drawable, whatever the theme. */
    public static Drawable getDefaultDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** Placeholder while an avatar or photo loads: the theme's theme_avatar_loading, else the unknown avatar. */
    public static Drawable getAvatarLoadingDrawable(Context context) {
        return returnPkgDrawable(context, "theme_avatar_loading", R.drawable.avatar_unknown_default, false);
    }

    /** The theme's pressed/selected colour, 0 without one. */
    public static int getSelectionColor() {
        return sTheme == null ? 0 : sTheme.selectionColor;
    }

    /**
     * Installs the layout's R.id.toolbar as the support action bar. With a background picture
     * shown (transparentBar) the bar is transparent, otherwise it takes the theme's bar colour.
     */
    public static void initToolbar(Activity activity, View root, boolean showHomeAsUp, boolean transparentBar) {
        final Toolbar toolbar = root.findViewById(R.id.toolbar);
        final AppCompatActivity a = (AppCompatActivity) activity;
        a.setSupportActionBar(toolbar);
        final ActionBar ab = a.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(showHomeAsUp);
        if (transparentBar) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        } else if (sTheme != null && sTheme.mainActionbarColor != 0) {
            toolbar.setBackgroundColor(sTheme.mainActionbarColor);
        }
    }

    /** Pressed and selected states show the theme's selection colour. */
    public static void bindSelection(View v) {
        if (sTheme == null || sTheme.selectionColor == 0) {
            return;
        }
        final StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(sTheme.selectionColor));
        d.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(sTheme.selectionColor));
        d.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
        v.setBackground(d);
    }

    public static void bindPullToRefresh(SwipeRefreshLayout srl) {
        if (sTheme != null && sTheme.accentColor != 0) {
            srl.setColorSchemeColors(sTheme.accentColor);
        }
    }

    /** A plain (non-VIP) name in a list row. */
    public static void bindName(Activity activity, TextView name) {
        if (sTheme != null && sTheme.listNameColor != 0) {
            name.setTextColor(sTheme.listNameColor);
        }
    }

    /** Name and status on the profile header. */
    public static void bindNameAndStatus(TextView name, TextView status) {
        if (sTheme == null) {
            return;
        }
        if (sTheme.profileNameColor != 0) {
            name.setTextColor(sTheme.profileNameColor);
        }
        if (sTheme.profileStatusColor != 0) {
            status.setTextColor(sTheme.profileStatusColor);
        }
    }

    /** Text on the gender/age corner. */
    public static void bindListGenderTextColor(TextView tv) {
        if (sTheme != null && sTheme.textOnAccentColor != 0) {
            tv.setTextColor(sTheme.textOnAccentColor);
        }
    }

    public static void initGroupHeader(TextView tv) {
        if (sTheme != null && sTheme.accentColor != 0) {
            tv.setTextColor(sTheme.accentColor);
        }
    }

    /** A group item: children avatar, name, members, description (group_list_item). */
    public static void initGroupItem(View item) {
        if (sTheme == null) {
            return;
        }
        final ViewGroup g = (ViewGroup) item;
        if (sTheme.listNameColor != 0) {
            ((TextView) g.getChildAt(1)).setTextColor(sTheme.listNameColor);
        }
        if (sTheme.listTextColor != 0) {
            ((TextView) g.getChildAt(3)).setTextColor(sTheme.listTextColor);
        }
    }

    public static void bindAlertDialogActionButton(Button b) {
        if (sTheme == null) {
            return;
        }
        if (sTheme.accentColor != 0) {
            b.setBackgroundColor(sTheme.accentColor);
        }
        if (sTheme.textOnAccentColor != 0) {
            b.setTextColor(sTheme.textOnAccentColor);
        }
    }

    /** The banner takes the bar colour, the top icon the theme's theme_dialog_icon_bkg behind it. */
    public static void bindAlertDialogBannerAndIcon(Context context, View banner, View icon) {
        if (sTheme == null) {
            return;
        }
        if (sTheme.mainActionbarColor != 0) {
            banner.setBackgroundColor(sTheme.mainActionbarColor);
        }
        final Drawable d = returnPkgDrawable(context, "theme_dialog_icon_bkg", 0, false);
        if (d != null) {
            icon.setBackground(d);
        }
    }

    /** The profile's scroll area takes the main background, the views splitterIds the splitter colour. */
    public static void bindProfileOthersScrollView(ScrollView sv, int[] splitterIds) {
        if (sTheme == null) {
            return;
        }
        if (sTheme.mainBackgroundColor != 0) {
            sv.setBackgroundColor(sTheme.mainBackgroundColor);
        }
        if (sTheme.splitterColor != 0) {
            for (int id : splitterIds) {
                sv.findViewById(id).setBackgroundColor(sTheme.splitterColor);
            }
        }
    }

    /** The profile's bottom chat bar. */
    public static void bindProfileBottom(View v) {
        if (sTheme != null && sTheme.accentColor != 0) {
            v.setBackgroundColor(sTheme.accentColor);
        }
    }

    /** The translucent layer under the profile header text. */
    public static void bindTransparentMask(View v) {
        if (sTheme != null && sTheme.transparentMaskColor != 0) {
            v.setBackgroundColor(sTheme.transparentMaskColor);
        }
    }

    /** onPicture: the splitter lies over the header picture and is drawn at half alpha. */
    public static void bindProfileSplitter(View v, boolean onPicture) {
        if (sTheme == null || sTheme.splitterColor == 0) {
            return;
        }
        final int c = sTheme.splitterColor;
        v.setBackgroundColor(onPicture ? (c & 0x00ffffff) | ((Color.alpha(c) / 2) << 24) : c);
    }
}
