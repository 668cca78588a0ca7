/*
 * Draws a horizontal row of star outlines, each filled from the left as far as the rating reaches
 * into it, and lets a tap or drag set that rating. The constructor reads attributes once to fix
 * the star count, preferred size, step and indicator mode, and setRating clamps every value and
 * asks for a redraw. onMeasure asks for one square cell per star, and cellSize shrinks the cells
 * to fit the space the view actually got. onDraw and onTouchEvent both convert between x positions
 * and rating through that same cell size.
 */
package com.obtevan.reval.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtevan.reval.R;

/**
 * A row of stars (5 unless srb_numberOfStars says otherwise) filled up to the rating. A touch sets
 * the rating, rounded up to srb_stepSize, unless srb_isIndicator is true.
 */
public class SimpleRatingBar extends View {

    /**
     * Opaque amber ARGB colour, used for both the fill and the outline.
     */
    private static final int STAR_COLOR = 0xFFFFB300;

    private int numberOfStars;
    private float rating, starSize, stepSize;
    private boolean isIndicator;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRatingBar);
        numberOfStars = Math.max(1, a.getInt(R.styleable.SimpleRatingBar_srb_numberOfStars, 5));
        // The default is 20 dp in pixels, e.g. 40 px at density 2.
        starSize = a.getDimension(R.styleable.SimpleRatingBar_srb_starSize, 20 * getResources().getDisplayMetrics().density);
        stepSize = a.getFloat(R.styleable.SimpleRatingBar_srb_stepSize, 1f);
        isIndicator = a.getBoolean(R.styleable.SimpleRatingBar_srb_isIndicator, false);
        // Runs after numberOfStars is read, because setRating clamps to it.
        setRating(a.getFloat(R.styleable.SimpleRatingBar_srb_rating, 0f));
        a.recycle();
        fillPaint.setColor(STAR_COLOR);
        borderPaint.setColor(STAR_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The outline is one dp wide, e.g. 3 px at density 3.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Clamped to [0, numberOfStars]: with 5 stars, 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0f, Math.min(numberOfStars, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width for 5 stars of 40 px is 200 px plus padding; resolveSize then adjusts
        // this to the parent's spec.
        int w = (int) (numberOfStars * starSize) + getPaddingLeft() + getPaddingRight();
        int h = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /**
     * Cell side that fits both ways: the smaller of width per star and content height, so the
     * stars stay square. It is zero or negative before layout.
     */
    private float cellSize() {
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) numberOfStars,
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        if (size <= 0)
            return;
        // The outer radius leaves one stroke width of margin, so the outline stays inside the
        // cell.
        float r = size / 2 - borderPaint.getStrokeWidth();
        float cy = getPaddingTop() + size / 2;
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * size, cx = left + size / 2;
            star.reset();
            for (int k = 0; k < 10; k++) {
                // Ten points 36 degrees apart, starting at the top (k = 0 gives -90 degrees). Even
                // points lie on the outer radius and odd ones at 40 percent of it, which forms a
                // five-pointed star.
                double angle = Math.PI * (k / 5.0 - 0.5);
                float radius = k % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (radius * Math.cos(angle)), y = cy + (float) (radius * Math.sin(angle));
                if (k == 0)
                    star.moveTo(x, y);
                else
                    star.lineTo(x, y);
            }
            star.close();
            // Share of star i to fill: rating 3.5 gives 1 for stars 0 to 2, 0.5 for star 3 and 0
            // for star 4.
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0) {
                canvas.save();
                // Clips the fill to the left part of the cell, so star 3 above is filled over the
                // left 20 px of its 40. save and restore keep the clip from reaching later stars.
                canvas.clipRect(left, 0, left + size * fill, getHeight());
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(star, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An indicator or disabled bar leaves the event to View and never changes the rating.
        if (isIndicator || !isEnabled())
            return super.onTouchEvent(event);
        float size = cellSize();
        if (size > 0) {
            float value = (event.getX() - getPaddingLeft()) / size;
            float step = stepSize > 0 ? stepSize : 1f;
            // Rounds up to the next step. With a 40 px cell, x minus padding of 90 gives 2.25, and
            // step 0.5 gives ceil(4.5) * 0.5 = 2.5. A non-positive step acts as 1, so the division
            // is never by zero.
            setRating((float) Math.ceil(value / step) * step);
        }
        // Keeps a scrolling parent from taking over while the finger drags across the stars.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Consuming every event, ACTION_DOWN included, is what makes the following MOVE events
        // arrive here.
        return true;
    }
}
