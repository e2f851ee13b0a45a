package common.customview;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps a drawable and tints it by state, like a StateListDrawable of two tinted copies: pressed
 * takes pressedColor, any other state normalColor. A colour is laid over the drawable's opaque
 * pixels at a quarter strength at most (alpha capped at 0x3f, as ViewHelperInstant does for the
 * avatar ring); 0 leaves that state untinted.
 */
public class MyBackgroundDrawable extends LayerDrawable {

    private final int mPressedColor;
    private final int mNormalColor;
    private boolean mPressed;

    /** Darkens the drawable while pressed, leaves it as it is otherwise. */
    public MyBackgroundDrawable(Drawable d) {
        this(d, Color.DKGRAY, 0);
    }

    public MyBackgroundDrawable(Drawable d, int pressedColor, int normalColor) {
        // mutate: the tint must not reach other users of the same resource
        super(new Drawable[]{d.mutate()});
        mPressedColor = pressedColor;
        mNormalColor = normalColor;
        applyTint();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }
        final boolean changed = super.onStateChange(state);
        if (pressed == mPressed) {
            return changed;
        }
        mPressed = pressed;
        applyTint();
        invalidateSelf();
        return true;
    }

    private void applyTint() {
        final int color = mPressed ? mPressedColor : mNormalColor;
        setColorFilter(color == 0 ? null
                : new PorterDuffColorFilter(color & 0x3fffffff, PorterDuff.Mode.SRC_ATOP));
    }
}
