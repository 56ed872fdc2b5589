package com.mahfa.dnswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the DayNightSwitch library (com.mahfa.dnswitch, no registry serves it): a View
 * that toggles between day and night on a tap and tells its listener. Only the members the app
 * calls are here.
 */
public class DayNightSwitch extends View {
    private boolean night = false;
    private DayNightSwitchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DayNightSwitch(Context context) {
        this(context, null);
    }

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                night = !night;
                invalidate();
                if (listener != null) {
                    listener.onSwitch(night);
                }
            }
        });
    }

    public void setListener(DayNightSwitchListener listener) {
        this.listener = listener;
    }

    public boolean isNight() {
        return night;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(night ? Color.rgb(40, 50, 90) : Color.rgb(120, 190, 240));
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(night ? Color.rgb(230, 230, 230) : Color.rgb(255, 200, 40));
        canvas.drawCircle(night ? w - h / 2 : h / 2, h / 2, h * 0.4f, paint);
    }
}
