/*
 * Draws a marker bubble from two resource drawables: the mask is drawn and tinted with fillColor,
 * then the shadow is drawn over it, with both sharing the same bounds.
 */
package maps.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.maps.android.R;

public final class BubbleDrawable extends Drawable {
    /**
     * -1 is 0xFFFFFFFF, opaque white, until changed.
     */
    public int fillColor = -1;
    public final Drawable maskDrawable;
    public final Drawable shadowDrawable;

    public BubbleDrawable(Context context) {
        maskDrawable = ContextCompat.getDrawable(context, R.drawable.amu_bubble_mask);
        shadowDrawable = ContextCompat.getDrawable(context, R.drawable.amu_bubble_shadow);
    }

    @Override
    public final void draw(Canvas canvas) {
        maskDrawable.draw(canvas);
        // SRC_IN paints fillColor only where the mask already has pixels, scaled by the mask's
        // alpha.
        canvas.drawColor(fillColor, PorterDuff.Mode.SRC_IN);
        shadowDrawable.draw(canvas);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final boolean getPadding(Rect rect) {
        // Padding comes from the mask alone.
        return maskDrawable.getPadding(rect);
    }

    @Override
    public final void setAlpha(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setBounds(int i, int i2, int i3, int i4) {
        // Both layers get identical bounds, so the shadow lines up with the tinted mask.
        maskDrawable.setBounds(i, i2, i3, i4);
        shadowDrawable.setBounds(i, i2, i3, i4);
    }

    @Override
    public final void setBounds(Rect rect) {
        maskDrawable.setBounds(rect);
        shadowDrawable.setBounds(rect);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        throw new UnsupportedOperationException();
    }
}
