/*
 * Lets a tester draw with a finger on an image view to check the touch panel. The touch listener
 * lazily builds a white bitmap the size of the view and draws a red 5-pixel line segment for each
 * move event. It then reassigns the bitmap to the view so the strokes appear.
 */
package com.rensanex.h.os06.activity.engineering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

/**
 *
 * 测试触摸屏
 */
public class TestTouchPanelActivity extends BaseActivity {

    private LinearLayout bn_back, bn_ok;
    private Paint paint;
    private ImageView iv_canvas;
    /**
     * Created on the first touch and kept for the activity's life, so strokes accumulate across
     * touches.
     */
    private Bitmap baseBitmap;
    private Canvas canvas;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_key;
    }

    @Override
    protected void initView() {
        bn_back = findViewById(R.id.back);
        bn_ok = findViewById(R.id.confirm);
        bn_back.setOnClickListener(this);
        bn_ok.setOnClickListener(this);
        paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        iv_canvas = findViewById(R.id.iv_canvas);
        iv_canvas.setOnTouchListener(touch);
    }

    @Override
    protected void initData() {

    }

    /**
     * 点击事件
     * @param v 所点击的View
     */
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch(v.getId()) {
            case R.id.back:
            case R.id.confirm:
                finish();
                break;
        }
    }

    private View.OnTouchListener touch = new View.OnTouchListener() {
        // The last point drawn to. It is set on down and advanced after each segment, so
        // consecutive moves join into one stroke.
        float startX, startY;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The bitmap is built on touch rather than in initView because by the time the
                    // view can be touched it has its laid-out width and height.
                    if (baseBitmap == null) {
                        baseBitmap = Bitmap.createBitmap(iv_canvas.getWidth(), iv_canvas.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(baseBitmap);
                        canvas.drawColor(Color.WHITE);
                    }
                    startX = motionEvent.getX();
                    startY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x2 = motionEvent.getX();
                    float y2 = motionEvent.getY();
                    canvas.drawLine(startX, startY, x2, y2, paint);
                    startX = motionEvent.getX();
                    startY = motionEvent.getY();
                    iv_canvas.setImageBitmap(baseBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true consumes the down event, which keeps later move events coming to this
            // listener.
            return true;
        }
    };

}
