/*
 * Gathers finger strokes into one Path and repaints it on every draw. The empty flag records
 * whether anything has been drawn since creation or the last clear(). Touch handling appends
 * points to the path and calls invalidate(), and onDraw only paints the path. getSignatureBitmap
 * renders the same path and paint onto a white bitmap, so the saved image matches what the user
 * sees.
 */
package com.pellarex.sincere.hospice.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the finger draws a signature on, in black strokes.
 */
public class SignaturePad extends View {

    private Path path = new Path();
    private Paint paint = new Paint();
    /**
     * Set on the first touch down and reset only by clear(), so even a single tap counts as a
     * signature.
     */
    private boolean empty = true;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp converted by hand: on a density of 2 the stroke is 6 pixels wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch down starts a new subpath, so separate strokes are not joined by a
                // line.
                path.moveTo(event.getX(), event.getY());
                // A tap alone leaves a dot.
                path.lineTo(event.getX() + 1, event.getY());
                empty = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Historical points are the samples batched into this event since the previous
                // one. Adding them keeps fast strokes curved instead of cutting straight chords
                // between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as cancel, are declined, and the pad is not redrawn for
                // them.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * The strokes on an opaque white background, at the pad's size.
     */
    public Bitmap getSignatureBitmap() {
        // getWidth and getHeight are zero before layout, and createBitmap throws on a zero size,
        // so call this only on a pad that has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
