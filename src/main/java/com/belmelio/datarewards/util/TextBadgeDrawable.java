/*
 * Draws a label from a string resource with a square bitmap badge up and left of its origin. The
 * constructor scales the bitmap to 38dp, measures the text with a centred 12sp Paint and sets the
 * bounds to the text's width and height. draw centres the text in the bounds, or within the text
 * width when the bounds are narrower, and paints the bitmap at a fixed negative offset. The text
 * colour follows the drawable state through a single-colour ColorStateList.
 */
package com.belmelio.datarewards.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TextBadgeDrawable extends Drawable {

    private final Paint paint;
    private String text;
    private Bitmap bitmap;
    private ColorStateList textColors;
    private int textWidth;
    private int offsetX;
    private int offsetY;

    public TextBadgeDrawable(@NonNull Context context, @StringRes int textResId, @DrawableRes int bitmapResId, @ColorInt int textColor) {
        super();
        text = context.getString(textResId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling on decode; the bitmap is then scaled to bitmapSize on the next
        // lines instead.
        options.inScaled = false;


        // On a 480 dpi screen the ratio is 3, giving a 114px bitmap and offsets of -27px and
        // -42px.
        int bitmapSize = dpToPx(38f, context);
        offsetX = dpToPx(9f, context) * -1;
        offsetY = dpToPx(14f, context) * -1;
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId, options);
        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, bitmapSize, bitmapSize, true);
        this.textColors = ColorStateList.valueOf(textColor);
        paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12, context.getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColors.getDefaultColor());
        // Ascent is negative, so its negation is the height above the baseline; adding descent
        // plus 0.5 and truncating rounds the total height to the nearest pixel, as the width does.
        final float descent = -paint.ascent();
        textWidth = (int) (paint.measureText(text) + 0.5f);
        final int height = (int) (descent + (paint.descent() + 0.5f));
        setBounds(0, 0, textWidth, height);
    }

    /**
     * Divides densityDpi by 160 and truncates toward zero, so 2.5 dp at ratio 3 gives 7px, not
     * 7.5.
     */
    private int dpToPx(float dp, Context context){
        float density = context.getResources().getDisplayMetrics().densityDpi;
        float densityRatio = density/DisplayMetrics.DENSITY_DEFAULT;
        return (int) (densityRatio * dp);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A null or empty label draws nothing, not even the bitmap.
        if (text!=null && !text.isEmpty()) {
            final Rect bounds = getBounds();

            // Restoring to saveCount keeps the translation from affecting later drawing on the
            // same canvas.
            int saveCount = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            float x;
            if(bounds.width() >= textWidth) {
                x = 0.5f * bounds.width();
            } else {
                x = 0.5f * textWidth;
            }
            // The baseline sits at 1.3 times the bounds height, below the bottom edge: with 40px
            // high bounds it lands at y 52.
            float y = bounds.height()*1.3f;

            canvas.drawText(text, x, y, paint);
            // The bitmap uses the same paint, so alpha and colour filter set on this drawable
            // apply to it too.
            canvas.drawBitmap(bitmap, offsetX, offsetY, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (paint.getColorFilter() == null || !paint.getColorFilter().equals(colorFilter)) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean invalidate = false;
        // Every state maps to the constructor's colour, so true is returned only when the paint
        // colour differs from it.
        final int newColor = textColors != null ? textColors.getColorForState(stateSet, 0) : 0;
        if (paint.getColor() != newColor) {
            paint.setColor(newColor);
            invalidate = true;
        }
        return invalidate;
    }
}
