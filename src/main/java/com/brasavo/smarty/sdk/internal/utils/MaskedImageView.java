/*
 * Draws an image view clipped to the shape of its background drawable. The background is
 * rasterized into a mask bitmap instead of being shown. Each draw renders the image into an
 * offscreen buffer the size of the view, then keeps only the pixels where the mask is opaque.
 * Masking needs both a mask and a buffer, and the buffer is built only in onSizeChanged for a
 * positive width and height. Without either one, the view draws like a plain image view.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MaskedImageView extends AppCompatImageView {

    private Paint maskPaint;
    private Bitmap maskBitmap;
    private Rect maskBitmapRect;
    private Bitmap bufferBitmap;
    private Rect bufferCanvasRect;
    private Canvas bufferCanvas;

    public MaskedImageView(Context context) {
        super(context);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This matrix zeroes the red, green and blue outputs and passes alpha through, so only the
        // mask's alpha affects the result.
        ColorMatrix cm = new ColorMatrix(new float[]{
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 1, 0
        });

        ColorMatrixColorFilter maskColorFilter = new ColorMatrixColorFilter(cm);

        maskPaint = new Paint();
        if (!isInEditMode()) {
            maskPaint.setColorFilter(maskColorFilter);
            // DST_IN keeps the image already in the buffer, scaled by the mask's alpha, and clears
            // it where the mask is transparent.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        } else {
            // In the layout editor the filter and blend mode are skipped, so the mask is drawn
            // over the image at half opacity.
            maskPaint.setAlpha(128);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (drawable != null) {
            // Super is not called, so the drawable is never shown as a background. It only
            // supplies the mask, rasterized at its intrinsic size.
            maskBitmap = drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The full mask is later stretched onto the whole buffer, so its intrinsic size sets
            // only its resolution, not its placement.
            maskBitmapRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        } else {
            maskBitmap = null;
            maskBitmapRect = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero width or height, so the buffer is dropped instead and
        // onDraw falls back to a plain draw.
        if (w > 0 && h > 0) {
            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
            bufferCanvasRect  = new Rect(0, 0, bufferCanvas.getWidth(), bufferCanvas.getHeight());
        } else {
            bufferBitmap = null;
            bufferCanvas = null;
            bufferCanvasRect = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: clear the old frame, draw the image, then apply the mask, since
        // DST_IN works only on pixels that are already drawn.
        if (maskBitmap != null && bufferCanvas != null) {
            // Clear buffer canvas
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Draw parent onto buffer
            super.onDraw(bufferCanvas);

            // Draw mask onto buffer
            bufferCanvas.drawBitmap(maskBitmap, maskBitmapRect, bufferCanvasRect, maskPaint);

            // Draw buffer onto parent's canvas
            canvas.drawBitmap(bufferBitmap, 0, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas starts fully transparent, so any area the drawable leaves untouched masks the
        // image out.
        canvas.drawARGB(0, 0, 0, 0);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
