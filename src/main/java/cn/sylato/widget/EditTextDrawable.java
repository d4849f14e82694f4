package cn.sylato.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field whose left and right compound drawables act as buttons (for example an eye that
 * shows the password): a tap on one is reported to the listener instead of moving the cursor.
 */
public class EditTextDrawable extends AppCompatEditText {

    public interface DrawableListener {
        void onLeft();

        void onRight();
    }

    private DrawableListener drawableListener;

    public EditTextDrawable(Context context) {
        super(context);
    }

    public EditTextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableListener(DrawableListener drawableListener) {
        this.drawableListener = drawableListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[0];
            Drawable right = drawables[2];
            if (left != null && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                drawableListener.onLeft();
                return true;
            }
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableListener.onRight();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
