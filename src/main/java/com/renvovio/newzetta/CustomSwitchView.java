/*
 * Draws a toggle switch by hand, a rounded track and a circular thumb whose look is chosen by
 * mStatus. A drag puts the view in SWITCH_SCROLLING and makes the thumb follow the finger. On
 * release, or on setChecked, handler messages step moveX 5 px at a time toward one end. The new
 * value is committed inside dispatchDraw when the thumb reaches an end, setting isChecked and
 * notifying the listener unless changeFromSet marks the change as programmatic. The track size
 * comes from the layout params or onSizeChanged, with the width at least twice the height.
 */
package com.renvovio.newzetta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CustomSwitchView extends View
{

    private static final int SWITCH_UNCHECKED = 0;
    private static final int SWITCH_CHECKED = 1;
    private static final int SWITCH_SCROLLING = 2;

    private Paint mPaint;
    /**
     * Selects the drawing in dispatchDraw. In SWITCH_SCROLLING the thumb sits at moveX, and
     * reaching either end switches back to a resting status.
     */
    private int mStatus;
    /**
     * These defaults apply until a size is known; the radius is half the height, so the track ends
     * are semicircles.
     */
    private float mWidth = 40.0f;
    private float mHeight = 20.0f;
    private float mRadius = 10.0f;
    private int mCheckedColor = 0xff2f4f4f;
    private int mUnCheckedColor = 0xfff5f5f5;
    private int mLineColor = 0xffa1a1a1;
    private int mThumbColor = 0xffffffff;
    private boolean isChecked = false;
    /**
     * The thumb's centre x; it rests at mRadius when unchecked and at mWidth - mRadius when
     * checked.
     */
    private float moveX = 0.0f;
    /**
     * Set by setChecked so that the next commit in dispatchDraw skips the listener once and then
     * clears it.
     */
    private boolean changeFromSet = false;
    /**
     * isChecked as it was at ACTION_DOWN, compared on ACTION_UP to see whether the drag already
     * flipped the switch.
     */
    private boolean downChecked = false;
    private OnStatusChangedListener onStatusChangedListener;

    /**
     * Message 1 makes one step and, while the thumb is between the ends, loops back through
     * message 0; message 2 loops on itself. Both move left when checked and right when unchecked,
     * so they head for the end opposite the current value, and each message is sent without delay.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    handler.sendEmptyMessage(1);
                    break;
                case 1:
                    if (isChecked)
                    {
                        moveX -= 5;
                    } else
                    {
                        moveX += 5;
                    }

                    invalidate();
                    // Stepping stops at or past an end, and the draw triggered by invalidate
                    // clamps moveX and commits. With width 40 and radius 10, releasing at 18 while
                    // unchecked gives 23, 28, then 33, which stops because it is at least 30.
                    if (moveX <= mRadius || moveX >= mWidth - mRadius)
                    {

                    } else
                    {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case 2:
                    if (isChecked)
                    {
                        moveX -= 5;
                    } else
                    {
                        moveX += 5;
                    }

                    invalidate();
                    if (moveX <= mRadius || moveX >= mWidth - mRadius)
                    {

                    } else
                    {
                        handler.sendEmptyMessage(2);
                    }
                    break;
            }
        }
    };
    /**
     * Inset applied to every track rectangle and to the thumb radius.
     */
    private int strokeWidth = 1;

    public CustomSwitchView(Context context)
    {
        super(context);
        setClickable(true);
    }

    public CustomSwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
        // Only this constructor installs a default listener, which writes the reported status back
        // into isChecked; setOnStatusChangedListener replaces it.
        onStatusChangedListener = new OnStatusChangedListener()
        {
            @Override
            public void onStatusChanged(boolean status)
            {
                isChecked = status;
            }
        };
    }

    public CustomSwitchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // params.height / 2 is integer division, so an odd height such as 21 gives radius 10; a
        // square 30 by 30 request is drawn 60 wide.
        mHeight = params.height;
        if (params.height >= params.width)
        {
            mWidth = params.height * 2;
        } else
        {
            mWidth = params.width;
        }
        mRadius = params.height / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same rule applied to the measured size: 100 by 40 gives width 100 and radius 20.
        mHeight = h;
        if (h >= w)
        {
            mWidth = h * 2;
        } else
        {
            mWidth = w;
        }
        mRadius = h / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // A new Paint is made on every draw. Each branch fills the track, strokes its outline,
        // then fills and strokes the thumb at its resting or current x.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (mStatus == SWITCH_UNCHECKED)
        {
            mPaint.setColor(mUnCheckedColor);
            mPaint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
            canvas.drawRoundRect(rectF, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mLineColor);
            RectF rectFl = new RectF(strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rectFl, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mThumbColor);
            canvas.drawCircle(mRadius, mRadius, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mLineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mRadius, mRadius, mRadius - strokeWidth, mPaint);
        } else if (mStatus == SWITCH_CHECKED)
        {
            mPaint.setColor(mCheckedColor);
            mPaint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
            canvas.drawRoundRect(rectF, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mLineColor);
            RectF rectFl = new RectF(strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rectFl, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mThumbColor);
            canvas.drawCircle(mWidth - mRadius, mRadius, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mLineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mWidth - mRadius, mRadius, mRadius - strokeWidth, mPaint);
        } else if (mStatus == SWITCH_SCROLLING)
        {
            // Reaching an end commits the value: moveX is clamped, status and isChecked are set,
            // and the listener is told unless the change came from setChecked.
            if (moveX <= mRadius)
            {
                isChecked = false;
                mStatus = SWITCH_UNCHECKED;
                moveX = mRadius;
                if (changeFromSet)
                {
                    changeFromSet = false;
                } else if (onStatusChangedListener != null)
                {
                    onStatusChangedListener.onStatusChanged(false);
                }
            } else if (moveX >= mWidth - mRadius)
            {
                isChecked = true;
                moveX = mWidth - mRadius;
                mStatus = SWITCH_CHECKED;
                if (changeFromSet)
                {
                    changeFromSet = false;
                } else if (onStatusChangedListener != null)
                {
                    onStatusChangedListener.onStatusChanged(true);
                }
            }
            // The track splits at the thumb: checked colour runs from the left edge to the thumb's
            // right edge, and unchecked colour from its left edge to the right end, with the
            // outline and thumb drawn on top.
            mPaint.setColor(mCheckedColor);
            mPaint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(strokeWidth, strokeWidth, moveX + mRadius - strokeWidth, mHeight - strokeWidth);
            canvas.drawRoundRect(rectF, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mUnCheckedColor);
            mPaint.setStyle(Paint.Style.FILL);
            RectF rectFu = new RectF(moveX - mRadius + strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
            canvas.drawRoundRect(rectFu, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mLineColor);
            RectF rectFl = new RectF(strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rectFl, mRadius - strokeWidth, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mThumbColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(moveX, mRadius, mRadius - strokeWidth, mPaint);
            mPaint.setColor(mLineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(moveX, mRadius, mRadius - strokeWidth, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downChecked = isChecked;
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                mStatus = SWITCH_SCROLLING;
                // The thumb follows the finger's x directly; any crossing of an end is committed
                // by the draw this schedules.
                moveX = event.getX();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                mStatus = SWITCH_SCROLLING;
                // Released between the ends, so the thumb animates toward the end opposite the
                // current value.
                if (moveX > mRadius && moveX < mWidth - mRadius)
                {
                    handler.sendEmptyMessage(0);
                    return true;
                } else if (isChecked != downChecked)
                {
                    // dragged to the other end: drawing has already switched it
                    mStatus = isChecked ? SWITCH_CHECKED : SWITCH_UNCHECKED;
                    break;
                } else
                {
                    // Released at an end without a flip, as after a plain tap: the thumb restarts
                    // from the current end and animates to the other, so a tap toggles.
                    if (isChecked)
                    {
                        moveX = mWidth - mRadius;
                    } else
                    {
                        moveX = mRadius;
                    }
                    handler.sendEmptyMessage(2);
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture redraws the committed value in its resting position.
                mStatus = isChecked ? SWITCH_CHECKED : SWITCH_UNCHECKED;
                invalidate();
                break;
        }
        // ACTION_DOWN returned early; other actions go through super, which performs the click on
        // up because the view is clickable.
        return super.onTouchEvent(event);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener)
    {
        this.onStatusChangedListener = onStatusChangedListener;
    }

    public void setSwitchClickable(boolean clickable)
    {
        setClickable(clickable);
    }

    /**
     * isChecked changes only when a draw commits the end position, so during an animation this
     * still returns the old value.
     */
    public boolean isChecked()
    {
        return isChecked;
    }

    /**
     * Animates from the current end to the other with message 2 and suppresses the listener for
     * that change; a call with the current value does nothing.
     */
    public void setChecked(boolean checked)
    {
        if (isChecked == checked)
            return;
        if (isChecked)
        {
            moveX = mWidth - mRadius;
        } else
        {
            moveX = mRadius;
        }
        mStatus = SWITCH_SCROLLING;
        changeFromSet = true;
        handler.sendEmptyMessage(2);
    }

    /**
     * Called from dispatchDraw with the committed value.
     */
    public interface OnStatusChangedListener
    {
        void onStatusChanged(boolean isChecked);
    }
}
