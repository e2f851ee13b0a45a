/*
 * Launches MainActivity under Robolectric and drives the dialog it shows at start. When the CHAT
 * package is not known to the package manager, that dialog asks to install it; when it is known,
 * it asks to apply the theme. Each test clicks the action or cancel button and checks what
 * follows: the started store intent, the broadcast to the chat package's receiver, the toast, the
 * activity result and whether the activity finishes. The last test covers the list form of
 * CustomAlertBuilderNew.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordevo.theme.cappuccino.MainActivity;
import com.lordevo.theme.cappuccino.StandInBase;

import common.customview.CustomAlertBuilderNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class MainDialogsTest extends StandInBase {
    /**
     * The theme's own package, which the result and broadcast carry under "chrl.dt" and the store
     * referrer names.
     */
    private static final String PKG = "com.lordevo.theme.cappuccino";
    private static final String CHAT = "com.velbetro.sayhi";
    /**
     * Action of the theme broadcast and result intent, and of the receiver's intent filter.
     */
    private static final String THEMES = "chrl.melrabex.themes";

    /** Launches as the launcher does, with extras given as key, value; the dialog with message shows. */
    private static Activity launch(int message, String... extras) {
        final Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(PKG, PKG + ".MainActivity");
        // Extras come in key, value pairs, so k steps by two; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        final Activity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // The newest dialog is the one shown while the activity was set up.
        final Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(message), ((TextView) d.findViewById(R.id.message)).getText().toString());
        return a;
    }

    @Test
    public void installDialogYesOpensStoreListingAndFinishesNoDismisses() {
        // No CHAT package is registered, so the install prompt appears.
        Activity a = launch(R.string.sayhi_not_installed);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_action).performClick();
        final Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer is URL-encoded, %3D for '=' and %26 for '&', so it decodes to
        // utm_source=sayhiinstant&utm_campaign= followed by the theme package.
        assertEquals("market://details?id=com.velbetro.sayhi&referrer=utm_source%3Dsayhiinstant"
                + "%26utm_campaign%3D" + PKG, store.getDataString());
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());

        // A fresh launch gives a new activity and dialog, so the cancel path is checked on its
        // own.
        a = launch(R.string.sayhi_not_installed);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        // A null next activity shows that cancel starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void applyDialogYesSendsThemeToChatAppReceiversReturnsItAndFinishes() {
        final ComponentName receiver = new ComponentName(CHAT, CHAT + ".ThemeReceiver");
        final ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addPackage(CHAT);
        // Package, receiver and intent filter together let the package manager resolve the THEMES
        // action to this one receiver.
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(THEMES));
        final Activity a = launch(R.string.change_skin_details);
        final Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_action).performClick();

        Intent sent = null;
        // Keeps the last broadcast addressed to the receiver's component; if none was, sent stays
        // null and the next assert throws NullPointerException.
        for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
            sent = receiver.equals(i.getComponent()) ? i : sent;
        }
        assertEquals(THEMES, sent.getAction());
        assertEquals(PKG, sent.getStringExtra("chrl.dt"));
        assertEquals(a.getString(R.string.please_relaunch), ShadowToast.getTextOfLatestToast());
        // The result mirrors the broadcast: same action, same "chrl.dt" value.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(THEMES, shadowOf(a).getResultIntent().getAction());
        assertEquals(PKG, shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());
    }

    @Test
    public void applyDialogNoDismissesAndFinishesOnlyWhenLaunchedWithDt() {
        // Only the package is registered, which is enough for the apply prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(CHAT);
        Activity a = launch(R.string.change_skin_details);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        // Once "chrl.dt" is present in the launch intent, cancel also finishes the activity.
        a = launch(R.string.change_skin_details, "chrl.dt", CHAT);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void applyFromOwnPreferenceReturnsIntentWithoutBroadcastOrHint() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(CHAT);
        // With "chrl.dt4" set to the theme's own package, applying skips the broadcast and the
        // relaunch toast and only sets the result.
        final Activity a = launch(R.string.change_skin_details, "chrl.dt", CHAT, "chrl.dt4", PKG);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PKG, shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void listDialogShowsWithItsItemsAndTouchOutsideFlag() {
        // The builder is tied to an activity already showing its launch dialog.
        final CustomAlertBuilderNew b = new CustomAlertBuilderNew(launch(R.string.sayhi_not_installed),
                CustomAlertBuilderNew.ANIM_TYPE_NONE, true);
        // A null listener is enough, since no item is clicked.
        b.setItems(new String[]{"one", "two"}, null);
        // Passing false leaves the list dialog not cancelable on a touch outside, as the last
        // assert checks.
        final AlertDialog d = b.showList(false);
        assertTrue(d.isShowing());
        assertEquals(2, d.getListView().getCount());
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
    }
}
