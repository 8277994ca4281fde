/*
 * Draws a horizontally scrolling music staff as an Android View: note circles, ledger lines, stems
 * or duration bars, beat and bar lines with step labels, chord and envelope lines, and highlights
 * for the current and marked step. Starter creates the per-circle lists and calls StanMaker, which
 * reads times, notes and durations from mainActivity.dj into parallel lists indexed by circle;
 * Green and Brown then group same-X circles of each channel into chord spans. onDraw reads only
 * those lists and flags on mainActivity, so settings read during the build (scaleMode, channel
 * switches for chord spans) take effect only after StanMaker runs again. Scrolling moves
 * mainActivity.stanwrap by a negative left margin kept in STANSKROLLED, and Motatel maps a tap
 * back to a step.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class Stan extends View {
    /**
     * Supplies the melody (dj), display flags, sizes and the other views this staff drives; read
     * on every build, draw and tap.
     */
    MainActivity mainActivity;
    /**
     * deltaX of the last drag event StanScroll acted on; a new event is handled only when it is
     * more than half a beat width away from this.
     */
    float oldiks = 0;
    /**
     * X in pixels of each step (one per time entry, not per circle), before the minkof stretch;
     * the tap and scroll methods look steps up here.
     */
    ArrayList<Float> igreksX;
    int SKOKATAKTOV=0;
    /**
     * After StanMaker, entry i is the 1-based number of the first step after bar i, which onDraw
     * prints as bar labels.
     */
    int[] notesInTakt;
    /**
     * Latest left margin computed for stanwrap; every scroll path keeps it at 0 or below.
     */
    int nado=0;
    /**
     * deltaX recorded when StanScroll last hit a clamp, added back so further dragging is measured
     * from that point instead of jumping.
     */
    int zapomnilDeltu=0;
    /**
     * minkof is the horizontal stretch onDraw applies to every X; it rises above 1 only when the
     * content is narrower than the staff.
     */
    float popravakapervoy=0, minkof=1, mindeltaKoff;
    /**
     * Committed margin: the base for the next scroll and for turning a tap's screen X into content
     * X.
     */
    int STANSKROLLED = 0;
    /**
     * Right edge of the content in pixels before minkof: last step's X plus half a note.
     */
    float lastiks;
    /**
     * Step index highlighted with a column, and step index drawn in activecolor; the 999 set by
     * Starter matches no step in a melody shorter than 1000 steps.
     */
    int notamin,zisGlobalCounter=0,zisZvonkaya=999;
    Paint textPaint, uberPaint,textPaint2, hidenWPaint2,zorroPaint;
    float stanVysota=0, liniaVysota=0, notaRazm=0,forZorroX,forZorroY,forZorroY0;
    /**
     * superkoff converts time units to pixels; scaleModeKoff is the zoom factor chosen by
     * scaleMode.
     */
    float dlinahvosta=0,scaleModeKoff=1, otstupX=0,lastXXX = 0,hvostsize,superkoff =1;
    /**
     * Each circles list holds one entry per note circle in the order StanMaker reads tokens; the
     * zorro lists ending in G belong to channel Y1 and those ending in B to Y2, one entry per
     * chord span.
     */
    ArrayList<Float> circlesY,circlesHvost, circlesX, textX,zorroXG,zorroXB,zorroY0G,zorroY0B,zorroYG,zorroYB;
    ArrayList<String> circlesNoteNames;
    /**
     * circlesNoteOctaves holds the ledger line type 0 to 3, circlesNoteOctavesFull the parsed
     * octave digit, circlesColor 0 for two-character note names and 1 for longer ones.
     */
    ArrayList<Integer> circlesNoteOctaves,circlesNoteOctavesFull,circlesColor;
    /**
     * Last two characters of each note token; Y1 and Y2 pick color, visibility and the chord span
     * group.
     */
    ArrayList<String> circlesKanal;
    /**
     * notenamestxt is the letter text size; chord_line and envelope_line are the stroke widths of
     * chord and envelope lines.
     */
    float  lastX, lastY, shirinaW,notenamestxt, chord_line, envelope_line;
    float screenHeight,screenWidth;
    Rect bounds;
    /**
     * bukvaHeight is the pixel height of "D" at the letter size, used to centre letters vertically
     * in circles.
     */
    int bukvaHeight,skoka,txtsize;
    /**
     * Fixed once in the constructor from SukaTab; selects the tablet sizes throughout StanMaker.
     */
    Boolean izTab;
    float strokewidth;

    int rulercolor,rulercolor0,rulercolor2,chern,chern2,notecirclesColor,notecirclesColor2,darkwhite,SKRIPTACCENT,bel,hidenw,hidenb;
    int skripColor,skripColor4, skripColor2,skripColor3,skripColorDiez,skripColorHiden,bassColorHiden, bassColor,bassColorDiez, bassColor2, bassColor4, bassColor3, uniColor, titleColor,
            activecolor,activecolor2,diezColor,toneColor,deeepBlack, dlinaKolor, hvostDiez;


    /**
     * Caches colors and builds the paints only; no note data exists yet, so Starter has to run
     * before there is anything to draw.
     */
    public Stan(Context c, MainActivity mainActivity) {
        super(c);
        this.mainActivity=mainActivity;
        izTab=mainActivity.SukaTab();
        strokewidth=getResources().getDimension(R.dimen.obvodka_stan);
        rulercolor=mainActivity.getResources().getColor(R.color.nitkistan);
        dlinaKolor=mainActivity.getResources().getColor(R.color.dlinaKolor2);
        rulercolor0=mainActivity.getResources().getColor(R.color.rulercolor0);
        rulercolor2=mainActivity.getResources().getColor(R.color.nitkidark);
        chern=mainActivity.getResources().getColor(R.color.colorPrimary);
        chern2=mainActivity.getResources().getColor(R.color.blackpaper);
        notecirclesColor=mainActivity.getResources().getColor(R.color.notecircles);
        notecirclesColor2=mainActivity.getResources().getColor(R.color.notecircles2);
        darkwhite=mainActivity.getResources().getColor(R.color.darkwhite);
        SKRIPTACCENT=mainActivity.getResources().getColor(R.color.darkwhite2);
        bel=mainActivity.getResources().getColor(R.color.colorAccent);
        hidenw=mainActivity.getResources().getColor(R.color.hidenw);
        hidenb=mainActivity.getResources().getColor(R.color.hidenb);
        skripColor=mainActivity.getResources().getColor(R.color.skripColor);
        skripColor4=mainActivity.getResources().getColor(R.color.skripColor4);
        skripColor2=mainActivity.getResources().getColor(R.color.skripColor2);
        skripColor3=mainActivity.getResources().getColor(R.color.skripColor3);
        skripColorDiez =mainActivity.getResources().getColor(R.color.skripColorDiez);
        skripColorHiden =mainActivity.getResources().getColor(R.color.skripColorHiden);
        bassColor=mainActivity.getResources().getColor(R.color.bassColor);
        bassColorDiez=mainActivity.getResources().getColor(R.color.bassColorDiez);
        bassColor2=mainActivity.getResources().getColor(R.color.bassColor2);
        bassColor4=mainActivity.getResources().getColor(R.color.bassColor4);
        bassColor3=mainActivity.getResources().getColor(R.color.bassColor3);
        bassColorHiden=mainActivity.getResources().getColor(R.color.bassColorHiden);
        uniColor=mainActivity.getResources().getColor(R.color.uniColor);
        titleColor=mainActivity.getResources().getColor(R.color.titleColor);
        activecolor=mainActivity.getResources().getColor(R.color.colorAktiv);
        activecolor2=mainActivity.getResources().getColor(R.color.colorAktivWhite);
        diezColor=mainActivity.getResources().getColor(R.color.diezColor);
        toneColor=mainActivity.getResources().getColor(R.color.toneColor);
        deeepBlack=mainActivity.getResources().getColor(R.color.black);
        hvostDiez=mainActivity.getResources().getColor(R.color.hvostdiez);

        // uberPaint is shared by most drawing steps, and onDraw changes its style, width and color
        // many times, so each step sets what it needs before drawing.
        uberPaint = new Paint();
        uberPaint.setStyle(Paint.Style.FILL);uberPaint.setAntiAlias(true);
        uberPaint.setColor(chern);
        txtsize = (int) getResources().getDimension(R.dimen.rulertxt);
        hvostsize= getResources().getDimension(R.dimen.obvodka_stan);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);textPaint.setColor(darkwhite);
        textPaint.setTextSize(txtsize);
        textPaint.setTextAlign(Paint.Align.RIGHT);textPaint.setAntiAlias(true);

        // Its text size comes from StanMaker; onDraw switches it to ruler style for bar labels and
        // back each frame.
        textPaint2 = new Paint();
        textPaint2.setStyle(Paint.Style.FILL);textPaint2.setColor(notecirclesColor);
        textPaint2.setTextAlign(Paint.Align.CENTER);textPaint2.setTypeface(Typeface.DEFAULT_BOLD);textPaint2.setAntiAlias(true);

        // Outline for hidden natural circles outside the classic staff.
        hidenWPaint2 = new Paint();
        hidenWPaint2.setStyle(Paint.Style.STROKE);   hidenWPaint2.setColor(hidenb);  hidenWPaint2.setStrokeWidth(strokewidth);    hidenWPaint2.setAntiAlias(true);

        // Color and width are set per line in onDraw.
        zorroPaint = new Paint();
        zorroPaint.setStyle(Paint.Style.STROKE);   zorroPaint.setColor(skripColor);  zorroPaint.setStrokeWidth(strokewidth);    zorroPaint.setAntiAlias(true);

    }

    /**
     * Full reset for a new melody or screen size: scroll, highlights and lists start over, then
     * the staff is rebuilt.
     */
    public void Starter(int notamin,float shirinaW,float height,float width){
        oldiks=0;
        zisZvonkaya=999;
        this.shirinaW=shirinaW;
        screenHeight=height;
        screenWidth=width;
        this.notamin=notamin;
        // For a height of 1000, stanVysota is 650 and liniaVysota is round(23.2) = 23 pixels.
        stanVysota=Math.round(height*0.65);
        liniaVysota = Math.round(stanVysota/28);//стандартный размер линий
        // Moves the staff back to its start; STANSKROLLED and nado are zeroed to match.
        Marginer(0);
        STANSKROLLED = 0;
        nado=0;
        minkof=1;
        zapomnilDeltu=0;
        circlesNoteNames=new ArrayList<>();
        circlesNoteOctaves=new ArrayList<>();
        circlesY = new ArrayList<>();
        circlesColor=new ArrayList<>();
        circlesHvost=new ArrayList<>();
        circlesNoteOctavesFull=new ArrayList<>();
        circlesX = new ArrayList<>();
        circlesKanal = new ArrayList<>();
        textX = new ArrayList<>();
        // StanMaker clears lists that only Starter creates, so Starter has to run before any
        // StanMaker call.
        StanMaker(false);
    }

    /**
     * Updates sizes without a rebuild. liniaVysota keeps its value from Starter; superkoff picks
     * up the new width and height at the next StanMaker, while onDraw and the scroll clamps use
     * them at once.
     */
    public void StarterSetter(int notamin,float shirinaW,float height,float width){
        this.shirinaW=shirinaW;
        screenHeight=height;
        screenWidth=width;
        this.notamin=notamin;
    }
    /**
     * Rebuilds every per-circle list, scale factor and bar count from mainActivity.dj and current
     * settings, then recomputes chord spans and requests a redraw.
     */
    public void StanMaker(Boolean zorroydonor){
        circlesNoteNames.clear();
        circlesNoteOctaves.clear();
        circlesNoteOctavesFull.clear();
        circlesY.clear();
        circlesX.clear();
        circlesKanal.clear();
        circlesColor.clear();
        circlesHvost.clear();


        // With liniaVysota 23 this gives round(36.8) = 37 pixels, or 28 on a tablet.
        notaRazm=Math.round(liniaVysota*1.6);
        if(izTab) {
            notaRazm=Math.round(liniaVysota*1.2);
        }

        // Both widths come from the notaRazm before the mode switch; only the non-classic modes 3
        // and 4 recompute envelope_line.
        chord_line=notaRazm/4;
        envelope_line=notaRazm*0.75f;

        if(mainActivity.izKlasikStan){
            // In the classic staff each mode sets both zoom and note size; a scaleMode outside 0
            // to 4 keeps the previous scaleModeKoff and the size set just above.
            switch (mainActivity.scaleMode) {
                case 0:
                    scaleModeKoff=1;
                    if(izTab) notaRazm=Math.round(liniaVysota*0.9);
                    else notaRazm=Math.round(liniaVysota*1.2);
                    break;
                case 1 :
                    scaleModeKoff=0.8f;
                    if(izTab) notaRazm=Math.round(liniaVysota*0.9);
                    else notaRazm=Math.round(liniaVysota*1);

                    break;
                case 2:
                    scaleModeKoff=0.6f;
                    notaRazm=Math.round(liniaVysota*0.9);
                    break;

                case 3:
                    scaleModeKoff=0.45f;
                    notaRazm=Math.round(liniaVysota*0.8);
                    break;

                case 4:
                    scaleModeKoff=0.2f;
                    notaRazm=Math.round(liniaVysota*0.8);
                    break;

            }
            if(mainActivity.SIGNATURA.equals("12/8")) scaleModeKoff=scaleModeKoff*2;
        }
        else{
            // Outside the classic staff the note size stays as set above except in modes 3 and 4,
            // which shrink it.
            switch (mainActivity.scaleMode) {
                case 0:
                    scaleModeKoff=1;
                    break;
                case 1 :
                    scaleModeKoff=0.8f;
                    break;
                case 2:
                    scaleModeKoff=0.6f;
                    break;

                case 3:
                    notaRazm=notaRazm*0.85f;
                    scaleModeKoff=0.45f;
                    envelope_line=notaRazm*0.65f;
                    break;

                case 4:
                    if(izTab) notaRazm=notaRazm*0.8f;
                    else notaRazm=notaRazm*0.7f;
                    scaleModeKoff=0.2f;
                    envelope_line=notaRazm*0.5f;
                    break;

            }
            if(mainActivity.SIGNATURA.equals("12/8")) scaleModeKoff=scaleModeKoff*2; //типа двойной размер ноты
        }
        textX.clear();

        // Stem length for the classic staff, 1.9 note sizes.
        dlinahvosta=1.9f*notaRazm;
        // целый размер ноты до уменьшения для классического стана на планшете
        int notaRazmInt=(int) notaRazm;
        if(izTab) {
            // Letter size and stem length use the size before the classic tablet shrink, so with
            // notaRazm 28 the circles become 21 while letters stay 16.8.
            notenamestxt=notaRazmInt*0.6f;
            if(mainActivity.izKlasikStan) notaRazm=notaRazm*0.75f;
        }
        else{
            notenamestxt=notaRazmInt*0.8f;
        }
        textPaint2.setTextSize(notenamestxt);

        bounds = new Rect();
        // Measured after the text size is set, so bukvaHeight follows the current letter size.
        textPaint2.getTextBounds("D", 0, 1, bounds);
        bukvaHeight=bounds.height();

        igreksX = new ArrayList<>();

        mindeltaKoff=1;
        // Time of the first step; a first step at time 0 gets a one-quarter offset on the left.
        popravakapervoy=mainActivity.dj.times.get(0);
        // Four bars at scaleModeKoff 1 span the staff width: width 1700 and height 1000 give
        // 1600/4 = 400 px per bar, so 4 px per unit when RAZMERTAKTA is 100.
        superkoff=(float) (screenWidth-screenHeight*0.1)/4/mainActivity.RAZMERTAKTA*scaleModeKoff;
        if(popravakapervoy==0){//если стоим на нулевой точке, то оффсетим на 1 умолч
            otstupX=mainActivity.RAZMER4;
        }
        else{//иначе на ней самой
            // popravakapervoy ends at 0 on both branches, so a step's X is (time + otstupX) *
            // superkoff.
            otstupX=0;
            popravakapervoy=0;
        }

        // Dividing by superkoff makes the extra offset exactly 100 pixels after scaling.
        if(mainActivity.iz35 && mainActivity.CUTOUT>0 && !izTab) otstupX+=100/superkoff;

        // The bar count rounds the last time up, and is at least 1 when the last time is 0. A step
        // exactly on the final boundary gets index SKOKATAKTOV and is skipped by the guard below
        // rather than counted.
        SKOKATAKTOV=Math.max(1, (int) Math.ceil((float) mainActivity.dj.times.get(mainActivity.dj.times.size()-1)/mainActivity.RAZMERTAKTA));
        notesInTakt = new int[SKOKATAKTOV];
        for (int i=0;i<SKOKATAKTOV;i++) notesInTakt[i]=0;

        // One pass per step: records its X, its stem and duration values, and one entry in each
        // circle list per note of the chord.
        for (int i = 0; i <mainActivity.dj.dlinaMelodii ; i++) {
            float ktaktu=  mainActivity.dj.times.get(i);
            // Bar index by whole bars: time 250 with RAZMERTAKTA 100 is bar 2; the guard below
            // skips a step exactly on the final boundary.
            int nomerTakta=(int) Math.floor(ktaktu/mainActivity.RAZMERTAKTA);
            if(nomerTakta<SKOKATAKTOV) notesInTakt[nomerTakta]++;
            float tttimes=ktaktu-popravakapervoy+otstupX;
            float igreksXX=tttimes*superkoff;

            igreksX.add(igreksXX);

            // notaRazmInt/2 is integer division (37 gives 18); after the loop lastiks holds the
            // value for the last step.
            lastiks=Math.round(notaRazmInt/2)+igreksXX;
            // A step holds one or more notes joined by '+', with a matching '+'-joined list of
            // durations.
            String[] tempVal = mainActivity.dj.notes.get(i).split("[+]");
            String[] tempVal2 = mainActivity.dj.dlinanot.get(i).split("[+]");

            // circlesHvost gets one entry per duration token and the circle lists one per note
            // token; onDraw reads both by circle index, so each step needs as many durations as
            // notes.
            for(int j=0;j<tempVal2.length;j++){
                float vrema=Integer.parseInt(tempVal2[j]);
                float hvostxx=mainActivity.Durex2(vrema);
                circlesHvost.add(hvostxx);
            }



            for(int j=0;j<tempVal.length;j++){

                String token = tempVal[j];
                // Token layout as read here: the last two characters are the channel, the last
                // character of the rest is the octave digit, the first is the letter.
                String noteName = token.substring(0, (token.length() - 2));
                String letter = noteName.substring(0, (1)).toUpperCase();
                //замена названий нот
                if(mainActivity.NAMEMODE==1 || mainActivity.NAMEMODE==2){
                    String andersNotation = mainActivity.ZamenaNazvNot(letter);
                    circlesNoteNames.add(andersNotation);
                }
                else{
                    circlesNoteNames.add(letter);
                }

                String octave = noteName.substring(noteName.length() - 1).toUpperCase();
                int octaveNumber=Integer.parseInt(octave);
                circlesNoteOctavesFull.add(octaveNumber);
                //тип добавочных линий для ноты
                if(letter.equalsIgnoreCase("C") && (octave.equals("1") || octave.equals("3") || octave.equals("5"))){
                    circlesNoteOctaves.add(1);
                }
                else  if(letter.equalsIgnoreCase("A") && (octave.equals("2") || octave.equals("4") || octave.equals("6"))){
                    circlesNoteOctaves.add(1);
                }
                else  if(letter.equalsIgnoreCase("G") && (octave.equals("2") || octave.equals("4") || octave.equals("6"))){
                    circlesNoteOctaves.add(2);
                }
                else  if(letter.equalsIgnoreCase("B") && (octave.equals("2") || octave.equals("4") || octave.equals("6"))){
                    circlesNoteOctaves.add(3);
                }
                else {
                    circlesNoteOctaves.add(0);
                }

                //ищем позицию ноты в списке
                int whiteIndex=0;
                // Two-character names are looked up as they are; longer names use their first and
                // third characters, so they share that name's row and differ only by circlesColor.
                if(noteName.length()<3) {
                    whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(noteName);
                }
                else{
                    String whiteName=noteName.substring(0,1)+noteName.substring(2,3);
                    whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(whiteName);
                }
                // Y for white-key index whiteIndex: half a line per index, moving up the screen as
                // it grows. Each block of 14 indexes gets one extra line of space. For example,
                // index 13 sits at 16.5 lines and index 14 at 15 lines, a 1.5-line gap instead of
                // 0.5. An index of -1, from a name missing in notenamesWhites, lands half a step
                // below index 0.
                if(whiteIndex<14) circlesY.add(25*liniaVysota-whiteIndex*liniaVysota/2-liniaVysota*2);
                else if(whiteIndex<28) circlesY.add(24*liniaVysota-whiteIndex*liniaVysota/2-liniaVysota*2);
                else  circlesY.add(23*liniaVysota-whiteIndex*liniaVysota/2-liniaVysota*2);


                // Every note of a chord gets the same step X; Green, Brown and onDraw detect steps
                // by comparing neighbouring X values.
                circlesX.add(igreksXX);

                // textX gains one X per run of equal X values, which is one per step.
                if(circlesX.size()>1) {
                    if (!circlesX.get(circlesX.size() - 1).equals(circlesX.get(circlesX.size() - 2)))
                        textX.add(circlesX.get(circlesX.size() - 1));
                }
                else textX.add(circlesX.get(circlesX.size() - 1));


                //проверка на белые-черные
                String check = token.substring(token.length() - 2);
                // circlesColor is filled only for Y1 and Y2 tokens, while circlesKanal takes every
                // token's suffix.
                if(check.equals("Y1") || check.equals("Y2")) {
                    if((noteName.length()<3)) circlesColor.add(0);
                    else circlesColor.add(1);
                }
                circlesKanal.add(check);

            }
        }

        // The +1 and running sum turn counts into 1-based labels: bars with 3 and 2 steps give
        // [3,2], then [4,2], then [4,6], printed as 4 and, for the last bar, 6 - 1 = 5.
        notesInTakt[0]++;

        for (int i=1;i<SKOKATAKTOV;i++) {
            notesInTakt[i]=notesInTakt[i]+notesInTakt[i-1];
        }

        // Chord spans need the finished circle lists, so they are grouped only after the loop.
        Green();
        Brown();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
try {
    // Staff width is the screen width minus a tenth of the height; with 1600 px of staff and
    // lastiks 800, minkof is 2 and the melody is stretched to fill it.
    float shirinaStana = (float) (screenWidth - screenHeight * 0.1);
    minkof = 1;
    if (lastiks <= shirinaStana) minkof = shirinaStana / lastiks;//растягиваем короткую мелодию на ширину стана

    //вывод тактов по Х
    textPaint2.setColor(rulercolor);
    textPaint2.setTextAlign(Paint.Align.LEFT);
    textPaint2.setTypeface(Typeface.DEFAULT);
    textPaint2.setTextSize((float) (txtsize * 0.7));//мельче рулерные цифры
    uberPaint.setColor(rulercolor);
    uberPaint.setStyle(Paint.Style.STROKE);
    uberPaint.setStrokeWidth(1);
    uberPaint.setColor(rulercolor2);
    uberPaint.setStrokeWidth(1);



    //Рисуем доли
    int beat = mainActivity.RAZMER4;
    if(mainActivity.KAKIHDOLEY==8) beat = mainActivity.RAZMER4/2;
    // SKOKADOLEY lines per bar, with none after the last bar.
    for (int i = 0; i < SKOKATAKTOV*mainActivity.SKOKADOLEY; i++) {
        float kude = (i * beat + otstupX) * superkoff * minkof;
        canvas.drawLine(kude, 0, kude, liniaVysota * 24, uberPaint);
    }

    uberPaint.setColor(rulercolor0);

    uberPaint.setStrokeWidth(3);
    // Runs to SKOKATAKTOV inclusive so the closing line after the last bar is drawn too.
    for (int i = 0; i <= SKOKATAKTOV; i++) {

        float tkud = (mainActivity.RAZMERTAKTA*i+otstupX)*superkoff*minkof;
        float higth= liniaVysota*24;
        canvas.drawLine(tkud,0, tkud, higth, uberPaint);//главные палки тактов

        //такты
        if(i<SKOKATAKTOV-1) {
            canvas.drawText("" + notesInTakt[i], ((i+1) * mainActivity.RAZMERTAKTA + otstupX) * superkoff * minkof+6, bukvaHeight+2, textPaint2);
        }
        if(i==SKOKATAKTOV-1) {
            // The right alignment lasts until the paint is reset after this loop.
            textPaint2.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("" + (notesInTakt[i]-1), ((i+1) * mainActivity.RAZMERTAKTA + otstupX) * superkoff * minkof-6, bukvaHeight+2, textPaint2);
        }
    }

    // Restores the note letter style changed for the ruler above.
    textPaint2.setTextAlign(Paint.Align.CENTER);
    textPaint2.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint2.setTextSize(notenamestxt);

    //Рисуем Зорро Аккорды. чтоб линии были ниже кружков
    if (mainActivity.izZorroChords || mainActivity.izZorroEnvelope) {
        // izSimple2 replaces the per-channel spans with one line through all circles, drawn below.
        if (!mainActivity.izSimple2) {
            if (mainActivity.izZorroEnvelope) {
                // Starting at 1 joins each span's top (its smallest Y) to the previous span's,
                // tracing the upper outline of the Y1 part.
                for (int j = 1; j < zorroXG.size(); j++) {
                    if (mainActivity.izKlasikStan) {
                        zorroPaint.setColor(skripColor4);
                        zorroPaint.setStrokeWidth(notaRazm * 0.55f);
                    } else {
                        zorroPaint.setColor(skripColor2);
                        zorroPaint.setStrokeWidth(envelope_line);
                    }
                    canvas.drawLine(zorroXG.get(j) * minkof + notaRazm / 2, zorroY0G.get(j), zorroXG.get(j - 1) * minkof + notaRazm / 2, zorroY0G.get(j - 1), zorroPaint);
                }
            }
            if (mainActivity.izZorroChords) {
                // One vertical line per span from its lowest circle (largest Y) to its highest;
                // the classic staff puts it at the circle's left edge, otherwise at its centre.
                for (int j = 0; j < zorroXG.size(); j++) {
                    zorroPaint.setColor(skripColor);
                    zorroPaint.setStrokeWidth(chord_line);
                    if (mainActivity.izKlasikStan) {
                        canvas.drawLine(zorroXG.get(j) * minkof + chord_line / 2, zorroYG.get(j), zorroXG.get(j) * minkof + chord_line / 2, zorroY0G.get(j), zorroPaint);
                    } else canvas.drawLine(zorroXG.get(j) * minkof + notaRazm / 2, zorroYG.get(j), zorroXG.get(j) * minkof + notaRazm / 2, zorroY0G.get(j), zorroPaint);
                }
            }
            if (mainActivity.izZorroEnvelope) {
                // Same envelope for Y2 spans in bass colors.
                for (int j = 1; j < zorroXB.size(); j++) {
                    if (mainActivity.izKlasikStan) {
                        zorroPaint.setColor(bassColor4);
                        zorroPaint.setStrokeWidth(notaRazm * 0.55f);
                    } else {
                        zorroPaint.setColor(bassColor2);
                        zorroPaint.setStrokeWidth(envelope_line);
                    }
                    canvas.drawLine(zorroXB.get(j) * minkof + notaRazm / 2, zorroY0B.get(j), zorroXB.get(j - 1) * minkof + notaRazm / 2, zorroY0B.get(j - 1), zorroPaint);
                }
            }
            if (mainActivity.izZorroChords) {
                // Same chord lines for Y2 spans.
                for (int j = 0; j < zorroXB.size(); j++) {
                    zorroPaint.setColor(bassColor);
                    zorroPaint.setStrokeWidth(chord_line);
                    if (mainActivity.izKlasikStan) {
                        canvas.drawLine(zorroXB.get(j) * minkof + chord_line / 2, zorroYB.get(j), zorroXB.get(j) * minkof + chord_line / 2, zorroY0B.get(j), zorroPaint);
                    } else
                        canvas.drawLine(zorroXB.get(j) * minkof + notaRazm / 2, zorroYB.get(j), zorroXB.get(j) * minkof + notaRazm / 2, zorroY0B.get(j), zorroPaint);
                }
            }
        }
    }
    // Joins every circle in list order, across both channels and including hidden ones.
    if (mainActivity.izZorroEnvelope && mainActivity.izSimple2) {
        for (int j = 1; j < circlesX.size(); j++) {
            zorroPaint.setColor(uniColor);
            zorroPaint.setStrokeWidth(envelope_line * 0.75f);
            canvas.drawLine(circlesX.get(j) * minkof + notaRazm / 2, circlesY.get(j), circlesX.get(j - 1) * minkof + notaRazm / 2, circlesY.get(j - 1), zorroPaint);
        }
    }

    //Рисуем добавочные линии нот
    uberPaint.setStyle(Paint.Style.STROKE);
    uberPaint.setColor(rulercolor);
    uberPaint.setStrokeWidth(1);
    uberPaint.setColor(rulercolor);
    // Each ledger line runs from half a note left of the circle to half a note past its right
    // edge.
    for (int i = 0; i < circlesX.size(); i++) {
        if (circlesNoteOctaves.get(i).equals(1))
            canvas.drawLine(circlesX.get(i) * minkof - notaRazm / 2, circlesY.get(i), circlesX.get(i) * minkof + notaRazm + notaRazm / 2, circlesY.get(i), uberPaint);
        else if (circlesNoteOctaves.get(i).equals(2)) {
            canvas.drawLine(circlesX.get(i) * minkof - notaRazm / 2, circlesY.get(i) - liniaVysota / 2, circlesX.get(i) * minkof + notaRazm + notaRazm / 2, circlesY.get(i) - liniaVysota / 2, uberPaint);
        } else if (circlesNoteOctaves.get(i).equals(3)) {
            canvas.drawLine(circlesX.get(i) * minkof - notaRazm / 2, circlesY.get(i) - liniaVysota / 2, circlesX.get(i) * minkof + notaRazm + notaRazm / 2, circlesY.get(i) - liniaVysota / 2, uberPaint);
            canvas.drawLine(circlesX.get(i) * minkof - notaRazm / 2, circlesY.get(i) + liniaVysota / 2, circlesX.get(i) * minkof + notaRazm + notaRazm / 2, circlesY.get(i) + liniaVysota / 2, uberPaint);
        } else uberPaint.setStyle(Paint.Style.FILL);
    }

    uberPaint.setStyle(Paint.Style.FILL);

    // etotAccent and etotMelody are reset per circle in the loops below.
    Boolean etotAccent = false;
    Boolean etotMelody = false;
    // X предыдущей ноты, общий для длительностей и тела нот
    float etotX = 999;


    //хвосты для классического стана
    if (mainActivity.izKlasikStan) {
        uberPaint.setStyle(Paint.Style.STROKE);
        uberPaint.setStrokeWidth(hvostsize);

        for (int i = 0; i < circlesX.size(); i++) {
            if (circlesColor.get(i) == 1) uberPaint.setColor(hvostDiez);
            else uberPaint.setColor(rulercolor);
            String check = circlesKanal.get(i);
            if ((check.equals("Y1") && mainActivity.kanalY1) || (check.equals("Y2") && mainActivity.kanalY2)) {
                // The lowercase name plus octave digit is looked up in notenames; the index picks
                // the stem direction.
                int partituraNumber = Arrays.asList(mainActivity.notenames).indexOf(circlesNoteNames.get(i).toLowerCase() + String.valueOf(circlesNoteOctavesFull.get(i)));

                float kude = circlesX.get(i) * minkof + notaRazm;
                // Indexes in these ranges get a downward stem from the circle's left edge; all
                // others an upward stem from its right edge.
                if ((partituraNumber >= 0 && partituraNumber <= 10) || (partituraNumber >= 24 && partituraNumber <= 34) || (partituraNumber >= 48 && partituraNumber <= 58) || (partituraNumber > 63)) {

                    // A value of 2 or more gets a stem; 8 to 15 adds one flag, 16 or more two
                    // flags.
                    if (circlesHvost.get(i) >= 2)
                        canvas.drawLine(kude - notaRazm + hvostsize / 2, circlesY.get(i), kude - notaRazm + hvostsize / 2 - hvostsize, circlesY.get(i) + dlinahvosta, uberPaint);
                    if (circlesHvost.get(i) >= 8 && circlesHvost.get(i) < 16) {
                        canvas.drawLine(kude - notaRazm - hvostsize, circlesY.get(i) + dlinahvosta - hvostsize / 2, kude - notaRazm + hvostsize * 2 - hvostsize, circlesY.get(i) + dlinahvosta - hvostsize / 2, uberPaint);
                    }
                    if (circlesHvost.get(i) >= 16) {
                        canvas.drawLine(kude - notaRazm + hvostsize / 2 - hvostsize, circlesY.get(i) + dlinahvosta - hvostsize / 2, kude - notaRazm + hvostsize * 3 - hvostsize, circlesY.get(i) + dlinahvosta - hvostsize / 2 - hvostsize * 2, uberPaint);
                        canvas.drawLine(kude - notaRazm + hvostsize / 2 - hvostsize, circlesY.get(i) + dlinahvosta - hvostsize * 2, kude - notaRazm + hvostsize * 3 - hvostsize, circlesY.get(i) + dlinahvosta - hvostsize * 4, uberPaint);
                    }
                } else {
                    // Upward stem from the right edge, with flags at its top.
                    if (circlesHvost.get(i) >= 2)
                        canvas.drawLine(kude, circlesY.get(i), kude + hvostsize, circlesY.get(i) - dlinahvosta, uberPaint);
                    if (circlesHvost.get(i) >= 8 && circlesHvost.get(i) < 16)
                        canvas.drawLine(kude + hvostsize, circlesY.get(i) - dlinahvosta + hvostsize / 2, kude + hvostsize + hvostsize * 2, circlesY.get(i) - dlinahvosta + hvostsize / 2, uberPaint);
                    if (circlesHvost.get(i) >= 16) {
                        canvas.drawLine(kude + hvostsize, circlesY.get(i) - dlinahvosta + hvostsize / 2, kude + hvostsize + hvostsize * 3, circlesY.get(i) - dlinahvosta + hvostsize / 2 + hvostsize * 2, uberPaint);
                        canvas.drawLine(kude + hvostsize, circlesY.get(i) - dlinahvosta + hvostsize * 2, kude + hvostsize + hvostsize * 3, circlesY.get(i) - dlinahvosta + hvostsize * 4, uberPaint);
                    }
                }
            }
        }


    }
    else if(mainActivity.izDlit){//длительности нот
        uberPaint.setStyle(Paint.Style.STROKE);
        int hvosty=0;

        for (int i = 0; i < circlesX.size(); i++) {

            etotAccent = false;
            etotMelody = false;

            // hvosty counts steps by X changes, so all circles of the step marked by zisZvonkaya
            // get activecolor.
            if (!(circlesX.get(i).floatValue() == etotX)) {
                hvosty++;
            }
            etotX = circlesX.get(i);

            if (hvosty-1 == zisZvonkaya) {
                etotMelody = true;
            }


            if (etotMelody) {
                uberPaint.setColor(activecolor);


            } else uberPaint.setColor(dlinaKolor);

            String check = circlesKanal.get(i);
            if ((check.equals("Y1") && mainActivity.kanalY1) || (check.equals("Y2") && mainActivity.kanalY2)) {
                if (circlesHvost.get(i) < 16) {
                    // circlesHvost acts as a divisor of the whole note: with RAZMER4 24, superkoff
                    // 4 and minkof 1, a value of 8 gives 4/8 * 24 * 4 = 48 px.
                    float barLength = (float) 4 / circlesHvost.get(i) * mainActivity.RAZMER4 * superkoff * minkof;
                    Float kude = circlesX.get(i) * minkof;

                    // Only bars longer than 1.1 note sizes are drawn; a horizontal bar from the
                    // circle is closed by a vertical tick one note high at its end.
                    if (barLength > notaRazm * 1.1f) {
                        uberPaint.setStrokeWidth(liniaVysota/2);
                        canvas.drawLine(kude + strokewidth, circlesY.get(i), kude + barLength - hvostsize, circlesY.get(i), uberPaint);
                        uberPaint.setStrokeWidth(hvostsize);
                        canvas.drawLine(kude + barLength - hvostsize/2, circlesY.get(i) - notaRazm/2, kude + barLength - hvostsize/2, circlesY.get(i) + notaRazm/2, uberPaint);
                    }
                }
            }
        }
    }

    // Fresh step counting for the note bodies, matching hvosty above.
    etotAccent = false;
    etotMelody = false;
    float etotY = 0;
    int stepCount = 0;
    etotX = 999;

    // РИСУЕМ ОСНОВНОЕ ТЕЛО НОТЫ или ЗАТЕМНЯЕМ ЕСЛИ ЗВОНКАЯ

    for (int i = 0; i < circlesX.size(); i++) {
        String check2 = circlesKanal.get(i);
        // etotY holds the Y of the last visible note. A hidden note at that same Y gets no empty
        // circle when exactly one channel is shown.
        Boolean izSameYAsY2 = (circlesY.get(i) == etotY && !mainActivity.kanalY1 && mainActivity.kanalY2);
        Boolean izSameYAsY1 = (circlesY.get(i) == etotY && !mainActivity.kanalY2 && mainActivity.kanalY1);
        uberPaint.setStyle(Paint.Style.FILL);
        etotAccent = false;
        etotMelody = false;
        boolean novyX = false;

        // Same step counting as hvosty. etotX starts again at 999, so the first circle counts as
        // a new step.
        if (!(circlesX.get(i).floatValue() == etotX)) {
            stepCount++;
            novyX = true;
        }
        etotX = circlesX.get(i).floatValue();

        // novyX limits the column to the first circle of the step, so a chord draws it once.
        if (stepCount - 1 == zisGlobalCounter && novyX) etotAccent = true;

        if (etotAccent) {
            uberPaint.setColor(activecolor2);
            // A column the width of one note, with a 2 px edge in activecolor on its left.
            canvas.drawRect(circlesX.get(i) * minkof, 0, circlesX.get(i) * minkof + notaRazm, liniaVysota * 24, uberPaint);
            uberPaint.setColor(activecolor);
            canvas.drawRect(circlesX.get(i) * minkof, 0, circlesX.get(i) * minkof + 2, liniaVysota * 24, uberPaint);
        }

        // Without a novyX check, every circle of the marked step takes activecolor.
        if (stepCount - 1 == zisZvonkaya) etotMelody = true;


        if ((check2.equals("Y1") && mainActivity.kanalY1) || (check2.equals("Y2") && mainActivity.kanalY2)) {

            //рисуем диезные
            if (circlesColor.get(i) == 1) {

                uberPaint.setStyle(Paint.Style.FILL);
                // izHor puts a dark ring slightly wider than the disc behind it.
                if(mainActivity.izHor) {
                    uberPaint.setColor(deeepBlack);
                    canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2 + strokewidth * 1.1f, uberPaint);
                }

                // Y1 uses skripColorDiez; other channels use bassColorDiez on the classic staff
                // and bassColor otherwise; the marked step overrides both with activecolor.
                if(check2.equals("Y1")) if(etotMelody) uberPaint.setColor(activecolor); else{if(mainActivity.izKlasikStan)uberPaint.setColor(skripColorDiez); else uberPaint.setColor(skripColorDiez);}
                else if(etotMelody) uberPaint.setColor(activecolor); else{if(mainActivity.izKlasikStan)uberPaint.setColor(bassColorDiez); else uberPaint.setColor(bassColor);}

                canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2, uberPaint);

                //циферки в зависимости от цвета
                textPaint2.setColor(bel);
            }

            //рисуем белые
            else {


                //обводка для классического стана
                if(mainActivity.izKlasikStan){
                    // Classic outline: a disc 0.9 stroke widths larger than the note behind the
                    // body.
                    uberPaint.setColor(SKRIPTACCENT);
                    uberPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2+strokewidth*0.9f, uberPaint);

                }

                if(check2.equals("Y1"))  if(mainActivity.izKlasikStan){uberPaint.setColor(skripColorDiez);}else uberPaint.setColor(skripColor); else {if(mainActivity.izKlasikStan) uberPaint.setColor(bassColor); else uberPaint.setColor(bassColor);}

                if (etotMelody) uberPaint.setColor(activecolor);
                uberPaint.setStyle(Paint.Style.FILL);
                // Radius notaRazm/1.85 is slightly over half a note, so the white disc of radius
                // half minus one stroke leaves a colored ring; with notaRazm 37 the ring runs from
                // about 18.5 - strokewidth to 20.
                canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 1.85f, uberPaint);
                if(!mainActivity.izKlasikStan) {
                    //и в белом кольцо
                    uberPaint.setColor(bel);

                    canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2 - strokewidth, uberPaint);

                    //циферки в зависимости от цвета
                    textPaint2.setColor(notecirclesColor2);
                }

            }


            //заливка в целые для классик стана
            if(mainActivity.izKlasikStan && circlesHvost.get(i)<=2) {
                uberPaint.setColor(chern2);
                canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2-strokewidth*0.9f, uberPaint);
            }

            //рисуем буквы нот
            if(mainActivity.NAMEMODE != 3 && !mainActivity.izKlasikStan) canvas.drawText("" + circlesNoteNames.get(i), circlesX.get(i) * minkof+notaRazm/2, circlesY.get(i) - notaRazm / 2 + bukvaHeight + (notaRazm - bukvaHeight) / 2, textPaint2);
            // etotY follows only drawn circles, which the placeholder check above compares
            // against.
            etotY = circlesY.get(i);
        }

        else if(!izSameYAsY2 && !izSameYAsY1){//пустые

            // Hidden circles show as blank discs; naturals outside the classic staff also get a
            // thin outline.
            if(circlesColor.get(i)==1) {
                uberPaint.setColor(hidenb);
                canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2, uberPaint);}
            else {
                uberPaint.setColor(hidenw);
                canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2, uberPaint);
                if(!mainActivity.izKlasikStan) canvas.drawCircle(circlesX.get(i) * minkof + notaRazm / 2, circlesY.get(i), notaRazm / 2-strokewidth/2, hidenWPaint2);
                }

        }
    }
}
    catch (Exception e) {
        e.printStackTrace();
    }


}

    /**
     * Groups shown Y1 circles with the same X into spans holding X, smallest Y and largest Y, in
     * order. For circles at (10,200), (10,150) and (30,180) the spans are (10,150,200) and
     * (30,180,180).
     */
    private void Green(){
        lastX=0;lastY=0;skoka=0;
        forZorroX=999;
        forZorroY0=999;
        forZorroY=999;
        zorroXG = new ArrayList<>();
        zorroYG = new ArrayList<>();
        zorroY0G = new ArrayList<>();

        for (int i = 0; i < circlesX.size(); i++) {



            if(circlesKanal.get(i).equals("Y1") && mainActivity.kanalY1) {

                // skoka counts the shown Y1 circles so far; the first one only opens a span.
                if(skoka>0){
                    // Unboxing makes this a value comparison; a change of X closes the open span.
                    if(circlesX.get(i)==lastX){
                        if(circlesY.get(i)>=forZorroY) forZorroY=circlesY.get(i);
                        if(circlesY.get(i)<=forZorroY0) forZorroY0=circlesY.get(i);
                        forZorroX=circlesX.get(i);
                    }
                    else{
                        zorroXG.add(forZorroX);
                        zorroY0G.add(forZorroY0);
                        zorroYG.add(forZorroY);
                        forZorroX=circlesX.get(i);
                        forZorroY0=circlesY.get(i);
                        forZorroY=circlesY.get(i);
                    }
                }

                else{
                    forZorroX=circlesX.get(i);
                    forZorroY0=circlesY.get(i);
                    forZorroY=circlesY.get(i);
                }
                skoka++;
                lastX=circlesX.get(i);
                lastY=circlesY.get(i);
            }
        }
        // Closes the last span; with no shown Y1 circle this still appends one span holding the
        // 999 starting values.
        zorroXG.add(forZorroX);
        zorroY0G.add(forZorroY0);
        zorroYG.add(forZorroY);
        // Right-most shown Y1 X; Brown raises it to the Y2 value when that is larger.
        lastXXX=lastX;

    }
    /**
     * Same grouping as Green for channel Y2, into the B lists.
     */
    private void Brown(){
        lastX=0;lastY=0;skoka=0;
        forZorroX=999;
        forZorroY0=999;
        forZorroY=999;
        zorroXB = new ArrayList<>();
        zorroYB = new ArrayList<>();
        zorroY0B = new ArrayList<>();

        for (int i = 0; i < circlesX.size(); i++) {



            if(circlesKanal.get(i).equals("Y2") && mainActivity.kanalY2) {
                if(skoka>0){
                    if(circlesX.get(i)==lastX){
                        if(circlesY.get(i)>=forZorroY) forZorroY=circlesY.get(i);
                        if(circlesY.get(i)<=forZorroY0) forZorroY0=circlesY.get(i);
                        forZorroX=circlesX.get(i);
                    }
                    else{
                        zorroXB.add(forZorroX);
                        zorroY0B.add(forZorroY0);
                        zorroYB.add(forZorroY);
                        forZorroX=circlesX.get(i);
                        forZorroY0=circlesY.get(i);
                        forZorroY=circlesY.get(i);
                    }
                }

                else{
                    forZorroX=circlesX.get(i);
                    forZorroY0=circlesY.get(i);
                    forZorroY=circlesY.get(i);
                }
                skoka++;

                lastX=circlesX.get(i);
                lastY=circlesY.get(i);
            }
        }
        zorroXB.add(forZorroX);
        zorroY0B.add(forZorroY0);
        zorroYB.add(forZorroY);
        if( lastX>lastXXX) lastXXX=lastX;
    }
    //для слайда Х координаты
    public void StanScroll(int deltaX){

        // With RAZMER4 24, superkoff 4 and minkof 1 the threshold is 48 px.
        float stanScrollZone=mainActivity.RAZMER4 * superkoff*minkof/2;
        float jerk=Math.abs(oldiks-deltaX);
        if(jerk>stanScrollZone){

            // STANSKROLLED is not moved here except at a clamp; SkrollSetter commits the final
            // nado.
            nado=STANSKROLLED-deltaX+zapomnilDeltu;
            if (nado>=0) {
                nado=0;
                STANSKROLLED=0;
                mainActivity.izStanZero=true;
                zapomnilDeltu=deltaX;
            }
            // Lower bound: screen 1700, height 1000 and lastiks 3000 give 1700 - 3000 - 100 =
            // -1400.
            if (nado<=screenWidth - lastiks - screenHeight * 0.1){
                nado=(int) (screenWidth - lastiks - screenHeight * 0.1);
                STANSKROLLED=nado;
                zapomnilDeltu=deltaX;
            }
            // A stretched melody already fits the staff, so it stays at the start.
            if(minkof!=1) nado=0;
            System.out.println("STAN SCROLL" +nado);
            Marginer(nado);
            oldiks=deltaX;
        }

    }
    /**
     * Shifts stanwrap by a left margin; the params are FrameLayout ones filling the parent, so
     * stanwrap sits in a FrameLayout.
     */
    public  void Marginer(int nado){

        FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        marginParams.setMargins(nado, 0, 0, 0);
        mainActivity.stanwrap.setLayoutParams(marginParams);
    }
    /**
     * Commits the last margin from StanScroll: STANSKROLLED takes the field nado, and the drag
     * baseline resets to 0.
     */
    public void SkrollSetter(int nado){



        nado = this.nado;
        STANSKROLLED=nado;
        zapomnilDeltu=0;

        oldiks=0;
    }
    public  int NadoGetter(){
        return nado;
    }
    /**
     * Each setter stores the step indexes onDraw compares against and requests a redraw.
     */
    public void SetZvon(int zvon){
        zisZvonkaya=zvon;
        invalidate();
    }
    public void SetGlobal(int step){
        zisGlobalCounter=step;
        invalidate();
    }
    public void SetZnoAndGlobal(int zvon,int step){
        zisZvonkaya=zvon;
        zisGlobalCounter=step;
        invalidate();
    }
    /**
     * Jumps playback to the step nearest a tap: updates the counters on mainActivity, stops
     * running playback, scrolls the other view and redraws the highlight.
     */
    public void Motatel(float clickX){

        try {

            // Turns screen X into content X: a tap at 300 with STANSKROLLED -500 is at 800.
            float udarennayaNotaX = clickX-STANSKROLLED;
            int iksodNota=0;

            // Finds the last step at or left of the tap, then keeps the nearer of it and the
            // following step, with ties going to the earlier one. For example, steps at 0, 100 and
            // 200 with a tap at 160 pick step 2 (40 px versus 60).
            for (int i=0;i<igreksX.size();i++){
                if(udarennayaNotaX >= igreksX.get(i)*minkof)
                    iksodNota=i;
            }
            int prevNota=iksodNota;
            iksodNota++;
            // The step after the tap is clamped to the last step, so a tap past the end compares
            // the last step with itself.
            if(iksodNota >= igreksX.size()-1) iksodNota = igreksX.size()-1;
            float nextX=igreksX.get(iksodNota)*minkof;

            float prevX = igreksX.get(prevNota)*minkof;

            float rastNext=Math.abs(nextX - udarennayaNotaX );
            float rastPrev=Math.abs(prevX - udarennayaNotaX );
            int step=0;
            if(rastNext<rastPrev){
                step=iksodNota;
            }
            else step=prevNota;
            mainActivity.globalcounter=step;

            // The chord counter is derived from the new step by Arckounter.
            mainActivity.kvantKounter=mainActivity.Arckounter( step);//высчитываем каунтер аккордов

            // The stop icon hides on the marked step and shows elsewhere; a dj.zvonkaya of 999
            // leaves it as it is.
            if(step==mainActivity.dj.zvonkaya) mainActivity.zvon_stop.setVisibility(INVISIBLE);
            else if(mainActivity.dj.zvonkaya!=999) mainActivity.zvon_stop.setVisibility(VISIBLE);

            // Flags rewinding and shows the play icon.
            mainActivity.dj.izNazad=false;
            mainActivity.dj.izPlay=false;
            mainActivity.dj.izPeremotka=true;
            mainActivity.dj.izPauza=false;
            mainActivity.playicon.setBackgroundResource(R.drawable.play);
            // If a melody was playing, it is paused and every queued message of handlerPlay
            // removed.
            if(mainActivity.dj.izPlayMlody) {
                mainActivity.dj.izPauza = true;
                mainActivity.dj.izPlayMlody = false;
                mainActivity.dj.izPeremotka = true;

                try {
                    if(mainActivity.dj.handlerPlay != null) {
                        mainActivity.dj.handlerPlay.removeCallbacksAndMessages(null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Scrolls the other view to the step, then redraws here with that step highlighted.
            mainActivity.svitok.SvitokScrollTo(step);
            SetGlobal(step);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the playing step by pages: past 95% of the screen the staff moves left 90% of the
     * screen width; while playing, a step under 10% moves it right the same amount, never past the
     * start.
     */
    public void AutoSkroller(int step, Boolean izPlay){

        try {
            // zoneX is the step's content X, koroche its X on screen after the current margin.
            int zoneX = Math.round(igreksX.get(step)*minkof);
            long koroche = zoneX + STANSKROLLED;

            // For a 1700 px screen the trigger is 1615 px and a page is 1530 px; the result is
            // clamped as in StanScroll.
            if (koroche > Math.round(screenWidth * 0.95)) {

                nado = STANSKROLLED - ((int) Math.round(screenWidth * 0.90));
                if (nado <= screenWidth - lastiks - screenHeight * 0.1){
                    nado=(int) (screenWidth - lastiks - screenHeight * 0.1);
                    STANSKROLLED=nado;
                }
                if (step==0) nado=0;
                if (nado>=0) nado=0;
                Marginer(nado);
                STANSKROLLED=nado;
            }

            // The backward page only applies during playback.
            if (koroche < (Math.round(screenWidth * 0.10)) && izPlay) {

                nado = STANSKROLLED + ((int) Math.round(screenWidth * 0.90));
                if (nado >= 0) {
                    nado=0;

                }
                if (step==0) nado=0;
                Marginer(nado);
                STANSKROLLED=nado;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scrolls so the given step sits at the left edge, clamped like the other scroll paths;
     * negative or zero steps show the start.
     */
    public void SingleSkroller(int tap){
        if(tap<0) tap=0;

        try {
            // A step at content X 800 gives a margin of -800.
            nado=0-Math.round(igreksX.get(tap)*minkof);
            if (nado <= screenWidth - lastiks - screenHeight * 0.1){
                nado=(int) (screenWidth - lastiks - screenHeight * 0.1);
                STANSKROLLED=nado;
            }

            if( tap<= 0) nado=0;
            if( nado>=0) nado=0;
            Marginer(nado);
            STANSKROLLED=nado;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    }
