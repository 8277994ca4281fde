/*
 * Draws a piano keyboard sized to the notes of one song part, lights the keys of each step, and
 * steps or auto-plays through the part. pesenkaMaker loads the part; PesenkaRecalc splits it into
 * note, finger and time lists; KeyRecalc finds the key range; PianoLayout builds the key
 * rectangles and starts the companion views. PlayPause and PlayStep move
 * mainActivity.globalcounter and call playsound5, which lights keys, plays sounds and, in
 * auto-play, reposts itself on handlerPlay. Shared flags such as izPeremotka decide whether the
 * counter moves before or after a step sounds, and KeyFinder maps touches to keys.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DJ extends View {

    public float density;
    /**
     * Next free slot in Potoki. It is incremented after each thread start and reset to 0 once it
     * passes 298, so slots 0 to 298 are used in turn.
     */
    public int potokChet = 0;
    /**
     * Ring of slots holding the sound threads started by playsound5. A slot is overwritten when
     * potokChet comes round to it again.
     */
    public  Thread[] Potoki;
    /**
     * Steps of the loaded part, split from the part string on "-". Each has the form
     * "time|notes!fingers", where the time is the integer before "|".
     */
    String[] pesenka;
    /**
     * Every part of the current song, split from songsList.AllParts on "xxxxx" and indexed by part
     * id.
     */
    String[] songParts;
    RectF rectf;
    Paint mPaint, outerPaint, textPaint, blackPaint, whitePaint, aktPaint, aktPaint2, bassPaint, skripPaint;
    int fill;
    int outline, activecolor, activecolor2, whitecolor, scripcolor, basscolor ;
    String blackminName;
    /**
     * Result of mainActivity.Lineyka that KeyRecalc reads for the screen width when it widens the
     * range for a display cutout.
     */
    ArrayList<Integer> fromlineyka = new ArrayList<Integer>();
    /**
     * Playback flags shared by PlayStep, PlayPause, playsound5 and Basta. izPlayMlody is true
     * while auto-play runs. izPeremotka means the counter already points at the step to sound next
     * and must not be advanced. izPauza marks a pause made by PlayPause, and izNazad marks
     * backward stepping.
     */
    Boolean izPlayMlody =false,izPlay =false, izPauza =false, izPeremotka =true, izNazad =false, izTab =false, izZisBookmarked=false;
    /**
     * izLeftDiez and izRightDiez ask PianoLayout for half black keys at the left and right edges.
     * izPropuskIzzaKanala stays true when a step had no note on an enabled channel.
     */
    Boolean izLeftDiez =false, izRightDiez =false,izPropuskIzzaKanala =false;
    /**
     * playsound5 and Zaderzhka make a fresh handlerPlay on each call. Removing its callbacks
     * therefore cancels the next step that the latest call posted.
     */
    Handler handlerPlay,handlerClear;
    /**
     * Rectangles of the lit white keys (rektyTemp) and lit black keys (rektyTemp2). SetAktiv,
     * SetAktiv2 and ClearPiano rebuild them.
     */
    ArrayList<RectF> rektyTemp, rektyTemp2;
    /**
     * Channel codes "Y1" or "Y2", matched by index to rektyTemp and rektyTemp2. When a list is
     * empty, onDraw uses the plain active paints instead.
     */
    ArrayList<String> kanalKolorist, kanalKolorist2;
    /**
     * Black key width and height in pixels, set by PianoLayout from the white key size.
     */
    float shirinaB, visaB;
    float shirinaW, vysotaW;
    /**
     * Extra pixels added to the bottom of each white key to cover the system decor area. It is 0
     * unless PianoLayout assigns the decor size.
     */
    float WHITEDOBAVKA = 0;
    /**
     * Y coordinate of the keyboard's top edge, which is screenHeight minus vysotaW.
     */
    float igrek;
    float screenHeight;
    int screenWidth;
    int vryadu = 22;
    int txtsize;
    /**
     * One entry per touch slot (finger) holding the notenames index of the held key. The value 999
     * marks a free slot.
     */
    int[] pressedKeys = new int[15];
    MainActivity mainActivity;
    /**
     * zisSongID keeps 999999 until pesenkaMaker stores a real song id.
     */
    int oldCounter =0, zisSongID=999999;
    String artistName;
    /**
     * Left x of each drawn black key, ordered from left to right. KeyFinder hit-tests touches
     * against these values.
     */
    ArrayList<Float> blacksXXX, whitesXXX;
    ArrayList<Float> textX;
    /**
     * Counts of white and black keys in the range, in that order, as returned by
     * HowManyBlacksAndWhites.
     */
    ArrayList<Integer> blackwhites;
    ArrayList<String> textName;
    /**
     * SKOKABELYH is the number of white keys. DRAWNOTEMIN is the notenamesSolo index of the
     * leftmost key's letter, where the bottom letter labels start.
     */
    int SKOKABELYH = 0, DRAWNOTEMIN = 0, razmer = 0, skokaRyadov = 0;
    /**
     * One entry per step with "+"-joined items such as "nameY1" or "nameY2", where the suffix is
     * the channel.
     */
    ArrayList<String> notes;
    /**
     * times holds each step's start time, parsed from the text before "|".
     */
    ArrayList<Integer> times, delays;
    /**
     * Fingering text per step, kept in the same "+" order as the notes.
     */
    ArrayList<String> dlinanot;
    /**
     * Plain white key rectangles (rekty) and black key rectangles (rekty2) for the current range.
     */
    ArrayList<RectF> rekty, rekty2;
    ArrayList<RectF> blackBumpers;
    ArrayList<String> usingWhiteNotes, usingBlackNotes;
    /**
     * Lowest and highest notenames index on the keyboard. They start at the two ends of 0..71 so
     * that any real note narrows them.
     */
    int notaMin = 71;
    int notaMax = 0;
    /**
     * Index of the step last sounded by playsound5, or 999 when none has been.
     */
    int zvonkaya = 999;
    int oldzvonkaya = 999;
    /**
     * Number of steps in the loaded part; the counter stays within 0 to dlinaMelodii−1.
     */
    int dlinaMelodii;
    TextView parts_title;
    /**
     * Index in notenamesBlacks of the lowest drawn black key. KeyFinder adds a touched black key's
     * position to it.
     */
    int minBlack=0;

    float timebarmarg , timebarmarg2 , timebarmargtop ;

    final private ExecutorService executorService;
    /**
     * Needs mainActivity's layout to be inflated already, because parts_title is looked up in it.
     * Loads the colours and builds one Paint per key state.
     */
    public DJ(Context context, MainActivity mainActivity) {
        super(context);
        executorService = Executors.newCachedThreadPool();
        this.mainActivity = mainActivity;
        this.Potoki = new Thread[300];
        timebarmarg = getResources().getDimension(R.dimen.timebarmarg);
        timebarmarg2 = getResources().getDimension(R.dimen.timebarmarg2);
        timebarmargtop = getResources().getDimension(R.dimen.timebarmargtop);
        parts_title = mainActivity.findViewById(R.id.parts_title);
        // Marks every touch slot as free.
        for (int i = 0; i <pressedKeys.length; i++) {pressedKeys[i] = 999;}


        outline = this.mainActivity.getResources().getColor(R.color.colorPrimary);
        activecolor = this.mainActivity.getResources().getColor(R.color.colorAktiv);
        activecolor2 = this.mainActivity.getResources().getColor(R.color.colorAktiv2);
        whitecolor = this.mainActivity.getResources().getColor(R.color.colorAccent);
        fill = this.mainActivity.getResources().getColor(R.color.colorAccent);
        scripcolor = this.mainActivity.getResources().getColor(R.color.skripColor);
        basscolor = this.mainActivity.getResources().getColor(R.color.bassColor);
        //for densities
        density = context.getResources().getDisplayMetrics().density;
        outerPaint = new Paint();
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(Color.YELLOW);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(outline);

        aktPaint = new Paint();
        aktPaint.setAntiAlias(true);
        aktPaint.setStyle(Paint.Style.FILL);
        aktPaint.setColor(activecolor);

        aktPaint2 = new Paint();
        aktPaint2.setAntiAlias(true);
        aktPaint2.setStyle(Paint.Style.FILL);
        aktPaint2.setColor(activecolor2);

        skripPaint = new Paint();
        skripPaint.setAntiAlias(true);
        skripPaint.setStyle(Paint.Style.FILL);
        skripPaint.setColor(scripcolor);

        bassPaint = new Paint();
        bassPaint.setAntiAlias(true);
        bassPaint.setStyle(Paint.Style.FILL);
        bassPaint.setColor(basscolor);


        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(whitecolor);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(outline);

        txtsize = (int) getResources().getDimension(R.dimen.octavestxt);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(outline);
        textPaint.setTextSize(txtsize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);


        rectf = new RectF(700,100,800,150);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Nothing is drawn until PianoLayout has built rekty. From then on rekty2, blackBumpers
        // and textX are expected to exist as well.
        if (rekty != null) {

            ////////////////////////клавиши белые
            for (int k =0; k<rekty.size(); k++){canvas.drawRoundRect(rekty.get(k), 2,2,whitePaint);}
            ////////////////////////////аквтивные белые
            if (rektyTemp != null) {
                // Lit white keys are drawn over the plain whites, but before the outlines and the
                // black keys. They therefore keep their borders and stay overlapped by the blacks.
                for (int k = 0; k < rektyTemp.size(); k++) {
                    if (kanalKolorist != null) {
                        if (kanalKolorist.size() > 0) {
                            // "Y1" gets skripPaint and any other code gets bassPaint.
                            // kanalKolorist needs an entry for each rektyTemp index; SetAktiv2
                            // fills it in step with rektyTemp.
                            if (kanalKolorist.get(k).equals("Y1")) { //скрипка
                                canvas.drawRoundRect(rektyTemp.get(k), 2, 2, skripPaint);
                            } else {//бас
                                canvas.drawRoundRect(rektyTemp.get(k), 2, 2, bassPaint);

                            }
                        }else{canvas.drawRoundRect(rektyTemp.get(k), 2, 2, aktPaint);}
                    }else{canvas.drawRoundRect(rektyTemp.get(k), 2, 2, aktPaint);}
                }
            }
            ////////////////////////контур
            mPaint.setStrokeWidth(1);
            // Outlines go on after the lit keys. The stroke is set back to 1 first because the
            // octave dividers below leave it at 5.
            for (int k =0; k<rekty.size(); k++){canvas.drawRoundRect(rekty.get(k), 2,2,mPaint);}
            ////////////////////////клавиши черные
            for (int k =0; k<rekty2.size(); k++){canvas.drawRoundRect(rekty2.get(k), 2,2,blackPaint);}
            ////////////////////////аквтивные черные

            if (rektyTemp2 != null) {
                // Lit black keys are painted after the plain blacks so they cover them, using the
                // same channel colouring as the whites.
                for (int k = 0; k < rektyTemp2.size(); k++) {
                    if (kanalKolorist2 != null) {
                        if (kanalKolorist2.size() > 0) {
                            if (kanalKolorist2.get(k).equals("Y1")) { //скрипка
                                canvas.drawRoundRect(rektyTemp2.get(k), 2, 2, skripPaint);
                            } else {//бас
                                canvas.drawRoundRect(rektyTemp2.get(k), 2, 2, bassPaint);

                            }
                        }else{canvas.drawRoundRect(rektyTemp2.get(k), 2, 2, aktPaint2);}
                    }else{canvas.drawRoundRect(rektyTemp2.get(k), 2, 2, aktPaint2);}

                }
            }

            //добавляем блоки сверху
            for (int k =0; k<blackBumpers.size(); k++){canvas.drawRoundRect(blackBumpers.get(k), 2,2,blackPaint);}

            ////////////////////////разделители октав

            mPaint.setStrokeWidth(5);
            // Text size is restored each frame because the letter labels below change it on the
            // shared textPaint.
            textPaint.setTextSize(txtsize);
            for (int i = 0; i < textX.size(); i++) {
                canvas.drawText(textName.get(i), textX.get(i), igrek + txtsize, textPaint);
                // textX is i×shirinaW + shirinaW/4, so the divider x is i×shirinaW − 3. For i 7
                // and shirinaW 50, the label sits at 362.5 and the line at 347, three pixels left
                // of the octave's first white key.
                canvas.drawLine(textX.get(i)-shirinaW/4-3, (igrek),textX.get(i)-shirinaW/4-3,  (igrek+vysotaW+WHITEDOBAVKA), mPaint);



            }

            try
            {
                // NAMEMODE 3 shows no letters. Returning here still keeps everything drawn above.
                if (mainActivity.NAMEMODE ==3){return;
                }

                // Letters are drawn at 1.2 times the octave text size on tablets and 0.9 times
                // otherwise.
                if (izTab) {
                    textPaint.setTextSize((float) (txtsize * 1.2));
                } else {
                    textPaint.setTextSize((float) (txtsize * 0.9));
                }
                // One letter is centred under each white key. The index cycles through 0..6 from
                // DRAWNOTEMIN, so starting at 5 the labels use entries 5, 6, 0, 1 and so on.
                // NAMEMODE 1 or 2 selects another name array.
                int xx = DRAWNOTEMIN;
                for (int k = 0; k < rekty.size(); k++) {

                    if (mainActivity.NAMEMODE == 1) {
                        canvas.drawText(mainActivity.notenamesSolo3[xx], shirinaW * k + shirinaW / 2, (screenHeight - txtsize / 3), textPaint);
                    } else if (mainActivity.NAMEMODE == 2) {
                        canvas.drawText(mainActivity.notenamesSolo4[xx], shirinaW * k + shirinaW / 2, (screenHeight - txtsize / 3), textPaint);
                    } else {
                        canvas.drawText(mainActivity.notenamesSolo[xx], shirinaW * k + shirinaW / 2, (screenHeight - txtsize / 3), textPaint);
                    }

                    xx++;
                    if (xx > 6) {
                        xx = 0;
                    }


                }
            }
            catch (Exception ex)
            {
                // A failure while drawing letters, such as a name array that is too short, is
                // printed, and the keys already drawn in this frame remain.
                ex.printStackTrace();
            }


            }



    }

    /**
     * Loads part partID of song dataSetId. It updates mainActivity's song ids, the bookmark star,
     * the recent list and the counters, stops playback, then reads the title, metre and steps and
     * lays out the keyboard. flag is handed to PianoLayout, where true builds new companion views.
     * If partID is past the last part, the method calls itself for part 0 with flag true.
     */
    public void pesenkaMaker(int dataSetId, int partID, Boolean flag) {

        Boolean izMoiPesni = false;
        if (mainActivity.globID == dataSetId) {izMoiPesni = true;}//так проверяется,где мы сейчас нахоимся

        mainActivity.izKatalog =false;
        mainActivity.globalSongID = dataSetId +"";
        mainActivity.globID = dataSetId;
        mainActivity.globPart = partID;

        //////СТАВИМ ЗВЕЗДУ ВЫДЕЛЕНИЯ

        if (mainActivity.MyID.contains(mainActivity.globalSongID)){
            izZisBookmarked = true;
            mainActivity.star_btn.setBackgroundResource(R.drawable.star2);
        }else{
            mainActivity.star_btn.setBackgroundResource(R.drawable.star);
            izZisBookmarked = false;
        }
        addRecent(dataSetId);

        zisSongID = dataSetId;
        mainActivity.zvon_stop.setVisibility(INVISIBLE);
        mainActivity.hoverflag.setVisibility(INVISIBLE);
        // zvonkaya 999 means no step has sounded yet. oldzvonkaya is set to 0 rather than 999, so
        // the first sounded step may update the time bar.
        zvonkaya = 999;
        oldzvonkaya = 0;
        mainActivity.pinCounter = 0;
        mainActivity.pin_stop_txt.setText("");

        mainActivity.pin_stop.setBackgroundResource(R.drawable.pin_off);

        mainActivity.globalcounter = 0;
        mainActivity.kvantKounter = 0;
        mainActivity.tempkounter =0;
        mainActivity.oldtempkounter =0;
        mainActivity.oldkvantKounter =0;
        mainActivity.kvantKounter =0;
        mainActivity.katalog.setVisibility(View.GONE);
        mainActivity.izKatalog=false;


        //включаем кнопки каналов

        mainActivity.kanalY1 = true;//скрипка вкл
        mainActivity.kanal1.setBackgroundResource(R.drawable.one);
        mainActivity.kanalY2 = true;//Бас вкл
        mainActivity.kanal2.setBackgroundResource(R.drawable.two);

        for (int k =0; k<pressedKeys.length; k++) {
            pressedKeys[k]=999;
        }

        // Basta stops any auto-play and sets izPeremotka. The first PlayPause then starts at step
        // 0, because the counter goes 0 − 1 + 1.
        Basta();oldCounter = 0;



        mainActivity.play_indicator.setText( 1+"");

        ///for expand
        if (mainActivity.izExpand){

            mainActivity.timelay.setVisibility(View.GONE);
            mainActivity. izExpand = false;
            if(!mainActivity.izShowSteps)
            {
                mainActivity.nextb.setVisibility(View.GONE);
                mainActivity.prevb.setVisibility(View.GONE);
            }

        }

//получаем все партии и все разрезаем
        int rowNum = mainActivity.songsList.NumID.indexOf(dataSetId+"");
        setPartsKeys(mainActivity.songsList.PartsKol.get(rowNum),partID);
        songParts = mainActivity.songsList.AllParts.get(rowNum).split("xxxxx");

        artistName = mainActivity.songsList.ArtistName.get(rowNum);
        mainActivity.globalArtisName.setText(artistName);
        mainActivity.globalTitle= artistName+"—"+mainActivity.songsList.SongName.get(rowNum)+" ["+(partID+1)+"]";
        parts_title.setText(artistName.toUpperCase() + "\n“"+mainActivity.songsList.SongName.get(rowNum).trim() + "”");



        String cutArtist;
        String cutSong;

        // Button text is shortened. An artist name longer than 23 characters becomes its first 22
        // plus an ellipsis, and a song name longer than 20 becomes its first 19. A 23-character
        // artist name is kept whole.
        if (artistName.length()>23){cutArtist=artistName.substring(0,22)+"…";}
        else{cutArtist=artistName;}
        if (mainActivity.songsList.SongName.get(rowNum).trim().length()>20){cutSong=mainActivity.songsList.SongName.get(rowNum).trim().substring(0,19)+"…";
        }
        else{cutSong=mainActivity.songsList.SongName.get(rowNum).trim();}

        mainActivity.globalUSEGO=mainActivity.songsList.PartsKol.get(rowNum);

        mainActivity.parts_btn.setText(cutArtist+"\n"+cutSong +" ("+(partID+1)  + "/"+mainActivity.globalUSEGO+")");

        mainActivity.Sibler();


        //ВСТАВЛЯЕМ БПМ И СКОКИ
        if (mainActivity.songsList.Takty.get(rowNum) != null)
        {

            String metre[] = mainActivity.songsList.Takty.get(rowNum).split("x");
            if (metre.length>1){metre = metre[partID].split("-");}
            else{metre = mainActivity.songsList.Takty.get(rowNum).split("-");}
            mainActivity.RAZMER4 = Integer.parseInt(metre[0]);

            mainActivity.BPM = Integer.parseInt(metre[1]);

            mainActivity.modBPM = mainActivity.BPM;
            mainActivity.SIGNATURA = metre[2];
            mainActivity.SKOKADOLEY = 4;
            mainActivity.KAKIHDOLEY = 4;
            mainActivity.CELL = mainActivity.RAZMER4;
            // These defaults, four beats with CELL equal to RAZMER4, stay in force for a signature
            // not listed below.
            mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            // SKOKADOLEY is the number of beats per bar, CELL the time units per beat, and
            // RAZMERTAKTA = CELL × SKOKADOLEY. For 3/8, 2/8 and 9/8, CELL is RAZMER4/2 in integer
            // division, so RAZMER4 4 with 9/8 gives CELL 2 and RAZMERTAKTA 18.
            if (mainActivity.SIGNATURA.equals("4/4"))
            {
                mainActivity.SKOKADOLEY = 4;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
                mainActivity.CELL = mainActivity.RAZMER4;
            }
            else if (mainActivity.SIGNATURA.equals("6/4"))
            {
                mainActivity.SKOKADOLEY = 6;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("7/4"))
            {
                mainActivity.SKOKADOLEY = 7;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("2/4"))
            {
                mainActivity.SKOKADOLEY = 2;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("12/8"))
            {
                mainActivity.SKOKADOLEY = 6;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("3/4"))
            {
                mainActivity.SKOKADOLEY = 3;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("6/8"))
            {
                mainActivity.SKOKADOLEY = 3;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("3/8"))
            {
                mainActivity.SKOKADOLEY = 3;
                mainActivity.KAKIHDOLEY = 8;
                mainActivity.CELL = mainActivity.RAZMER4 / 2;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 / 2 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("2/8"))
            {
                mainActivity.SKOKADOLEY = 2;
                mainActivity.KAKIHDOLEY = 8;
                mainActivity.CELL = mainActivity.RAZMER4 / 2;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 / 2 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("9/8"))
            {
                mainActivity.SKOKADOLEY = 9;
                mainActivity.KAKIHDOLEY = 8;
                mainActivity.CELL = mainActivity.RAZMER4 / 2;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 / 2 * mainActivity.SKOKADOLEY;
            }
            else if (mainActivity.SIGNATURA.equals("5/4"))
            {
                mainActivity.SKOKADOLEY = 5;
                mainActivity.KAKIHDOLEY = 4;
                mainActivity.CELL = mainActivity.RAZMER4;
                mainActivity.RAZMERTAKTA = mainActivity.RAZMER4 * mainActivity.SKOKADOLEY;

            }
            // TIKKOF is milliseconds per time unit: one beat lasts 60000/modBPM ms and holds
            // RAZMER4 units. RAZMER4 8 at 100 BPM gives 75 ms.
            mainActivity.TIKKOF = (float)60000 / (float)mainActivity.RAZMER4 / (float)mainActivity.modBPM;

            mainActivity.SetSpeed(mainActivity.SPEED); //имитируем дернуть
            mainActivity.speed_quarter.setText(mainActivity.SIGNATURA);
        }

        //ВЫПОЛНЯЕМ ЗАПРОС НА КОНКРЕТНУЮ ПАРТИЮ полную
        try {
            // Order matters here. PesenkaRecalc fills notes, KeyRecalc reads notes and fills
            // blackwhites, and PianoLayout needs the white count from blackwhites.
            pesenka = songParts[partID].split("-");

            //РАСКЛАДЫВАЕМ НА БЛОКИ
            PesenkaRecalc();

            dlinaMelodii=pesenka.length;
            blackwhites = new ArrayList<>();
            //ШЕРСТИМ ВСЕ ЗНАЧЕНИЯ
            KeyRecalc(false,true);
            //ГЕНЕРАТОРА РИСОВАТОРА
            PianoLayout(notaMin,notaMax,blackwhites.get(0),flag,false);


        } catch (Exception e) {
            e.printStackTrace();
            // Only an out-of-range part id triggers the retry with part 0. Other parse errors are
            // just printed.
            if (partID> songParts.length-1) {
                pesenkaMaker(mainActivity.globID, 0, true);
            }

        }
    }

    /**
     * Returns the lowest and highest notenames index for one step of "+"-joined "nameYk" items,
     * and records each name once in usingWhiteNotes or usingBlackNotes. A black end is widened by
     * one key, so indices 20 and 30 with 30 black give [20, 31]. With no counted note it returns
     * 71 and 0, subject to the same black-end check.
     */
    public ArrayList<Integer> NeededKeys(String d) {///раскидывает по клавишам
        ArrayList<Integer> keyrange = new ArrayList<>();

        String[] subStr = TextUtils.split(d, "[+]");

        Boolean izFirstCycle = true;
        int min = 71;
        int max = 0;

        for (int k=0; k<subStr.length; k++){

            Boolean izPisat = true;
            // The name is the text before the first "Y", and the channel is that "Y" plus the
            // character after it.
            String name = subStr[k].substring(0, subStr[k].indexOf("Y"));
            if(mainActivity.izZoom) {

                // In zoom mode, notes on a switched-off channel are left out as long as the other
                // channel is on. With both channels off, every note counts.
                if (!mainActivity.kanalY1 || !mainActivity.kanalY2) {
                    String kanal = subStr[k].substring(subStr[k].indexOf("Y"), subStr[k].indexOf("Y") + 2);
                    if (kanal.equals("Y1") && mainActivity.kanalY2) {
                        izPisat = false;
                    } else if (kanal.equals("Y2") && mainActivity.kanalY1) {
                        izPisat = false;
                    }
                }
            }
            if(izPisat){
                // Each name must be found in notenames. notecolors marks white keys with 0 and
                // black keys with 1.
                int index =    Arrays.asList(mainActivity.notenames).indexOf(name);
                if (mainActivity.notecolors[index]==0){if (!usingWhiteNotes.contains(name)) {usingWhiteNotes.add(name);}}
                else{if (!usingBlackNotes.contains(name)) {usingBlackNotes.add(name);}}

                if (index<min){min=index;}
                if (index>max){max=index;}

            }

        }


        if (mainActivity.notecolors[min]==1){min--;}
        if (mainActivity.notecolors[max]==1){max++;}
        keyrange.add(min);
        keyrange.add(max);
        return keyrange;

    }

    /**
     * Counts keys from min to max inclusive and returns whites first, then blacks. Any notecolors
     * value other than 1 counts as white, and min greater than max gives two zeros.
     */
    public ArrayList<Integer> HowManyBlacksAndWhites(int min, int max) {
        ArrayList<Integer> blackwhites = new ArrayList<>();
        int whites = 0;
        int blacks = 0;

        for (int x = min; x <= max; x++) {if (mainActivity.notecolors[x] == 1) {blacks++;} else {whites++;}}
        blackwhites.add(whites);
        blackwhites.add(blacks);
        return blackwhites;

    }

    /**
     * Turns the key range into rectangles. keyMin is expected to be a white key and whiteKeys the
     * number of whites from keyMin to keyMax. flag chooses between creating companion views and
     * clearing highlights. izPlayUzhePolzuetsya chooses between resizing the companion views and
     * restarting them from step 0.
     */
    public void PianoLayout(int keyMin, int keyMax, int whiteKeys, Boolean flag, Boolean izPlayUzhePolzuetsya) {
        ArrayList<RectF> kluchi = new ArrayList<>();
        SKOKABELYH = whiteKeys;//кол-во белых

        List lst = Arrays.asList(mainActivity.notenamesSolo);
        // The first letter of the lowest key, uppercased, is looked up in notenamesSolo to start
        // the letter cycle in onDraw.
        String first = mainActivity.notenames[keyMin];
        first = first.substring(0, 1);//начальная нота с большой буквы
        DRAWNOTEMIN = lst.indexOf(first.toUpperCase());

        System.out.println("notamin=" +  keyMin);
        System.out.println("notamin=" +  mainActivity.notenames[keyMin] );

        blacksXXX = new ArrayList<>();
        whitesXXX = new ArrayList<>();

        // Lineyka supplies width, height, decor size and navbar height, in that order.
        ArrayList<Integer> lineyka = mainActivity.Lineyka();
        screenWidth = lineyka.get(0);
        screenHeight = lineyka.get(1);

        //добавляем как расчитывать в зависмости от кнопки ТАБ
        int dekorRazmer =  lineyka.get(2);
        int navbarHeight =  lineyka.get(3);

        // izTab is stored here and read later by onDraw for text size and by KeyRecalc for the
        // cutout check.
        izTab= mainActivity.SukaTab();
        System.out.println("vvvvvvvvv navbar="+navbarHeight);


        // On tablets, or with the decor at the bottom, white keys grow down by the decor size.
        // Otherwise, outside iz35 layouts, the decor size is added to the width. With no navbar,
        // RULERW equal to shirina and dekor above 0, it is added to the width once more.
        WHITEDOBAVKA=0;
        mainActivity.izDekorBottom = mainActivity.ProverkaNavigacii();
        if(!izTab) {

            System.out.println("vvvvvvvvv dekor="+dekorRazmer);
            System.out.println("vvvvvvvvv izDekorBottom="+mainActivity.izDekorBottom);
            System.out.println("vvvvvvvvv screenWidth="+screenWidth);

            if (!mainActivity.iz35) {

                if (mainActivity.izDekorBottom) {
                    WHITEDOBAVKA = dekorRazmer;
                } else {
                    screenWidth = screenWidth + dekorRazmer;//добавляем НАВИГАЦИЮ
                }
                if (navbarHeight == 0)
                {
                    if (mainActivity.RULERW == mainActivity.shirina) {
                        if (mainActivity.dekor > 0) {
                            screenWidth = screenWidth + dekorRazmer;
                        }
                    }

                }

            }
        }else{
            WHITEDOBAVKA = dekorRazmer;
        }



        // A width of 1100 with 22 whites gives shirinaW 50 and shirinaB floor(32.5) = 32. A height
        // of 800 gives vysotaW 200 and igrek 600 and, without decor, visaB floor(110) = 110.
        shirinaW = (float) screenWidth / (float) whiteKeys;

        vysotaW = (float) screenHeight / (float)4;
        shirinaB = (float) Math.floor(shirinaW*  0.65);


        visaB = (float) Math.floor(vysotaW*  0.55  +WHITEDOBAVKA*0.55);
        igrek = screenHeight - vysotaW;

        rekty = new ArrayList<>();
        rekty2 = new ArrayList<>();


        textX = new ArrayList<>();//октавы
        textName = new ArrayList<>();//октавы
        blackBumpers = new ArrayList<>();
        int i =0;

        // Each white key takes the next column i. A black key is centred on x = i×shirinaW, the
        // right edge of the white before it. Keys 0, 12 … 60 also get octave labels "0" to "5".
        for (int k =keyMin; k<=keyMax; k++){

            if (mainActivity.notecolors[k]==0){

                rekty.add(new RectF(i*shirinaW, igrek, i*shirinaW + shirinaW, igrek + vysotaW+ WHITEDOBAVKA));
                if (k==0 || k==12 || k==24 || k==36 || k==48 || k==60){
                    textX.add(i*shirinaW+shirinaW/4);
                    textName.add(""+k/12);
                }


                i++;

            }
            else{
                rekty2.add(new RectF(i*shirinaW - shirinaB/2, igrek - 1, i*shirinaW + - shirinaB/2 + shirinaB, igrek + visaB));
                blacksXXX.add(i*shirinaW - shirinaB/2);
            }

        }

        //добавляем блоки сверху, если нужно
        if (izLeftDiez){blackBumpers.add(new RectF(0- shirinaB/2, igrek - 1, 0- shirinaB/2 + shirinaB, igrek + visaB));}//слева
        if (izRightDiez){blackBumpers.add(new RectF(screenWidth- shirinaB/2, igrek - 1, screenWidth, igrek + visaB));}//справа


        //рисуем клевиши

        if (flag) {

            mainActivity.nitki = new Nitki(mainActivity,mainActivity);
            mainActivity.nitkiholder.addView(mainActivity.nitki);
            mainActivity.poloski = new Poloski(mainActivity,mainActivity);
            mainActivity.poloskiholder.addView(mainActivity.poloski); mainActivity.timeBar = new TimeBar(mainActivity,mainActivity);
            mainActivity.timeholder.addView(mainActivity.timeBar);mainActivity.svitok = new Svitok(mainActivity,mainActivity);
            mainActivity.svitokholder.addView(mainActivity.svitok);mainActivity.stan = new Stan(mainActivity,mainActivity);
            mainActivity.stanholder.addView(mainActivity.stan);mainActivity.indikator = new Indikator(mainActivity,mainActivity);
            mainActivity.indiholder.addView(mainActivity.indikator);

            invalidate();//это рисует саму клавиатуру
        }
        else{ClearPiano();}

        // true reapplies the new geometry to the existing companion views through their setters
        // and rebuilds them with Maker(false). false resets the indicator and time bar to step 0
        // and starts each view afresh. In both cases the views must already exist.
        if (izPlayUzhePolzuetsya)
        {
            mainActivity.nitki.Starter(keyMin, keyMax, screenHeight, shirinaW);
            mainActivity.poloski.Starter(screenHeight, screenWidth);
            mainActivity.timeBar.Starter(screenWidth, dlinaMelodii);
            mainActivity.svitok.notamin = keyMin;
            mainActivity.stan.StarterSetter(keyMin, shirinaW, screenHeight, screenWidth);
            mainActivity.stan.StanMaker(false);
            mainActivity.svitok.StarterSetter(keyMin, shirinaW, screenHeight, screenWidth);
            mainActivity.svitok.StitokMaker(false);

        }
        else
        {
            mainActivity.indikator.SetIndikator(0);
            mainActivity.timeBar.DerniPreAktiv(0);

                mainActivity.nitki.Starter(keyMin, keyMax, screenHeight, shirinaW);
                mainActivity.poloski.Starter(screenHeight, screenWidth);
                mainActivity.timeBar.Starter(screenWidth, dlinaMelodii);
                mainActivity.svitok.Starter(keyMin, shirinaW, screenHeight, screenWidth);
                mainActivity.stan.Starter(keyMin, shirinaW, screenHeight, screenWidth);
        }



    }

    /**
     * Builds lit rectangles with PianoLayout's geometry. A white key's column is its
     * notenamesWhites position minus that of notenames[notaMin], so positions 17 and 14 give
     * column 3. The first and third characters of a black name give the white key to its left, and
     * +1 puts the black key on that white key's right edge.
     */
    public  void SetAktiv(ArrayList<String> keys){
        rektyTemp = new ArrayList<>();
        rektyTemp2 = new ArrayList<>();

        for (int k =0; k<keys.size(); k++) {
            int index = Arrays.asList(mainActivity.notenames).indexOf(keys.get(k));
            int color = mainActivity.notecolors[index];
            if (color==0)
            {//0 это конкретно белая буква
                int whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(keys.get(k));
                String first = mainActivity.notenames[notaMin];
                int firstWhiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(first);
                int column = whiteIndex-firstWhiteIndex;
                rektyTemp.add(new RectF(column * shirinaW, igrek, column * shirinaW + shirinaW, igrek + vysotaW+ WHITEDOBAVKA));
            }
            if (color==1)
            {
                String whiteName = keys.get(k).substring(0,1)+keys.get(k).substring(2,3);
                int whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(whiteName);
                String first = mainActivity.notenames[notaMin];
                int firstWhiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(first);
                int column = whiteIndex - firstWhiteIndex + 1;
                rektyTemp2.add(new RectF(column * shirinaW - shirinaB / 2, igrek - 1, column * shirinaW + -shirinaB / 2 + shirinaB, igrek + visaB));
            }
        }


        // kanalKolorist is left as it is, so callers empty it first, as PianoPresser does through
        // ClearPiano, to get the plain active paints.
        invalidate();
    }

    /**
     * Same placement as SetAktiv, but each key's channel code from kanalkolorist, which must match
     * keys by index, is kept in the list for its colour. Entries whose notecolors value is neither
     * 0 nor 1 are skipped.
     */
    public  void SetAktiv2(ArrayList<String> keys, ArrayList<String> kanalkolorist){
        rektyTemp = new ArrayList<>();
        rektyTemp2 = new ArrayList<>();
        kanalKolorist = new ArrayList<>();
        kanalKolorist2 = new ArrayList<>();

        for (int k =0; k<keys.size(); k++) {
            int index = Arrays.asList(mainActivity.notenames).indexOf(keys.get(k));
            int color = mainActivity.notecolors[index];
            if (color==0)//белая
            {
                int whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(keys.get(k));
                String first = mainActivity.notenames[notaMin];
                int firstWhiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(first);
                int column = whiteIndex-firstWhiteIndex;
                rektyTemp.add(new RectF(column * shirinaW, igrek, column * shirinaW + shirinaW, igrek + vysotaW+ WHITEDOBAVKA));
                kanalKolorist.add(kanalkolorist.get(k));
            }
            if (color==1)//черная
            {
                String whiteName = keys.get(k).substring(0,1)+keys.get(k).substring(2,3);
                int whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(whiteName);
                String first = mainActivity.notenames[notaMin];
                int firstWhiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(first);
                int column = whiteIndex - firstWhiteIndex + 1;
                rektyTemp2.add(new RectF(column * shirinaW - shirinaB / 2, igrek - 1, column * shirinaW + -shirinaB / 2 + shirinaB, igrek + visaB));
                kanalKolorist2.add(kanalkolorist.get(k));
            }
        }


        invalidate();
    }


    /**
     * Removes every highlight and channel code and repaints. The keys and letter labels stay.
     */
    public  void ClearPiano(){
        rektyTemp = new ArrayList<>();
        rektyTemp2 = new ArrayList<>();
        kanalKolorist = new ArrayList<>();
        kanalKolorist2 = new ArrayList<>();
        invalidate();
    }//оставляем буквы

    /**
     * Handles the "next" and "prev" buttons. It cancels any pending auto-play step and any
     * countdown, leaves auto-play, and then moves the counter one step in the given direction.
     */
    public void PlayStep(String step){
        try
        {
            if (handlerPlay != null) {handlerPlay.removeCallbacksAndMessages(null);}
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mainActivity.izTimerCounting){TimerClear();}
        izPlay =false;
        mainActivity.playicon.setBackgroundResource(R.drawable.play);
        if (step.equals("next")) {
            izNazad =false;
            // The increment is undone when izPeremotka or izPlayMlody is set, since the counter
            // then already points at the unsounded step. After a pause with the counter at 6,
            // "next" gives 6 + 1 − 1 = 6.
            mainActivity.globalcounter=mainActivity.globalcounter+1; if (izPeremotka || izPlayMlody){mainActivity.globalcounter--;}
            izPeremotka=false; izPlayMlody=false;
            // Past the end, the counter is held at the last step and izPeremotka is set, so the
            // next press does not advance again. Nothing sounds in this case.
            if (mainActivity.globalcounter > dlinaMelodii-1) {mainActivity.globalcounter = dlinaMelodii-1; izPeremotka=true;} //cтоп, если верхний порог
            else{playsound5(mainActivity.globalcounter);}}
        else if (step.equals("prev")) {
            izNazad =true;
            // After a pause with the counter at 6, "prev" gives 6 − 1 − 1 + 1 = 5.
            if (izPauza) {mainActivity.globalcounter =mainActivity.globalcounter-1;}
            mainActivity.globalcounter--;
            if (izPeremotka){mainActivity.globalcounter++;}
            izPlayMlody=false;
            izPeremotka=false;
            // Below zero, the counter is held at 0 with izPeremotka set, and nothing sounds.
            if (mainActivity.globalcounter <= -1) {mainActivity.globalcounter = 0; izPeremotka=true;} //cтоп, если нижний порог
            else{playsound5(mainActivity.globalcounter);}}
        izPauza =false;


    }

    /**
     * Turns the three countdown lights back to the timer colour, cancels their pending posts and
     * hides the countdown. izTimerCounting is cleared first. Exceptions from the views or handlers
     * are printed.
     */
    public void TimerClear() {
        try {
            mainActivity.izTimerCounting = false;

            mainActivity.time1.setBackgroundColor(getResources().getColor(R.color.timerColor));
            mainActivity.time2.setBackgroundColor(getResources().getColor(R.color.timerColor));
            mainActivity.time3.setBackgroundColor(getResources().getColor(R.color.timerColor));

            mainActivity.thandler1.removeCallbacksAndMessages(null);
            mainActivity.thandler2.removeCallbacksAndMessages(null);
            mainActivity.thandler3.removeCallbacksAndMessages(null);

            mainActivity.timerlay.setVisibility(View.GONE);
        }catch (Exception e)
        {e.printStackTrace();
        }
    }
    /**
     * Runs a three-second countdown before auto-play. The lights turn on at 500, 1500 and 2500 ms,
     * and at 3000 ms the countdown hides and the current step plays. Both late posts sit on
     * thandler3, so TimerClear cancels the start as well.
     */
    public void Zaderzhka(){

        handlerPlay = new Handler();
        handlerClear = new Handler();

        TimerClear();
        mainActivity.izTimerCounting = true;
        mainActivity.timerlay.setVisibility(View.VISIBLE);

        mainActivity.thandler1.postDelayed(new Runnable() {

            @Override
            public void run() {
                mainActivity.time1.setBackgroundColor(getResources().getColor(R.color.colorAktiv));
            }
        }, 500);

        mainActivity.thandler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                mainActivity.time2.setBackgroundColor(getResources().getColor(R.color.colorAktiv));
            }
        }, 1500);

        mainActivity.thandler3.postDelayed(new Runnable() {

            @Override
            public void run() {
                mainActivity.time3.setBackgroundColor(getResources().getColor(R.color.colorAktiv));
            }
        }, 2500);

        mainActivity.thandler3.postDelayed(new Runnable() {

            @Override
            public void run() {
                mainActivity.timerlay.setVisibility(View.GONE);
                mainActivity.izTimerCounting = false;
                playsound5(mainActivity.globalcounter);

            }
        }, 3000);//вместо задержки

    }

    /**
     * Toggles auto-play. Starting sets izPlayMlody and advances the counter, then plays either
     * straight away or after the countdown when izTimer is on. Pausing cancels the pending step.
     */
    public void PlayPause() {
        izNazad =false;

        izPlay =!izPlay;
        // After Basta or a pause the counter already points at the next step. The decrement here
        // and the increment below cancel out: 0 − 1 + 1 starts a fresh part at step 0.
        if (izPeremotka){mainActivity.globalcounter--;}
        izPeremotka=false;
        if (mainActivity.izTimerCounting){TimerClear(); mainActivity.izTimerCounting = true;}

        if (izPlay ){
            mainActivity.playicon.setBackgroundResource(R.drawable.pause);
            izPauza =false;
            izPlayMlody=true;
            mainActivity.globalcounter++;
            // At the end, the counter is held at the last step, which sounds again.
            if (mainActivity.globalcounter > dlinaMelodii-1) {mainActivity.globalcounter = dlinaMelodii-1;
                if (mainActivity.izTimer){Zaderzhka();}
                else {playsound5(mainActivity.globalcounter);}
                 }
            else{ if (mainActivity.izTimer){Zaderzhka();}
                    else {playsound5(mainActivity.globalcounter);}
                    }

        } else
        {
            mainActivity.playicon.setBackgroundResource(R.drawable.play);
            // The counter stays on the next unsounded step, and izPeremotka makes the next
            // PlayPause or "next" sound that step rather than skip it.
            izPauza =true;
            izPlayMlody=false;
            izPeremotka=true;
            try {
                if (handlerPlay != null) {handlerPlay.removeCallbacksAndMessages(null);}
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sounds and shows step counter. Unless izPeremotka is set, it lights the step's notes on
     * enabled channels and plays them: on new threads in auto-play, or on the calling thread when
     * stepping. In auto-play it advances the counter and posts itself for the next step.
     */
    public void playsound5(int counter) {

        mainActivity.kvantKounter = mainActivity.Arckounter(counter);
        handlerPlay = new Handler();
        handlerClear = new Handler();
        String[] subStr = TextUtils.split(notes.get(counter), "[+]");

        // delay2 is the gap to the next step's start time, so times 480 and 600 give 120. It stays
        // 0 for the last step.
        float delay = times.get(counter);
        float delay2 = 0;
        if(counter< pesenka.length -1) {
            float nextTime = Integer.parseInt(pesenka[counter + 1].substring(0, pesenka[counter + 1].indexOf("|")));
            delay2 = nextTime - delay;
        }

        if (!izPeremotka) {
            izPropuskIzzaKanala=false;
            zvonkaya = counter;
            // The time bar's pre-active step follows playback only in expanded mode.
            if (oldzvonkaya != 999){ if(mainActivity.izExpand) {mainActivity.timeBar.preaktivIndex = zvonkaya; mainActivity.timeBar.DerniPreAktiv(zvonkaya);} }
            oldzvonkaya = zvonkaya;

            //определяем активны ли тип нот и тип канала
            ArrayList<String> actives = new ArrayList<String>();
            ArrayList<String> kanalKolorist = new ArrayList<String>();


            //subStr это непосредсвенно ноты

            for (int k = 0; k < subStr.length; k++) {
                // The channel is taken from the last two characters of each item, and the name
                // from the text before "Y".
                String kanal = subStr[k].substring(subStr[k].length()- 2);
                String one = subStr[k].substring(0, subStr[k].indexOf("Y"));
                if (kanal.equals("Y1") && mainActivity.kanalY1
                        || kanal.equals("Y2") && mainActivity.kanalY2)
                {actives.add(one);
                    kanalKolorist.add(kanal);

                }


            }

            // Keys go dark first and are lit again 20 ms later through handlerClear. A key
            // repeated in consecutive steps therefore blinks.
            ClearPiano();

            handlerClear.postDelayed(new Runnable() {
                @Override
                public void run() {

                    SetAktiv2(actives,kanalKolorist);
                }
            }, 20);
            // Set true here and cleared by any note on an enabled channel below. It stays true
            // when every note in the step is on a switched-off channel.
            izPropuskIzzaKanala=true;
            if(izPlayMlody)
                {
                // izLousy plays the whole chord on one thread; otherwise each note gets its own
                // thread.
                if (!mainActivity.izLousy) {




                    for (int k = 0; k < subStr.length; k++) {
                        final String one = subStr[k].substring(0, subStr[k].indexOf("Y"));

                        String kanal = subStr[k].substring(subStr[k].length()- 2);

                        if (kanal.equals("Y1") && mainActivity.kanalY1
                                || kanal.equals("Y2") && mainActivity.kanalY2) {
                            izPropuskIzzaKanala=false;

                            // Sound is suppressed only when mute is on and stepping goes backward.
                            if (!mainActivity.izMute || !izNazad) {
                                final int notaIndex = Arrays.asList(mainActivity.notenames).indexOf(one);

                                // With izSilenceBass, "Y2" notes are played through playSoundBass
                                // instead of playSound.
                                if (mainActivity.izSilenceBass && kanal.equals("Y2"))//бас
                                {
                                    Potoki[potokChet] = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.zvuki.playSoundBass(notaIndex);
                                        }
                                    });

                                } else {
                                    Potoki[potokChet] = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.zvuki.playSound(notaIndex);
                                        }
                                    });
                                }

                                Potoki[potokChet].start();

                                potokChet++;
                                // The thread ring wraps back to slot 0.
                                if (potokChet > 298) {
                                    potokChet = 0;
                                }

                            }
                        }

                    }


                } else {
                    Potoki[potokChet] = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            for (int k = 0; k < subStr.length; k++) {
                                final String one = subStr[k].substring(0, subStr[k].indexOf("Y"));

                                String kanal = subStr[k].substring(subStr[k].length()- 2);

                                if (kanal.equals("Y1") && mainActivity.kanalY1
                                        || kanal.equals("Y2") && mainActivity.kanalY2) {
                                    izPropuskIzzaKanala=false;
                                    if (!mainActivity.izMute || !izNazad) {


                                        if (mainActivity.izSilenceBass && kanal.equals("Y2"))//бас
                                        {
                                            mainActivity.zvuki.playSoundBass(Arrays.asList(mainActivity.notenames).indexOf(one));
                                        } else {
                                            mainActivity.zvuki.playSound(Arrays.asList(mainActivity.notenames).indexOf(one));
                                        }

                                    }
                                }
                            }

                        }
                    });
                    Potoki[potokChet].start();
                    potokChet++;
                    if (potokChet > 298) {
                        potokChet = 0;
                    }

                }
            }


            else {//это если не играет



                // Manual stepping plays each enabled note on the calling thread, in item order.
                for (int k =0; k<subStr.length; k++){
                        String one  = subStr[k].substring(0,subStr[k].indexOf("Y"));

                        String kanal = subStr[k].substring(subStr[k].length()- 2);

                    if (kanal.equals("Y1") && mainActivity.kanalY1
                            || kanal.equals("Y2") && mainActivity.kanalY2
                    ) {
                        izPropuskIzzaKanala=false;
                        if (!mainActivity.izMute || !izNazad)
                        {
                            if (mainActivity.izSilenceBass && kanal.equals("Y2"))//бас
                            {
                                mainActivity.zvuki.playSoundBass(Arrays.asList(mainActivity.notenames).indexOf(one));
                            } else
                            {
                                mainActivity.zvuki.playSound(Arrays.asList(mainActivity.notenames).indexOf(one));
                            }
                        }

                    }
                }

            }
        }

        //обновляем всякую лабуду
        mainActivity.SetZnoAndGlobal(zvonkaya,counter);
        // The scroll view, and the staff when izHor is on, follow the sounded step.
        mainActivity.svitok.SvitokScrollTo(counter);
        if (mainActivity.izHor){mainActivity.stan.AutoSkroller(counter, izNazad);}

        // Silent steps are skipped when stepping. If channel 2 is off and step 7 holds only "Y2"
        // notes, "next" from 6 moves on to step 8. The bounds check stops at either end without
        // sound.
        if (izPropuskIzzaKanala && !izPlayMlody) {//исправлеят если один канал на паузе

            if (izNazad){ mainActivity.globalcounter--;}
            else{mainActivity.globalcounter++;}
            if (mainActivity.globalcounter >= 0 && mainActivity.globalcounter <dlinaMelodii) {
                playsound5(mainActivity.globalcounter);
            }
        }
        if (izPlayMlody){
            // The counter moves to the next step while the current one is sounding. This is why a
            // pause leaves it one ahead.
            mainActivity.globalcounter++;
            if (mainActivity.globalcounter < dlinaMelodii) {
                // The gap to the next step is in song time units. It is scaled by TIKKOF (ms per
                // unit) and divided by globalSpeed. Example: RAZMER4 4 and modBPM 120 give TIKKOF
                // 125; a gap of 4 at speed 1 gives 500 ms, posted at 495 ms.
                float vryamia = (float)(delay2 / mainActivity.globalSpeed)*mainActivity.TIKKOF;

                // следующий шаг на 5 мс раньше, короткие паузы сразу
                int smesch = 0;
                // Gaps of 5 ms or less, including the 0 between steps that share a start time, are
                // posted with no delay.
                if (Math.round(vryamia) >5){smesch = Math.round(vryamia) - 5;}

                handlerPlay.postDelayed(new Runnable() { @Override public void run() {

                    playsound5(mainActivity.globalcounter);

                }}, smesch);
            }

            else{
                // At the end of the part, auto-play stops with the counter at dlinaMelodii, and
                // PlayPause later clamps it to the last step.
                mainActivity.playicon.setBackgroundResource(R.drawable.play);
                izPlay =false;
            }
        }


    }

    /**
     * Stops the countdown and auto-play and sets izPeremotka, so the next PlayPause or "next"
     * sounds the step the counter points at. izPauza ends true only if auto-play was running.
     */
    public void Basta() {
        if (mainActivity.izTimerCounting){TimerClear();}
        mainActivity.playicon.setBackgroundResource(R.drawable.play);
        izNazad =false;
        izPlay =false;
        izPeremotka=true;
        izPauza =false;
        if (izPlayMlody){
            izPauza =true;
            izPlayMlody=false;
            izPeremotka=true;
            try
            {
                if (handlerPlay != null) {handlerPlay.removeCallbacksAndMessages(null);}
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        izPlayMlody=false;

    }

    /**
     * Maps a touch at X, Y to a key and plays it in touch slot slot, which must be below 15. Any
     * running auto-play is stopped first.
     */
    public void KeyFinder(float X, float Y, int slot){//слоты это пальцы

        try
        {

            if (izPlayMlody){Basta();}

        // keyY is measured from the keyboard's top edge. A value under visaB can hit a black key.
        float keyY = Y - (screenHeight - vysotaW);
        int modNoteIndex =0;
        Boolean izBlack = false;
        //определяем чернота или бель высотой
        if (keyY < visaB) { //если меньше высоты, то почти черними кликами
            // The k-th drawn black key is the name at minBlack + k in notenamesBlacks. The hit
            // zone is shirinaB wide from its left x.
            for (int k =0; k <blacksXXX.size(); k++){

                if (X >= blacksXXX.get(k) && X < blacksXXX.get(k)+shirinaB ){
                    String foundNot = mainActivity.notenamesBlacks[minBlack+k];

                    modNoteIndex = Arrays.asList(mainActivity.notenames).indexOf(foundNot);//черная
                    izBlack = true;
                    break; //останавливаем
                }

            }

        }// ну а если дошли сюда значит бэль

        if (!izBlack) {
            // With shirinaW 50, X 120 gives column 2, which is the white key two places right of
            // the lowest key in notenamesWhites.
            int whiteColumn = (int) Math.floor(X / shirinaW);
            String firstKey = mainActivity.notenames[notaMin];
            int whiteIndex = Arrays.asList(mainActivity.notenamesWhites).indexOf(firstKey);
            whiteIndex=whiteIndex+whiteColumn;
            String foundNot = mainActivity.notenamesWhites[whiteIndex];
            modNoteIndex = Arrays.asList(mainActivity.notenames).indexOf(foundNot);

        }
        Boolean izHeld = false;

        // A key already held by any slot is not played again, and slot keeps its old value.
        for (int i=0; i<pressedKeys.length; i++){
            if (modNoteIndex == pressedKeys[i] ){
                izHeld = true;
            }

        }

        if (!izHeld) {
            handlerClear = new Handler();
            mainActivity.zvuki.playSound(modNoteIndex);
            pressedKeys[slot] = modNoteIndex;
            PianoPresser();
        }
        }catch (Exception e)
        {
            // Errors such as a touch past the last entry of notenamesWhites are printed and the
            // touch is ignored.
            e.printStackTrace();
        }




    }



    /**
     * Lights every key held in pressedKeys. Calling ClearPiano first also empties the channel
     * lists, so held keys are drawn with the plain active paints.
     */
    public void PianoPresser() {

        ArrayList<String> activator = new ArrayList<>();
        for (int i =0; i<pressedKeys.length; i++) {
            if (pressedKeys[i]!=999) {
                activator.add(mainActivity.notenames[pressedKeys[i]]);
            }
        }
        ClearPiano();
        SetAktiv(activator);
    }

    /**
     * Shows the first partsCount of 12 part buttons and hides the rest. In demo, every part but the
     * first shows a lock, and part current is highlighted. partsCount must not exceed 12.
     */
    public void setPartsKeys(int partsCount, int current) {
        for (int i =0; i<partsCount; i++) {
            mainActivity.chasti[i].setVisibility(VISIBLE);
            mainActivity.chasti[i].setBackgroundColor(getResources().getColor(R.color.transpar));
            mainActivity.chasti[i].setTextColor(getResources().getColor(R.color.colorAccent));
            if(i>0&&mainActivity.izDemo){
                mainActivity.chasti[i].setBackgroundResource(R.drawable.lock);

            }

        }
        for (int i =partsCount; i<mainActivity.chasti.length; i++) {
            mainActivity.chasti[i].setVisibility(GONE);
            mainActivity.chasti[i].setBackgroundColor(getResources().getColor(R.color.transpar));
            mainActivity.chasti[i].setTextColor(getResources().getColor(R.color.colorAccent));

        }
        // The current part is styled after both loops, so its background replaces the lock or the
        // transparent fill.
        mainActivity.chasti[current].setBackgroundResource(R.drawable.speed);
        mainActivity.chasti[current].setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Keeps up to 10 recent song ids with the newest last. A repeated id is moved to the end
     * rather than duplicated; with 10 entries and a new id, the oldest at index 0 is dropped.
     */
    public void addRecent(int i){
        String id = i+"";
        if (mainActivity.RecentID.contains(id)) {
            int ind = mainActivity.RecentID.indexOf(id);
            mainActivity.RecentID.remove(ind);
        }
        mainActivity.RecentID.add(id);
        for (int k =0; k<mainActivity.RecentID.size(); k++) {
        }

        if (mainActivity.RecentID.size()>10) {mainActivity.RecentID.remove(0);}
    }

    /**
     * Toggles the current song in MyID and updates the star. It shows a short message in Russian
     * when language is "RUS" and in English otherwise, and sets MyUpdate.
     */
    public void addMy(){
        String id = mainActivity.globalSongID;
        String verdict = "";
        if (mainActivity.MyID.contains(id)) {

            int ind = mainActivity.MyID.indexOf(id);

            mainActivity.MyID.remove(ind);
            if (mainActivity.language.equals("RUS"))
            {
                verdict = getResources().getString(R.string.remove_ru);
            }
            else
            {
                verdict = getResources().getString(R.string.remove_en);
            }
            izZisBookmarked = false;
            mainActivity.star_btn.setBackgroundResource(R.drawable.star);

        }
        else {

            if (mainActivity.language.equals("RUS"))
            {
                verdict = getResources().getString(R.string.add_ru);
            }
            else
            {
                verdict = getResources().getString(R.string.add_en);
            }
            mainActivity.MyID.add(id);
            izZisBookmarked = true;
            mainActivity.star_btn.setBackgroundResource(R.drawable.star2);

        }

        Toast.makeText(mainActivity, verdict, Toast.LENGTH_SHORT).show();
        mainActivity.MyUpdate = true;

    }

    /**
     * Reduces a step to its highest "Y1" note and its highest "Y2" note, by notenames index. Items
     * at 30 and 34 on "Y1" plus 10 on "Y2" become the 34 "Y1" name joined by "+" to the 10 "Y2"
     * name. A step without either channel returns an empty string.
     */
    public String Uprostitel(String inStr) {
        String[] input = TextUtils.split(inStr, "[+]");
        int maxSopranoIndex = -1;
        int maxBasIndex = -1;

        for (int k = 0; k < input.length; k++) {
            String one = input[k].substring(0, input[k].indexOf("Y"));
            String kanal = input[k].substring(input[k].length()- 2);

            if (kanal.equals("Y1")) {//ВЕРХ

                int indexoh = Arrays.asList(mainActivity.notenames).indexOf(one);
                if (indexoh > maxSopranoIndex) {
                    maxSopranoIndex = indexoh;
                }
            }
            if (kanal.equals("Y2")) {//БАС

                int indexoh = Arrays.asList(mainActivity.notenames).indexOf(one);
                if (indexoh > maxBasIndex) {
                    maxBasIndex = indexoh;
                }
            }
        }
        String out  = "";
        if (maxSopranoIndex >= 0) {
            out = mainActivity.notenames[maxSopranoIndex]+"Y1";

        }
        if (maxBasIndex >= 0) {

            if (maxSopranoIndex >= 0) {
                // When izSimple and izSimple2 are both set, only the top "Y1" note is kept
                // whenever both channels are present.
                if(mainActivity.izSimple2&&mainActivity.izSimple) {

                }else {
                    out = out + "+" +   mainActivity.notenames[maxBasIndex]+"Y2";

                }
            }else{
                out = out + mainActivity.notenames[maxBasIndex]+"Y2";

            }
        }

        return out;


    }

    /**
     * Rebuilds notes, dlinanot and times from pesenka, one entry each per step. With izSimple,
     * each step is reduced as in Uprostitel, and the finger at the same position as each kept note
     * is kept with it. The finger list must therefore be at least as long as the note list.
     */
    public void PesenkaRecalc() {

        notes = new ArrayList<>();
        dlinanot = new ArrayList<>();
        times = new ArrayList<>();
        delays = new ArrayList<>();
        for (int k = 0; k < pesenka.length; k++) {


            String res = pesenka[k].substring((pesenka[k].indexOf("|") + 1), pesenka[k].indexOf("!"));
            String fingers = pesenka[k].substring((pesenka[k].indexOf("!") + 1));
            if (mainActivity.izSimple)//если упросьчать
            {

                String[] data = TextUtils.split(res, "[+]");
                String[] finger = TextUtils.split(fingers, "[+]");

                int maxSopranoIndex = -1;
                int maxBasIndex = -1;
                int maxSopranoPos = -1;
                int maxBasPos = -1;
                for (int n = 0; n < data.length; n++) {//проходим по всем нотам в поисках вверха и низа


                    String one = data[n].substring(0, data[n].indexOf("Y"));
                    String two = data[n].substring(data[n].length() - 2);
                    if (two.equals("Y1")) {//ВЕРХ

                        int indexoh = Arrays.asList(mainActivity.notenames).indexOf(one);
                        if (indexoh > maxSopranoIndex) {
                            maxSopranoIndex = indexoh;
                            maxSopranoPos = n;
                        }
                    }
                    if (two.equals("Y2")) {//БАС

                        int indexoh = Arrays.asList(mainActivity.notenames).indexOf(one);
                        if (indexoh > maxBasIndex) {
                            maxBasIndex = indexoh;
                            maxBasPos = n;
                        }
                    }
                }
                res = "";
                fingers = "";
                if (maxSopranoIndex >= 0) {
                    res = mainActivity.notenames[maxSopranoIndex]+"Y1";
                    fingers = "" + finger[maxSopranoPos];
                }
                if (maxBasIndex >= 0) {

                    if (maxSopranoIndex >= 0) {
                        if(mainActivity.izSimple2&&mainActivity.izSimple) {
                        }else {
                            res = res + "+" + mainActivity.notenames[maxBasIndex]+"Y2";
                            fingers = fingers + "+" + finger[maxBasPos];
                        }
                    }else{
                        res = res + mainActivity.notenames[maxBasIndex]+"Y2";
                        fingers = fingers + finger[maxBasPos];


                        }

                }
            }
            notes.add(res);
            dlinanot.add(fingers);
            times.add(Integer.parseInt(pesenka[k].substring(0, pesenka[k].indexOf("|"))));



            if(k==0 && k < pesenka.length-1)
            {//первый случай
                int delay = Integer.parseInt(pesenka[k+1].substring(0, pesenka[k+1].indexOf("|")));
                delays.add(delay);

            }else{
                if( k < pesenka.length-1){
                int delay = Integer.parseInt(pesenka[k+1].substring(0, pesenka[k+1].indexOf("|")))-times.get(k);

                delays.add(delay);
            }}

            delays.add(0);
        }
    }

    /**
     * Finds the keyboard range over all steps, widens it to at least 22 keys and to white ends,
     * and sets the edge half keys, blackwhites and minBlack. flag true re-lays the keyboard at
     * once. izPlayUzhePolzuetsya enables the cutout widening.
     */
    public void KeyRecalc(Boolean flag,boolean izPlayUzhePolzuetsya) {

        ArrayList<Integer> keyz = new ArrayList<>();
        usingWhiteNotes = new ArrayList<>();
        usingBlackNotes = new ArrayList<>();

        notaMin=71;
        notaMax=0;
        for (int k=0; k<notes.size(); k++) {
            String modifierName = notes.get(k);
            if(mainActivity.izSimple)
            {
                // In simple mode each step is reduced again through Uprostitel before its range is
                // taken.
                modifierName = Uprostitel(notes.get(k));
            }

            ArrayList<Integer> limite = NeededKeys(modifierName);
            if  (limite.get(0) < notaMin){notaMin = limite.get(0);}
            if  (limite.get(1) > notaMax){notaMax = limite.get(1);}
            izLeftDiez=false; izRightDiez=false;

        }
        // Narrow songs are widened to at least 22 keys by growing both ends, one step per side per
        // pass, within 0..71. Example: a span of 10 needs 12 more; the loop stops once added
        // reaches 14, giving a span of 24 when neither end is clamped.
        int span = notaMax - notaMin;
        if (span < 22) {
            int needed = 22-span;
            int added =0;
            do {
                if (notaMin -1>=0) {notaMin--; added++;}
                if (notaMax +1<=71) {notaMax++; added++;}
            }while (added<=needed);
        }

        // A black lowest key is stepped down one, so the layout and SetAktiv start from a white
        // key.
        if (mainActivity.notecolors[notaMin]==1) {notaMin--;}//если черная

        if (izPlayUzhePolzuetsya)
        {

            // Widens the range left by the keys a display cutout covers. Width 2000, CUTOUT 100
            // and a span of 24 give ceil(2100/24) = 88 px per key, then ceil(100/88) = 2 keys. The
            // result is clamped at 0 and stepped to a white key.
            if (mainActivity.iz35)
            {
                if (mainActivity.CUTOUT > 0)
                {
                    // izTab here is the value stored by the last PianoLayout call.
                    if (!izTab) {
                        fromlineyka = mainActivity.Lineyka();
                        screenWidth = fromlineyka.get(0);
                        System.out.println("CUTOUT="+ mainActivity.CUTOUT);
                        System.out.println("screenWidth="+ screenWidth);
                        System.out.println("notaMin="+ notaMin);

                        int shirinanoti = (int) Math.ceil((float)(screenWidth+ mainActivity.CUTOUT) / (float)(notaMax - notaMin));
                        System.out.println("shirinaNoty="+ shirinanoti);
                        int notvkate = (int) Math.ceil((float) mainActivity.CUTOUT / (float) shirinanoti);
                        System.out.println("NOTVKATE=" +notvkate);
                        notaMin = notaMin - notvkate;
                        if (notaMin <= 0) {
                            notaMin = 0;
                        }
                        if (mainActivity.notecolors[notaMin] == 1) {
                            notaMin = notaMin - 1;
                        }
                        System.out.println("notaMin=" + notaMin);
                    }

                }
            }

        }

        int maxnotetemp = mainActivity.notecolors[notaMax];
        String notaminaa = mainActivity.notenames[notaMin].substring(0,1);
        String notamaxa = mainActivity.notenames[notaMax].substring(0,1);
        // A half black key is wanted at the left unless the lowest key's letter is c or f, and at
        // the right unless the highest key's letter is e or b.
        if (!notaminaa.equals("f")&&!notaminaa.equals("c")) {izLeftDiez=true;}
        if (!notamaxa.equals("e")&&!notamaxa.equals("b")) {izRightDiez=true;}
        dlinaMelodii=pesenka.length;
        blackwhites = HowManyBlacksAndWhites(notaMin, notaMax);
        //находим самую маленькую черную
        blackminName = mainActivity.notenames[notaMin+1];if (blackminName.length()<3) {blackminName = mainActivity.notenames[notaMin+2]; if (blackminName.length()<3) {blackminName = mainActivity.notenames[notaMin+3];}}
        minBlack = Arrays.asList(mainActivity.notenamesBlacks).indexOf(blackminName);//на рисовку


        if(flag)
        {
            // Re-lays the keyboard without building new companion views, resizing the existing
            // ones through their setters.
            PianoLayout(notaMin, notaMax, blackwhites.get(0), false, true);
        }





    }

}
