package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The chip row: its children (10, 100, 1000, 10000 in game_rolltable) are the options, one selected at a time,
 * the first at start.
 */
public class GameBetButton extends LinearLayout implements View.OnClickListener {

    private int mSelected;

    public GameBetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        select(0);
    }

    @Override
    public void onClick(View v) {
        select(indexOfChild(v));
    }

    private void select(int index) {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    /** The chosen chip's option id: its 1-based position (1 = 10, 2 = 100, 3 = 1000, 4 = 10000). */
    public long getBetOptionId() {
        return mSelected + 1;
    }
}
