/*
 * Measures itself as a 120 dp square unless its parent sets the size, draws a dark translucent
 * disc with a white knob at the touch point, and maps each touch position to one of five commands.
 * A command reaches the device only when it differs from the last one sent, so sliding within one
 * sector sends nothing more. Lifting or cancelling the touch recentres the knob and sends stop.
 */
package cn.sylato.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysatec.Device;

/**
 * A round pad that turns the camera (or drives the pet car): pushing the knob up, down, left or
 * right sends that turn to the device, and letting go stops it. The commands are the direction
 * pad's (1 up, 2 down, 6 left, 3 right, 0 stop) at the device's speed level.
 */
public class JoystickView extends View {
    private static final int STOP = 0, UP = 1, DOWN = 2, RIGHT = 3, LEFT = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Device device;
    /**
     * The last command sent; starting at STOP means a first touch in the dead zone sends nothing.
     */
    private int direction = STOP;
    /**
     * -1 means no touch, and onDraw then puts the knob at the centre.
     */
    private float knobX = -1, knobY = -1;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 this is 360 px; resolveSize keeps it unless the parent's spec is exact or
        // smaller.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX < 0 ? cx : knobX, knobY < 0 ? cy : knobY, r / 3, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                knobX = event.getX();
                knobY = event.getY();
                // The offset is taken from the view's centre, not the view's corner.
                turn(directionOf(knobX - getWidth() / 2f, knobY - getHeight() / 2f));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = knobY = -1;
                turn(STOP);
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }

    private int directionOf(float dx, float dy) {
        // Inside the inner third nothing turns.
        if (Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 6f) {
            return STOP;
        }
        // A 120 px view has a 20 px dead zone; a touch 30 px right and 10 px up lies 31.6 px out,
        // and since 30 > 10 it gives RIGHT.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? RIGHT : LEFT;
        }
        return dy > 0 ? DOWN : UP;
    }

    private void turn(int newDirection) {
        // With no device nothing is sent and direction keeps its old value, so the next change
        // after setDevice still goes out.
        if (newDirection == direction || device == null) {
            return;
        }
        direction = newDirection;
        device.advancedSettings.setPtzLevel(direction, device.deviceInfo.speedLevel);
    }
}
