package common.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;

/**
 * A TransitionDrawable whose startTransition() fades back and forth between its two layers until
 * resetTransition() stops it. The turns are scheduled through the drawable's callback, so set it
 * on a view before starting; a drawable that a view no longer holds stops by itself.
 */
public class LoopTransitionDrawable extends TransitionDrawable {

    private static final int DURATION_MS = 1200;

    private boolean mLooping;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (!mLooping) {
                return;
            }
            reverseTransition(DURATION_MS);
            scheduleSelf(this, SystemClock.uptimeMillis() + DURATION_MS);
        }
    };

    public LoopTransitionDrawable(Drawable[] layers) {
        super(layers);
    }

    /** Fades to the second layer, then keeps turning back every DURATION_MS. */
    public void startTransition() {
        unscheduleSelf(mTurn);
        mLooping = true;
        startTransition(DURATION_MS);
        scheduleSelf(mTurn, SystemClock.uptimeMillis() + DURATION_MS);
    }

    /** Stops the loop and shows the first layer. */
    @Override
    public void resetTransition() {
        mLooping = false;
        unscheduleSelf(mTurn);
        super.resetTransition();
    }
}
