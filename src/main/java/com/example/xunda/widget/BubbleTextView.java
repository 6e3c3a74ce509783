/*
 * Paints a speech-bubble backdrop under the text: a rounded rectangle filled with the layout's
 * plain background colour, and a small triangle centred below it, pointing down. Bottom padding
 * grows by the triangle's height so the text stays inside the rectangle.
 */
package com.example.xunda.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 气泡文字：圆角底色加下方的小尖角（地图标记上的项目名），底色取布局里的 background 颜色
 */
public class BubbleTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrow;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Triangle height, half-width and corner radius, all 6dp: for example 18px at density 3.
        arrow = 6 * getResources().getDisplayMetrics().density;
        if (getBackground() instanceof ColorDrawable) {
            paint.setColor(((ColorDrawable) getBackground()).getColor());
            // Removing the ColorDrawable keeps the view from also filling its whole rectangle,
            // triangle strip included. Any other background type stays, and the paint keeps its
            // default colour.
            setBackgroundDrawable(null);
        }
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight() - arrow;
        canvas.drawRoundRect(new RectF(0, 0, w, h), arrow, arrow, paint);
        Path path = new Path();
        path.moveTo(w / 2 - arrow, h);
        path.lineTo(w / 2, h + arrow);
        path.lineTo(w / 2 + arrow, h);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
