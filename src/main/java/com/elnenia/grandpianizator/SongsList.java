/*
 * Loads the song catalog from an SQLite database and drives the song browser of MainActivity: the
 * letter list, the artist list, the filter column and an on-screen search keyboard. The
 * constructor starts BazaAsin, which opens the database in the background and then runs the first
 * JukeAsin with "vse". That first pass fills both the full catalog lists and the Zis selection
 * lists, and WordLister then builds the letter and artist lists and starts the app. Later letter,
 * artist, filter and search actions each call getJukeBoxList, which cancels a busy task and starts
 * a new JukeAsin. Its synchronized JukeBox rebuilds only the Zis lists before WordLister hands the
 * result to MainActivity.Pesni. The search phrase, the current song and the demo flags live in
 * MainActivity fields that this class reads and writes directly.
 */
package com.elnenia.grandpianizator;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongsList {

    MainActivity mainActivity;
    JukeAsin jukeasin;
    BazaAsin bazaAsin;
    /**
     * First character of each artist in the full catalog, in the order first met during the first
     * load; Bukvas shows this list.
     */
    ArrayList<String> Letters;
    /**
     * The unsuffixed lists hold the whole catalog from the first load; TaktyZis is declared here
     * but is rebuilt with the Zis group on every query.
     */
    ArrayList<String> SongName, ArtistName, Level, GenreID, NumID, AllParts, TaktyZis, Takty;
    ArrayList<Integer> PartsKol;
    ArrayList<String> SongNameZis, ArtistNameZis, LevelZis, GenreIDZis, NumIDZis, AllPartsZis;
    ArrayList<Integer> PartsKolZis;
    ArrayList<TextView> FiltlViews;
    ArrayList<View> DividerViews;
    ArrayList<TextView> KeyViews;
    /**
     * izFirstTime gates the full-catalog fill in JukeBox and the one-time list building in
     * WordLister; izVeryFirstTime keeps onPostExecute from updating the current-song labels after
     * the first load. WordLister clears both together.
     */
    Boolean izFirstTime = true, izVeryFirstTime = true;
    /**
     * The lastManual pair holds the query chosen by a letter tap, a filter or a search, while
     * lastKolonka and lastParam hold whatever query JukeBox ran last; onPostExecute compares the
     * two column names.
     */
    String lastManualKolonka = "", lastManualParam = "", lastKolonka = "", lastParam = "";
    Integer lastFilter = 999;
    /**
     * Base ids for generated views: filter views get USERID plus their index (6000, 6001, ...) and
     * keyboard keys get USERID2 plus theirs (7000, 7001, ...).
     */
    private final int USERID = 6000;
    private final int USERID2 = 7000;
    public SQLiteDatabase MelodyBaza;
    public DatabaseHelper HelperMelody;
    /**
     * Set when a JukeAsin is constructed and cleared at the end of its onPostExecute; while it is
     * set, getJukeBoxList cancels the current task before starting another.
     */
    Boolean izJukeBoxBusy = false;

    /**
     * Only starts the database task, so the catalog lists stay null until the first JukeBox run;
     * code that reads them must wait for the first onPostExecute.
     */
    public SongsList(MainActivity activity) {
        mainActivity = activity;
        Letters = new ArrayList<String>();
        Baza();
    }

    /**
     * Entry point for every catalog query: kolonka is either a mode name ("vse", "new", "recent",
     * "my", "poisk", "bukva", "vsearts") or a table column to match against parametr. The new task
     * runs on the thread pool and can start while an older one is still inside JukeBox; because
     * JukeBox is synchronized, the newer query waits its turn.
     */
    public void getJukeBoxList(String kolonka, String parametr) {
        if(izJukeBoxBusy) cancelTask();
        jukeasin = new JukeAsin(kolonka, parametr);
        jukeasin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With no task yet, nothing happens. cancel(false) does not interrupt a task already in
     * doInBackground; AsyncTask then calls onCancelled instead of onPostExecute, so an older
     * task's results never reach WordLister.
     */
    public void cancelTask() {
        if (jukeasin == null) {
            return;
        }else {
            boolean result = jukeasin.cancel(false);
            Log.d("==============", "cancel result: " + result);
        }
    }

    class JukeAsin extends AsyncTask<Void, Void, Void> {
        String kolonka = "", parametr = "";
        public JukeAsin(String kolonka, String parametr) {
            // The task is marked busy at construction, before it executes, so a getJukeBoxList
            // call that arrives before it starts still cancels it.
            izJukeBoxBusy = true;
            this.kolonka = kolonka;
            this.parametr = parametr;
        }
        /**
         * Runs on the UI thread before the query and empties the visible list, so old results are
         * not shown while loading.
         */
        @Override
        protected void onPreExecute() {
            if(mainActivity.adapter!=null) {
                mainActivity.adapter.clear();
                mainActivity.adapter.notifyDataSetChanged();
            }
            System.out.println("----------------------onPreExecute");
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Exceptions from the query are only printed; onPostExecute still runs with whatever
            // the Zis lists hold.
            try {
                JukeBox(kolonka, parametr);
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Обновим имя артиста на экране и кнопку частей текущей песни
            if (!lastManualKolonka.equals(lastKolonka) && !izVeryFirstTime) {
                // row indexes the full catalog lists, since NumID holds every song id from the
                // first load. This refresh runs only after the first load, and only when the query
                // just run uses a different column name from the last manual choice.
                int row = NumID.indexOf(mainActivity.globalSongID);
                mainActivity.dj.artistName = ArtistName.get(row);
                mainActivity.globalArtisName.setText(mainActivity.dj.artistName);
                TextView parts_title = (TextView) mainActivity.findViewById(R.id.parts_title);
                parts_title.setText(mainActivity.dj.artistName.toUpperCase()+"\n“"+ mainActivity.songsList.SongName.get(row).trim()+"”");
                String nadpis = mainActivity.dj.artistName;
                // Labels are shortened for the button: an artist name of 30 characters keeps its
                // first 22 plus "…", and a song title longer than 20 characters keeps its first 19
                // plus "…".
                if(mainActivity.dj.artistName.length()>23) { nadpis = mainActivity.dj.artistName.substring(0, 22)+"…"; }
                String nadpis2 = ""+SongName.get(row).trim();
                if(nadpis2.length()>20) { nadpis2 = nadpis2.substring(0, 19)+"…"; }
                mainActivity.globalUSEGO = mainActivity.songsList.PartsKol.get(row);
                // The counter shows the part one-based: globPart 0 of a song with 4 parts reads
                // "(1/4)".
                mainActivity.parts_btn.setText(nadpis+"\n"+nadpis2+" ("+(mainActivity.globPart+1)+"/"+mainActivity.globalUSEGO+")");
            }
            // Each special mode passes its own tag to WordLister; "vse", "bukva" and column
            // queries pass "".
            if (kolonka.equals("new")) { WordLister("NEW");
            } else if (kolonka.equals("recent")) { WordLister("RECENT");
            } else if (kolonka.equals("poisk")) { WordLister("POISK");
            } else if (kolonka.equals("my")) { WordLister("MY");
            } else if (kolonka.equals("vsearts")) { WordLister("VSEARTS");
            } else WordLister("");
            // Cleared only here; a cancelled task runs onCancelled instead and leaves the flag
            // untouched.
            izJukeBoxBusy = false;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("dgfdgdfg", "CancelCancelCancelCancelCancelCancelCancelCancelCancel");
        }
    }

    class BazaAsin extends AsyncTask<Void, Void, Void> {
        public BazaAsin() { }
        @Override
        protected void onPreExecute() {
            System.out.println("----------------------bazaonPreExecute");
        }
        /**
         * Asks DatabaseHelper to update melodies.db, then opens it into MelodyBaza with
         * getReadableDatabase. An IOException from the update becomes an Error, which the catch
         * (Exception) blocks do not catch, so it leaves doInBackground. Other exceptions from the
         * update are printed, and the open still runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HelperMelody = new DatabaseHelper(mainActivity, "melodies.db");
                try { HelperMelody.updateDataBase(); } catch (IOException e) {
                    e.printStackTrace();
                    throw new Error("UnableToUpdateDatabase");
                } catch (Exception e) { e.printStackTrace(); } try {
                    MelodyBaza = HelperMelody.getReadableDatabase();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                    // android.database.SQLException is a RuntimeException, so the outer catch
                    // below catches this rethrow and only prints it.
                    throw sqle;
                } catch (Exception e) { e.printStackTrace(); }
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The first catalog load starts only after the database task has finished, because
                // JukeBox queries MelodyBaza.
                getJukeBoxList("vse","");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void Baza() {
        bazaAsin = new BazaAsin();
        bazaAsin.execute();
    }

    /**
     * Rebuilds the Zis lists, which hold the current selection, on every call. The unsuffixed
     * lists are filled only while izFirstTime is set, which is the first "vse" load of the whole
     * table, so they hold the full catalog. Within each group, one index refers to the same song
     * in every list. Synchronized, so a newer task's query waits for an older one still running
     * instead of filling the same lists at the same time.
     */
    public synchronized void JukeBox(String kolonka, String parametr) {

        // Records the mode exactly as the caller gave it, before "vsearts" is mapped to "vse", so
        // onPostExecute compares the caller's name.
        lastKolonka = kolonka; lastParam = parametr;
        // "vsearts" loads the same full table as "vse"; only the tag passed to WordLister differs.
        if(kolonka.equals("vsearts")) kolonka = "vse";
        SongNameZis = new ArrayList<String>(); ArtistNameZis = new ArrayList<String>(); LevelZis = new ArrayList<String>(); GenreIDZis = new ArrayList<String>(); NumIDZis = new ArrayList<String>(); AllPartsZis = new ArrayList<String>(); PartsKolZis = new ArrayList<Integer>(); TaktyZis = new ArrayList<String>();
        if(izFirstTime) {
            SongName = new ArrayList<String>(); ArtistName = new ArrayList<String>(); Level = new ArrayList<String>(); GenreID = new ArrayList<String>(); NumID = new ArrayList<String>(); AllParts = new ArrayList<String>(); PartsKol = new ArrayList<Integer>(); Takty = new ArrayList<String>();
        }
        Cursor cursor = null;
        // Used only by the final branch, where kolonka is a column name such as "level", "genre",
        // "artist" or "artist_rus". The column name goes into the SQL text and the value is bound
        // as an argument; for FilterClick case 7 this reads level = ? with "1".
        String WHERE = kolonka + "= ?";
        String[] selectionArgs = new String[]{ parametr };
        // Sorts by artist, then title, using the Russian columns when the interface language is
        // "RUS".
        String LyAlf = "artist, name"; if(mainActivity.language.equals("RUS")) LyAlf = "artist_rus, name_rus";
        // Each named mode reads the whole table and filters row by row below. Only "new" sorts by
        // id descending, so the newest songs come first. "recent" also starts a fresh RecentOrder,
        // and "poisk" records itself as the last manual choice.
        if(kolonka.equals("vse")) { cursor = MelodyBaza.query("songs", null, null, null, null, null, LyAlf);
        } else if(kolonka.equals("recent")) { mainActivity.RecentOrder = new ArrayList<Integer>(); cursor = MelodyBaza.query("songs", null, null, null, null, null, LyAlf);
        } else if(kolonka.equals("bukva")) { cursor = MelodyBaza.query("songs", null, null, null, null, null, LyAlf);
        } else if(kolonka.equals("my")) { cursor = MelodyBaza.query("songs", null, null, null, null, null, LyAlf);
        } else if(kolonka.equals("new")) { cursor = MelodyBaza.query("songs", null, null, null, null, null, "id DESC");
        } else if(kolonka.equals("poisk")) { lastManualKolonka = "poisk";
            cursor = MelodyBaza.query("songs", null, null, null, null, null, LyAlf);
        } else {
            cursor = MelodyBaza.query("songs", null, WHERE, selectionArgs, null, null, LyAlf);
        }
        // An empty result skips the loop and leaves the Zis lists empty.
        if(cursor.moveToFirst()){
            int idColIndex = cursor.getColumnIndex("id");
            int nameColIndex;
            int artistColIndex;
            if(mainActivity.language.equals("RUS")) {
                nameColIndex = cursor.getColumnIndex("name_rus");
                artistColIndex = cursor.getColumnIndex("artist_rus");
            } else {
                nameColIndex = cursor.getColumnIndex("name");
                artistColIndex = cursor.getColumnIndex("artist");
            }
            int levelColIndex = cursor.getColumnIndex("level");
            int genreColIndex = cursor.getColumnIndex("genre");
            int taktColIndex = cursor.getColumnIndex("takt");
            int find_col = 0;
            do {
                Boolean izFindIt = false;
                // Rows with a null id never match. "vse", "new" and column queries accept every
                // other row, since for column queries the WHERE clause has already filtered.
                if(cursor.getString(idColIndex) != null) {
                    if(kolonka.equals("poisk")) {
                        String artName = cursor.getString(artistColIndex);
                        // parametr is compared as given; LiveSearch passes it lowercased, so a
                        // search for "love" matches a title "My Love Song" or an artist name
                        // containing it.
                        if(cursor.getString(nameColIndex).toLowerCase().contains(parametr) || artName.toLowerCase().contains(parametr)) {
                            izFindIt = true;
                        }
                    } else if(kolonka.equals("bukva")) {
                        String artName2 = cursor.getString(artistColIndex);
                        // Letter mode compares the artist's first character, lowercased, with the
                        // lowercased letter that Bukvas stored.
                        if(artName2!=null) { if (artName2.substring(0,1).toLowerCase().equals(parametr)) { izFindIt = true; } }
                    } else if(kolonka.equals("recent")) {
                        String recentID = cursor.getString(idColIndex);
                        if(recentID!=null && mainActivity.RecentID.contains(recentID)) {
                            izFindIt = true;
                            // RecentOrder gets, for each matched row in query order, the index of
                            // its id in RecentID, so entry i of RecentOrder belongs to entry i of
                            // the Zis lists.
                            mainActivity.RecentOrder.add(mainActivity.RecentID.indexOf(recentID));
                        }
                    } else if(kolonka.equals("my")) {
                        String myID = cursor.getString(idColIndex);
                        if(myID!=null && mainActivity.MyID.contains(myID)) {
                            izFindIt = true;
                        }
                    } else { izFindIt = true; }
                }

                if(izFindIt) {
                    find_col++;
                    // find_col is counted before this check, so for "new" the 21st and later
                    // matches are skipped and only the 20 highest ids are added; continue in a
                    // do-while still advances the cursor.
                    if(kolonka.equals("new") && find_col>20) continue;
                    if(izFirstTime ) {
                        // Letters is filled only on the first pass and keeps first-seen order,
                        // which follows the artist sort.
                        String b = cursor.getString(artistColIndex).substring(0,1);
                        if(!Letters.contains(b)) Letters.add(b);
                        SongName.add(cursor.getString(nameColIndex));
                        ArtistName.add(cursor.getString(artistColIndex));
                        NumID.add(cursor.getString(idColIndex));
                        Level.add(cursor.getString(levelColIndex));
                        GenreID.add(cursor.getString(genreColIndex));
                        Takty.add(cursor.getString(taktColIndex));
                    }
                    SongNameZis.add(cursor.getString(nameColIndex));
                    ArtistNameZis.add(cursor.getString(artistColIndex));
                    NumIDZis.add(cursor.getString(idColIndex));
                    LevelZis.add(cursor.getString(levelColIndex));
                    GenreIDZis.add(cursor.getString(genreColIndex));
                    TaktyZis.add(cursor.getString(taktColIndex));
                    String mmusic = "";
                    int kolan = 1;
                    // Joins parts 1 to 12 with "xxxxx", and a part counts only when it is longer
                    // than 10 characters. kolan ends as the column number of the last counting
                    // part, not the count: if only part1 and part3 count, mmusic is
                    // "xxxxxP1xxxxxP3" and kolan is 3. With no counting part, kolan stays 1.
                    for(int column=1; column<=12; column++) {
                        String part = cursor.getString(cursor.getColumnIndex("part"+column));
                        if (part!=null) { if(part.length()>10 && !part.equals("")) { mmusic = mmusic+"xxxxx"+part; kolan = column;  } }
                    }

                    if(izFirstTime) {
                        // substring drops the leading "xxxxx": "xxxxxP1xxxxxP2" becomes
                        // "P1xxxxxP2". With no counting part mmusic is empty and stays "".
                        AllParts.add(mmusic.substring(Math.min(5, mmusic.length())));
                        PartsKol.add(kolan);
                    }
                    AllPartsZis.add(mmusic.substring(Math.min(5, mmusic.length())));
                    PartsKolZis.add(kolan);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Shows Letters in lvSimple, so it must run after the first load has filled them, which
     * WordLister ensures. A tap clears the filter highlights and starts a "bukva" query for that
     * letter.
     */
    public void Bukvas() {
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> m;
        for (int i = 0; i < Letters.size(); i++) {
            m = new HashMap<String, String>();
            m.put("text", Letters.get(i));
            data.add(m);
        }
        String[] from = { "text" };
        int[] to = { R.id.odnabukva };
        ListView lvSimple = (ListView) mainActivity.findViewById(R.id.lvSimple);
        SimpleAdapter sAdapter = new SimpleAdapter(mainActivity, data, R.layout.bukvalist, from, to);
        lvSimple.setDividerHeight(0);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ClearFilters(); mainActivity.artistList.setVisibility(View.GONE); mainActivity.returner.setVisibility(View.GONE); mainActivity.productList.setVisibility(View.VISIBLE);
                lastManualKolonka = "bukva";
                lastManualParam = Letters.get(position).toLowerCase();
                // In demo mode each tapped letter is appended to theWord. Once the accumulated
                // text equals "sima", ignoring case, demo mode ends and izSima is set, and Filters
                // then keeps its entry at index 3 visible.
                if(mainActivity.izDemo) { mainActivity.theWord = mainActivity.theWord.concat(lastManualParam); }
                if(mainActivity.theWord.equalsIgnoreCase("sima")) {
                    mainActivity.izDemo = false; mainActivity.izSima = true;
                }
                getJukeBoxList(lastManualKolonka, lastManualParam);
            }
        });

    }

    /**
     * Lists each artist of the full catalog once, in first-seen order, by checking each name
     * against the names already kept. Because ArtistName is sorted by artist, each name sits at
     * the position of its first song.
     */
    public void Artists() {
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        ArrayList<String> ArtistUniqueName = new ArrayList<String>(); Boolean izNotAdded = true;
        for (int i = 0; i < ArtistName.size(); i++) {
            izNotAdded = true;
            for (int u = 0; u < ArtistUniqueName.size(); u++) {
                if(ArtistName.get(i).equals(ArtistUniqueName.get(u))) { izNotAdded = false; break; }
            }
            if(izNotAdded) ArtistUniqueName.add(ArtistName.get(i));
        }
        Map<String, String> m; for (int i = 0; i < ArtistUniqueName.size(); i++) {
            m = new HashMap<String, String>();
            m.put("text", ArtistUniqueName.get(i));
            data.add(m);
        }
        String[] from = { "text" }; int[] to = { R.id.wlslovo }; ListView lvSimple = (ListView) mainActivity.findViewById(R.id.artistList); SimpleAdapter sAdapter = new SimpleAdapter(mainActivity, data, R.layout.wordlist, from, to);
        lvSimple.setDividerHeight(3); lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String LyAlf = "artist"; if(mainActivity.language.equals("RUS")) LyAlf = "artist_rus";
                // The tapped position indexes ArtistUniqueName, whose order matches the adapter
                // rows. The query matches the artist column of the current language exactly, and
                // returner is shown.
                mainActivity.artistList.setVisibility(View.GONE); mainActivity.returner.setVisibility(View.VISIBLE); mainActivity.productList.setVisibility(View.VISIBLE); getJukeBoxList(LyAlf, ArtistUniqueName.get(position)); } }); }

    /**
     * FiltlViews is created by Filters, so this must run after it. Resets lastFilter to its
     * starting value of 999 and paints every filter view as unselected.
     */
    public void ClearFilters() {
        lastFilter = 999;
        for(int i=0; i<FiltlViews.size(); i++) {
            FiltlViews.get(i).setBackgroundColor(mainActivity.getResources().getColor(R.color.blackpaper));
            FiltlViews.get(i).setTextColor(mainActivity.getResources().getColor(R.color.textwhite));
        }
    }
    /**
     * Rebuilds the filter column from mainActivity.filters, using labels from filtersRUS when the
     * language is Russian. A click marks its view selected and runs FilterClick; indexes 2 and 6
     * have their own actions instead.
     */
    public void Filters() {
        mainActivity.f_holder.removeAllViews();
        FiltlViews = new ArrayList<TextView>(); DividerViews = new ArrayList<View>();
        final int FILTR_HEIGHT = (int)mainActivity.getResources().getDimension(R.dimen.filter_height);
        final int BUCHAFONT = (int)mainActivity.getResources().getDimension(R.dimen.filter_font);
        final int textwhite = mainActivity.getResources().getColor(R.color.textwhite);
        for(int index=0; index<mainActivity.filters.length; index++) {
            TextView filterView = new TextView(mainActivity.getApplicationContext());
            View divider = new View(mainActivity.getApplicationContext());
            FiltlViews.add(filterView); DividerViews.add(divider);
            if(mainActivity.language.equals("RUS")) { filterView.setText(mainActivity.filtersRUS[index]); } else {
                filterView.setText(mainActivity.filters[index]); }
            filterView.setTextColor(textwhite);
            LinearLayout.LayoutParams paramsBuk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FILTR_HEIGHT);
            filterView.setLayoutParams(paramsBuk);
            LinearLayout.LayoutParams paramsDiver = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            divider.setLayoutParams(paramsDiver);
            divider.setBackgroundColor(mainActivity.getResources().getColor(R.color.textwhite));
            filterView.setId(USERID+index);
            // The view at index 1 becomes globalArtisName, the label that onPostExecute updates
            // with the current artist.
            if(index==1) mainActivity.globalArtisName = filterView;
            filterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUCHAFONT);
            filterView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            final int finalIndex = index;
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainActivity.izProtekt) {
                        mainActivity.izProtekt = true;
                        // A handled click sets izProtekt, and further clicks are ignored until a
                        // fresh Handler clears it 100 ms later. Removing the earlier callbacks
                        // first keeps an old timer from clearing the flag early.
                        mainActivity.protektHandler.removeCallbacksAndMessages(null); mainActivity.protektHandler = new Handler(); mainActivity.protektHandler.postDelayed(new Runnable() { @Override public void run() { mainActivity.izProtekt = false; } }, 100);

                        if(finalIndex==6) {
                            int cislo = 0;
                            // Index 6 loads a random song and returns without changing highlights.
                            // In demo mode (int)(Math.random()*299) gives 0 to 298; otherwise the
                            // bound is VSEGOMELODIY-1, so with 500 songs the index runs from 0 to
                            // 498.
                            if(mainActivity.izDemo) { cislo = (int) (Math.random() * 299); } else { cislo = (int) (Math.random() * (mainActivity.VSEGOMELODIY-1)); }
                            mainActivity.LoadPart(cislo,0,false);
                            return; }
                        // Index 2 opens the search frame and empties the search field and the
                        // result list instead of running a query.
                        if(finalIndex==2) { mainActivity.poisk_frame.setVisibility(View.VISIBLE); ClearFilters(); ClearPole(true); v.setBackgroundColor(mainActivity.getResources().getColor(R.color.opthover)); filterView.setTextColor(mainActivity.getResources().getColor(R.color.colorAccent));
                        } else { ClearFilters(); v.setBackgroundColor(mainActivity.getResources().getColor(R.color.opthover)); filterView.setTextColor(mainActivity.getResources().getColor(R.color.colorAccent));
                            FilterClick(finalIndex, false); } } } });

            mainActivity.f_holder.addView(filterView);
            // Dividers are added only after entries 2, 6 and 9.
            if(index == 6 || index == 2 || index == 9) { mainActivity.f_holder.addView(divider); }
        }
        // Sets the starting highlight: entry 0 when izNovice is set or izNadoPeremn asks for it
        // once, in which case izNadoPeremn is cleared; otherwise entry 4. This needs at least five
        // entries.
        if(mainActivity.izNovice || mainActivity.izNadoPeremn) {
            mainActivity.izNadoPeremn = false; FiltlViews.get(0).setBackgroundColor(mainActivity.getResources().getColor(R.color.opthover)); FiltlViews.get(0).setTextColor(mainActivity.getResources().getColor(R.color.colorAccent));
        } else { FiltlViews.get(4).setBackgroundColor(mainActivity.getResources().getColor(R.color.opthover)); FiltlViews.get(4).setTextColor(mainActivity.getResources().getColor(R.color.colorAccent)); }
        // In demo mode without izSima, the entry at index 3 is hidden.
        if(mainActivity.izDemo && !mainActivity.izSima) { FiltlViews.get(3).setVisibility(View.GONE); } }

    /**
     * With HightlightOnly false, maps a filter index to a JukeBox query and records it as the last
     * manual choice; with true, it only paints that view as selected.
     */
    public void FilterClick(int NumberInt, Boolean HightlightOnly) {
        if(!HightlightOnly) { // Если показываемся
            String lyParam = "3"; // по умолчанию третий уровень / жанр
            // Starts as level "3": case 9 keeps both values, and case 15 keeps "3" with genre.
            // Indexes 2 and 6, and any index not listed, fall to the default full "vse" list. Case
            // 1 matches the current song's artist in the current language's column.
            String lyKolonka = "level"; switch (NumberInt) {
                case 0 : lyKolonka = "vsearts"; lyParam = ""; break; // Все артисты
                case 1 : if(mainActivity.language.equals("RUS")) {
                    lyKolonka = "artist_rus"; lyParam = mainActivity.dj.artistName; break;
                } else {
                    lyKolonka = "artist"; lyParam = mainActivity.dj.artistName; break; }
                case 3 : lyKolonka = "new"; lyParam = ""; break; // Новинки
                case 4 : lyKolonka = "recent"; lyParam = ""; break; // Недавние
                case 5 : lyKolonka = "my"; lyParam = ""; break; // Мои
                case 7 : lyParam = "1"; break; // Уровень Первый
                case 8 : lyParam = "2"; break; // Уровень Второй
                case 9 : break; // Уровень Третий
                case 10 : lyKolonka = "genre"; lyParam = "1"; break; // Жанр 1
                case 11 : lyKolonka = "genre"; lyParam = "2"; break; // Жанр 2
                case 12 : lyKolonka = "genre"; lyParam = "7"; break; // Жанр 7
                case 13 : lyKolonka = "genre"; lyParam = "9"; break; // Жанр 9
                case 14 : lyKolonka = "genre"; lyParam = "10"; break; // Жанр 10
                case 15 : lyKolonka = "genre"; break; // Жанр 3
                case 16 : lyKolonka = "genre"; lyParam = "4"; break; // Жанр 4
                case 17 : lyKolonka = "genre"; lyParam = "6"; break; // Жанр 6
                case 18 : lyKolonka = "genre"; lyParam = "8"; break; // Жанр 8
                case 19 : lyKolonka = "genre"; lyParam = "5"; break; // Жанр 5
                default : lyKolonka = "vse"; lyParam = ""; break; } lastManualKolonka = lyKolonka; lastManualParam = lyParam; lastFilter = NumberInt; mainActivity.returner.setVisibility(View.GONE); if(lyKolonka.equals("vsearts")) {
                // "vsearts" runs no query here; it only swaps in the artist list that Artists
                // built on the first load.
                mainActivity.WhatKatalog = "VSEARTS"; mainActivity.productList.setVisibility(View.GONE); mainActivity.artistList.setVisibility(View.VISIBLE);
            } else {
                // Other filters scroll the artist list back to its top, show the song list and
                // start the query.
                mainActivity.artistList.setSelectionAfterHeaderView(); mainActivity.artistList.setVisibility(View.GONE); mainActivity.productList.setVisibility(View.VISIBLE); getJukeBoxList(lyKolonka, lyParam);
            }
        } else {
            FiltlViews.get(NumberInt).setBackgroundColor(mainActivity.getResources().getColor(R.color.opthover));
            FiltlViews.get(NumberInt).setTextColor(mainActivity.getResources().getColor(R.color.colorAccent));
        } }

    /**
     * Search runs only when more than 3 characters remain after lowercasing, collapsing runs of
     * whitespace into one space and trimming. "  Ab   cd " becomes "ab cd" (5 characters) and
     * runs, while "ab" leaves the current results in place.
     */
    public void LiveSearch() {
        String phrase = mainActivity.poiskPhrase.toLowerCase();
        phrase = phrase.replaceAll("[\\s]{2,}", " ");
        phrase = phrase.trim();
        if(phrase.length()>3) {
            getJukeBoxList("poisk", phrase); }
    }

    /**
     * Called after a key adds a character, so poiskPhrase is never empty here, which the
     * substring(0, 1) below needs. Caps the phrase at 50 characters and capitalises the first one
     * for display only, since LiveSearch lowercases it again.
     */
    public void KlavaReakt() {
        if(mainActivity.poiskPhrase.length()>=50) { mainActivity.poiskPhrase = mainActivity.poiskPhrase.substring(0, 50); }
        mainActivity.poiskPhrase = mainActivity.poiskPhrase.substring(0, 1).toUpperCase() + mainActivity.poiskPhrase.substring(1);
        mainActivity.poisk_pole.setText(mainActivity.poiskPhrase);
        if(mainActivity.poiskPhrase.length()>0) { mainActivity.delete_key.setVisibility(View.VISIBLE); } else { mainActivity.delete_key.setVisibility(View.INVISIBLE); } LiveSearch(); }

    /**
     * With more than one character, drops the last one and searches again; with one or none,
     * ClearPole empties the field and the result list. Shortening the phrase to 3 or fewer
     * characters leaves the previous results, because LiveSearch then runs nothing.
     */
    public void KlavaBackspace() {
        if(mainActivity.poiskPhrase.length()>1) {
            mainActivity.poiskPhrase = mainActivity.poiskPhrase.substring(0, mainActivity.poiskPhrase.length() - 1);
            mainActivity.poisk_pole.setText(mainActivity.poiskPhrase); LiveSearch(); } else { ClearPole(true); } }

    /**
     * clearList true also empties the visible result list.
     */
    public void ClearPole(boolean clearList) {
        mainActivity.poiskPhrase = "";
        mainActivity.poisk_pole.setText(mainActivity.poiskPhrase);
        mainActivity.delete_key.setVisibility(View.INVISIBLE);
        if(clearList) { if(mainActivity.adapter!=null) { mainActivity.adapter.clear(); mainActivity.adapter.notifyDataSetChanged(); }}
    }

    /**
     * Builds the on-screen keyboard: LANG 0 uses qwerty, and any other value uses jcuken. Each key
     * gets id USERID2 plus its index, shows a pressed drawable while held, and acts on release.
     */
    public void Keyboard(final int LANG) {
        mainActivity.poisk_row1.removeAllViews();
        mainActivity.poisk_row2.removeAllViews();
        mainActivity.poisk_row3.removeAllViews();
        mainActivity.poisk_row4.removeAllViews();
        KeyViews = new ArrayList<TextView>();
        final int KEY_HEIGHT = (int)mainActivity.getResources().getDimension(R.dimen.key_size);
        final int KEY_WIDTH = (int)mainActivity.getResources().getDimension(R.dimen.key_size2);
        final int BUCHAFONT = (int)mainActivity.getResources().getDimension(R.dimen.filter_font);
        final int textwhite = mainActivity.getResources().getColor(R.color.textwhite);
        int keyCount = mainActivity.qwerty.length; if(LANG!=0) { keyCount = mainActivity.jcuken.length; }
        for(int index=0; index<keyCount; index++) {
            TextView keyView = new TextView(mainActivity.getApplicationContext());
            KeyViews.add(keyView);
            if(LANG==0) { keyView.setText(mainActivity.qwerty[index]); } else {
                keyView.setText(mainActivity.jcuken[index]);
            }
            keyView.setTextColor(textwhite);
            LinearLayout.LayoutParams paramsBuk = new LinearLayout.LayoutParams(KEY_WIDTH, KEY_HEIGHT);
            keyView.setLayoutParams(paramsBuk);
            keyView.setBackgroundResource(R.drawable.key);
            keyView.setId(USERID2+index);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUCHAFONT);
            keyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
            final int keyID = index;
            keyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            keyView.setBackgroundResource(R.drawable.key_press);
                            return true;
                        case MotionEvent.ACTION_UP: keyView.setBackgroundResource(R.drawable.key);
                            // Key 10 is backspace in both layouts; every other key appends its
                            // text lowercased, and KlavaReakt then shows the phrase and searches.
                            // ACTION_CANCEL only restores the drawable, so a cancelled touch
                            // enters nothing.
                            if(keyID == 10) { KlavaBackspace(); } else { if(LANG==0) { mainActivity.poiskPhrase = mainActivity.poiskPhrase + mainActivity.qwerty[keyID].toLowerCase(); } else { mainActivity.poiskPhrase = mainActivity.poiskPhrase + mainActivity.jcuken[keyID].toLowerCase(); } KlavaReakt(); } return true;
                        case MotionEvent.ACTION_CANCEL: keyView.setBackgroundResource(R.drawable.key);
                            return true;
                        default: return false; } }
            });
            // Keys are split into rows by index: qwerty puts 0-10 (backspace last) in row 1, 11-20
            // in row 2, 21-29 in row 3 and the rest in row 4; jcuken uses 0-10, 11-22, 23-33 and
            // the rest.
            if(LANG==0)  { if(index<=10) { mainActivity.poisk_row1.addView(keyView); } else if(index>=11 && index<=20) { mainActivity.poisk_row2.addView(keyView); } else if(index>=21 && index<=29) { mainActivity.poisk_row3.addView(keyView); } else { mainActivity.poisk_row4.addView(keyView); } } else { if(index<=10) { mainActivity.poisk_row1.addView(keyView); } else if(index>=11 && index<=22) { mainActivity.poisk_row2.addView(keyView); } else if(index>=23 && index<=33) { mainActivity.poisk_row3.addView(keyView); } else { mainActivity.poisk_row4.addView(keyView); } }
        }
    }

    public void ShowResentSongs() {
    }

    /**
     * Runs at the end of each finished JukeAsin. On the first call only, it builds the letter and
     * artist lists and sets VSEGOMELODIY to the full catalog size, which the random-song filter
     * uses as its bound. AppInit runs only while izFisrtStarted is false, and every call passes
     * metka to Pesni.
     */
    public void WordLister(String metka) {
        Log.d("===MYSYST", "SONGS OK");
        if(izFirstTime==true) {
            Bukvas();
            Artists();
            mainActivity.VSEGOMELODIY = NumID.size();
        }
        izFirstTime = false;
        izVeryFirstTime = false;
        mainActivity.izPesniZagruz = true;
        if(mainActivity.izFisrtStarted==false) {
            mainActivity.AppInit();
        } else {
            if(metka.equals("POISK")) {  }
        }
        mainActivity.Pesni(metka);
    }
}
