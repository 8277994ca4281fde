/*
 * Builds the player's single screen and ties together the objects that draw and play a part.
 * onCreate looks up every view, fills the 72 note-name tables, reads the saved My and Recent id
 * lists and the screen metrics, creates the keyboard view, and wires all clicks and touches. It
 * creates Zvuki and SongsList last. AppInit does nothing until izZvukiZagruz and izPesniZagruz are
 * both true; it then creates zvon and loads the first part, so LoadPart cannot run before it. A
 * settings tap goes through klik to Nastroika, which flips a flag, recolours the switches with
 * Pokraska, and then either reloads the part or lays it out again with Perestroika.
 */
package com.elnenia.grandpianizator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app's one screen: the roll or the staff of the loaded part, the keyboard and the controls,
 * with the catalogue, settings, parts and speed panels over them. The other classes read and
 * write its fields as the shared state of the player.
 */
public class MainActivity extends Activity {

    DJ dj;
    Zvuki zvuki;
    SongsList songsList;
    /**
     * LoadPart treats a null svitok as the first load. On a rebuild it removes svitok, stan,
     * timeBar, nitki, poloski and indikator from their holders.
     */
    Svitok svitok;
    Stan stan;
    TimeBar timeBar;
    Nitki nitki;
    Poloski poloski;
    Indikator indikator;
    /**
     * Stays null until AppInit creates it, and LoadPart calls zvon.Starter(), so no part can load
     * before AppInit.
     */
    Zvon zvon;
    /**
     * Backs productList; Pesni clears it and refills it for each selection.
     */
    ProductAdapter adapter;

    TextView preloader, poisk_pole, play_indicator, parts_btn, speed_quarter, speed_bmp, pin_stop_txt, globalArtisName;
    /**
     * The twelve part buttons, filled from partIds in onCreate. A button's index in this array is
     * the part number that klik loads.
     */
    TextView[] chasti = new TextView[12];
    View katalog, returner, poisk_frame, delete_key, star_btn, kanal1, kanal2, playicon, nextb, prevb, timelay, hoverflag,
            timerlay, time1, time2, time3, zvon_stop, pin_stop, stanwrap, svitokwrap, sib_prev, sib_next,
            parts_menu, speed_menu, settings;
    LinearLayout f_holder, poisk_row1, poisk_row2, poisk_row3, poisk_row4;
    ListView productList, artistList;
    FrameLayout zvonnotes, timeholder, nitkiholder, poloskiholder, svitokholder, stanholder, indiholder;

    // текущая песня и шаг
    int globID = 0, globPart = 0, globalUSEGO = 1, globalcounter = 0, kvantKounter = 0, tempkounter = 0,
            oldtempkounter = 0, oldkvantKounter = 0, pinCounter = 0;
    String globalSongID = "", globalTitle = "";

    // размер
    int RAZMER4 = 4, BPM = 120, modBPM = 120, SKOKADOLEY = 4, KAKIHDOLEY = 4, CELL = 4, RAZMERTAKTA = 16, SPEED = 100;
    String SIGNATURA = "4/4";
    /**
     * globalSpeed is SPEED as a fraction, kept in step by SetSpeed: 50 percent gives 0.5.
     */
    float TIKKOF = 125, globalSpeed = 1;

    /**
     * Filled in onCreate from comma-joined strings under the same keys in the grandpiano
     * preferences, with empty items dropped; Sohranit writes them back the same way. An empty
     * RecentID sets izNovice and makes AppInit start from the catalogue's first id.
     */
    ArrayList<String> MyID = new ArrayList<>(), RecentID = new ArrayList<>();
    /**
     * Pesni sorts RECENT rows by this list, read at each row position, with the larger value
     * first.
     */
    ArrayList<Integer> RecentOrder = new ArrayList<>();
    boolean MyUpdate = false;

    // ноты: 72 клавиши от c1 до b6
    String[] notenames = new String[72], notenamesWhites = new String[42], notenamesBlacks = new String[30];
    /**
     * 0 for a white key and 1 for a black one, taken from the letter's length minus one. The 72
     * keys hold 42 whites and 30 blacks, matching the sizes of the two name arrays.
     */
    int[] notecolors = new int[72];
    /**
     * ZamenaNazvNot finds a letter here and returns the entry at the same index in notenamesSolo3
     * or notenamesSolo4.
     */
    String[] notenamesSolo = {"C", "D", "E", "F", "G", "A", "B"};
    String[] notenamesSolo3 = {"Do", "Re", "Mi", "Fa", "Sol", "La", "Si"};
    String[] notenamesSolo4 = {"1", "2", "3", "4", "5", "6", "7"};
    /**
     * NAMEMODE 0 is letters, 1 do-re-mi, 2 numbers and 3 is set by names_none; ZamenaNazvNot
     * treats 3 like 0. scaleMode mirrors the scale_seek progress.
     */
    int NAMEMODE = 0, scaleMode = 1;

    // каталог: строки в порядке FilterClick, жанры 1, 2, 7, 9, 10, 3, 4, 6, 8, 5
    String[] filters = {"All artists", "Artist", "Search", "New", "Recent", "My", "Random", "Level 1", "Level 2",
            "Level 3", "Classical", "Children", "Jazz", "Games", "Other", "Holiday", "Folk", "Rock", "Film", "Pop"};
    /**
     * Same order and count (20) as filters, so one index picks the same row in either language.
     */
    String[] filtersRUS = {"Все артисты", "Артист", "Поиск", "Новые", "Недавние", "Мои", "Случайная", "Уровень 1",
            "Уровень 2", "Уровень 3", "Классика", "Детские", "Джаз", "Игры", "Другое", "Праздничные", "Народные", "Рок",
            "Кино", "Поп"};
    // клавиша 10 стирает букву
    String[] qwerty = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "←", "A", "S", "D", "F", "G", "H", "J", "K",
            "L", "'", "Z", "X", "C", "V", "B", "N", "M", ",", ".", " "};
    /**
     * 35 keys against qwerty's 31. Both layouts keep the erase key at index 10, and the search
     * tests press it by that index.
     */
    String[] jcuken = {"Й", "Ц", "У", "К", "Е", "Н", "Г", "Ш", "Щ", "З", "←", "Х", "Ъ", "Ф", "Ы", "В", "А", "П", "Р",
            "О", "Л", "Д", "Ж", "Э", "Я", "Ч", "С", "М", "И", "Т", "Ь", "Б", "Ю", "Ё", " "};
    /**
     * Set to RUS in onCreate when the izRussian resource is true. AppInit then passes 1 to
     * songsList.Keyboard, and 0 for any other language.
     */
    String poiskPhrase = "", theWord = "", WhatKatalog = "", language = "ENG";
    int VSEGOMELODIY = 0;

    // настройки
    boolean izZoom = false, izLinear = false, izSyntezia = false, izDlit = false, izKlasikStan = false,
            izZorroChords = false, izZorroEnvelope = false, izSimple = false, izSimple2 = false, izMute = false,
            izLousy = false, izSilenceBass = false, izHor = false, izTimer = false, izShowSteps = false,
            izSuperTab = false;

    // состояние
    boolean izZvukiZagruz = false, izPesniZagruz = false, izFisrtStarted = false, izKatalog = false, izExpand = false,
            izTimerCounting = false, izProtekt = false, izNovice = false, izNadoPeremn = false, izDemo = false,
            izSima = false, izThargoid = false, izTouchSvitok = false, izStanZero = false, kanalY1 = true,
            kanalY2 = true;
    /**
     * Created in onCreate with no looper argument, so they post to the main thread's looper.
     */
    Handler thandler1, thandler2, thandler3, protektHandler;

    // экран
    int shirina, vysota, RULERW, dekor, CUTOUT = 0, strokewidth;
    boolean iz35, izDekorBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preloader = findViewById(R.id.preloader);
        katalog = findViewById(R.id.katalog);
        f_holder = findViewById(R.id.f_holder);
        productList = findViewById(R.id.productList);
        artistList = findViewById(R.id.artistList);
        returner = findViewById(R.id.returner);
        poisk_frame = findViewById(R.id.poisk_frame);
        poisk_pole = findViewById(R.id.poisk_pole);
        delete_key = findViewById(R.id.delete_key);
        poisk_row1 = findViewById(R.id.poisk_row1);
        poisk_row2 = findViewById(R.id.poisk_row2);
        poisk_row3 = findViewById(R.id.poisk_row3);
        poisk_row4 = findViewById(R.id.poisk_row4);
        star_btn = findViewById(R.id.star_btn);
        kanal1 = findViewById(R.id.kanal1);
        kanal2 = findViewById(R.id.kanal2);
        playicon = findViewById(R.id.playpause_btn);
        nextb = findViewById(R.id.next_btn);
        prevb = findViewById(R.id.prev_btn);
        play_indicator = findViewById(R.id.play_indicator);
        parts_btn = findViewById(R.id.parts_btn);
        parts_menu = findViewById(R.id.parts_menu);
        speed_menu = findViewById(R.id.speed_menu);
        settings = findViewById(R.id.optholder);
        speed_quarter = findViewById(R.id.speed_quarter);
        speed_bmp = findViewById(R.id.speed_bmp);
        sib_prev = findViewById(R.id.sib_prev);
        sib_next = findViewById(R.id.sib_next);
        timelay = findViewById(R.id.timelay);
        timeholder = findViewById(R.id.timeholder);
        hoverflag = findViewById(R.id.hoverflag);
        timerlay = findViewById(R.id.timerlay);
        time1 = findViewById(R.id.time1);
        time2 = findViewById(R.id.time2);
        time3 = findViewById(R.id.time3);
        zvon_stop = findViewById(R.id.zvon_stop);
        pin_stop = findViewById(R.id.pin_stop);
        pin_stop_txt = findViewById(R.id.pin_stop_txt);
        nitkiholder = findViewById(R.id.nitkiholder);
        poloskiholder = findViewById(R.id.poloskiholder);
        svitokwrap = findViewById(R.id.svitokwrap);
        svitokholder = findViewById(R.id.svitokholder);
        stanwrap = findViewById(R.id.stanwrap);
        stanholder = findViewById(R.id.stanholder);
        indiholder = findViewById(R.id.indiholder);
        zvonnotes = findViewById(R.id.zvonnotes);
        // Must stay in step with chasti: twelve ids for twelve slots, where index i is part i.
        int[] partIds = {R.id.part1, R.id.part2, R.id.part3, R.id.part4, R.id.part5, R.id.part6, R.id.part7,
                R.id.part8, R.id.part9, R.id.part10, R.id.part11, R.id.part12};
        for (int i = 0; i < chasti.length; i++) {
            chasti[i] = findViewById(partIds[i]);
        }

        // названия нот: белые из двух знаков, черные из трёх
        String[] bukvy = {"c", "c#", "d", "d#", "e", "f", "f#", "g", "g#", "a", "a#", "b"};
        int belye = 0, chernye = 0;
        for (int i = 0; i < notenames.length; i++) {
            // Key i is letter i mod 12 in octave i/12 + 1, so key 0 is c1, key 13 is c#2 and key
            // 71 is b6.
            notenames[i] = bukvy[i % bukvy.length] + (i / bukvy.length + 1);
            // One-letter names give 0 (white) and sharps give 1 (black); whites and blacks are
            // copied out in key order, so each array runs low to high.
            notecolors[i] = bukvy[i % bukvy.length].length() - 1;
            if (notecolors[i] == 0) {notenamesWhites[belye++] = notenames[i];}
            else {notenamesBlacks[chernye++] = notenames[i];}
        }

        if (getResources().getBoolean(R.bool.izRussian)) {language = "RUS";}
        SharedPreferences prefs = getSharedPreferences("grandpiano", MODE_PRIVATE);
        // Splitting an empty string yields one empty item, which the isEmpty check drops, so a
        // missing key leaves the list empty.
        for (String s : prefs.getString("MyID", "").split(",")) {if (!s.isEmpty()) MyID.add(s);}
        for (String s : prefs.getString("RecentID", "").split(",")) {if (!s.isEmpty()) RecentID.add(s);}
        izNovice = RecentID.isEmpty();

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        shirina = metrics.widthPixels;
        vysota = metrics.heightPixels;
        // getRealMetrics overwrites the same object, so shirina and vysota must be read before
        // this call.
        display.getRealMetrics(metrics);
        RULERW = metrics.widthPixels;
        int navId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navId > 0) {dekor = getResources().getDimensionPixelSize(navId);}
        // Display.getCutout exists from API 29 and returns null on a display without a cutout,
        // which leaves CUTOUT at 0.
        if (Build.VERSION.SDK_INT >= 29) {
            DisplayCutout cutout = display.getCutout();
            if (cutout != null) {CUTOUT = cutout.getSafeInsetLeft();}
        }
        iz35 = Build.VERSION.SDK_INT >= 35;
        strokewidth = (int) getResources().getDimension(R.dimen.strokewidth);

        thandler1 = new Handler();
        thandler2 = new Handler();
        thandler3 = new Handler();
        protektHandler = new Handler();

        // The list starts empty; Pesni fills it later.
        adapter = new ProductAdapter(this, R.layout.list_item, new ArrayList<Product>(), this);
        productList.setAdapter(adapter);

        dj = new DJ(this, this);
        ((FrameLayout) findViewById(R.id.pianokeys)).addView(dj);

        // Every id here, and every part button, goes to klik. The switch ids fall through klik's
        // own tests to Nastroika, and a view matched by neither is looked up among chasti.
        int[] knopki = {R.id.playpause_btn, R.id.next_btn, R.id.prev_btn, R.id.kanal1, R.id.kanal2, R.id.star_btn,
                R.id.zvon_stop, R.id.pin_stop, R.id.timebar_btn, R.id.parts_btn, R.id.sib_prev, R.id.sib_next,
                R.id.speed_bmp, R.id.speed10, R.id.speed25, R.id.speed50, R.id.speed100, R.id.speed150,
                R.id.list_btn, R.id.returner, R.id.delete_key, R.id.set_btn, R.id.zoom_switcher, R.id.dlit_switcher,
                R.id.zorro_switcher, R.id.zorro_switcher2, R.id.simple_switcher, R.id.simple_switcher2,
                R.id.mute_switcher, R.id.lousy_switcher, R.id.bass_switcher, R.id.hor_switcher, R.id.hor_switcher2,
                R.id.timer_switcher, R.id.ver_switcher, R.id.supertab_switcher, R.id.mode1_switcher,
                R.id.mode2_switcher, R.id.mode3_switcher, R.id.names_cde, R.id.names_drm, R.id.names_123,
                R.id.names_none};
        for (int id : knopki) {findViewById(id).setOnClickListener(klik);}
        for (TextView chast : chasti) {chast.setOnClickListener(klik);}

        SeekBar scale_seek = findViewById(R.id.scale_seek);
        // Set before the listener is attached, so this first value does not call Perestroika,
        // which needs the views built by a load.
        scale_seek.setProgress(scaleMode);
        scale_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scaleMode = progress;
                // Each move of the bar lays the part out again at once with the new scale.
                Perestroika();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Colours the switches from their defaults before any part is loaded.
        Pokraska();

        // клавиатура: каждый палец в своём слоте pressedKeys, касания выше клавиш проходят насквозь
        dj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                int index = event.getActionIndex();
                // A first finger above dj.igrek returns false, so the touch passes to the views
                // beneath. Once the gesture is taken, later fingers are handled wherever they
                // land.
                if (action == MotionEvent.ACTION_DOWN && event.getY() < dj.igrek) {return false;}
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                    // Fingers are tracked by pointer id, not index. The id stays fixed for a
                    // finger's whole touch, while indexes shift as other fingers lift.
                    dj.KeyFinder(event.getX(index), event.getY(index), event.getPointerId(index));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // A move event carries every pointer, so each finger is passed again and
                    // KeyFinder sees it slide onto another key.
                    for (int p = 0; p < event.getPointerCount(); p++) {
                        dj.KeyFinder(event.getX(p), event.getY(p), event.getPointerId(p));
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    // 999 frees the lifted finger's slot. pressedKeys is indexed by pointer id, so
                    // every id must be below its length.
                    dj.pressedKeys[event.getPointerId(index)] = 999;
                    dj.PianoPresser();
                }
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        });

        // прокрутка свитка: весь сдвиг от касания, на отпускании шаг становится текущим
        svitokwrap.setOnTouchListener(new View.OnTouchListener() {
            float y0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    y0 = event.getY();
                    tempkounter = kvantKounter;
                    // Both counters start at the current step. Whatever tempkounter holds when the
                    // finger lifts becomes kvantKounter.
                    oldtempkounter = kvantKounter;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The offset is always measured from the down point, not from the last move. A
                    // drag of 30 px upward passes 30 however many move events it took.
                    svitok.SukaSkroll(y0 - event.getY());
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    kvantKounter = tempkounter;
                    // kakoyIgrek gives the step for a scroll tick, so the step under the roll at
                    // lift-off becomes globalcounter.
                    globalcounter = svitok.kakoyIgrek.get(tempkounter);
                }
                return true;
            }
        });

        // стан: перетаскивание листает, касание выбирает шаг
        ((View) stanwrap.getParent()).setOnTouchListener(new View.OnTouchListener() {
            float x0;
            boolean izDrag;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    x0 = event.getX();
                    izDrag = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Dragging starts only after the finger passes the system touch slop, so a
                    // small wobble still counts as a tap. Once set, izDrag stays on until the next
                    // down.
                    if (Math.abs(x0 - event.getX()) > ViewConfiguration.get(MainActivity.this).getScaledTouchSlop()) {izDrag = true;}
                    // Passes the whole offset from the down point, which is positive when the
                    // finger moves left.
                    if (izDrag) {stan.StanScroll((int) (x0 - event.getX()));}
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A drag ends with SkrollSetter(0), while a tap passes its x to stan.Motatel.
                    if (izDrag) {stan.SkrollSetter(0);}
                    else {stan.Motatel(event.getX());}
                }
                return true;
            }
        });

        timeholder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down point is used; moves and lifts are consumed and ignored.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {timeBar.TimebarKey(event.getX(), event.getY());}
                return true;
            }
        });

        // AppInit returns early until both izZvukiZagruz and izPesniZagruz are true, whichever of
        // these loads finishes last.
        zvuki = new Zvuki(this);
        songsList = new SongsList(this);
    }

    /**
     * One listener serves every button. Ids are tested in turn, then the settings switches through
     * Nastroika, and only a view matching none of them is looked up among chasti.
     */
    View.OnClickListener klik = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.playpause_btn) {dj.PlayPause();}
            else if (id == R.id.next_btn) {dj.PlayStep("next");}
            else if (id == R.id.prev_btn) {dj.PlayStep("prev");}
            else if (id == R.id.kanal1) {
                kanalY1 = !kanalY1;
                kanal1.setBackgroundResource(kanalY1 ? R.drawable.one : R.drawable.one_off);
                // After either channel flag changes, the keys are worked out again from the new
                // pair of flags.
                dj.KeyRecalc(true, true);
            } else if (id == R.id.kanal2) {
                kanalY2 = !kanalY2;
                kanal2.setBackgroundResource(kanalY2 ? R.drawable.two : R.drawable.two_off);
                dj.KeyRecalc(true, true);
            } else if (id == R.id.star_btn) {
                dj.addMy();
                // MyID is written to preferences right after dj.addMy(), on every tap.
                Sohranit("MyID", MyID);
            } else if (id == R.id.zvon_stop) {
                // Sets globalCounter, the roll's scroll and both views to dj.zvonkaya.
                globalcounter = dj.zvonkaya;
                svitok.SvitokScrollTo(dj.zvonkaya);
                SetGlobal(dj.zvonkaya);
            } else if (id == R.id.pin_stop) {
                // pinCounter holds the pinned step plus one, so 0 means no pin and pinning step 0
                // stores 1.
                if (pinCounter == 0) {
                    pinCounter = timeBar.preaktivIndex + 1;
                    pin_stop_txt.setText("" + pinCounter);
                    pin_stop.setBackgroundResource(R.drawable.pin);
                    timeBar.SetPin(timeBar.preaktivIndex);
                    hoverflag.setVisibility(View.VISIBLE);
                } else {
                    pinCounter = 0;
                    pin_stop_txt.setText("");
                    pin_stop.setBackgroundResource(R.drawable.pin_off);
                    hoverflag.setVisibility(View.INVISIBLE);
                }
            } else if (id == R.id.timebar_btn) {
                // Shagi runs after the toggle because it reads izExpand.
                izExpand = !izExpand;
                timelay.setVisibility(izExpand ? View.VISIBLE : View.GONE);
                Shagi();
            } else if (id == R.id.parts_btn) {Panel(parts_menu);}
            else if (id == R.id.sib_prev) {LoadPart(globID, globPart - 1, false);}
            else if (id == R.id.sib_next) {LoadPart(globID, globPart + 1, false);}
            else if (id == R.id.speed_bmp) {Panel(speed_menu);}
            else if (id == R.id.speed10) {SetSpeed(10); speed_menu.setVisibility(View.GONE);}
            else if (id == R.id.speed25) {SetSpeed(25); speed_menu.setVisibility(View.GONE);}
            else if (id == R.id.speed50) {SetSpeed(50); speed_menu.setVisibility(View.GONE);}
            else if (id == R.id.speed100) {SetSpeed(100); speed_menu.setVisibility(View.GONE);}
            else if (id == R.id.speed150) {SetSpeed(150); speed_menu.setVisibility(View.GONE);}
            else if (id == R.id.list_btn) {izKatalog = Panel(katalog);}
            else if (id == R.id.returner) {
                artistList.setVisibility(View.VISIBLE);
                productList.setVisibility(View.GONE);
                returner.setVisibility(View.GONE);
            } else if (id == R.id.delete_key) {songsList.ClearPole(true);}
            else if (id == R.id.set_btn) {Panel(settings);}
            else if (!Nastroika(id)) {
                // indexOf compares with equals, which for views is identity, so i is the tapped
                // button's slot.
                int i = Arrays.asList(chasti).indexOf(v);
                parts_menu.setVisibility(View.GONE);
                // In demo mode only part 0 loads; tapping any other part just closes the menu.
                if (!(izDemo && i > 0)) {LoadPart(globID, i, false);}
            }
        }
    };

    /**
     * Opens a closed panel and closes an open one; returns whether it is now open.
     */
    boolean Panel(View panel) {
        // Any state other than VISIBLE, INVISIBLE included, counts as closed.
        boolean open = panel.getVisibility() != View.VISIBLE;
        panel.setVisibility(open ? View.VISIBLE : View.GONE);
        return open;
    }

    /**
     * Applies a settings switch; returns false for any other view.
     */
    boolean Nastroika(int id) {
        // Each id flips one flag, except the three mode ids and the four name ids. The mode ids
        // set izLinear and izSyntezia so that at most one is true, and the name ids pick NAMEMODE
        // 0 to 3.
        if (id == R.id.zoom_switcher) {izZoom = !izZoom;}
        else if (id == R.id.dlit_switcher) {izDlit = !izDlit;}
        else if (id == R.id.zorro_switcher) {izZorroChords = !izZorroChords;}
        else if (id == R.id.zorro_switcher2) {izZorroEnvelope = !izZorroEnvelope;}
        else if (id == R.id.simple_switcher) {izSimple = !izSimple;}
        else if (id == R.id.simple_switcher2) {izSimple2 = !izSimple2;}
        else if (id == R.id.mute_switcher) {izMute = !izMute;}
        else if (id == R.id.lousy_switcher) {izLousy = !izLousy;}
        else if (id == R.id.bass_switcher) {izSilenceBass = !izSilenceBass;}
        else if (id == R.id.hor_switcher) {izHor = !izHor;}
        else if (id == R.id.hor_switcher2) {izKlasikStan = !izKlasikStan;}
        else if (id == R.id.timer_switcher) {izTimer = !izTimer;}
        else if (id == R.id.ver_switcher) {izShowSteps = !izShowSteps;}
        else if (id == R.id.supertab_switcher) {izSuperTab = !izSuperTab;}
        else if (id == R.id.mode1_switcher) {izLinear = false; izSyntezia = false;}
        else if (id == R.id.mode2_switcher) {izLinear = true; izSyntezia = false;}
        else if (id == R.id.mode3_switcher) {izLinear = false; izSyntezia = true;}
        else if (id == R.id.names_cde) {NAMEMODE = 0;}
        else if (id == R.id.names_drm) {NAMEMODE = 1;}
        else if (id == R.id.names_123) {NAMEMODE = 2;}
        else if (id == R.id.names_none) {NAMEMODE = 3;}
        else {return false;}
        // Recolours every switch, not just the tapped one, because a mode or name choice turns its
        // siblings off.
        Pokraska();
        // izSuperTab is read when the views are made
        if (id == R.id.supertab_switcher) {LoadPart(globID, globPart, true);}
        else {Perestroika();}
        return true;
    }

    /**
     * Colours each settings switch by its state.
     */
    void Pokraska() {
        Cvet(R.id.zoom_switcher, izZoom);
        Cvet(R.id.dlit_switcher, izDlit);
        Cvet(R.id.zorro_switcher, izZorroChords);
        Cvet(R.id.zorro_switcher2, izZorroEnvelope);
        Cvet(R.id.simple_switcher, izSimple);
        Cvet(R.id.simple_switcher2, izSimple2);
        Cvet(R.id.mute_switcher, izMute);
        Cvet(R.id.lousy_switcher, izLousy);
        Cvet(R.id.bass_switcher, izSilenceBass);
        Cvet(R.id.hor_switcher, izHor);
        Cvet(R.id.hor_switcher2, izKlasikStan);
        Cvet(R.id.timer_switcher, izTimer);
        Cvet(R.id.ver_switcher, izShowSteps);
        Cvet(R.id.supertab_switcher, izSuperTab);
        Cvet(R.id.mode1_switcher, !izLinear && !izSyntezia);
        Cvet(R.id.mode2_switcher, izLinear);
        Cvet(R.id.mode3_switcher, izSyntezia);
        Cvet(R.id.names_cde, NAMEMODE == 0);
        Cvet(R.id.names_drm, NAMEMODE == 1);
        Cvet(R.id.names_123, NAMEMODE == 2);
        Cvet(R.id.names_none, NAMEMODE == 3);
    }

    void Cvet(int id, boolean on) {
        TextView knopka = findViewById(id);
        // An active switch gets colorAktiv behind colorPrimary text; an inactive one gets
        // nonactive behind textwhite.
        knopka.setBackgroundColor(getResources().getColor(on ? R.color.colorAktiv : R.color.nonactive));
        knopka.setTextColor(getResources().getColor(on ? R.color.colorPrimary : R.color.textwhite));
    }

    /**
     * Shows the roll or the staff by izHor and lays the current part out again at its step.
     */
    void Perestroika() {
        // The roll (svitokwrap and nitkiholder) and the staff (poloskiholder and stan's parent)
        // are always shown as opposites.
        int roll = izHor ? View.GONE : View.VISIBLE;
        int staff = izHor ? View.VISIBLE : View.GONE;
        svitokwrap.setVisibility(roll);
        nitkiholder.setVisibility(roll);
        poloskiholder.setVisibility(staff);
        ((View) stanwrap.getParent()).setVisibility(staff);
        // Needs svitok and timeBar from a loaded part. It ends by scrolling the roll to the time
        // bar's preaktivIndex.
        Shagi();
        dj.PesenkaRecalc();
        dj.KeyRecalc(true, true);
        svitok.SvitokScrollTo(timeBar.preaktivIndex);
    }

    /**
     * The step buttons show while the time bar is expanded or with izShowSteps.
     */
    void Shagi() {
        int shagi = izExpand || izShowSteps ? View.VISIBLE : View.GONE;
        nextb.setVisibility(shagi);
        prevb.setVisibility(shagi);
    }

    void Sohranit(String key, ArrayList<String> ids) {
        // Joins with commas, the separator onCreate splits on. apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        getSharedPreferences("grandpiano", MODE_PRIVATE).edit().putString(key, TextUtils.join(",", ids)).apply();
    }

    /**
     * Opens the app once both the samples and the catalogue are loaded; each loader calls it.
     */
    public void AppInit() {
        // The loader that finishes first returns here, and only the second one opens the app.
        if (!izZvukiZagruz || !izPesniZagruz) {return;}
        izFisrtStarted = true;
        preloader.setVisibility(View.GONE);
        songsList.Filters();
        songsList.Keyboard(language.equals("RUS") ? 1 : 0);
        // zvon is created here, so LoadPart can run only from this point on.
        zvon = new Zvon(this, this);
        zvonnotes.addView(zvon);
        // Starts from the last item in RecentID, the most recently loaded id, or else the
        // catalogue's first id. parseInt throws on an id that is not a number.
        String first = RecentID.isEmpty() ? songsList.NumID.get(0) : RecentID.get(RecentID.size() - 1);
        // flag true makes this first load build every companion view.
        LoadPart(Integer.parseInt(first), 0, true);
    }

    /**
     * Loads a part of a song. The companion views are made on the first load; with flag they are
     * made again, the old ones taken out of their holders first.
     */
    public void LoadPart(int id, int part, Boolean flag) {
        if (svitok == null) {
            // No part has loaded yet, so flag is forced true whatever the caller passed.
            flag = true;
        } else if (flag) {
            // The old views come out before dj.pesenkaMaker runs with flag true.
            nitkiholder.removeView(nitki);
            poloskiholder.removeView(poloski);
            timeholder.removeView(timeBar);
            svitokholder.removeView(svitok);
            stanholder.removeView(stan);
            indiholder.removeView(indikator);
        }
        zvon.Starter();
        dj.pesenkaMaker(id, part, flag);
        // RecentID is saved after every load, including a switch between parts of one song.
        Sohranit("RecentID", RecentID);
    }

    /**
     * Shows the current selection in productList; RECENT rows come newest first.
     */
    public void Pesni(String metka) {
        WhatKatalog = metka;
        ArrayList<Integer> poryadok = new ArrayList<>();
        // poryadok holds row positions 0 to n-1. For RECENT they are sorted so a larger
        // RecentOrder value comes first; for example, orders [2, 5, 1] give positions 1, 0, 2.
        for (int i = 0; i < songsList.NumIDZis.size(); i++) {poryadok.add(i);}
        if (metka.equals("RECENT")) {
            Collections.sort(poryadok, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return RecentOrder.get(b) - RecentOrder.get(a);
                }
            });
        }
        adapter.clear();
        // All four Zis lists are read at the same position, so they must be as long as NumIDZis.
        for (int i : poryadok) {
            adapter.add(new Product(songsList.ArtistNameZis.get(i), songsList.SongNameZis.get(i),
                    songsList.NumIDZis.get(i), songsList.PartsKolZis.get(i)));
        }
        // Any list except POISK hides the search frame; POISK leaves it as it is.
        if (!metka.equals("POISK")) {poisk_frame.setVisibility(View.GONE);}
    }

    /**
     * Index in svitok.kakoyIgrek of the step's first scroll tick.
     */
    public int Arckounter(int step) {
        // indexOf gives the first matching tick, or -1 when the step has no tick.
        return svitok.kakoyIgrek.indexOf(step);
    }

    /**
     * Note value (1 whole … 16 sixteenth) to its length in quarter notes.
     */
    public float Durex(float value) {
        // A half note (2) is 2 quarters, an eighth (8) is 0.5 and a whole note (1) is 4.
        return 4 / value;
    }

    public float Durex2(float value) {
        return value;
    }

    /**
     * A note letter C…B under the current NAMEMODE: do-re-mi (1) or numbers (2).
     */
    public String ZamenaNazvNot(String letter) {
        // G is index 4, so mode 1 gives Sol and mode 2 gives 5. A letter outside C to B gives -1,
        // which throws in modes 1 and 2; modes 0 and 3 return the letter unchanged.
        int i = Arrays.asList(notenamesSolo).indexOf(letter);
        if (NAMEMODE == 1) {return notenamesSolo3[i];}
        if (NAMEMODE == 2) {return notenamesSolo4[i];}
        return letter;
    }

    /**
     * {usable width, usable height, decor size, navigation bar height} in px.
     */
    public ArrayList<Integer> Lineyka() {
        DisplayMetrics real = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // The fourth value adds the width and height the bars take from the real screen: a real
        // 1080×2400 with shirina×vysota 1080×2274 gives 0 + 126 = 126.
        return new ArrayList<>(Arrays.asList(shirina, vysota, dekor, real.widthPixels - shirina + real.heightPixels - vysota));
    }

    /**
     * The navigation bar sits at the bottom on tablets and in portrait.
     */
    public boolean ProverkaNavigacii() {
        return vysota > shirina || getResources().getBoolean(R.bool.izTab);
    }

    public boolean SukaTab() {
        // True when the izTab resource is set or when izSuperTab is switched on.
        return getResources().getBoolean(R.bool.izTab) || izSuperTab;
    }

    public void SetGlobal(int step) {
        // Both views get the same step, svitok first.
        svitok.SetGlobal(step);
        stan.SetGlobal(step);
    }

    public void SetZnoAndGlobal(int zvonkaya, int step) {
        svitok.SetZnoAndGlobal(zvonkaya, step);
        stan.SetZnoAndGlobal(zvonkaya, step);
        timeBar.invalidate();
        // Rings zvon with the roll's current circles, their channels and the roll's row size.
        zvon.LetsZvon(svitok.circlesShag, svitok.circlesKanal, zvonkaya, (int) svitok.razm);
        // the ringing circles sit on the roll's current line
        zvonnotes.setTranslationY(svitok.popravaka - (int) svitok.razm / 2 - strokewidth / 2 - zvon.razm / 2 - 1);
        // With a pin set and music playing, reaching the pinned step calls dj.Basta(); pinCounter
        // 3 stops at step 2.
        if (pinCounter > 0 && step == pinCounter - 1 && dj.izPlayMlody) {dj.Basta();}
    }

    public void SetSpeed(int percent) {
        SPEED = percent;
        // SPEED stays an integer percent while globalSpeed holds it as a fraction, so 150 gives
        // 1.5.
        globalSpeed = percent / 100f;
        // Integer arithmetic drops the remainder: modBPM 120 at 25 percent shows ♩ = 30, and 90 at
        // 25 percent shows 22.
        speed_bmp.setText("♩ = " + modBPM * percent / 100);
    }

    /**
     * Shows sib_prev and sib_next only where a neighbouring part exists.
     */
    public void Sibler() {
        sib_prev.setVisibility(globPart > 0 ? View.VISIBLE : View.GONE);
        // globalUSEGO is the part count, so the last part is globalUSEGO - 1. With a single part,
        // neither button shows.
        sib_next.setVisibility(globPart < globalUSEGO - 1 ? View.VISIBLE : View.GONE);
    }
}
