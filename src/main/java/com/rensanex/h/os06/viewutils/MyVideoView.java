package com.rensanex.h.os06.viewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音/放音测试时显示的声音动画：一排高低起伏的音量条，可见时不断刷新
 */
public class MyVideoView extends View {
    private static final int BAR_COUNT = 9;
    private static final long FRAME_TIME = 100; // ms

    private final Paint paint = new Paint();
    private int frame = 0;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        int height = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            // 每条高度按正弦起伏，相邻音量条错开相位
            float level = 0.3f + 0.7f * (float) Math.abs(Math.sin((frame + i * 2) * Math.PI / 8));
            float barHeight = height * level;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, (height - barHeight) / 2, left + barWidth, (height + barHeight) / 2, paint);
        }
        if (getVisibility() == VISIBLE) {
            frame++;
            postInvalidateDelayed(FRAME_TIME);
        }
    }
}
