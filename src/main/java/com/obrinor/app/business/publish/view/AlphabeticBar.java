package com.obrinor.app.business.publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obrinor.app.business.publish.adapter.MyAlphabetIndexer;

/**
 * The index bar beside the contact list: "*" (recent contacts), A to Z and "#", drawn top to
 * bottom in equal slots. Touching or dragging over a letter scrolls the list so the first row of
 * that letter's section is at the top; a letter with no section leaves the list where it is.
 */
public class AlphabeticBar extends View {

    static final String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private MyAlphabetIndexer myAlphabetIndexer;
    /**
     * The letter under the finger, drawn highlighted; null when not touched.
     */
    private String touchedLetter;

    public AlphabeticBar(Context context) {
        this(context, null);
    }

    public AlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setMyAlphabetIndexer(MyAlphabetIndexer myAlphabetIndexer) {
        this.myAlphabetIndexer = myAlphabetIndexer;
    }

    /**
     * The letter whose slot holds y; above or below the bar, the first or the last. E.g. on a bar
     * 280 px high each of the 28 slots is 10 px, so y = 15 gives "A".
     */
    String letterAt(float y) {
        int index = (int) (y / getHeight() * LETTERS.length);
        return LETTERS[Math.max(0, Math.min(index, LETTERS.length - 1))];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getHeight() / LETTERS.length;
        float baseline = slot / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(LETTERS[i].equals(touchedLetter) ? 0xFF00BBFF : 0xFF666666);
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String letter = letterAt(event.getY());
                if (!letter.equals(touchedLetter)) {
                    touchedLetter = letter;
                    invalidate();
                    if (recyclerView != null && myAlphabetIndexer != null) {
                        int position = myAlphabetIndexer.getPositionForSection(letter);
                        if (position >= 0) {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedLetter = null;
                invalidate();
                break;
        }
        return true;
    }
}
