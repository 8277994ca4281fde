package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;

/**
 * Row of filled circles, one for each note of the ringing step whose channel (Y1 or Y2) is
 * enabled, with optional note names inside.
 */
public class Zvon extends View {
    ArrayList<Integer>  indeksyKrugov;
    MainActivity mainActivity;
    Paint activePaint, textPaint2;
    int razm = 0, activecolor, whitecolor;
    float textY = 0;
    Boolean izTab;

    public Zvon(Context context, MainActivity in) {
        super(context);
        mainActivity = in;
        activecolor = mainActivity.getResources().getColor(R.color.colorAktiv);
        whitecolor = mainActivity.getResources().getColor(R.color.darkwhite);

        izTab = getResources().getBoolean(R.bool.izTab);

        // izSuperTab forces tablet text sizing regardless of the resource value.
        if(mainActivity.izSuperTab){
            izTab = true;
        }

        indeksyKrugov = new ArrayList<>();

        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(activecolor);

        textPaint2 = new Paint();
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setColor(whitecolor);
        textPaint2.setTextAlign(Paint.Align.CENTER);
        textPaint2.setTypeface((Typeface.DEFAULT));
        textPaint2.setAntiAlias(true);
    }

    public void Starter() {
        indeksyKrugov.clear();
        invalidate();
    }

    public void LetsZvon(ArrayList<Integer>  shagi, ArrayList<String> kanaly, int zvonkaya, int noteSize) {
        indeksyKrugov.clear();
        // Integer arithmetic. The circle diameter is the line height plus half the stroke width.
        razm = (mainActivity.strokewidth/2) + noteSize;

        if(izTab){
            textPaint2.setTextSize(noteSize*0.6f);
        }else{
            textPaint2.setTextSize(noteSize*0.8f);
        }

        // The baseline is the letter height plus half the spare space, so the letter is centred.
        // The first two terms cancel for even noteSize and give -0.5 for odd, e.g. 15 - 15.5 for
        // 31.
        textY = noteSize / 2 - noteSize / 2f + mainActivity.svitok.bukvaHeight + (noteSize - mainActivity.svitok.bukvaHeight) / 2f + mainActivity.strokewidth/2;
        // shagi and kanaly are parallel lists. The stored index also addresses
        // svitok.circlesX and circlesNoteNames.
        for (int i = 0; i < shagi.size(); i++) {
            if (shagi.get(i) == zvonkaya) {
                String kanal = kanaly.get(i);
                if ((kanal.equals("Y1") && mainActivity.kanalY1) || (kanal.equals("Y2") && mainActivity.kanalY2)) {
                    indeksyKrugov.add(i);
                }
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < indeksyKrugov.size(); i++) {
            // Integer halves. The centre sits 1 px below half the diameter.
            canvas.drawCircle(mainActivity.svitok.circlesX.get(indeksyKrugov.get(i)), razm / 2 + 1, razm / 2, activePaint);

            // NAMEMODE 3 draws circles without names.
            if(mainActivity.NAMEMODE !=3) {
                canvas.drawText("" + mainActivity.svitok.circlesNoteNames.get(indeksyKrugov.get(i)), mainActivity.svitok.circlesX.get(indeksyKrugov.get(i)), textY, textPaint2);
            }
        }
    }
}
