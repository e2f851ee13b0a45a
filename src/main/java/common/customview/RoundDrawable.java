/*
 * Draws a bitmap through a BitmapShader, so the shape painted, a rounded rectangle or an inscribed
 * circle, takes its pixels from the bitmap. onBoundsChange works out the drawn area and the
 * shader's centre-crop matrix once per bounds change, and draw only reuses them, so nothing shows
 * before bounds are set.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn scaled to the bounds (centre-cropped) with rounded corners, or as a circle, with
 * an optional 1 dp border.
 */
public class RoundDrawable extends Drawable {

    private final Bitmap mBitmap;
    /**
     * Holds the bitmap shader. setAlpha and setColorFilter change only this paint, so the border
     * keeps its full colour.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint;
    private final boolean mCircle;
    private final float mRadius;
    /**
     * The area actually drawn: the bounds, or for a circle the largest centred square inside them.
     */
    private final RectF mRect = new RectF();
    private final Matrix mMatrix = new Matrix();

    /**
     * @param circle      true draws a circle inscribed in the bounds; radiusPx is then unused
     * @param borderColor colour of a 1 dp border; -1 draws none
     * @param radiusPx    corner radius in pixels
     */
    public RoundDrawable(Context context, Bitmap bitmap, boolean circle, int borderColor, int radiusPx) {
        mBitmap = bitmap;
        mCircle = circle;
        mRadius = radiusPx;
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // -1 is the same int as opaque white (0xFFFFFFFF), so that colour gives no border.
        if (borderColor == -1) {
            mBorderPaint = null;
        } else {
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(borderColor);
            // Density is pixels per dp, so the stroke is 1 dp wide.
            mBorderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        if (mCircle) {
            final float side = Math.min(mRect.width(), mRect.height());
            // For example, bounds of 100 x 60 give a side of 60 and the square from 20,0 to 80,60.
            mRect.set(mRect.centerX() - side / 2, mRect.centerY() - side / 2,
                    mRect.centerX() + side / 2, mRect.centerY() + side / 2);
        }
        // centre-crop the bitmap into mRect
        final float scale = Math.max(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
        // The larger ratio makes the bitmap cover mRect on both axes. A 200 x 100 bitmap in that
        // 60 x 60 square scales by 0.6 to 120 x 60, and the translate of -10, 0 centres it, so 30
        // px are cut from each side.
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mRect.centerX() - mBitmap.getWidth() * scale / 2,
                mRect.centerY() - mBitmap.getHeight() * scale / 2);
        mPaint.getShader().setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCircle) {
            canvas.drawOval(mRect, mPaint);
        } else {
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }
        if (mBorderPaint != null) {
            // A stroke straddles its path, so insetting by half its width keeps the whole border
            // inside mRect.
            final float inset = mBorderPaint.getStrokeWidth() / 2;
            final RectF r = new RectF(mRect);
            r.inset(inset, inset);
            if (mCircle) {
                canvas.drawOval(r, mBorderPaint);
            } else {
                canvas.drawRoundRect(r, mRadius, mRadius, mBorderPaint);
            }
        }
    }

    /**
     * The intrinsic size is the bitmap's own pixel size, not the shape's.
     */
    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Corners outside the shape stay transparent, so the drawable is never opaque.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
