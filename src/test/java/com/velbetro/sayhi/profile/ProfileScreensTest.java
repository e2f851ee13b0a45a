/*
 * Exercises ProfileOthersInstantActivity and ProfileGroupInstantActivity: opened from a
 * MainActivity row, from an object passed under "chrl.dt", or from a profile link. A profile first
 * shows the passed Buddy or Group and then fills the rest once the server answers. Button
 * behaviour is gated on the static FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE: at 607 and
 * above, the buttons tested open the store listing; at 606, these buttons start nothing and the
 * chat button is hidden. Some tests set that static themselves, and the broadcasts "bdy.s.up" and
 * "chrl.ropv" refresh an open profile.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lordevo.theme.base.R;
import com.lordevo.theme.cappuccino.MainActivity;
import com.lordevo.theme.cappuccino.StandInBase;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.TrackingInstant;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileScreensTest extends StandInBase {
    /**
     * Prefix of every store link the profile buttons open.
     */
    private static final String MARKET = "market://details?id=com.velbetro.sayhi";

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void findRowOpensProfileAtOnceThenFullProfile() {
        final MainActivity main = buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row opens the profile for a result.
        final Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProfileOthersInstantActivity.class.getName(), i.getComponent().getClassName());

        // Not idled yet: only the row's Buddy is on screen.
        final Activity p = buildActivity(ProfileOthersInstantActivity.class, i).create().get();
        // These values come from the row's Buddy alone; height is still empty until the full
        // profile arrives.
        assertEquals("Yui", text(p, R.id.tv_display_name));
        assertEquals("SVIP5", text(p, R.id.tv_vip));
        assertEquals("24", text(p, R.id.tv_gender_age));
        assertTrue(text(p, R.id.tv_location).matches("10 m away · last seen .+"));
        assertEquals("Latte art is my cardio", text(p, R.id.tv_status));
        assertEquals("30518274", text(p, R.id.tv_id));
        assertEquals("", text(p, R.id.tv_height));

        // A group count of "2" and a visible last-seen line both mark the full profile as applied.
        waitFor(() -> "2".equals(text(p, R.id.bt_group_tv_number))
                && p.findViewById(R.id.tv_last_seen).getVisibility() == View.VISIBLE);
        assertEquals("158 cm", text(p, R.id.tv_height));
        assertEquals("A", text(p, R.id.tv_blood));
        assertEquals("Ask me about coffee beans.", text(p, R.id.tv_introduction));
        final ViewGroup photos = p.findViewById(R.id.layout_photo_list);
        // Photo slots beyond the user's photos are gone; here index 2 shows and index 3 does not.
        assertEquals(View.VISIBLE, photos.getChildAt(2).getVisibility());
        assertEquals(View.GONE, photos.getChildAt(3).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_voice_show).getVisibility());
        // Voice length is shown with a double quote after the number.
        assertEquals("12\"", text(p, R.id.tv_voice_show));
        // Yui has no social bindings, so both buttons are hidden.
        assertEquals(View.GONE, p.findViewById(R.id.bt_facebook).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.bt_twitter).getVisibility());
        // The loaded last-seen line carries a start drawable.
        assertNotNull(((TextView) p.findViewById(R.id.tv_last_seen)).getCompoundDrawablesRelative()[0]);

        // Index 3 of the find list is opened straight from its Buddy; fields left blank read "Not
        // specified".
        final Activity ren = buildActivity(ProfileOthersInstantActivity.class,
                new Intent().putExtra("chrl.dt", FindMoreTimeInstantReq.getFindMoreList().get(3))).setup().get();
        waitFor(() -> "181 cm".equals(text(ren, R.id.tv_height)));
        assertEquals("Not specified", text(ren, R.id.tv_blood));
        assertEquals("Not specified", text(ren, R.id.tv_company));
        assertEquals(View.VISIBLE, ren.findViewById(R.id.bt_facebook).getVisibility());
        assertEquals(View.GONE, ren.findViewById(R.id.bt_twitter).getVisibility());
        assertEquals(View.GONE, ren.findViewById(R.id.tv_voice_show).getVisibility());
    }

    @Test
    public void serverVersion607ButtonsPromptInstallPrivatePageHints() {
        buildActivity(MainActivity.class).setup();
        waitFor(() -> FindMoreTimeInstantReq.getFindMoreList().size() > 4);
        // After MainActivity has loaded, the version code reads 610.
        assertEquals(610, FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE);
        final Activity[] p = new Activity[5];
        for (int at : new int[] {0, 3, 4}) {
            p[at] = buildActivity(ProfileOthersInstantActivity.class,
                    new Intent().putExtra("chrl.dt", FindMoreTimeInstantReq.getFindMoreList().get(at))).setup().get();
        }
        // The group button only gets its listener once the profile has loaded.
        waitFor(() -> p[0].findViewById(R.id.bt_group).hasOnClickListeners());
        assertEquals(View.VISIBLE, p[0].findViewById(R.id.profile_bottom).getVisibility());
        for (View v : new View[] {p[0].findViewById(R.id.iv_avatar),
                ((ViewGroup) p[0].findViewById(R.id.layout_photo_list)).getChildAt(1),
                p[0].findViewById(R.id.tv_voice_show), p[0].findViewById(R.id.bt_start_chat),
                p[0].findViewById(R.id.bt_group)}) {
            // performClick returns true only when a listener ran, and each such click must open
            // the store listing.
            assertTrue(v.performClick());
            assertTrue(shadowOf(p[0]).getNextStartedActivityForResult().intent.getDataString().startsWith(MARKET));
        }
        p[4].findViewById(R.id.bt_twitter).performClick();
        assertTrue(shadowOf(p[4]).getNextStartedActivityForResult().intent.getDataString().startsWith(MARKET));

        // Ren's Facebook page is private, so the click gives a toast and starts nothing.
        p[3].findViewById(R.id.bt_facebook).performClick();
        waitFor(() -> "This page is private.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(p[3]).getNextStartedActivityForResult());
    }

    @Test
    public void below607NothingStartsChatBarHiddenBannedReadsBanned() {
        // 606 is below the gate, so nothing may start.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 606;
        // Opened from a link whose path ends with the profile id.
        final Activity p = buildActivity(ProfileOthersInstantActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-one.example/p/30518274"))).setup().get();
        // Visible voice and group views mark the profile as loaded.
        waitFor(() -> p.findViewById(R.id.tv_voice_show).getVisibility() == View.VISIBLE
                && p.findViewById(R.id.bt_group).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.findViewById(R.id.bt_start_chat).getVisibility());
        for (View v : new View[] {p.findViewById(R.id.iv_avatar),
                p.findViewById(R.id.tv_voice_show), p.findViewById(R.id.bt_group)}) {
            v.performClick();
        }
        assertNull(shadowOf(p).getNextStartedActivityForResult());

        // Restored before the banned profile so the gate is open.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 610;
        final Activity banned = buildActivity(ProfileOthersInstantActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-one.example/p/74502231"))).setup().get();
        waitFor(() -> "74502231".equals(text(banned, R.id.tv_id)));
        // A banned account keeps its id but shows the banned text as both name and action-bar
        // title.
        assertEquals("This account is banned", text(banned, R.id.tv_display_name));
        assertEquals("This account is banned", ((AppCompatActivity) banned).getSupportActionBar().getTitle());
        assertEquals(View.GONE, banned.findViewById(R.id.bt_start_chat).getVisibility());
    }

    @Test
    public void profileLinksOpenThatProfileBadOrUnknownBindNothing() {
        final Activity[] p = new Activity[4];
        // An unknown id, a non-numeric id, a known id on the first host and a known id on the
        // second host with a trailing slash; only the last two load.
        final String[] links = {"app-one.example/p/99999999", "app-one.example/p/12ab",
            "app-one.example/p/52093318", "app-two.example/p/60417725/"};
        for (int at = 0; at < 4; at++) {
            p[at] = buildActivity(ProfileOthersInstantActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + links[at]))).setup().get();
        }
        // Waiting for no active pool tasks also lets the answers for the two bad links finish; the
        // cast fails if THREAD_POOL is not a ThreadPoolExecutor.
        waitFor(() -> "165 cm".equals(text(p[2], R.id.tv_height)) && "181 cm".equals(text(p[3], R.id.tv_height))
                && ((ThreadPoolExecutor) TrackingInstant.THREAD_POOL).getActiveCount() == 0);
        waitFor(() -> true); // runs what the last answers posted
        assertEquals("Sakura", text(p[2], R.id.tv_display_name));
        assertEquals("52093318", text(p[2], R.id.tv_id));
        assertEquals("60417725", text(p[3], R.id.tv_id));
        assertEquals(View.VISIBLE, p[3].findViewById(R.id.bt_facebook).getVisibility());
        assertEquals(View.GONE, p[3].findViewById(R.id.bt_twitter).getVisibility());
        // Opened from a link, Ren's page is private as well, so the click only gives the toast.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 610;
        p[3].findViewById(R.id.bt_facebook).performClick();
        waitFor(() -> "This page is private.".equals(ShadowToast.getTextOfLatestToast()));
        for (int at = 0; at < 2; at++) {
            // The first two links leave id and name empty.
            assertEquals("", text(p[at], R.id.tv_id));
            assertEquals("", text(p[at], R.id.tv_display_name));
        }
    }

    @Test
    public void buddyUpdateAndPhotoRefreshBroadcastsHomeSlidesOut() throws Exception {
        // 607 is the lowest value at which the buttons act.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 607;
        // sb 1 binds Facebook and fbv 2 makes that page private.
        final Activity p = buildActivity(ProfileOthersInstantActivity.class, new Intent().putExtra("chrl.dt",
                Buddy.createFromJSON(new JSONObject("{h:'60417725',n:'Ren',g:0,sb:1,fbv:2}")))).setup().get();
        waitFor(() -> "181 cm".equals(text(p, R.id.tv_height)));
        // Another buddy's update leaves Ren's private page hinting; his own update makes it public.
        for (String json : new String[] {"{h:'52093318',n:'Sakura',g:1,sb:1}", "{h:'60417725',n:'Ren',g:0,sb:1}"}) {
            assertNull(shadowOf(p).getNextStartedActivityForResult());
            p.sendBroadcast(new Intent("bdy.s.up").putExtra("chrl.dt", Buddy.createFromJSON(new JSONObject(json))));
            waitFor(() -> true);
            p.findViewById(R.id.bt_facebook).performClick();
        }
        assertTrue(shadowOf(p).getNextStartedActivityForResult().intent.getDataString().startsWith(MARKET));

        final ViewGroup photos = p.findViewById(R.id.layout_photo_list);
        assertEquals(View.GONE, photos.getChildAt(1).getVisibility());
        // Nine photos for Ren, but the screen has only eight slots, so all eight fill.
        TrackingInstant.mPhotoList.put("60417725", Collections.nCopies(9, "p06.png"));
        // This broadcast makes the screen reread TrackingInstant.mPhotoList.
        p.sendBroadcast(new Intent("chrl.ropv"));
        waitFor(() -> photos.getChildAt(7).getVisibility() == View.VISIBLE);
        assertEquals(8, photos.getChildCount());

        // Home finishes the profile and slides it out to the right.
        shadowOf(p).clickMenuItem(android.R.id.home);
        assertTrue(p.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(p).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(p).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void groupRowOpensGroupScreenFromRowThenServer() throws Exception {
        final MainActivity main = buildActivity(MainActivity.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        final Fragment[] f = new Fragment[1];
        // The array holds the result because a lambda cannot assign a local variable.
        waitFor(() -> (f[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof InstantFindGroupFragment).findFirst().orElse(null)) != null);
        final RecyclerView list = f[0].getView().findViewById(android.R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        final View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        final Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileGroupInstantActivity.class.getName(), i.getComponent().getClassName());

        // create() alone shows only the row's Group, so its texts must equal the row's.
        final Activity g = buildActivity(ProfileGroupInstantActivity.class, i).create().get();
        for (int id : new int[] {R.id.tv_group_name, R.id.tv_group_members, R.id.tv_group_description}) {
            assertEquals(((TextView) row.findViewById(id)).getText().toString(), text(g, id));
        }
        assertEquals("Tokyo", text(g, R.id.tv_group_place));

        // The row's values equal the server's: a stale copy of the row's group shows the request's effect.
        final Group rowGroup = i.getParcelableExtra("chrl.dt");
        // A copy with the same group id but name "Old name", mc 1 and pl 2 shows as "1/2" until
        // the server's values replace it.
        i.putExtra("chrl.dt", Group.createFromJSON(new JSONObject().put("gid", rowGroup.getGroupId())
                .put("n", "Old name").put("mc", 1).put("pl", 2)));
        final Activity stale = buildActivity(ProfileGroupInstantActivity.class, i).create().get();
        assertEquals("1/2", text(stale, R.id.tv_group_members));
        waitFor(() -> text(stale, R.id.tv_group_name).equals(rowGroup.getName()));
        // The server's answer replaces both the name and the member count.
        assertEquals("42/100", text(stale, R.id.tv_group_members));
        // Join opens the store listing.
        stale.findViewById(R.id.bt_group_join).performClick();
        assertTrue(shadowOf(stale).getNextStartedActivityForResult().intent.getDataString().startsWith(MARKET));
    }
}
