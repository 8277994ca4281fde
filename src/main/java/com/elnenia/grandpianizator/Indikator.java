/*
 * Draws a circular progress arc inside a square the size of the mafonwidth dimension. SetIndikator
 * turns a position into a sweep angle using the melody length from the activity's dj, and onDraw
 * draws that arc clockwise from the top.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class Indikator extends View {

    MainActivity mainActivity;
    Paint indiPaint;

    int indiColor, activecolor;

    float razmer;
    float margins;
    float gradus = 0;

    RectF oval;

    public Indikator(Context context, MainActivity mainActivity) {
        super(context);
        this.mainActivity = mainActivity;

        activecolor = mainActivity.getResources().getColor(R.color.colorAktiv);
        indiColor = mainActivity.getResources().getColor(R.color.indiColor);

        float wi = getResources().getDimension(R.dimen.mafonwidth);
        // The ring is 77% of the width, centred by equal margins: a width of 100 gives razmer 77
        // and margins 11.5.
        razmer = wi*0.77f;
        margins = (wi-razmer)/2f;
        oval = new RectF();
        oval.set(margins, margins,margins+razmer,margins+razmer);

        indiPaint = new Paint();
        indiPaint.setAntiAlias(true);
        indiPaint.setStyle(Paint.Style.STROKE);
        indiPaint.setColor(indiColor);
        indiPaint.setStrokeWidth(wi*0.035f);

        invalidate();
    }

    public void SetIndikator(int pozis){

        // The last position, dlinaMelodii-1, gives a full 360 degrees; with a length of 5, pozis 2
        // gives 180.
        gradus = 360f/(mainActivity.dj.dlinaMelodii-1)*pozis;

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(oval!=null)
            canvas.drawArc(oval, -90, gradus, false, indiPaint);



    }

}
