/*
 * A small stand-in for the third-party ThreeStateSwitch widget (ir.oveissi.threestateswitch),
 * which no package registry serves. It is written from the app's own calls only
 * (HealthChecklistAdapter, ChecklistAdapter, VaccineStatusVAdapter): the inflation constructors,
 * changeState(int), setOnChangeListener(...) and the nested OnStateChangeListener interface.
 *
 * The switch has three segments: left is state -1, middle is state 0, right is state 1. The
 * current state's segment is filled with its own colour. changeState reports every state it is
 * given to the listener, including the one an adapter sets while binding a row, so an unanswered
 * row reports 0. A tap picks the segment it lands in.
 */
package ir.oveissi.threestateswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ThreeStateSwitch extends View {

    /**
     * Receives the state after every change: -1, 0 or 1.
     */
    public interface OnStateChangeListener {
        void OnStateChangeListener(int state);
    }

    private static final int COLOR_TRACK = Color.parseColor("#E0E0E0");
    private static final int COLOR_BORDER = Color.parseColor("#9E9E9E");
    private static final int COLOR_LEFT = Color.parseColor("#C62828");
    private static final int COLOR_MIDDLE = Color.parseColor("#757575");
    private static final int COLOR_RIGHT = Color.parseColor("#2E7D32");

    private int state = 0;
    private OnStateChangeListener onStateChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ThreeStateSwitch(Context context) {
        super(context);
    }

    public ThreeStateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeStateSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Shows the given state (-1 left, 0 middle, 1 right) and reports it to the listener.
     */
    public void changeState(int state) {
        this.state = state;
        invalidate();
        if (onStateChangeListener != null) {
            onStateChangeListener.OnStateChangeListener(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets 120dp x 36dp; an exact size from the layout is kept.
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (120 * density), widthMeasureSpec);
        int height = resolveSize((int) (36 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float third = (right - left) / 3f;
        float radius = 6 * density;

        // the track
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TRACK);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // the current state's segment
        int segment = state + 1;
        if (segment >= 0 && segment <= 2) {
            if (state == -1) {
                paint.setColor(COLOR_LEFT);
            } else if (state == 0) {
                paint.setColor(COLOR_MIDDLE);
            } else {
                paint.setColor(COLOR_RIGHT);
            }
            rect.set(left + segment * third, top, left + (segment + 1) * third, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // the outline and the two dividers
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(COLOR_BORDER);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawLine(left + third, top, left + third, bottom, paint);
        canvas.drawLine(left + 2 * third, top, left + 2 * third, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                float third = getWidth() / 3f;
                float x = event.getX();
                if (x < third) {
                    changeState(-1);
                } else if (x < 2 * third) {
                    changeState(0);
                } else {
                    changeState(1);
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
