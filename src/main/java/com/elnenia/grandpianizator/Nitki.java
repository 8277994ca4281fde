/*
 * Draws one-pixel vertical lines over keyboard key columns for the notes the activity's dj is
 * using. Starter finds each note's index in notenamesWhites relative to the root note's index,
 * then places white-note lines at the middle of their key column and black-note lines on that
 * column's right edge. onDraw paints both lists.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public class Nitki extends View {

    MainActivity mainActivity;
    int nitkiColor;
    ArrayList<RectF> rekty;
    ArrayList<RectF> rekty2;
    Paint mPaint;

    public Nitki(Context context, MainActivity mainActivity) {
        super(context);
        this.mainActivity = mainActivity;

        nitkiColor = mainActivity.getResources().getColor(R.color.nitkidark);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(nitkiColor);

        rekty = new ArrayList<>();
        rekty2 = new ArrayList<>();

    }

    public void Starter(int zeroTon, int skoka, float vysota, float shirina){
        rekty.clear();
        rekty2.clear();

        // zeroTon picks a name from notenames, and that name is looked up among the white names;
        // indexOf gives -1 if it is not there.
        String corenote = mainActivity.notenames[zeroTon];
        int koren = Arrays.asList(mainActivity.notenamesWhites).indexOf(corenote);

        for(int z = 0; z< mainActivity.dj.usingWhiteNotes.size(); z++){
            String note = mainActivity.dj.usingWhiteNotes.get(z);
            int noteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(note);

            float delta = noteIndex-koren;
            // Centre of the key column: with shirina 40, root index 2 and note index 5, delta is 3
            // and zX is 120+20 = 140.
            float zX = (shirina*delta)+shirina/2f;

            // One pixel wide and the full view height.
            rekty.add(new RectF(zX, 0, zX+1, vysota));
        }

        for(int z = 0; z< mainActivity.dj.usingBlackNotes.size(); z++){
            String note = mainActivity.dj.usingBlackNotes.get(z);
            // Keeps characters 0 and 2 so the name can be looked up among the white names; a name
            // shorter than three characters throws StringIndexOutOfBoundsException.
            note = note.substring(0,1)+note.substring(2,3);
            int noteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(note);

            float delta = noteIndex-koren;
            // Offset by a full width instead of a half, so the line falls on the right edge of
            // that white column; delta 3 and shirina 40 give 160.
            float zX = (shirina*delta)+shirina;

            rekty2.add(new RectF(zX, 0, zX+1, vysota));
        }


        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            for (int z = 0; z < rekty.size(); z++) {
                RectF curR = rekty.get(z);
                canvas.drawRoundRect(curR, 0, 0, mPaint);
            }

            for (int z = 0; z < rekty2.size(); z++) {
                RectF curR = rekty2.get(z);
                canvas.drawRoundRect(curR, 0, 0, mPaint);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
