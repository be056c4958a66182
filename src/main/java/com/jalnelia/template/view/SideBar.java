package com.jalnelia.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrivia.car.R;

/**
 * Vertical A-Z index bar drawn in code. Touching or sliding over it reports the letter under the
 * finger each time it changes, and shows that letter in the hint TextView while pressed.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /** index of the letter under the finger, -1 when not pressed */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private int textColor;
    private int selectColor;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor = getResources().getColor(R.color.six_content);
        selectColor = getResources().getColor(R.color.main_blue);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The TextView that shows the pressed letter; it is hidden again when the finger lifts.
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float singleHeight = height / (float) LETTERS.length;
        // Letters fill about 70 % of a slot, but never more than 14sp.
        float maxSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(Math.min(singleHeight * 0.7f, maxSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = (fm.descent - fm.ascent) / 2 - fm.descent;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean selected = i == choose;
            paint.setColor(selected ? selectColor : textColor);
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2 + baselineShift;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY() - getPaddingTop();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        final int oldChoose = choose;
        // The slot under the finger, kept inside the bar when the finger slides past its ends.
        int c = height <= 0 ? 0 : (int) (y / height * LETTERS.length);
        c = Math.max(0, Math.min(LETTERS.length - 1, c));

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(0x22000000);
                if (oldChoose != c) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
