/*
 * Draws a circular progress ring: a square area based on the smaller side of the view, an optional
 * filled background circle, a full grey ring, an arc starting at 12 o'clock that sweeps
 * progress/maxProgress of 360 degrees, and the percentage text in the middle. Colours come from
 * XML attributes in the two-argument constructor. Both constructors call init() so that the oval
 * and paint exist before onDraw runs. Callers change progress with setProgress on the UI thread,
 * or with setProgressNotInUiThread from other threads.
 */
package com.web.old.fly.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.web.old.R;

/**
 * 实现圆形进度条
 */
public class CircleProgressBar extends View {
    //进度条粗细
    private final int progressStrokeWidth = 2;
    //圆形背景颜色 默认透明
    private int bgCircle = 0;

    private int bgArc = 0xff848484;
    /**
     * Opaque white by default; the progressAcr attribute overrides it.
     */
    private int progressAcr = 0xffffffff;
    //用于定义的圆弧的形状和大小的界限
    public RectF oval;
    //最大进度
    private int maxProgress = 100;
    //当前进度
    private int progress = 0;
    //画笔
    public Paint paint;

    /**
     * 初始化各个参数
     */
    private void init() {
        // onDraw uses both objects without null checks, so every constructor must call init before
        // the first draw.
        oval = new RectF();
        paint = new Paint();
    }

    private final int mValueAngel90 = 90;
    private final int mValueAngel360 = 360;
    /**
     * Moves the text baseline up by twice the stroke width, which is 4 px.
     */
    private final int mHeightOffset = 2 * progressStrokeWidth;
    private final int mDefaultBgColor = 0xff848484;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画最外层的大圆环,注意线宽对轮廓的影响
        int roundWidth = getWidth();
        int roundHeight = getHeight();
        // Uses the smaller side so the ring stays circular, anchored at the top-left corner; for
        // example, a 200x120 view draws inside 120x120.
        if (roundWidth != roundHeight) {
            int min = Math.min(roundWidth, roundHeight);
            roundWidth = min;
            roundHeight = min;
        }
        // A 1 px inset on each side keeps the 2 px stroke, which is centred on the path, from
        // being clipped at the view edges.
        oval.left = 1;
        oval.top = 1;
        oval.right = roundWidth - 1; // -1 避免画出右侧边缘缺失!!!
        oval.bottom = roundHeight - 1; // -1 避免画出下侧边缘缺失!!!

        int centreX;
        int centreY;

        canvas.drawColor(Color.TRANSPARENT);

        paint.setAntiAlias(true);
        paint.setColor(bgCircle);

        centreX = roundWidth / 2; //获取圆心的x坐标
        centreY = roundHeight / 2;//获取圆心的y坐标

        // With a side of 120 the centre is 60 and the radius is 58.
        int rad = centreX - progressStrokeWidth;//圆环的半径
        // bgCircle defaults to 0, which is fully transparent, so this fill stays invisible unless
        // the attribute supplies a colour with alpha.
        canvas.drawCircle(centreX, centreY, rad, paint);

        paint.setStrokeWidth(progressStrokeWidth);//设置画笔的宽度
        paint.setStyle(Paint.Style.STROKE);//设置空心

        paint.setColor(bgArc);
        paint.setColor(Color.parseColor("#ff848484"));

        // A start angle of -90 puts the start at 12 o'clock, and positive sweeps run clockwise.
        canvas.drawArc(oval, -mValueAngel90, mValueAngel360, false, paint);//绘制外边缘薄灰色圈

        //画圆弧 ，画圆环的进度
        paint.setColor(progressAcr);
        // Float division avoids integer truncation; for example, 25/100 gives a 90-degree quarter
        // arc. Progress is not clamped.
        canvas.drawArc(oval, -mValueAngel90, ((float) progress / (float) maxProgress) * mValueAngel360, false, paint);  // 最后个参数False 表示弧线不封闭

        //画提示文字
        paint.setStrokeWidth(1);
        // The text size is a quarter of the side, so a 120 px side gives 30 px text.
        int textSize = roundHeight / 4;
        String text = progress + "%";
        int textWidth;
        paint.setTextSize(textSize);

        textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);//设置实心
        paint.setColor(0xffffffff);

        // The y value passed to drawText is the baseline, so adding half the text size roughly
        // centres the text vertically.
        canvas.drawText(text, centreX - textWidth / 2 - progressStrokeWidth, centreY + textSize / 2 - mHeightOffset, paint); //文字位置处理

    }


    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * 更新进度条进度
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        // invalidate must run on the UI thread; from other threads, use setProgressNotInUiThread.
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate schedules the redraw on the UI thread from any thread.
        this.postInvalidate();
    }

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styled attributes are read once here, and the array must be recycled after reading.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        bgCircle = mTypedArray.getInt(R.styleable.CircleProgressBar_bgCircle, 0);
        bgArc = mTypedArray.getInt(R.styleable.CircleProgressBar_bgArc, mDefaultBgColor);
        progressAcr = mTypedArray.getInt(R.styleable.CircleProgressBar_progressAcr, 0xffffffff);

        mTypedArray.recycle();
        init();
    }
}
