package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.google.android.material.tabs.TabLayout;
import com.lordevo.theme.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README: {@code mvn -B -q -Pstart test}): the chat server's stand-in with the data
 * folder of System property stub.data, then the app as the launcher starts it, under Robolectric,
 * the app's host here. It does the host's part only (a phone screen, the main looper, a user's
 * taps and scrolls) and prints what the screen shows; the app's own classes do the rest.
 * Screenshots go to the build folder (the folder of the trust store, see pom.xml) under start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {
    private static final long WAIT_MS = 30000;

    @Test
    public void start() throws Exception {
        final File data = new File(System.getProperty("stub.data"));
        ChatServerStandIn.start(data);
        System.out.println("Stand-in for the chat server and CDN started with data folder " + data);

        // The launcher's part: the package's MAIN/LAUNCHER activity, started with that intent.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        System.out.println("Launching " + launcher.getName());
        final AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        pump();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            final TextView no = dialog.findViewById(R.id.bt_cancel);
            System.out.println("Dialog: \"" + text(dialog.findViewById(R.id.message)) + "\" ["
                    + text(dialog.findViewById(R.id.bt_action)) + "] [" + no.getText() + "]; pressing \""
                    + no.getText() + "\" to look at the preview");
            no.performClick();
        }

        final TabLayout tabs = activity.findViewById(R.id.tab_layout);
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final List<String> tabTexts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTexts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("Tabs: " + tabTexts);

        showTab(activity, tabs, 0, "find.png");
        showTab(activity, tabs, 1, "groups.png");
    }

    /**
     * Taps tab i, waits for its first rows and pictures, saves a screenshot, then scrolls to the end.
     * A tab that shows no rows is saved as it is.
     */
    private static void showTab(AppCompatActivity activity, TabLayout tabs, int i, String shot) throws Exception {
        if (tabs.getSelectedTabPosition() != i) {
            tabs.getTabAt(i).view.performClick();
        }
        final RecyclerView[] list = new RecyclerView[1];
        final boolean rows = waitFor(() -> {
            list[0] = shownList(activity);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0
                    && list[0].getChildCount() > 0;
        });
        System.out.println();
        System.out.println("== Tab " + tabs.getTabAt(i).getText());
        if (!rows) {
            // e.g. the Groups tab when the server knows no place for this machine
            System.out.println("No rows within " + WAIT_MS / 1000 + " s; the app's last message: "
                    + ShadowToast.getTextOfLatestToast());
            screenshot(activity, shot);
            return;
        }
        final int[] pictures = waitForPictures(activity);
        System.out.println("Pictures on screen: " + pictures[0] + " loaded, " + pictures[1]
                + " not loaded (none given or not found)");
        screenshot(activity, shot);

        // A user's scroll to the bottom, again while new pages come in: the rows in adapter order.
        final TreeMap<Integer, String> seen = new TreeMap<>();
        int count = -1;
        while (count != list[0].getAdapter().getItemCount()) {
            count = list[0].getAdapter().getItemCount();
            collect(list[0], seen);
            list[0].smoothScrollToPosition(count - 1);
            final int before = count;
            waitFor(() -> {
                collect(list[0], seen);
                return list[0].getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            });
            // The next page, if the app asks for one: wait until it is in, or 1.5 s.
            final long until = System.currentTimeMillis() + 1500;
            waitFor(() -> list[0].getAdapter().getItemCount() != before || System.currentTimeMillis() > until);
            collect(list[0], seen);
        }
        // rows that a fast scroll passed between two frames
        for (int p = 0; p < count; p++) {
            if (!seen.containsKey(p)) {
                list[0].scrollToPosition(p);
                pump();
                collect(list[0], seen);
            }
        }
        System.out.println(seen.size() + " rows:");
        for (String row : seen.values()) {
            System.out.println(row);
        }
        list[0].scrollToPosition(0);
        pump();
    }

    /** The list of the page that the ViewPager shows. */
    private static RecyclerView shownList(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().isShown()) {
                return f.getView().findViewById(android.R.id.list);
            }
        }
        return null;
    }

    /** Each row as its TextViews show it (the hidden ones left out). */
    private static void collect(RecyclerView list, TreeMap<Integer, String> seen) {
        for (int c = 0; c < list.getChildCount(); c++) {
            final View row = list.getChildAt(c);
            final int position = list.getChildAdapterPosition(row);
            if (position >= 0 && !seen.containsKey(position)) {
                final List<String> parts = new ArrayList<>();
                texts(row, parts);
                String line = String.format("%3d. %s", position + 1, String.join("  |  ", parts));
                final View header = row.findViewById(android.R.id.text1);
                if (header != null && header.getVisibility() == View.VISIBLE) {
                    line = "     [" + text(header) + "  " + text(row.findViewById(android.R.id.text2)) + "]\n" + line;
                }
                seen.put(position, line);
            }
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == android.R.id.text1 || v.getId() == android.R.id.text2) {
            return; // a section header, printed on its own line
        } else if (v instanceof TextView) {
            if (((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits until Glide runs no request for a picture on screen; returns {loaded, not loaded}. */
    private static int[] waitForPictures(Activity activity) {
        final int[] counts = new int[2];
        waitFor(() -> {
            final List<Request> requests = new ArrayList<>();
            requests(activity.getWindow().getDecorView(), requests);
            counts[0] = counts[1] = 0;
            for (Request r : requests) {
                if (r.isRunning()) {
                    return false;
                }
                counts[r.isComplete() ? 0 : 1]++;
            }
            return true;
        });
        return counts;
    }

    private static void requests(View v, List<Request> out) {
        if (v instanceof ImageView && v.isShown()
                && v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request) {
            out.add((Request) v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                requests(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the window twice, a second apart, as a screen does: cross-fades start at a first draw. */
    private static void screenshot(Activity activity, String name) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        final File file = new File(new File(System.getProperty("javax.net.ssl.trustStore"))
                .getAbsoluteFile().getParentFile(), "start/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /** Runs the main looper (requests answer on pool threads) until done, at most WAIT_MS. */
    private static boolean waitFor(BooleanSupplier done) {
        final long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            pump();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }
}
