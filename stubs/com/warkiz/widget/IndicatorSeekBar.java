// Stand-in for com.warkiz.widget.IndicatorSeekBar (1.x): a SeekBar over a float range (default 0..100, in tenths) with four callbacks.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class IndicatorSeekBar extends FrameLayout {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        /** Reported only for a bar with ticks; this one has none. */
        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);

        /** thumbPosOnTick is -1: there are no ticks. */
        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    private static final int STEPS_PER_UNIT = 10;

    private final SeekBar bar;
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private OnSeekBarChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library's bar, which draws its own track and a floating indicator showing the
        // value, this stub wraps a plain SeekBar with no indicator or ticks.
        bar = new SeekBar(context);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser) {
                if (fromUser) update(min + step / (float) STEPS_PER_UNIT, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this, -1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
        syncBar();
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        syncBar();
        update(progress, false);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        syncBar();
        update(progress, false);
    }

    public float getProgress() {
        return progress;
    }

    /** Clamps to min..max; a change is reported with fromUserTouch false. */
    public void setProgress(float progress) {
        update(progress, false);
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void update(float value, boolean fromUser) {
        value = Math.max(min, Math.min(max, value));
        if (value == progress) return;
        progress = value;
        if (!fromUser) syncBar();
        if (listener != null) listener.onProgressChanged(this, Math.round(progress), progress, fromUser);
    }

    private void syncBar() {
        bar.setMax(Math.round((max - min) * STEPS_PER_UNIT));
        bar.setProgress(Math.round((progress - min) * STEPS_PER_UNIT));
    }
}
