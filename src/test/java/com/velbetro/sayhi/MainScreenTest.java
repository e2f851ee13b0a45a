/*
 * Renders MainActivity under Robolectric and reads what it shows: toolbar, two tabs, the find list
 * and the groups list. row flattens one RecyclerView row into its visible texts joined by '|', so
 * each row is compared in a single assert. Find tests page by scrolling to the last row of each
 * page and nudging the list, expecting 10, 20, 23 and then 24 items; the final row's text and
 * click depend on whether the chat package is installed. Group tests depend on the static
 * TrackingInstant.mMyLocation, and offline cases clear the active network.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lordevo.theme.cappuccino.MainActivity;
import com.lordevo.theme.cappuccino.StandInBase;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.InstantFindFragment;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends StandInBase {
    private static final String PKG = "com.lordevo.theme.cappuccino";
    /**
     * Launcher intent shared by every test; each buildActivity receives it.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, PKG + ".MainActivity");

    /** Scrolls row p into view and reads the texts that it shows, "|" between them. */
    private static String row(RecyclerView list, int p) {
        list.scrollToPosition(p);
        // Idling the main looper lets the scroll lay the row out; findViewByPosition gives null
        // for a row not attached, and ArrayDeque.push rejects null with NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        final StringBuilder s = new StringBuilder();
        // Children are pushed last to first so that the first child pops first.
        final ArrayDeque<View> todo = new ArrayDeque<>();
        todo.push(list.getLayoutManager().findViewByPosition(p));
        while (!todo.isEmpty()) {
            final View v = todo.pop();
            // A view that is invisible or gone is skipped with all its descendants.
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Empty texts are left out so blank labels add no empty fields between the '|'.
            if (v instanceof TextView && ((TextView) v).length() > 0) {
                s.append('|').append(((TextView) v).getText());
            }
            // For a plain view the start index is -1, so the loop does not run.
            for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
                todo.push(((ViewGroup) v).getChildAt(i));
            }
        }
        // substring(1) drops the leading '|'; a row with no text throws
        // StringIndexOutOfBoundsException here.
        return s.substring(1);
    }

    @Test
    public void toolbarShowsIconAndTitleTabsReadFindGroupsThemeColourApplies() {
        // Clearing FILE_DIR and running the application's onCreate again shows that onCreate
        // itself sets it.
        Config.FILE_DIR = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(Config.FILE_DIR.endsWith("/SayHi/") && Config.ADDRESS_CDN_ICON.startsWith("https://"));
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        final Toolbar bar = a.findViewById(R.id.toolbar);
        assertEquals("Cappuccino", bar.getTitle().toString());
        // The shadow drawable reports which resource it was created from.
        assertEquals(R.drawable.actionbar_icon, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        final TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("FIND", tabs.getTabAt(0).getText().toString());
        assertEquals("GROUPS", tabs.getTabAt(1).getText().toString());
        // The cast fails if the layout background is not a plain colour.
        assertEquals(a.getColor(R.color.theme_main_actionbar),
                ((ColorDrawable) a.findViewById(R.id.main_layout).getBackground()).getColor());
    }

    @Test
    public void findShowsFirstPageRows() {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        final RecyclerView list = a.findViewById(android.R.id.list);
        // The first page holds ten rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Only the start is fixed; the text after "last seen " is not checked for this row.
        assertTrue(row(list, 0).startsWith("Yui|SVIP5|24|Latte art is my cardio|10 m · last seen "));
        assertEquals("Haruto|VIP2|29|Raised to the top, say hi|4 km · last seen 1 h ago", row(list, 1));
        // No VIP label sits between Sakura's name and age.
        assertTrue(row(list, 2).startsWith("Sakura|28|Verified and friendly|"));
    }

    @Test
    public void findPagesAtBottomEndsWithInstallButtonAndPullReloads() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        final RecyclerView list = a.findViewById(android.R.id.list);
        // After each page arrives, showing its last row and nudging the list by one pixel loads
        // the next; 23 items are then followed by a single end row, making 24.
        for (int n : new int[] {10, 20, 23, 24}) {
            waitFor(() -> list.getAdapter().getItemCount() == n);
            row(list, n - 1);
            list.smoothScrollBy(0, 1);
        }
        assertTrue(row(list, 10).startsWith("Rin|27|Museum hopping|"));
        assertTrue(row(list, 22).startsWith("Misaki|29|"));
        // Without the chat package, the end row asks to install the chat app.
        assertEquals(a.getString(R.string.install_chat_app), row(list, 23));

        InstantFindFragment.sLastFindMoreReadTime = 0;
        final SwipeRefreshLayout spinner = a.findViewById(R.id.progressbar);
        // The refresh listener sits in the private field mListener, so reflection fires it as a
        // pull would; renaming that field in the library breaks this test.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner)).onRefresh();
        assertTrue(spinner.isRefreshing());
        // A reload returns the list to its first ten rows and stops the spinner.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !spinner.isRefreshing());
        assertTrue(row(list, 0).startsWith("Yui|"));
    }

    @Test
    public void findEndButtonAppliesThemeWhenChatAppInstalled() {
        // Registering the chat package changes both the launch dialog and the end row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.velbetro.sayhi");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        final Dialog launchDialog = ShadowDialog.getLatestDialog();
        // Cancelling the launch dialog means any later newest dialog must be a new one.
        launchDialog.findViewById(R.id.bt_cancel).performClick();
        final RecyclerView list = a.findViewById(android.R.id.list);
        for (int n : new int[] {10, 20, 23, 24}) {
            waitFor(() -> list.getAdapter().getItemCount() == n);
            row(list, n - 1);
            list.smoothScrollBy(0, 1);
        }
        assertEquals(a.getString(R.string.profile_blank_field_hint), row(list, 23));
        list.getLayoutManager().findViewByPosition(23).performClick();
        final Dialog d = ShadowDialog.getLatestDialog();
        // assertNotSame proves the end row opened a second dialog rather than the launch dialog
        // being read again.
        assertNotSame(launchDialog, d);
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.change_skin_details),
                ((TextView) d.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void offlineFindSpinnerStops() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        ((RecyclerView) a.findViewById(android.R.id.list)).smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.progressbar)).isRefreshing());
    }

    @Test
    public void groupsShowSectionsByPlaceWithDistanceAndPageAtLastRow() {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        // The groups list needs a location, so the test waits for the app to set the shared
        // static.
        waitFor(() -> TrackingInstant.mMyLocation != null);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The groups fragment is the second in the fragment manager's list.
        final RecyclerView list = a.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(android.R.id.list);
        // Row 0 opens with the place and distance because it starts a section; row 1 is in the
        // same place and shows only the group's name, members over limit and description.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("Tokyo|170 m away|Shibuya Coffee Walkers|42/100|Weekend cafe tours around Shibuya.",
                row(list, 0));
        assertEquals("Harajuku Street Snaps|18/50|Street photography meetups.", row(list, 1));
        assertTrue(row(list, 8).startsWith("Kanagawa|14 km away|Kawasaki Jazz Nights|"));
        // The last row of the first page starts the Osaka section at 395 km.
        assertTrue(row(list, 14).startsWith("Osaka|395 km away|Osaka Castle Joggers|"));
        // Reading row 14, the last one, brings the next page, which grows the list to 18.
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("Namba Comedy Fans|49/100|Stand-up and manzai nights.", row(list, 17));
    }

    @Test
    public void groupsSayWhenNoLocationOrNoNetwork() {
        // An empty third argument leads to the location-not-found toast.
        TrackingInstant.mMyLocation = new MyLocation(35.658, 139.7016, "", "Tokyo", "Shibuya");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.title_location_not_found), ShadowToast.getTextOfLatestToast());

        // With "JP" in that place the location passes, so the offline network gives the network
        // error instead.
        TrackingInstant.mMyLocation = new MyLocation(35.658, 139.7016, "JP", "Tokyo", "Shibuya");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_network_not_available), ShadowToast.getTextOfLatestToast());
    }
}
