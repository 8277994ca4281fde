/*
 * Draws the melody's steps as a grid of numbered square cells, vryadu to a row, and turns touches
 * on that grid into seeks. Starter must run first: it stores the screen width and melody length
 * and creates the lists. TimeBarMaker then works out the cell size, builds each cell's rectangles
 * and label position, and resizes mainActivity.timeholder and hoverflag. TimebarKey maps a touch
 * to a step index, switches the mainActivity.dj flags to seek mode, moves globalcounter and the
 * scroller, and marks the step through DerniPreAktiv. onDraw colours each cell by its channel
 * state and by whether it is dj.zvonkaya, then outlines the pre-active step.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class TimeBar extends View {

    MainActivity mainActivity;
    /**
     * Three colour sets: normal, disabled for a switched-off channel, and ringing for the
     * dj.zvonkaya step, plus a thick outline for the pre-active step.
     */
    Paint zalivkaPaint, obvPaint, textPaint, zalivkaDisabledPaint, obvDisabledPaint, textDisabledPaint,
            zvonkayaPaint, preaktivPaint, zvonkayaDisPaint;
    /**
     * zalivka and obvodka hold the same rectangle per step, one filled and one stroked; textX and
     * textY hold each label's anchor, all indexed by step.
     */
    ArrayList<RectF> zalivka, obvodka;
    ArrayList<Float> textX, textY;
    RectF zvonkaya, preaktivnaya;
    /**
     * razmer is the cell side in pixels, skokaRyadov the row count and preaktivIndex the step
     * drawn with the thick outline.
     */
    int dlinaMelodii, screenWidth, flagnote, razmer = 0, preaktivIndex = 0, skokaRyadov = 0;
    /**
     * Cells per row; layout, hit testing and SetPin all divide by this.
     */
    int vryadu = 22;
    float timebarmarg = getResources().getDimension(R.dimen.mafonwidth),
            timebarmarg2 = getResources().getDimension(R.dimen.menuelement),
            timebarmargtop = getResources().getDimension(R.dimen.timebarmargtop),
            strokewidth = getResources().getDimension(R.dimen.timebarstrokewidth),
            txtsize = getResources().getDimension(R.dimen.timebartxt);
    /**
     * Channel code per step, the same list the caller passed in; onDraw draws nothing while it is
     * still null, that is before the first TimeBarMaker.
     */
    ArrayList<Integer> kanalCode;
    /**
     * Last index picked by touch, so that touching the same cell again skips the seek unless izHor
     * is set.
     */
    int oldPreactiveFrame = 0;

    public TimeBar(Context context, MainActivity in) {
        super(context);

        mainActivity = in;
        int zalivkaCOLORS = mainActivity.getResources().getColor(R.color.timebarColor);
        int obvCOLORS = mainActivity.getResources().getColor(R.color.timebarOutlineColor);
        int textCOLORS = mainActivity.getResources().getColor(R.color.darkwhite);
        int zvonCOLORS = mainActivity.getResources().getColor(R.color.colorAktiv);
        int zalivkaDisabledCOLORS = mainActivity.getResources().getColor(R.color.timebarDisabledColor);
        int obvDisabledCOLORS = mainActivity.getResources().getColor(R.color.timebarDisabledOutlineColor);
        int textDisabledCOLORS = mainActivity.getResources().getColor(R.color.timebarDisabledTextColor);
        int zvonDisabledCOLORS = mainActivity.getResources().getColor(R.color.colorAktivDis);

        zalivkaPaint = new Paint();
        zalivkaPaint.setStyle(Paint.Style.FILL);
        zalivkaPaint.setColor(zalivkaCOLORS);
        zalivkaPaint.setAntiAlias(true);

        obvPaint = new Paint();
        obvPaint.setStyle(Paint.Style.STROKE);
        obvPaint.setColor(obvCOLORS);
        obvPaint.setAntiAlias(true);
        obvPaint.setStrokeWidth(strokewidth);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textCOLORS);
        textPaint.setTextSize(txtsize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        zalivkaDisabledPaint = new Paint();
        zalivkaDisabledPaint.setStyle(Paint.Style.FILL);
        zalivkaDisabledPaint.setColor(zalivkaDisabledCOLORS);
        zalivkaDisabledPaint.setAntiAlias(true);

        obvDisabledPaint = new Paint();
        obvDisabledPaint.setStyle(Paint.Style.STROKE);
        obvDisabledPaint.setColor(obvDisabledCOLORS);
        obvDisabledPaint.setAntiAlias(true);
        obvDisabledPaint.setStrokeWidth(strokewidth);

        textDisabledPaint = new Paint();
        textDisabledPaint.setStyle(Paint.Style.FILL);
        textDisabledPaint.setColor(textDisabledCOLORS);
        textDisabledPaint.setTextSize(txtsize);
        textDisabledPaint.setTextAlign(Paint.Align.CENTER);
        textDisabledPaint.setAntiAlias(true);

        zvonkayaPaint = new Paint();
        zvonkayaPaint.setStyle(Paint.Style.FILL);
        zvonkayaPaint.setColor(zvonCOLORS);
        zvonkayaPaint.setAntiAlias(true);

        zvonkayaDisPaint = new Paint();
        zvonkayaDisPaint.setStyle(Paint.Style.FILL);
        zvonkayaDisPaint.setColor(zvonDisabledCOLORS);
        zvonkayaDisPaint.setAntiAlias(true);

        preaktivPaint = new Paint();
        preaktivPaint.setStyle(Paint.Style.STROKE);
        preaktivPaint.setColor(textCOLORS);
        preaktivPaint.setAntiAlias(true);
        // Twice the normal stroke width so the pre-active outline stays visible over the ordinary
        // outline drawn beneath it.
        preaktivPaint.setStrokeWidth(strokewidth*2);
    }

    /**
     * TimeBarMaker clears these lists, so this must be called before it; the pre-active frame is
     * reset to step 0.
     */
    public void Starter(int serviceScreenWidth, int serviceDLinaMelody) {
        oldPreactiveFrame = 0;
        screenWidth = serviceScreenWidth;
        dlinaMelodii = serviceDLinaMelody;
        textY = new ArrayList<Float>();
        textX = new ArrayList<Float>();
        zalivka = new ArrayList<RectF>();
        obvodka = new ArrayList<RectF>();
    }

    public void TimeBarMaker(ArrayList<Integer> serviceKanalCode) {
        textX.clear();
        textY.clear();
        zalivka.clear();
        obvodka.clear();
        ArrayList<Integer> kanalLineCode = new ArrayList<Integer>();
        kanalCode = serviceKanalCode;

        // Left margin is the mafonwidth dimension plus CUTOUT; the right reserve is the
        // menuelement dimension plus 16 pixels.
        int timeleft = (int) Math.floor(timebarmarg) + mainActivity.CUTOUT;
        int timerighti = (int) Math.floor(timebarmarg2) + 16;
        // For example, with width 1080, a left margin of 100 and a right reserve of 96, (1080 -
        // 100 - 96) / 22 = 40.18, which floors to 40 px cells.
        razmer = (int) Math.floor(((float) screenWidth - timeleft - timerighti) / vryadu);

        // Rows round up, so 50 steps give ceil(50 / 22) = 3 rows, and the last row is only partly
        // filled.
        skokaRyadov = (int) Math.ceil(dlinaMelodii / (double) vryadu);

        // The hover marker is sized to one cell and placed at the grid origin until SetPin moves
        // it.
        FrameLayout.LayoutParams curframelp = new FrameLayout.LayoutParams(razmer, razmer);
        curframelp.setMargins(0, 0, 0, 0);
        mainActivity.hoverflag.setLayoutParams(curframelp);

        for (int i = 0; i < dlinaMelodii; i++) {
            // yK is the row and xK the first index in that row, so i - xK is the column. For
            // example, i = 25 with 40 px cells gives row 1 and column 3, so the cell spans
            // 120..160 across and 40..80 down.
            int yK = (int) Math.floor(i / (float) vryadu);
            int xK = vryadu * yK;
            zalivka.add(new RectF(razmer * i - xK * razmer, yK * razmer, razmer * i - xK * razmer + razmer, yK * razmer + razmer));
            obvodka.add(new RectF(razmer * i - xK * razmer, yK * razmer, razmer * i - xK * razmer + razmer, yK * razmer + razmer));
            textX.add(razmer * i - xK * razmer + razmer / 2f);
            // The baseline is dropped by a quarter of the text size from the cell centre, so the
            // number sits roughly mid-cell.
            textY.add(yK * razmer + razmer / 2f + txtsize / 4f);
        }

        // The holder spans every row at full width, offset by the same left margin, so view
        // coordinates match the cell rectangles.
        FrameLayout.LayoutParams lpsecond = new FrameLayout.LayoutParams(razmer * vryadu, razmer * skokaRyadov);
        lpsecond.setMargins(timeleft, 0, 0, 0);
        mainActivity.timeholder.setLayoutParams(lpsecond);

        invalidate();
    }

    public void TimebarKey(float xClicky, float yClicky) {
        // Only touches strictly inside the grid area are handled; all others are ignored.
        Boolean key = (xClicky > 0 && xClicky < vryadu * razmer && yClicky > 0 && yClicky < skokaRyadov * razmer);
        if (key) {
            // Ceil gives 1-based columns and rows. For example, x = 85 with 40 px cells gives
            // ceil(2.125) = column 3.
            int x = (int) Math.ceil(xClicky / razmer);
            int y = (int) Math.ceil(yClicky / razmer);
            if (y <= 1) y = 1;
            if (x <= 1) x = 1;
            if (y > skokaRyadov) y = skokaRyadov;

            // For example, column 3 and row 2 give index 2 + 22 = 24. A touch on the empty tail of
            // the last row is clamped to the final step.
            int indexMouse = (x - 1) + (y - 1) * vryadu;
            if (indexMouse >= dlinaMelodii - 1) indexMouse = dlinaMelodii - 1;

            // Only a new index seeks; the same index seeks again only in izHor mode.
            if (indexMouse != oldPreactiveFrame) {
                oldPreactiveFrame = indexMouse;

                // Seek mode: izPeremotka is set and the other transport flags are cleared.
                mainActivity.dj.izNazad = false;
                mainActivity.dj.izPlay = false;
                mainActivity.dj.izPeremotka = true;
                mainActivity.dj.izPauza = false;

                mainActivity.globalcounter = indexMouse;
                // kvantKounter is derived from globalcounter, so globalcounter must be set first.
                mainActivity.kvantKounter = mainActivity.Arckounter(mainActivity.globalcounter);
                // If the melody is playing, the icon reverts to play, the state becomes paused,
                // and pending playback messages are removed from handlerPlay.
                if (mainActivity.dj.izPlayMlody) {
                    mainActivity.playicon.setBackgroundResource(R.drawable.play);

                    mainActivity.dj.izPauza = true;
                    mainActivity.dj.izPlayMlody = false;
                    mainActivity.dj.izPeremotka = true;
                    try {
                        if (mainActivity.dj.handlerPlay != null) {
                            mainActivity.dj.handlerPlay.removeCallbacksAndMessages(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mainActivity.dj.handlerPlay.removeCallbacksAndMessages(null);
                } else {
                    mainActivity.dj.izPlayMlody = false;
                }
                // The scroller moves before the marker so both show the same step.
                mainActivity.svitok.SvitokScrollTo(indexMouse);
                DerniPreAktiv(indexMouse);
            } else {
                // Repeats the seek for an unchanged index and also calls stan.SingleSkroller.
                if(mainActivity.izHor) {
                    oldPreactiveFrame = indexMouse;

                    mainActivity.dj.izNazad = false;
                    mainActivity.dj.izPlay = false;
                    mainActivity.dj.izPeremotka = true;
                    mainActivity.dj.izPauza = false;

                    mainActivity.globalcounter = indexMouse;
                    mainActivity.kvantKounter = mainActivity.Arckounter(mainActivity.globalcounter);
                    if (mainActivity.dj.izPlayMlody) {
                        mainActivity.playicon.setBackgroundResource(R.drawable.play);

                        mainActivity.dj.izPauza = true;
                        mainActivity.dj.izPlayMlody = false;
                        mainActivity.dj.izPeremotka = true;
                        try {
                            if (mainActivity.dj.handlerPlay != null) {
                                mainActivity.dj.handlerPlay.removeCallbacksAndMessages(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mainActivity.dj.izPlayMlody = false;
                    }
                    mainActivity.svitok.SvitokScrollTo(indexMouse);
                    DerniPreAktiv(indexMouse);
                    mainActivity.stan.SingleSkroller(indexMouse);
                }
            }
        }
    }

    /**
     * Stores the step, passes it to mainActivity.SetGlobal, and redraws so that the thick outline
     * moves.
     */
    public void DerniPreAktiv(int index) {
        preaktivIndex = index;
        mainActivity.SetGlobal(preaktivIndex);
        invalidate();
    }

    /**
     * Places the hover marker over a step's cell. For example, index 25 with 40 px cells gives row
     * 1 and column 3, so margins of 120 and 40.
     */
    public void SetPin(int index) {
        int yposition = (int) Math.floor(index / (float) vryadu);
        int xposition = index - yposition * vryadu;
        FrameLayout.LayoutParams curframelp = new FrameLayout.LayoutParams(razmer, razmer);
        curframelp.setMargins(xposition * razmer, yposition * razmer, 0, 0);
        mainActivity.hoverflag.setLayoutParams(curframelp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Boolean adds = false;
        // kanalCode is read by the same index as zalivka, so it must hold at least one entry per
        // cell.
        if (kanalCode != null) {
            for (int i = 0; i < zalivka.size(); i++) {
                // A cell is disabled when its code is 1 and kanalY1 is off, or its code is 2 and
                // kanalY2 is off; any other code is drawn as enabled.
                if ((kanalCode.get(i) == 1 && !mainActivity.kanalY1) ||
                        (kanalCode.get(i) == 2 && !mainActivity.kanalY2)) {
                    if (i == mainActivity.dj.zvonkaya) {
                        canvas.drawRoundRect(zalivka.get(i), 1, 1, zvonkayaDisPaint);
                        canvas.drawRoundRect(obvodka.get(i), 1, 1, obvDisabledPaint);
                    } else {
                        canvas.drawRoundRect(zalivka.get(i), 1, 1, zalivkaDisabledPaint);
                        canvas.drawRoundRect(obvodka.get(i), 1, 1, obvDisabledPaint);
                    }
                    // Only a flag is set here; the outline is drawn after the loop so that later
                    // cells cannot paint over it.
                    if (i == preaktivIndex) {
                        adds = true;
                    }
                    // Labels are 1-based, so step 0 shows "1".
                    canvas.drawText("" + (i + 1), textX.get(i), textY.get(i), textDisabledPaint);
                } else {
                    if (i == mainActivity.dj.zvonkaya) {
                        canvas.drawRoundRect(zalivka.get(i), 1, 1, zvonkayaPaint);
                        canvas.drawRoundRect(obvodka.get(i), 1, 1, obvPaint);
                    } else {
                        canvas.drawRoundRect(zalivka.get(i), 1, 1, zalivkaPaint);
                        canvas.drawRoundRect(obvodka.get(i), 1, 1, obvPaint);
                    }
                    if (i == preaktivIndex) {
                        adds = true;
                    }
                    canvas.drawText("" + (i + 1), textX.get(i), textY.get(i), textPaint);
                }
            }
            // The thick outline is drawn only if preaktivIndex matched one of the drawn cells.
            if (adds) {
                canvas.drawRoundRect(obvodka.get(preaktivIndex), 1, 1, preaktivPaint);
            }
        }
    }
}
