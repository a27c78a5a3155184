package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveView library, which no registry here serves: a view filled from the
 * bottom to the progress percent, its top edge drawn as a wave.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;

    public WaveView(Context context, AttributeSet attrs) {

        super(context, attrs);
        paint.setColor(Color.rgb(0x3d, 0x9b, 0xe9));
    }

    public void setProgress(int progress) {

        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float width = getWidth();
        float level = getHeight() * (100 - progress) / 100f;
        float amplitude = getHeight() / 40f;

        path.reset();
        path.moveTo(0, level);
        for (float x = 0; x <= width; x += 4)
            path.lineTo(x, level + amplitude * (float) Math.sin(x / width * 4 * Math.PI));
        path.lineTo(width, getHeight());
        path.lineTo(0, getHeight());
        path.close();

        canvas.drawPath(path, paint);
    }
}
