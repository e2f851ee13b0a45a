/*
 * Supplies this theme package's own app name, package name, action bar icon and default
 * unknown-contact avatar to a shared base activity through its overrides, while onCreate only
 * defers to the base.
 */
package com.lordevo.theme.cappuccino;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.velbetro.sayhi.MainActivityInstant;

public final class MainActivity extends MainActivityInstant {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public String getThemePackageName() {
        return getApplication().getPackageName();
    }

    @Override
    public Drawable getActionbarIcon() {
        return getResources().getDrawable(R.drawable.actionbar_icon);
    }

    @Override
    public Drawable getAvatarUnknownDefault() {
        return getResources().getDrawable(R.drawable.avatar_unknown_default);
    }
}
