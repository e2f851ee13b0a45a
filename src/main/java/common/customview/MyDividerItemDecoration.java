/*
 * A RecyclerView decoration that draws a divider after each attached child and reserves matching
 * space through getItemOffsets. In vertical mode the divider is a strip mHeight pixels tall across
 * the padded width. In horizontal mode it is a strip as wide as the drawable's intrinsic width,
 * spanning the padded height. The divider starts as the themed splitter drawable with a height of
 * 1, and setDividerDrawable can replace both.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * Divider thickness in pixels, used only in vertical mode; horizontal mode uses the drawable's
     * intrinsic width.
     */
    private int mHeight;

    public MyDividerItemDecoration(Context context, int orientation) {
        mDivider = ThemeInfoInstant.getDefaultDrawable(context,R.drawable.splitter);
        setOrientation(orientation);
        mHeight = 1;
    }

    /**
     * A null drawable is ignored, and the previous drawable and height are both kept.
     */
    public void setDividerDrawable(Drawable d, int height) {
        if (d != null) {
            mDivider = d;
            mHeight = height;
        }
    }

    /**
     * Only HORIZONTAL_LIST and VERTICAL_LIST are accepted; any other value throws.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider sits just below its child's bottom margin. For example, a child bottom of 200,
     * a bottom margin of 8 and a height of 1 give bounds from top 208 to bottom 209.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mHeight;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Each divider starts just past its child's right margin and runs the full padded height of
     * the list.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

}
