package com.lordevo.theme.cappuccino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.GroupSearchNearbyInstantReq;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.TrackingInstant;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServerStandIn;

/**
 * Runs the app under Robolectric against the chat server's stand-in (stubs/data). The app keeps its
 * state in statics, as one process would; each test starts from a fresh process' state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInBase {

    @Before
    public void freshProcessState() throws Exception {
        // Started once per JVM, inside the sandbox: TLS then runs on Robolectric's providers.
        ChatServerStandIn.start(new File(System.getProperty("stub.data")));
        FindMoreTimeInstantReq.clear();
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 0;
        TrackingInstant.mMyLocation = null;
        TrackingInstant.mPhotoList.clear();
        setStatic(GroupSearchNearbyInstantReq.class, "mGroupListNearby", null);
        setStatic(GroupSearchNearbyInstantReq.class, "sKOffset", 0);
        setStatic(GroupSearchNearbyInstantReq.class, "mIsGroupSearching", false);
    }

    /** TrackingInstant.onCreate prefixes the CDN addresses at each start: undo it per test. */
    @After
    public void undoApplicationStart() throws Exception {
        for (Field f : Config.class.getFields()) {
            if (f.getName().startsWith("ADDRESS_CDN_")) {
                f.set(null, ((String) f.get(null)).replace("https://", ""));
            }
        }
        Config.FILE_DIR = null;
    }

    /** Runs the main looper until the condition holds (requests answer on pool threads). */
    public static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 15 s");
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        final Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
