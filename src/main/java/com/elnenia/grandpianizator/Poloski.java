/*
 * Draws staff-like horizontal lines across the screen width, plus three thin filled bars at the
 * left edge. Starter derives the line spacing from the given height, and onDraw uses the stored
 * spacing and width.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class Poloski extends View {

    MainActivity mainActivity;
    Paint uberPaint;

    int rulercolor;
    float stanVysota=0f;
    float liniaVysota=0f;
    float screenWidth=0f;

    public Poloski(Context context, MainActivity mainActivity) {
        super(context);
        this.mainActivity = mainActivity;
        rulercolor = mainActivity.getResources().getColor(R.color.nitkistan7);

        uberPaint = new Paint();
        uberPaint.setStyle(Paint.Style.FILL);
        uberPaint.setAntiAlias(true);
    }


    public void Starter(float vysota, float shirina){
        this.screenWidth = shirina;

        stanVysota = Math.round(vysota*0.65);
        // The staff area is 65% of the height, split into 28 spacings: a height of 1000 gives 650
        // and a spacing of round(23.21) = 23.
        liniaVysota = Math.round(stanVysota/28f);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {

            uberPaint.setStyle(Paint.Style.STROKE);
            uberPaint.setColor(rulercolor);
            uberPaint.setStrokeWidth(1);

            for (int z = 0; z < 30; z++) {
                // Passes z from 4 to 8, 12 to 16 and 20 to 24, giving three groups of five lines,
                // each shifted up by two spacings.
                if (z > 3 && (z < 9 || z > 11) && (z < 17 || z > 19) && z < 25) {
                    canvas.drawLine(0, liniaVysota * z - liniaVysota * 2, screenWidth, liniaVysota * z - liniaVysota * 2, uberPaint);
                }
            }

            uberPaint.setStyle(Paint.Style.FILL);

            // Each bar spans z = 4 to 8, then 12 to 16 and 20 to 24, covering exactly one
            // five-line group; its width is 1/200 of the screen.
            canvas.drawRect(0, liniaVysota * 4 - liniaVysota * 2, screenWidth / 200f, liniaVysota * 8 - liniaVysota * 2, uberPaint);
            canvas.drawRect(0, liniaVysota * 12 - liniaVysota * 2, screenWidth / 200f, liniaVysota * 16 - liniaVysota * 2, uberPaint);
            canvas.drawRect(0, liniaVysota * 20 - liniaVysota * 2, screenWidth / 200f, liniaVysota * 24 - liniaVysota * 2, uberPaint);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
