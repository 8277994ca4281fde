/*
 * Lays out a melody from mainActivity.dj as a tall vertical scroll of notes and draws it: each
 * step gets a y from its time, and each Y1 or Y2 note token becomes a circle, or a rectangle in
 * izSyntezia mode, in its key column. Starter allocates the lists and StitokMaker fills them:
 * per-step y values in igreks, per-note data in the circles lists, and scroll stops in
 * igreksKvants with their step indices in kakoyIgrek. Greenz and Brownz then merge same-row
 * circles of each channel into spans, and onDraw paints those spans, bar lines, labels, stems and
 * notes. Scrolling never moves the canvas itself; the scroll methods turn a step or stop into a
 * top margin on mainActivity.svitokholder. They also update the time bar, the indicators and the
 * counters held by mainActivity.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class Svitok extends View {
    /**
     * uberPaint is shared by rulers, grid lines, stems, circles and rectangles, and onDraw changes
     * its style, colour and stroke width in place. Each drawing step therefore sets what it needs
     * before drawing. textPaint2 draws both the note letters and the bar labels; its size and
     * alignment are switched for the labels and set back afterwards.
     */
    Paint uberPaint, textPaint, textPaint2, hidenWPaint2, rulerPaint, zorroPaint;
    /**
     * Colour ints are read once in the constructor. strokewidth is the ring thickness of a note
     * circle in pixels, taken from mainActivity and then adjusted for tablets.
     */
    int bel, chern, darkwhite, rulercolor, rulercolor0, rulercolor2, notecirclesColor, notecirclesColor2, hidenw, hidenb, strokewidth;
    int skripColor, skripColor2, skripColor5, skripColorHiden, bassColor, bassColor2, bassColor5, bassColorHiden, uniColor, activecolor,
            titleColor, dlinaKolor, shadecolor, shade;
    Boolean izTargon, izTab;
    long deltatime;
    long time;
    MainActivity mainActivity;
    Boolean izLock;
    /**
     * razm is the note diameter in pixels, and superkoff converts time units to pixels. igreks are
     * distances from the start, and a step is drawn at lastigrek minus its igrek, so time 0 sits
     * near the bottom and lastigrek is the drawn height. TaktKompens keeps, for each bar, the
     * spacing correction in force at the bar's first step.
     */
    float screenWidth, screenHeight, shirinaW, razm, notenamestxt, shirina_dliny, forZorroX0, forZorroX, lastX, forZorroY, lastY, lastigrek, TaktKompens[], envelope_line,
            chord_line, minDist, popravakapervoy = 0, superkoff = 1, oldigrek;
    /**
     * popravaka is the screen y, 65% of the height, where the scroll methods place the current
     * step. SVITOKROLLED holds the last top margin given to svitokholder, and every method that
     * sets a margin clears nado and zapomnilDeltu.
     */
    int notamin, popravaka, SKOKATAKTOV, skoka, zapomnilDeltu, prevNado,
            LIMIT_FROM, LIMIT_TO, SVITOKROLLED, nado, oldShagiDelta, wantedY;
    int TAKT_LINE , LOCKEDINDEX, oldy, bukvaHeight;
    float RULER_LINE;
    float RULER_SHIR;
    float scaleModeKoff;
    /**
     * circlesX, circlesY, circlesColor, circlesShag and circlesKanal get one entry per Y1 or Y2
     * note token, in step order. onDraw reads circlesNoteNames and circlesDlina at the same index
     * k. shagKanals and circlesTakt hold one entry per step.
     */
    ArrayList<Integer> shagKanals, circlesShag, circlesColor, circlesTakt;
    /**
     * igreks holds one y per melody step. igreksKvants holds the scroll stops used by SukaSkroll,
     * and kakoyIgrek gives the step index of each stop; both are always appended in pairs, so
     * their sizes match. The zorro lists hold one row per run of equal y: right x, left x and y,
     * with G for Y1 and B for Y2.
     */
    ArrayList<Float> circlesDlina, circlesX, circlesY, igreks, zorroXG, zorroX0G, zorroYG, zorroXB, zorroX0B, zorroYB, textY, igreksKvants, igreks4;
    ArrayList<RectF> rekty;
    ArrayList<String> circlesNoteNames, circlesKanal;
    RectF rectf;
    /**
     * Step count per bar, where a step's bar is floor(time / RAZMERTAKTA).
     */
    int[] notesInTakt;
    /**
     * zisZvonkaya is the step that onDraw highlights. Its starting value 999 is the same value the
     * scroll methods treat as "no step" for dj.zvonkaya.
     */
    int zisZvonkaya = 999, zisGlobalCounter = 0;
    ArrayList<Integer> kakoyIgrek;
    Rect bounds;

    /**
     * Only reads colours and dimensions and builds the paints here; no geometry exists until
     * Starter runs.
     */
    public Svitok(Context context, MainActivity mainActivity) {
        super(context);
        this.mainActivity = mainActivity;
        izLock = false;
        oldy = 0;
        scaleModeKoff = 1;
        minDist = 0;
        oldShagiDelta = 0;
        wantedY = 0;
        LOCKEDINDEX = 0;
        oldigrek = 0;
        nado = 0;
        SVITOKROLLED = 0;
        zapomnilDeltu = 0;
        prevNado = 0;
        izTargon = false;
        LIMIT_FROM = 0;
        LIMIT_TO = 0;

        strokewidth = mainActivity.strokewidth;

        // izSuperTab forces tablet mode and doubles the width, then every tablet width is scaled
        // by 0.7. Example: 4 becomes 8 and then round(5.6) = 6 on a super tablet, and round(2.8) =
        // 3 on a plain tablet.
        izTab = mainActivity.SukaTab();
        if (mainActivity.izSuperTab) {
            izTab = true;
            strokewidth *= 2;
        }
        if (izTab) {
            strokewidth = (int)Math.round(strokewidth*0.7);
        }

        rulercolor = mainActivity.getResources().getColor(R.color.nitkidark);
        rulercolor0 = mainActivity.getResources().getColor(R.color.rulercolor0);
        chern = mainActivity.getResources().getColor(R.color.colorPrimary);

        notecirclesColor = mainActivity.getResources().getColor(R.color.notecircles);
        notecirclesColor2 = mainActivity.getResources().getColor(R.color.notecircles2);

        darkwhite = mainActivity.getResources().getColor(R.color.darkwhite);
        bel = mainActivity.getResources().getColor(R.color.colorAccent);
        hidenw = mainActivity.getResources().getColor(R.color.hidenw);
        hidenb = mainActivity.getResources().getColor(R.color.hidenb);
        skripColor = mainActivity.getResources().getColor(R.color.skripColor);

        skripColor5 = mainActivity.getResources().getColor(R.color.skripColor5);

        skripColor2 = mainActivity.getResources().getColor(R.color.skripColor2);
        skripColorHiden = mainActivity.getResources().getColor(R.color.skripColorHiden);
        bassColor = mainActivity.getResources().getColor(R.color.bassColor);
        bassColor5 = mainActivity.getResources().getColor(R.color.bassColor5);
        bassColor2 = mainActivity.getResources().getColor(R.color.bassColor2);
        bassColorHiden = mainActivity.getResources().getColor(R.color.bassColorHiden);
        uniColor = mainActivity.getResources().getColor(R.color.uniColor);
        titleColor = mainActivity.getResources().getColor(R.color.titleColor);
        activecolor = mainActivity.getResources().getColor(R.color.colorAktiv);
        rulercolor2 = mainActivity.getResources().getColor(R.color.takty);
        dlinaKolor = mainActivity.getResources().getColor(R.color.dlinaKolor);
        shadecolor = mainActivity.getResources().getColor(R.color.noteshade);

        uberPaint = new Paint();
        uberPaint.setStyle(Paint.Style.FILL);
        uberPaint.setAntiAlias(true);
        uberPaint.setColor(chern);

        hidenWPaint2 = new Paint();
        hidenWPaint2.setStyle(Paint.Style.STROKE);
        hidenWPaint2.setColor(hidenb);
        hidenWPaint2.setStrokeWidth(strokewidth);
        hidenWPaint2.setAntiAlias(true);

        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(true);
        rulerPaint.setStyle(Paint.Style.FILL);
        rulerPaint.setColor(rulercolor);

        // Each dimension is truncated to whole pixels, including RULER_SHIR and RULER_LINE, which
        // are stored as floats.
        TAKT_LINE = (int) getResources().getDimension(R.dimen.takt_line);
        RULER_SHIR = (int) getResources().getDimension(R.dimen.ruler_shir);
        RULER_LINE = (int) getResources().getDimension(R.dimen.rulerline);
        int rulertxt = (int) getResources().getDimension(R.dimen.rulertxt);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(darkwhite);
        textPaint.setTextSize(rulertxt);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setAntiAlias(true);

        textPaint2 = new Paint();
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setColor(notecirclesColor);
        textPaint2.setTextAlign(Paint.Align.CENTER);
        textPaint2.setTypeface(Typeface.DEFAULT);
        textPaint2.setAntiAlias(true);

        zorroPaint = new Paint();
        zorroPaint.setStyle(Paint.Style.STROKE);
        zorroPaint.setColor(skripColor);
        zorroPaint.setStrokeWidth(strokewidth);
        zorroPaint.setAntiAlias(true);
    }

    /**
     * Only stores the key width, screen size and lowest key; the lists and positions stay as they
     * are until the next StitokMaker call.
     */
    public void StarterSetter(int limitTonK, float keyWidth, float vysota, float shirina) {
        shirinaW = keyWidth;
        screenHeight = vysota;
        screenWidth = shirina;
        notamin = limitTonK;
    }

    /**
     * Full build: stores the geometry, allocates every list and runs StitokMaker with scrolling to
     * the first step.
     */
    public void Starter(int limitTonK, float keyWidth, float vysota, float shirina) {

        shirinaW = keyWidth;
        screenHeight = vysota;
        screenWidth = shirina;
        notamin = limitTonK;
        zisZvonkaya = 999;
        // These lists are created only here, and StitokMaker just clears them, so Starter must run
        // once before any StitokMaker call.
        circlesX = new ArrayList<>();
        circlesY = new ArrayList<>();
        circlesColor = new ArrayList<>();
        circlesNoteNames = new ArrayList<>();
        circlesDlina = new ArrayList<>();
        circlesShag = new ArrayList<>();
        circlesTakt = new ArrayList<>();
        circlesKanal = new ArrayList<>();
        shagKanals = new ArrayList<>();
        rekty = new ArrayList<>();
        textY = new ArrayList<>();
        StitokMaker(true);
    }

    /**
     * Rebuilds the layout in a fixed order: sizes, superkoff, per-step y values, scroll stops, the
     * initial scroll when izScroll is set, per-note circles, then the zorro rows and a redraw.
     * Every later stage reads what the earlier ones produced.
     */
    public void StitokMaker(Boolean izScroll) {
        mainActivity.izThargoid = false;

        // Base diameter is 1/42 of dj.screenWidth, rounded. Example: 1080 gives round(25.71) = 26,
        // and scaleMode 2 turns that into 20.8.
        razm = Math.round(mainActivity.dj.screenWidth / 42.);
        // Each mode sets the diameter, the vertical stretch (scaleModeKoff), the minimum gap
        // between steps and the line widths. A scaleMode outside 0..4 keeps the values from the
        // previous build, or the constructor defaults on the first build.
        switch (mainActivity.scaleMode) {
            case 0:
                razm *= 1.f;
                scaleModeKoff = 1.7f;
                minDist = razm + mainActivity.strokewidth;
                envelope_line = razm * .75f;
                chord_line = razm / 4f;
                break;
            case 1:
                razm *= 1f;
                scaleModeKoff = 1f;
                minDist = razm + mainActivity.strokewidth;
                envelope_line = razm * .75f;
                chord_line = razm / 4;

                break;
            case 2:
                razm *= .8f;
                scaleModeKoff = .8f;
                minDist = razm;
                envelope_line = razm * .75f;
                chord_line = razm / 4;
                break;
            case 3:
                razm *= .7f;
                scaleModeKoff = .5f;
                minDist = razm / 2;
                envelope_line = razm * .65f;
                chord_line = razm / 4;
                break;
            case 4:
                razm *= .6f;
                scaleModeKoff = .2f;
                minDist = razm / 2;
                envelope_line = razm * .45f;
                chord_line = razm / 5;
                break;
        }

        // In izSyntezia mode the span line widths are set from razm no matter which scale mode is
        // active.
        if (mainActivity.izSyntezia) {
            chord_line = razm / 8f;
            envelope_line = razm / 2f;
        }

        // Letter size follows the diameter, smaller on tablets.
        if (izTab) {
            notenamestxt = razm * .6f;
        } else {
            notenamestxt = razm * .8f;
        }

        textPaint2.setTextSize(notenamestxt);
        bounds = new Rect();
        // Height of a capital letter at that size; onDraw uses it to centre note names vertically.
        textPaint2.getTextBounds("D", 0, 1, bounds);
        bukvaHeight = bounds.height();

        // Stem width is half the diameter but never under 2 px.
        shirina_dliny = razm / 2;
        if (shirina_dliny < 2) shirina_dliny = 2;
        popravaka = (int) Math.round(screenHeight * .65);

        // Runs after the izSyntezia override, so tablets use razm * .55 for envelope_line in every
        // mode.
        if (izTab) {
            envelope_line = razm * .55f;
        }

        // The Starter lists are cleared and reused, while the lists below are replaced with new
        // ones on every build.
        circlesX.clear();
        circlesY.clear();
        circlesColor.clear();
        circlesNoteNames.clear();
        circlesDlina.clear();
        circlesShag.clear();
        circlesTakt.clear();
        circlesKanal.clear();
        shagKanals.clear();
        rekty = new ArrayList<>();
        textY.clear();

        igreks = new ArrayList<>();
        igreksKvants = new ArrayList<>();
        kakoyIgrek = new ArrayList<>();
        igreks4 = new ArrayList<>();

        // With this at 0, every "- popravakapervoy" and "+ popravakapervoy * superkoff" term below
        // adds nothing.
        popravakapervoy = 0;

        // A bar is drawn 60% of the screen height tall, divided by 2 on phones or 3 on tablets,
        // times scaleModeKoff. Example: height 2000 in mode 0 gives 600 * 1.7 = 1020 px per bar on
        // a phone and 680 px on a tablet.
        if (izTab) {
            superkoff = (float) (screenHeight * 0.6) / 3f / mainActivity.RAZMERTAKTA * scaleModeKoff;
        } else {
            superkoff = (float) (screenHeight * .6) / 2f / mainActivity.RAZMERTAKTA * scaleModeKoff;
        }

        float minGap = 999999;
        for (int i = 1; i < mainActivity.dj.dlinaMelodii; i++) {
            float gap = (mainActivity.dj.times.get(i) - mainActivity.dj.times.get(i - 1)) * superkoff;
            if (gap < minGap && gap > 0) {
                minGap = gap;
            }
        }

        if (izTab) {
            superkoff = (float) (screenHeight * 0.6) / 3f / mainActivity.RAZMERTAKTA * scaleModeKoff * 1;
        } else {
            superkoff = (float) (screenHeight * .6) / 2f / mainActivity.RAZMERTAKTA * scaleModeKoff * 1;
        }

        // Bar count is the last step's time divided by the bar length, rounded up. Example: last
        // time 10 and RAZMERTAKTA 4 give ceil(2.5) = 3. A last time of exactly 8 gives 2, and that
        // step's bar floor(8/4) = 2 falls outside notesInTakt, which is why the counting loop
        // below checks the index.
        SKOKATAKTOV = (int) Math.ceil((float) mainActivity.dj.times.get(mainActivity.dj.times.size() - 1) / (float) mainActivity.RAZMERTAKTA);
        notesInTakt = new int[SKOKATAKTOV];

        for (int i = 0; i < SKOKATAKTOV; i++) {
            notesInTakt[i] = 0;
        }

        // Position of the lowest shown key among the white note names; note columns are counted
        // from here.
        String nota = mainActivity.notenames[notamin];

        int indexAtNota = Arrays.asList(mainActivity.notenamesWhites).indexOf(nota);

        // circlesTakt still records the out-of-range bar number, but notesInTakt only counts steps
        // in bars that exist.
        for (int i = 0; i < mainActivity.dj.dlinaMelodii; i++) {
            int currTakt = (int) Math.floor((float) mainActivity.dj.times.get(i) / (float) mainActivity.RAZMERTAKTA);
            if (currTakt < SKOKATAKTOV) notesInTakt[currTakt]++;
            circlesTakt.add(currTakt);
        }

        int maksnot=0;

        for (int i = 0; i < SKOKATAKTOV; i++) {
            if (notesInTakt[i] > maksnot) {
                maksnot = notesInTakt[i];
            }
        }
        // Crowded bars stretch the scroll, and the factors multiply. Example: a busiest bar with
        // 21 steps gives 1.1 * 1.25 * 1.5 = 2.0625.
        if (maksnot > 12 ) superkoff = superkoff * 1.1f;
        if (maksnot > 16 ) superkoff = superkoff * 1.25f;
        if (maksnot > 20 ) superkoff = superkoff * 1.5f;

        // Height of the content: last step time in pixels plus one diameter, so the last circle
        // fits.
        lastigrek = (mainActivity.dj.times.get(mainActivity.dj.dlinaMelodii - 1) - popravakapervoy) * superkoff + razm;

        // Short melodies are stretched to fill at least 60% of the height. Example: lastigrek 400
        // on a 2000 px screen gives koff 3, which triples superkoff and makes lastigrek 1200.
        if (lastigrek < screenHeight * .6f) {
            float koff = screenHeight * .6f / lastigrek;

            superkoff = superkoff * koff;
            lastigrek = lastigrek * koff;
        }

        // In linear and izSyntezia modes, y is proportional to time.
        if ((mainActivity.izLinear || mainActivity.izSyntezia)) {

            for (int i = 0; i < mainActivity.dj.dlinaMelodii; i++) {
                float igrekusss = (mainActivity.dj.times.get(i) - popravakapervoy) * superkoff;
                igreks.add(igrekusss);
            }
        } else {
            // Sized SKOKATAKTOV + 2 so that onDraw's TaktKompens[i + 1] and a step lying in bar
            // SKOKATAKTOV stay in range.
            TaktKompens = new float[SKOKATAKTOV + 2];
            for (int i = 0; i <= SKOKATAKTOV + 1; i++) {
                TaktKompens[i] = 0;
            }
            // compens accumulates over the whole melody, so a gap widened or shrunk early shifts
            // every later step by the same amount.
            float compens = 0;
            int oldtakt = 999;
            float predigrek = 0;

            for (int i = 0; i < mainActivity.dj.dlinaMelodii; i++) {
                float currTime = mainActivity.dj.times.get(i);
                int currtakt = (int) Math.floor(currTime / (float) mainActivity.RAZMERTAKTA);
                float currentigrek = (currTime - popravakapervoy) * superkoff;

                //Расстояние до предыдущей ноты с учётом накопленной компенсации
                float delta = currentigrek + compens - predigrek;

                // A step closer than minDist to the one before it is pushed up to exactly minDist.
                // Example: minDist 30 and delta 10 add 20 to compens. A delta of 0 means a chord
                // or the first step at time 0, and is left as is.
                if (delta != 0 && delta < minDist) {
                    compens = compens + minDist - delta;
                }

                // Long gaps are capped at three times (razm + strokewidth). Example: razm 26 and
                // strokewidth 4 give a cap of 90, so a delta of 150 takes 60 off compens.
                if (delta != 0 && delta > ((razm + mainActivity.strokewidth) * 3)) {
                    compens = compens - (delta - ((razm + mainActivity.strokewidth) * 3));
                }

                currentigrek = currentigrek + compens;
                predigrek = currentigrek;

                igreks.add(currentigrek);

                // Records the correction at the first step of each bar; bars with no steps keep 0.
                if (currtakt != oldtakt) {
                    TaktKompens[currtakt] = compens;
                }

                oldtakt = currtakt;
            }
            // lastigrek takes the final correction so that lastigrek - igrek still places the last
            // step one diameter below the top.
            lastigrek = lastigrek + compens;
        }

        // In compensated mode every step is one scroll stop, and kakoyIgrek maps stop i to step i.
        if (!mainActivity.izLinear && !mainActivity.izSyntezia) {
            for (int i = 0; i < igreks.size(); i++) {
                igreksKvants.add(igreks.get(i));
                kakoyIgrek.add(i);
            }
        } else {

            // Linear mode without izSyntezia: crowded bars are spread evenly from the bar start
            // instead. Example: a 400 px bar with 7 steps and minDist 60 needs 8 * 60 = 480 px, so
            // the steps get 50 px spacing at offsets 0, 50, ..., 300.
            if (!mainActivity.izSyntezia) {
                for (int i = 0; i < SKOKATAKTOV; i++) {

                    //Если ноты такта не помещаются с шагом minDist, расставляем их по такту равномерно
                    if (((notesInTakt[i] + 1) * minDist) > (mainActivity.RAZMERTAKTA * superkoff)) {
                        float razdvigator = (mainActivity.RAZMERTAKTA * superkoff) / (notesInTakt[i] + 1);
                        float taktStart = mainActivity.RAZMERTAKTA * superkoff * i;
                        int position = 0;

                        for (int j = 0; j < igreks.size(); j++) {
                            if (circlesTakt.get(j) == i) {
                                igreks.set(j, taktStart + razdvigator * position);
                                position++;
                            }
                        }
                    }
                }

                // Extends the height to cover every bar, in case spreading moved steps past the
                // old lastigrek.
                if (SKOKATAKTOV * mainActivity.RAZMERTAKTA * superkoff > lastigrek) {
                    lastigrek = SKOKATAKTOV * mainActivity.RAZMERTAKTA * superkoff;
                }
            }

            //Промежуточные тики прокрутки между далеко стоящими нотами
            for (int i = 1; i < igreks.size(); i++) {

                float curr = igreks.get(i);
                float prev = igreks.get(i-1);
                float distance = Math.abs(curr - prev);
                //Доли такта (1/4 и 1/8) в пикселях:
                float quarterPx = mainActivity.RAZMERTAKTA * superkoff / 4;
                float eighthPx = mainActivity.RAZMERTAKTA * superkoff / 8;

                int tickCount; //Количество тиков для данного игрека

                // Example: an 800 px bar gives a quarter of 200 and an eighth of 100. A 350 px gap
                // gets floor(3.5) = 3 stops, at prev + 0, 100 and 200, all mapped to the earlier
                // step. A 150 px gap gets only the stop at prev, so every step except the last
                // gets at least one stop.
                if (distance > quarterPx) {
                    tickCount = (int) Math.floor(distance / eighthPx);
                } else tickCount = 0;

                if (tickCount > 0) {
                    //Добавляем tickCount тиков на игреках:
                    for (int ii = 0; ii < tickCount; ii++) {
                        float tickOffset = eighthPx * ii;
                        igreksKvants.add(igreks.get(i-1) + tickOffset);
                        kakoyIgrek.add(i-1);
                    }
                } else { //Если слишком маленькое расстояние между нотами для того, чтобы вставить туда тик - поставим тик возле предыдущей ноты
                    igreksKvants.add(igreks.get(i-1));
                    kakoyIgrek.add(i-1);
                }
            }
            // Closes the list with a stop on the last step.
            igreksKvants.add(igreks.get(igreks.size()-1));
            kakoyIgrek.add((igreks.size() - 1));
        }

        // Runs before the circles are built, because the scroll needs only igreks, popravaka and
        // lastigrek.
        if (izScroll) {
            SvitokScrollToFirstNoZvon(0);
        }

        // Each step holds "+"-separated note tokens and durations. Every duration is parsed as an
        // integer and passed through mainActivity.Durex, and a non-integer throws
        // NumberFormatException.
        for (int i = 0; i < mainActivity.dj.dlinaMelodii; i++) {
            //Считываем ноты:
            String noty = mainActivity.dj.notes.get(i);
            String notas[] = noty.split("[+]");
            String dlin = mainActivity.dj.dlinanot.get(i);
            String dlins[] = dlin.split("[+]");

            for (int l = 0; l < dlins.length; l++) {
                float noteValue = Integer.parseInt(dlins[l]);
                float currDlina = mainActivity.Durex(noteValue);
                circlesDlina.add(currDlina);
            }

            int kanalBits = 0;
            Boolean izY1 = false;
            Boolean izY2 = false;

            for (int l = 0; l < notas.length; l++) {
                String token = notas[l];
                // The last two characters of a token are its channel and the rest is the note
                // name; a token shorter than two characters throws.
                String noteName = token.substring(0, token.length() - 2);

                if (mainActivity.NAMEMODE == 1 || mainActivity.NAMEMODE == 2) {
                    // Only the first letter is shown, upper-cased, and NAMEMODE 1 or 2 swaps it
                    // through ZamenaNazvNot.
                    circlesNoteNames.add(mainActivity.ZamenaNazvNot(noteName.substring(0, 1).toUpperCase()));
                } else {
                    circlesNoteNames.add(noteName.substring(0, 1).toUpperCase());
                }

                String kanal = token.substring(token.length() - 2);
                float currentYgrek = igreks.get(i);

                if (kanal.equals("Y1")) {
                    izY1 = true;
                }

                if (kanal.equals("Y2")) {
                    izY2 = true;
                }

                // Tokens on other channels get a name and a channel flag check but no circle.
                if (kanal.equals("Y1") || kanal.equals("Y2")) {
                    float currentXgrek;
                    if (noteName.length() < 3) { //Если у ноты только одно звание (не c#)
                        int indexAtNoteName = Arrays.asList(mainActivity.notenamesWhites).indexOf(noteName);
                        int column = indexAtNoteName - indexAtNota;
                        // A white note sits in the middle of its column. Example: shirinaW 40 and
                        // column 3 give round(140) = 140. A name missing from notenamesWhites
                        // gives index -1 and a column left of the keyboard.
                        currentXgrek = (float) Math.round(column * shirinaW + (shirinaW / 2));
                        circlesColor.add(0);
                    } else {
                        //Если длинное название, то тип это диесная нота (cis)
                        String whiteName = noteName.substring(0, 1) + noteName.substring(2, 3);
                        int indexAtNoteName = Arrays.asList(mainActivity.notenamesWhites).indexOf(whiteName);
                        int column = indexAtNoteName - indexAtNota;

                        currentXgrek = (float) Math.round(column * shirinaW + shirinaW);
                        circlesColor.add(1);
                    }

                    circlesX.add(currentXgrek);
                    // Flips the axis so time runs upward from the bottom of the view.
                    circlesY.add(lastigrek - currentYgrek);
                    circlesShag.add(i);
                    circlesKanal.add(kanal);
                }
            }

            // Per-step channel mask: 1 for Y1 only, 2 for Y2 only, 3 for both, 0 for none. The
            // time bar is built from these masks.
            if (izY1) {
                kanalBits += 1;
            }
            if (izY2) {
                kanalBits += 2;
            }

            shagKanals.add(kanalBits);
        }

        mainActivity.timeBar.TimeBarMaker(shagKanals);

        // Both need the finished circle lists, and the redraw needs the zorro rows, so this order
        // is required.
        Greenz();
        Brownz();
        invalidate();
    }

    /**
     * Walks the Y1 circles in order and merges runs with equal y into one row, keeping the largest
     * x in forZorroX and the smallest in forZorroX0. Example: circles (100,500), (180,500),
     * (60,440) give rows (180,100,500) and (60,60,440). With kanalY1 off or no Y1 circles, only
     * the initial 999 values are pushed.
     */
    public void Greenz() {
        lastX = 0;
        lastY = 0;
        skoka = 0;
        forZorroX=999;
        forZorroX0=999;
        forZorroY=999;
        zorroXG = new ArrayList<>();
        zorroYG = new ArrayList<>();
        zorroX0G = new ArrayList<>();

        for (int k = 0; k < circlesX.size(); k++) {
            if (circlesKanal.get(k).equals("Y1") && mainActivity.kanalY1) {
                if (skoka > 0) {
                    // Exact float comparison works because circles of one step take their y from
                    // the same igreks entry.
                    if (circlesY.get(k) == lastY) {
                        if (circlesX.get(k) >= forZorroX) forZorroX = circlesX.get(k);
                        if (circlesX.get(k) <= forZorroX0) forZorroX0 = circlesX.get(k);
                        forZorroY = circlesY.get(k);
                    } else {
                        zorroXG.add(forZorroX);
                        zorroX0G.add(forZorroX0);
                        zorroYG.add(forZorroY);
                        forZorroX=circlesX.get(k);
                        forZorroX0=circlesX.get(k);
                        forZorroY=circlesY.get(k);
                    }
                } else {
                    forZorroX=circlesX.get(k);
                    forZorroX0=circlesX.get(k);
                    forZorroY=circlesY.get(k);
                }
                skoka++;
                lastX = circlesX.get(k);
                lastY = circlesY.get(k);
            }
        }
        // Flushes the last open row, which the loop only pushes when y changes.
        zorroXG.add(forZorroX);
        zorroX0G.add(forZorroX0);
        zorroYG.add(forZorroY);
    }

    /**
     * Same row merging as Greenz, for Y2 circles into the B lists. It shares lastX, lastY, skoka
     * and the forZorro fields with Greenz, so the two must run one after the other.
     */
    public void Brownz() {
        lastX = 0;
        lastY = 0;
        skoka = 0;
        forZorroX=999;
        forZorroX0=999;
        forZorroY=999;
        zorroXB = new ArrayList<>();
        zorroYB= new ArrayList<>();
        zorroX0B = new ArrayList<>();

        for (int k = 0; k < circlesX.size(); k++) {
            if (circlesKanal.get(k).equals("Y2") && mainActivity.kanalY2) {
                if (skoka > 0) {
                    if (circlesY.get(k) == lastY) {
                        if (circlesX.get(k) >= forZorroX) forZorroX = circlesX.get(k);
                        if (circlesX.get(k) <= forZorroX0) forZorroX0 = circlesX.get(k);
                        forZorroY = circlesY.get(k);
                    } else {
                        zorroXB.add(forZorroX);
                        zorroX0B.add(forZorroX0);
                        zorroYB.add(forZorroY);
                        forZorroX=circlesX.get(k);
                        forZorroX0=circlesX.get(k);
                        forZorroY=circlesY.get(k);
                    }
                } else {
                    forZorroX=circlesX.get(k);
                    forZorroX0=circlesX.get(k);
                    forZorroY=circlesY.get(k);
                }
                skoka++;
                lastX = circlesX.get(k);
                lastY = circlesY.get(k);
            }
        }
        zorroXB.add(forZorroX);
        zorroX0B.add(forZorroX0);
        zorroYB.add(forZorroY);
    }

    /**
     * Draws in layers: zorro spans, bar labels, the izSyntezia grid, bar lines, then stems and
     * notes, so the notes cover the ends of the lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For each channel, Y1 first, the envelope joins the right ends of consecutive rows and
        // the chord line spans each row from left to right. A single-note row gives a chord line
        // of zero length.
        if ((mainActivity.izZorroChords || mainActivity.izZorroEnvelope) && !mainActivity.izSimple2) {

            if (mainActivity.izZorroEnvelope) {
                zorroPaint.setColor(skripColor2);
                zorroPaint.setStrokeWidth(envelope_line);

                if (mainActivity.izSyntezia) {
                    // In izSyntezia mode lines are moved down by razm/2 minus half their width, so
                    // they sit on the bottom edge of the rectangles and not through their centres.
                    for (int i = 1; i < zorroXG.size(); i++) {
                        canvas.drawLine(zorroXG.get(i), zorroYG.get(i) + razm / 2 - envelope_line / 2, zorroXG.get(i - 1), zorroYG.get(i - 1) + razm / 2 - envelope_line / 2, zorroPaint);
                    }
                } else {
                    for (int i = 1; i < zorroXG.size(); i++) {
                        canvas.drawLine(zorroXG.get(i), zorroYG.get(i), zorroXG.get(i - 1), zorroYG.get(i - 1), zorroPaint);
                    }
                }

            }

            if (mainActivity.izZorroChords) {

                zorroPaint.setColor(skripColor);
                zorroPaint.setStrokeWidth(chord_line);

                if (mainActivity.izSyntezia) {
                    for (int i = 0; i < zorroXG.size(); i++) {
                        canvas.drawLine(zorroXG.get(i), zorroYG.get(i) + razm / 2 - chord_line / 2, zorroX0G.get(i), zorroYG.get(i) + razm / 2 - chord_line / 2, zorroPaint);
                    }
                } else {
                    for (int i = 0; i < zorroXG.size(); i++) {
                        canvas.drawLine(zorroXG.get(i), zorroYG.get(i), zorroX0G.get(i), zorroYG.get(i), zorroPaint);
                    }
                }
            }

            if (mainActivity.izZorroEnvelope) {
                zorroPaint.setColor(bassColor2);
                zorroPaint.setStrokeWidth(envelope_line);

                if (mainActivity.izSyntezia) {
                    for (int i = 1; i < zorroXB.size(); i++) {
                        canvas.drawLine(zorroXB.get(i), zorroYB.get(i) + razm / 2 - envelope_line / 2, zorroXB.get(i - 1), zorroYB.get(i - 1) + razm / 2 - envelope_line / 2, zorroPaint);
                    }
                } else {
                    for (int i = 1; i < zorroXB.size(); i++) {
                        canvas.drawLine(zorroXB.get(i), zorroYB.get(i), zorroXB.get(i - 1), zorroYB.get(i - 1), zorroPaint);
                    }
                }

            }

            if (mainActivity.izZorroChords) {

                zorroPaint.setColor(bassColor);
                zorroPaint.setStrokeWidth(chord_line); //Здесь горизонтальная линия

                if (mainActivity.izSyntezia) {
                    for (int i = 0; i < zorroXB.size(); i++) {
                        canvas.drawLine(zorroXB.get(i), zorroYB.get(i) + razm / 2 - chord_line / 2, zorroX0B.get(i), zorroYB.get(i) + razm / 2 - chord_line / 2, zorroPaint);
                    }
                } else {
                    for (int i = 0; i < zorroXB.size(); i++) {
                        canvas.drawLine(zorroXB.get(i), zorroYB.get(i), zorroX0B.get(i), zorroYB.get(i), zorroPaint);
                    }
                }

            }

        }


        // izSimple2 replaces the spans with one line through all circles in list order, whatever
        // their channel or visibility.
        if (mainActivity.izZorroEnvelope && mainActivity.izSimple2) {
            zorroPaint.setColor(uniColor);
            zorroPaint.setStrokeWidth(envelope_line * .7f);

            for (int i = 1; i < circlesX.size(); i++) {
                canvas.drawLine(circlesX.get(i), circlesY.get(i), circlesX.get(i - 1), circlesY.get(i - 1), zorroPaint);
            }
        }

        int notesBefore;
        float labelY;

                // A thin stroke, reused by the izSyntezia grid below.
                uberPaint.setStyle(Paint.Style.STROKE);
                uberPaint.setStrokeWidth(1f);
                uberPaint.setColor(rulercolor);

                textPaint2.setTextAlign(Paint.Align.RIGHT);
                textPaint2.setColor(notecirclesColor);

                // Labels are 70% of the letter size, right-aligned to the view's right edge.
                textPaint2.setTextSize((float) (notenamestxt * .7));

                if (mainActivity.izLinear || mainActivity.izSyntezia) {
                    notesBefore = 0;
                    for (int i = 0; i <= SKOKATAKTOV; i++) {
                        if (i < SKOKATAKTOV - 1) {
                            // notesBefore counts notes in earlier bars, so the label at the top of
                            // bar i is the number of the next bar's first note. The last bar shows
                            // the total instead. Example: bars of 3 and 5 notes are labelled 4 and
                            // 8.
                            canvas.drawText("" + (notesInTakt[i] + notesBefore + 1), screenWidth, lastigrek - (i + 1) * mainActivity.RAZMERTAKTA * superkoff, textPaint2);
                            notesBefore += notesInTakt[i];
                        }
                        if (i == SKOKATAKTOV - 1) {
                            canvas.drawText("" + (notesInTakt[i] + notesBefore), screenWidth, lastigrek - (i + 1) * mainActivity.RAZMERTAKTA * superkoff, textPaint2);
                        }
                    }
                } else {
                    // Compensated mode shifts each label by the next bar's correction and draws it
                    // only when that bar has steps; the last bar gets no label. Example: bars with
                    // 3, 0 and 4 steps: bar 0 is skipped because bar 1 is empty, and bar 1 shows 0
                    // + 3 + 1 = 4.
                    notesBefore = 0;
                    for (int i = 0; i <= SKOKATAKTOV; i++) {

                        if (i < SKOKATAKTOV - 1) {

                            labelY = lastigrek - (i + 1) * mainActivity.RAZMERTAKTA * superkoff - TaktKompens[i + 1];

                            if (notesInTakt[i + 1] > 0)
                                canvas.drawText("" + (notesInTakt[i] + notesBefore + 1), screenWidth, labelY, textPaint2);
                            notesBefore += notesInTakt[i];
                        }
                    }
                }

        textPaint2.setTextSize(notenamestxt);
        textPaint2.setTextAlign(Paint.Align.CENTER);

        // One grid line every CELL time units, SKOKADOLEY per bar, skipped in scale mode 4. The
        // razm/2 offset puts each line level with the bottom edge of a rectangle that starts at
        // that time.
        if (mainActivity.izSyntezia && mainActivity.scaleMode != 4) {
            for (int i=0; i<SKOKATAKTOV*mainActivity.SKOKADOLEY; i++) {
                canvas.drawLine(0,lastigrek-(mainActivity.CELL*i)*superkoff+razm/2+popravakapervoy*superkoff,screenWidth,lastigrek-(mainActivity.CELL*i)*superkoff+razm/2+popravakapervoy*superkoff,uberPaint);
            }
        }

            // Bar lines are 3 px wide, except in mode 4, where the 1 px stroke stays.
            uberPaint.setColor(rulercolor0);

            if (mainActivity.scaleMode != 4) uberPaint.setStrokeWidth(3f);
            float taktY;

            if (mainActivity.izLinear || mainActivity.izSyntezia) {
                for (int i = 0; i <= SKOKATAKTOV; i++) {
                    // Linear modes draw SKOKATAKTOV + 1 lines, one at every bar boundary including
                    // both ends.
                    canvas.drawLine(0, lastigrek - (mainActivity.RAZMERTAKTA * i) * superkoff + razm / 2 + popravakapervoy * superkoff, screenWidth, lastigrek - (mainActivity.RAZMERTAKTA * i) * superkoff + razm / 2 + popravakapervoy * superkoff, uberPaint);
                }
            } else {
                for (int i = 0; i < SKOKATAKTOV; i++) {

                    // Compensated mode draws a line only for bars with steps, moved by that bar's
                    // correction so that it stays under the bar's first step.
                    if (notesInTakt[i] > 0) {
                        taktY = lastigrek - (mainActivity.RAZMERTAKTA * i) * superkoff - TaktKompens[i] + razm / 2 + popravakapervoy * superkoff;
                        canvas.drawLine(0, taktY, screenWidth, taktY, uberPaint);
                    }
                }
                // Closes the top of the view with a line at y 0.
                canvas.drawLine(0, 0, screenWidth, 0, uberPaint);
            }

        uberPaint.setStyle(Paint.Style.FILL);

        float prevY = 0;
        float prevX = 0;
        int stepCount = 0;

        // stepCount counts changes of y. It equals the step index only while every step has a
        // circle and consecutive steps differ in y. The highlight compares it with zisZvonkaya.
        for (int k = 0; k < circlesX.size(); k++) {
            if (circlesY.get(k) != prevY) {
                stepCount++;
            }

            Boolean izActive = (stepCount - 1 == zisZvonkaya);
            prevY = circlesY.get(k);
            String kanal = circlesKanal.get(k);
            // With only one channel visible, a hidden-channel circle that shares x with the last
            // drawn visible circle is skipped. prevX follows visible circles only.
            Boolean izSameXAsY2 = (circlesX.get(k) == prevX && !mainActivity.kanalY1 && mainActivity.kanalY2);
            Boolean izSameXAsY1 = (circlesX.get(k) == prevX && !mainActivity.kanalY2 && mainActivity.kanalY1);

            if ((kanal.equals("Y1") && mainActivity.kanalY1) || (kanal.equals("Y2") && mainActivity.kanalY2)) {

                // Duration marks are drawn only with izDlit on and outside izSyntezia mode.
                if (mainActivity.izDlit && !mainActivity.izSyntezia) {

                    float dlina = circlesDlina.get(k);

                    if (izActive) uberPaint.setColor(activecolor);
                    else uberPaint.setColor(dlinaKolor);

                    if (mainActivity.izLinear) {

                        // In linear mode the stem length is the duration in RAZMER4 units in
                        // pixels, with durations capped at 4.
                        if (dlina > 4) dlina = 4;

                        float stemLength = dlina * mainActivity.RAZMER4 * superkoff;
                        // A stem shorter than a circle becomes razm when the duration is over 0.5,
                        // and strokewidth + razm when it is over 0.25 and a RAZMER4 unit is taller
                        // than razm below mode 4; otherwise there is no stem. Example: a RAZMER4
                        // unit of 40 px, razm 26 and duration 0.5 give 20 px, which becomes 30.
                        if (stemLength < razm) {
                            if (dlina > 0.5) {
                                stemLength = razm;
                            } else if (dlina > 0.25 && (mainActivity.RAZMER4 * superkoff > razm) && (mainActivity.scaleMode < 4)) {
                                stemLength = strokewidth + razm;
                            } else stemLength = 0;
                        }

                        if ((stemLength) > 0) {
                            uberPaint.setStyle(Paint.Style.STROKE);
                            uberPaint.setStrokeWidth(shirina_dliny);
                            // The stem rises from just above the circle's lower edge, and a short
                            // crossbar is drawn at its top.
                            canvas.drawLine(circlesX.get(k), circlesY.get(k) + razm / 2 - strokewidth, circlesX.get(k), circlesY.get(k) + razm / 2 - stemLength + shirina_dliny / 4, uberPaint);
                            uberPaint.setStrokeWidth(shirina_dliny / 4);
                            canvas.drawLine(circlesX.get(k) - shirina_dliny * .8f, circlesY.get(k) + razm / 2 - stemLength + shirina_dliny / 8, circlesX.get(k) + shirina_dliny * .8f, circlesY.get(k) + razm / 2 - stemLength + shirina_dliny / 8, uberPaint);
                        }

                    } else {
                        // Compensated mode shows duration as dashes above the circle: 1 over 0.5,
                        // 2 over 1 and 4 over 2. Durations in (0.25, 0.5] get one shorter dash.
                        int kolKvantov = 0;
                        if (dlina > .5) kolKvantov = 1;
                        if (dlina > 1) kolKvantov = 2;
                        if (dlina > 2) kolKvantov = 4;

                        uberPaint.setStyle(Paint.Style.STROKE);
                        uberPaint.setStrokeWidth(shirina_dliny);
                        uberPaint.setStrokeWidth(shirina_dliny / 4);

                        for (int i = 0; i < kolKvantov; i++) {
                            // Each dash is shirina_dliny / 2 above the one before it;
                            // shirina_dliny 13 gives 6.5 px.
                            canvas.drawLine(circlesX.get(k) - shirina_dliny * .8f, circlesY.get(k) - razm / 2 - strokewidth - shirina_dliny * i / 4 * 2, circlesX.get(k) + shirina_dliny * .8f, circlesY.get(k) - razm / 2 - strokewidth - i * shirina_dliny / 4 * 2, uberPaint);
                        }

                        if (kolKvantov == 0 && (dlina > 0.25)) {
                            canvas.drawLine(circlesX.get(k) - shirina_dliny * .3f, circlesY.get(k) - razm / 2 - strokewidth, circlesX.get(k) + shirina_dliny * .3f, circlesY.get(k) - razm / 2 - strokewidth, uberPaint);
                        }

                    }

                    uberPaint.setStyle(Paint.Style.FILL);
                }

                // circlesColor 1 marks a note placed on a column edge in StitokMaker; 0 marks a
                // white note in a column centre.
                if (circlesColor.get(k) == 1) {

                    if (mainActivity.izSyntezia) {
                        if (kanal.equals("Y1")) uberPaint.setColor(skripColor5);
                        else uberPaint.setColor(bassColor5);
                    } else {
                        if (kanal.equals("Y1")) uberPaint.setColor(skripColor);
                        else uberPaint.setColor(bassColor);
                    }

                    // Highlighting overrides the channel colour, so the outer ring or rectangle is
                    // drawn in activecolor.
                    if (izActive) uberPaint.setColor(activecolor);

                    // izSyntezia draws a rectangle as tall as the duration, or half a RAZMER4 unit
                    // with izDlit off, inset 2 px on each side. A shade bar goes under it.
                    if (mainActivity.izSyntezia) {

                        if (mainActivity.izDlit) {
                            canvas.drawRect(circlesX.get(k) - razm / 2 + 2, circlesY.get(k) + razm / 2 - circlesDlina.get(k) * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2 - 2, circlesY.get(k) + razm / 2, uberPaint);
                        } else {
                            canvas.drawRect(circlesX.get(k) - razm / 2 + 2, circlesY.get(k) + razm / 2 - .5f * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2 - 2, circlesY.get(k) + razm / 2, uberPaint);
                        }

                        uberPaint.setStyle(Paint.Style.STROKE);
                        uberPaint.setStrokeWidth(razm / 4f);
                        uberPaint.setColor(shadecolor);
                        canvas.drawLine(circlesX.get(k) - razm / 2, circlesY.get(k) + razm / 2 + razm / 8f, circlesX.get(k) + razm / 2, circlesY.get(k) + razm / 2 + razm / 8f, uberPaint);

                        uberPaint.setStyle(Paint.Style.FILL);

                        textPaint2.setColor(bel);
                    } else {

                        // The outer disc takes the channel colour and the inner disc in chern
                        // leaves a ring. When active, the inner disc stays activecolor, so the
                        // note appears filled.
                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2, uberPaint);

                        if (!izActive) {
                            uberPaint.setColor(chern);
                            textPaint2.setColor(notecirclesColor);
                        } else {
                            textPaint2.setColor(bel);
                        }

                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2f - strokewidth, uberPaint);
                    }

                } else {

                    // White notes use a bel inner disc when inactive and notecirclesColor2
                    // letters, in contrast to the chern inner disc used for edge-placed notes.
                    if (kanal.equals("Y1")) uberPaint.setColor(skripColor);
                    else uberPaint.setColor(bassColor);
                    if (izActive) uberPaint.setColor(activecolor);

                    if (mainActivity.izSyntezia) {

                        if (mainActivity.izDlit) {
                            canvas.drawRect(circlesX.get(k) - razm / 2, circlesY.get(k) + razm / 2 - circlesDlina.get(k) * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2, circlesY.get(k) + razm / 2, uberPaint);
                        } else {
                            canvas.drawRect(circlesX.get(k) - razm / 2, circlesY.get(k) + razm / 2 - .5f * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2, circlesY.get(k) + razm / 2, uberPaint);
                        }

                        uberPaint.setStrokeWidth(razm / 4f);
                        uberPaint.setColor(shadecolor);
                        canvas.drawLine(circlesX.get(k) - razm / 2, circlesY.get(k) + razm / 2 + razm / 8f, circlesX.get(k) + razm / 2, circlesY.get(k) + razm / 2 + razm / 8f, uberPaint);

                        textPaint2.setColor(bel);

                        uberPaint.setStyle(Paint.Style.FILL);

                    } else {

                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2, uberPaint);

                        if (!izActive) {
                            uberPaint.setColor(bel);
                            textPaint2.setColor(notecirclesColor2);
                        } else {
                            textPaint2.setColor(bel);
                        }

                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2f - strokewidth, uberPaint);
                    }
                }

                if (mainActivity.NAMEMODE != 3) {
                    // Baseline equals the circle top + bukvaHeight + (razm - bukvaHeight) / 2,
                    // which centres the capital. Example: razm 26 and bukvaHeight 14 put it at y +
                    // 7. NAMEMODE 3 hides the letters.
                    canvas.drawText("" + circlesNoteNames.get(k), circlesX.get(k), circlesY.get(k) - razm / 2f + bukvaHeight + (razm - bukvaHeight) / 2f, textPaint2);
                }

                // prevX tracks only visible notes; the hidden-note check uses it.
                prevX = circlesX.get(k);
            } else if (!izSameXAsY2 && !izSameXAsY1) { //Нота скрытого канала

                // Hidden-channel notes are drawn in the hidenb or hidenw colours, with no letter
                // and no stem.
                if (circlesColor.get(k) == 1) {
                    uberPaint.setColor(hidenb);
                    if (mainActivity.izSyntezia) {
                        if (mainActivity.izDlit) {
                            canvas.drawRect(circlesX.get(k) - razm / 2 + 2, circlesY.get(k) + razm / 2 - circlesDlina.get(k) * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2 - 2, circlesY.get(k) + razm / 2, uberPaint);
                        } else {
                            canvas.drawRect(circlesX.get(k) - razm / 2 + 2, circlesY.get(k) + razm / 2 - .5f * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2 - 2, circlesY.get(k) + razm / 2, uberPaint);
                        }
                    } else {
                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2, uberPaint);
                    }
                } else {
                    uberPaint.setColor(hidenw);
                    if (mainActivity.izSyntezia) {
                        if (mainActivity.izDlit) {
                            canvas.drawRect(circlesX.get(k) - razm / 2 + 2, circlesY.get(k) + razm / 2 - circlesDlina.get(k) * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2 - 2, circlesY.get(k) + razm / 2, uberPaint);
                        } else {
                            canvas.drawRect(circlesX.get(k) - razm / 2 + 2, circlesY.get(k) + razm / 2 - .5f * mainActivity.RAZMER4 * superkoff, circlesX.get(k) + razm / 2 - 2, circlesY.get(k) + razm / 2, uberPaint);
                        }
                    } else {
                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2f, uberPaint);
                        // The white hidden note gets a ring in hidenWPaint2 over its filled disc.
                        canvas.drawCircle(circlesX.get(k), circlesY.get(k), razm / 2f - (strokewidth / 2), hidenWPaint2);
                    }
                }
            }
        }
    }

    public void SvitokScrollTo(int preaktiv) {  //Просто прокрутить к заданной ноте
        // Sets the stop counter from the requested step before that step is clamped below.
        mainActivity.kvantKounter = mainActivity.Arckounter(preaktiv);
        // Margin that puts every step at the same screen y: circle y (lastigrek - igrek) + margin
        // = popravaka - razm/2 - strokewidth/2. Example: popravaka 1300, lastigrek 5000, razm 26,
        // strokewidth 4 and igrek 1200 give -2515, and the circle at 3800 shows at 1285.
        float sdvig = popravaka - lastigrek - (int) razm / 2 - strokewidth / 2;
        // Clamps only from above, to the last step.
        if (preaktiv >= igreks.size()) {
            preaktiv = igreks.size() - 1;
        }
        int noskrolled = Math.round(sdvig + igreks.get(preaktiv));

        // The zvon_stop button hides on the zvonkaya step and shows elsewhere; when dj.zvonkaya is
        // 999, its visibility is left as it was.
        if (preaktiv == mainActivity.dj.zvonkaya) mainActivity.zvon_stop.setVisibility(INVISIBLE);
        else if (mainActivity.dj.zvonkaya != 999) mainActivity.zvon_stop.setVisibility(VISIBLE);

        mainActivity.timeBar.oldPreactiveFrame = preaktiv;
        mainActivity.timeBar.preaktivIndex = preaktiv;
        mainActivity.play_indicator.setText("" + (preaktiv + 1));
        mainActivity.indikator.SetIndikator(preaktiv);

        float zpos;
        if (mainActivity.dj.zvonkaya != 999)
            zpos = Math.round(igreks.get(mainActivity.dj.zvonkaya) - igreks.get(preaktiv));

        // Scrolling is done by giving the holder a new top margin rather than by scrolling a
        // container.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(0, noskrolled, 0, 0);
        // Stores the applied margin and clears the pending drag values.
        SVITOKROLLED = noskrolled;
        nado = 0;
        zapomnilDeltu = 0;
        mainActivity.svitokholder.setLayoutParams(layoutParams);

        if (mainActivity.izExpand) {
            mainActivity.timeBar.DerniPreAktiv(preaktiv);
        }

    }

    public int KakayaNota(int y) { //Индекс последней ноты, чей игрек меньше заданного
        int preaktiv=0;
        // Linear scan that returns 0 when y is not greater than any entry. y is in igreks units,
        // measured from the start and not from the screen. Example: igreks 0, 50, 120 and y 60
        // give 1.
        for (int i=0; i < igreks.size(); i++) {
            if (y > igreks.get(i)) preaktiv=i;
        }
        return preaktiv;
    }

    /**
     * Takes nado as the current margin and clears the drag bookkeeping; countler is not read.
     */
    public void SkrollSetter2(int countler) {
        SVITOKROLLED = nado;
        zapomnilDeltu = 0;
        oldigrek = 0;
    }

    /**
     * Same margin formula as SvitokScrollTo, but it only moves the view and sets oldy, leaving the
     * counters, the time bar and the indicators alone. StitokMaker calls it with step 0.
     */
    public void SvitokScrollToFirstNoZvon(int preaktiv) {

        float sdvig = popravaka - (lastigrek + (int) razm / 2 + strokewidth / 2) + igreks.get(preaktiv);
        int noskrolled=Math.round(sdvig);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, noskrolled, 0, 0);
        mainActivity.svitokholder.setLayoutParams(layoutParams);
        SVITOKROLLED = noskrolled;
        nado = 0;
        oldy = noskrolled;
        zapomnilDeltu = 0;
    }

    /**
     * onDraw highlights this step on the next frame.
     */
    public void SetZvon(int zvonkaya) {
        zisZvonkaya = zvonkaya;
        invalidate();
    }

    /**
     * Stores the counter and requests a redraw; onDraw reads only zisZvonkaya.
     */
    public void SetGlobal(int step) {
        zisGlobalCounter = step;
        invalidate();
    }

    public void SetZnoAndGlobal(int zvonkaya, int step) {
        zisZvonkaya = zvonkaya;
        zisGlobalCounter = step;
        invalidate();
    }

    /**
     * Clears the lock; ctop is not read.
     */
    public void SkrollSetter(int ctop) {
        izLock = false;
        LOCKEDINDEX = 0;
    }

    /**
     * Turns a drag distance into a scroll stop, stops playback, and moves the view when the stop
     * changes.
     */
    public void SukaSkroll(float extra) {
        mainActivity.izTouchSvitok = true;
        // ticksPerSwipe is the tick count per 75% of screen height: 12 by default, the per-mode
        // values below, and 1.2 times more on tablets (22 becomes 26).
        int ticksPerSwipe = 12;
        switch (mainActivity.scaleMode) {
            case 0:
                if (!mainActivity.izLinear) ticksPerSwipe = 8;
                break;
            case 1:
                if (mainActivity.izLinear) ticksPerSwipe = 18;
                break;
            case 2:
                ticksPerSwipe = 22;
                break;
            case 3:
                ticksPerSwipe = 36;
                break;
            case 4:
                ticksPerSwipe = 64;
                break;
        }
        if (izTab) ticksPerSwipe = Math.round(ticksPerSwipe * 1.2f);

        // The drag distance becomes a number of scroll ticks, each vysota * .75 / ticksPerSwipe
        // pixels tall. Example: vysota 2000 and ticksPerSwipe 22 give about 68 px per tick, so
        // extra 200 moves round(2.93) = 3 ticks toward earlier ones.
        int ticks = Math.round(extra / (mainActivity.vysota * .75f / (float) ticksPerSwipe));
        // Counted from kvantKounter rather than the last tempkounter, so extra is the whole offset
        // from that base stop. A positive extra moves to earlier stops. The result is clamped to
        // the valid range of igreksKvants.
        mainActivity.tempkounter = mainActivity.kvantKounter - ticks;
        if (mainActivity.tempkounter <= 0) mainActivity.tempkounter = 0;
        if (mainActivity.tempkounter >= igreksKvants.size() - 1) mainActivity.tempkounter = igreksKvants.size() - 1;

        // Any drag puts dj into rewind with play off. If a melody is playing, it is paused and all
        // pending handlerPlay callbacks are removed.
        if (mainActivity.izTimerCounting) {
            mainActivity.dj.TimerClear();
        }
        mainActivity.dj.izNazad = false;
        mainActivity.dj.izPlay = false;
        mainActivity.dj.izPeremotka = true;
        mainActivity.dj.izPauza = false;
        mainActivity.playicon.setBackgroundResource(R.drawable.play);

        if (mainActivity.dj.izPlayMlody) {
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
        }

        // Drags that round to the same stop do nothing, so the layout is not reset on every small
        // move.
        if (mainActivity.tempkounter != mainActivity.oldtempkounter) {

            // Uses the SvitokScrollTo formula with the stop's y, so ticks between distant steps
            // give positions in between them.
            int noskrolled = Math.round(popravaka - lastigrek - (int) razm / 2 - strokewidth / 2 + igreksKvants.get(mainActivity.tempkounter));
            mainActivity.oldtempkounter = mainActivity.tempkounter;
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, noskrolled, 0, 0);
            mainActivity.svitokholder.setLayoutParams(layoutParams);

            // The indicators and the time bar show the step that owns the stop, not the stop
            // index.
            int preaktiv = kakoyIgrek.get(mainActivity.tempkounter);

            if (preaktiv == mainActivity.dj.zvonkaya) mainActivity.zvon_stop.setVisibility(INVISIBLE);
            else if (mainActivity.dj.zvonkaya != 999) mainActivity.zvon_stop.setVisibility(VISIBLE);

            mainActivity.timeBar.oldPreactiveFrame = preaktiv;
            mainActivity.timeBar.preaktivIndex = preaktiv;
            mainActivity.play_indicator.setText("" + (preaktiv + 1));
            mainActivity.indikator.SetIndikator(preaktiv);

            if (mainActivity.izExpand) {
                mainActivity.timeBar.DerniPreAktiv(preaktiv);
            }

            oldy = noskrolled;

        }
    }
}
