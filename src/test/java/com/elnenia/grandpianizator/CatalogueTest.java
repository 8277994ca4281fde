/*
 * Drives the catalogue through real clicks and touches on the activity Host.start returns, reading
 * the listed rows back with MainActivityTest.rowIds. The tests cover filters, letters, artists,
 * typed search, random choice, each SongsList.JukeBox mode, and two overlapping AsyncTask queries
 * against the seven-song catalogue. After each action Host.idle runs the pending main-thread work,
 * so posted query results reach productList before the asserts.
 */
package com.elnenia.grandpianizator;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.elnenia.grandpianizator.Host.touch;
import static com.elnenia.grandpianizator.MainActivityTest.rowIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class CatalogueTest {

    MainActivity activity;
    SongsList songsList;

    @Before
    public void setUp() {
        activity = Host.start().get();
        songsList = activity.songsList;
    }

    /**
     * Clicks the filter row at this index in FiltlViews, in the same order as filters (0 All
     * artists, 2 Search, 3 New, 7 Level 1), and returns the listed ids.
     */
    List<String> filter(int row) {
        songsList.FiltlViews.get(row).performClick();
        // Runs the query's posted result first. The 150 ms that follow outlast the 100 ms guard,
        // so the next call's click is not dropped.
        Host.idle();
        // a filter row takes no click for 100 ms after one
        Host.idleFor(150);
        return rowIds(activity);
    }

    void type(String keys) {
        for (char key : keys.toCharArray()) {
            // '<' stands for the erase key at index 10. Any other character is upper-cased and
            // looked up in qwerty, so this helper types only the English layout.
            int i = key == '<' ? 10 : Arrays.asList(activity.qwerty).indexOf(String.valueOf(key).toUpperCase());
            // A down and then an up at (1, 1), inside the key, followed by idle, so each press
            // finishes before the next.
            songsList.KeyViews.get(i).dispatchTouchEvent(touch(ACTION_DOWN, new float[]{1, 1}));
            songsList.KeyViews.get(i).dispatchTouchEvent(touch(ACTION_UP, new float[]{1, 1}));
            Host.idle();
        }
    }

    @Test
    public void theListButtonOpensTheCatalogueAndLoadingASongClosesIt() {
        activity.findViewById(R.id.list_btn).performClick();
        assertEquals(View.VISIBLE, activity.katalog.getVisibility());
        assertTrue(activity.izKatalog);
        // Clicks row 1 of the starting list through its holder view, as a user would; loading that
        // song sets the title and hides the catalogue.
        activity.adapter.getView(1, null, activity.productList).findViewById(R.id.holder).performClick();
        assertEquals("Brahms—Lullaby [1]", activity.globalTitle);
        assertEquals(View.GONE, activity.katalog.getVisibility());
    }

    @Test
    public void eachFilterGivesItsRows() {
        // New lists ids from highest to lowest. Recent holds only id 0, the song AppInit loads
        // when nothing was saved, and My starts empty.
        assertEquals(Arrays.asList("0"), filter(1));
        assertEquals(Arrays.asList("6", "5", "4", "3", "2", "1", "0"), filter(3));
        assertEquals(Arrays.asList("0"), filter(4));
        assertEquals(Collections.emptyList(), filter(5));
        assertEquals(Arrays.asList("0", "6", "5", "1"), filter(7));
        assertEquals(Arrays.asList("2", "4"), filter(8));
        assertEquals(Arrays.asList("3"), filter(9));
        assertEquals(Arrays.asList("0", "2", "3"), filter(10));
        assertEquals(Arrays.asList("6", "1"), filter(11));
        assertEquals(Collections.emptyList(), filter(12));
        assertEquals(Arrays.asList("4"), filter(15));
        assertEquals(Arrays.asList("5"), filter(16));
        // Row 0 swaps productList for artistList, which has seven entries.
        filter(0);
        assertEquals(View.VISIBLE, activity.artistList.getVisibility());
        assertEquals(View.GONE, activity.productList.getVisibility());
        assertEquals(7, activity.artistList.getAdapter().getCount());
    }

    @Test
    public void aLetterAndAnArtistListTheirSongs() {
        ListView letters = activity.findViewById(R.id.lvSimple);
        assertEquals(Arrays.asList("B", "M", "P", "R", "T"), songsList.Letters);
        // Position 2 in the letter list is P, and its songs are 3 and 4.
        letters.performItemClick(null, 2, 2);
        Host.idle();
        assertEquals(Arrays.asList("3", "4"), rowIds(activity));
        filter(0);
        // The artist at position 1 has one song, id 2; opening it shows returner, which leads back
        // to the artist list.
        activity.artistList.performItemClick(null, 1, 1);
        Host.idle();
        assertEquals(Arrays.asList("2"), rowIds(activity));
        assertEquals(View.VISIBLE, activity.returner.getVisibility());
        activity.returner.performClick();
        assertEquals(View.VISIBLE, activity.artistList.getVisibility());
        assertEquals(View.GONE, activity.productList.getVisibility());
    }

    @Test
    public void searchTypesFindsFromTheFourthLetterAndClears() {
        // Three letters list nothing and the fourth runs the search. Erasing back to three letters
        // keeps the last results, and a word with no match empties the list. The delete key clears
        // the text and hides itself.
        filter(2);
        assertEquals(View.VISIBLE, activity.poisk_frame.getVisibility());
        type("lul");
        // The first typed letter is shown capitalised.
        assertEquals("Lul", activity.poisk_pole.getText().toString());
        assertEquals(Collections.emptyList(), rowIds(activity));
        type("l");
        assertEquals(Arrays.asList("2"), rowIds(activity));
        assertEquals(View.VISIBLE, activity.poisk_frame.getVisibility());
        type("<");
        assertEquals("Lul", activity.poisk_pole.getText().toString());
        assertEquals(Arrays.asList("2"), rowIds(activity));
        type("zz");
        assertEquals(Collections.emptyList(), rowIds(activity));
        activity.delete_key.performClick();
        assertEquals("", activity.poisk_pole.getText().toString());
        assertEquals(View.INVISIBLE, activity.delete_key.getVisibility());
        type("twin");
        assertEquals(Arrays.asList("1"), rowIds(activity));
        filter(3);
        assertEquals(View.GONE, activity.poisk_frame.getVisibility());
    }

    @Test
    public void randomLoadsASong() {
        // With song 6 loaded, the random filter must land on an id from 0 to 5, and that id
        // becomes the last RecentID.
        activity.LoadPart(6, 0, true);
        songsList.FiltlViews.get(6).performClick();
        assertTrue(activity.globID >= 0 && activity.globID <= 5);
        assertEquals(activity.globalSongID, activity.RecentID.get(activity.RecentID.size() - 1));
    }

    @Test
    public void jukeBoxMatchesEachMode() {
        // JukeBox fills the Zis lists directly, with no click or thread. bukva matches a first
        // letter, poisk matches typed text such as folk or star, and artist matches one artist
        // name.
        songsList.JukeBox("bukva", "b");
        assertEquals(Arrays.asList("0", "2"), songsList.NumIDZis);
        songsList.JukeBox("poisk", "folk");
        assertEquals(Arrays.asList("5"), songsList.NumIDZis);
        songsList.JukeBox("poisk", "star");
        assertEquals(Arrays.asList("1"), songsList.NumIDZis);
        songsList.JukeBox("artist", "Pierpont");
        assertEquals(Arrays.asList("4"), songsList.NumIDZis);
        assertEquals(Arrays.asList(1), songsList.PartsKolZis);
        songsList.JukeBox("vse", "");
        assertEquals(Integer.valueOf(2), songsList.PartsKolZis.get(0));
        assertEquals(7, songsList.NumID.size());
        // a song with no part over 10 characters is still listed, with no parts
        songsList.MelodyBaza.execSQL("INSERT INTO songs (id, name, artist, takt, part1) VALUES (?, ?, ?, ?, ?)",
                new Object[]{7, "Sketch", "Anon", "4-120-4/4", "0|c4Y1!4"});
        // Id 7 is now the highest, so new puts it first: 8 rows, an empty AllPartsZis entry for
        // its 8-character part1, and a PartsKolZis of 1.
        songsList.JukeBox("new", "");
        assertEquals(8, songsList.AllPartsZis.size());
        assertEquals("", songsList.AllPartsZis.get(0));
        assertEquals(Integer.valueOf(1), songsList.PartsKolZis.get(0));
    }

    @Test
    public void aNewerQueryWaitsForAnOlderOneStillRunning() throws Exception {
        // AsyncTasks run on a real thread pool here, so two queries can overlap.
        ExecutorService threads = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(threads);
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        // the recent query holds at its first row until released
        activity.RecentID = new ArrayList<String>(Arrays.asList("0", "1", "2", "3", "4", "5", "6")) {
            boolean first = true;
            @Override
            public boolean contains(Object id) {
                if (first) {
                    first = false;
                    entered.countDown();
                    try {release.await();} catch (InterruptedException e) {throw new RuntimeException(e);}
                }
                return super.contains(id);
            }
        };
        songsList.getJukeBoxList("recent", "");
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        // Started while the recent query is blocked. The newer task gets 300 ms, and a timeout is
        // expected and ignored.
        songsList.getJukeBoxList("poisk", "lullaby");
        AsyncTask<Void, Void, Void> newer = songsList.jukeasin;
        try {newer.get(300, TimeUnit.MILLISECONDS);} catch (TimeoutException waiting) {}
        release.countDown();
        threads.shutdown();
        assertTrue(threads.awaitTermination(5, TimeUnit.SECONDS));
        Host.idle();
        // Once both tasks end and the main looper runs, the rows are the search's single id 2, not
        // the recent query's seven.
        assertEquals(Arrays.asList("2"), rowIds(activity));
    }

    @Test
    public void newKeepsTheTwentyNewest() {
        // Copies song 1 as ids 7 to 29, for 30 songs in all; new keeps the 20 from 29 down to 10.
        for (int id = 7; id < 30; id++) {
            songsList.MelodyBaza.execSQL("INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) "
                    + "SELECT ?, name, artist, name_rus, artist_rus, level, genre, takt, part1 FROM songs WHERE id = 1", new Object[]{id});
        }
        songsList.JukeBox("new", "");
        assertEquals(20, songsList.NumIDZis.size());
        assertEquals("29", songsList.NumIDZis.get(0));
        assertEquals("10", songsList.NumIDZis.get(19));
    }

    @Test
    public void liveSearchFoldsSpacesAndWaitsForFourLetters() {
        // Leading, trailing and repeated spaces fold to single spaces, giving "ode to".
        activity.poiskPhrase = "  Ode   to  ";
        songsList.LiveSearch();
        Host.idle();
        assertEquals("ode to", songsList.lastParam);
        assertEquals(Arrays.asList("0"), rowIds(activity));
        // " od  " folds to "od", only two letters, so no query runs and lastParam stays "ode to".
        activity.poiskPhrase = " od  ";
        songsList.LiveSearch();
        Host.idle();
        assertEquals("ode to", songsList.lastParam);
    }

    @Test
    public void typedTextStartsWithACapitalAndStopsAtFiftyLetters() {
        activity.poiskPhrase = "ode";
        songsList.KlavaReakt();
        assertEquals("Ode", activity.poisk_pole.getText().toString());
        // KlavaReakt cuts poiskPhrase to 50 characters and capitalises it, so 60 x's become X
        // followed by 49 x's.
        activity.poiskPhrase = "x".repeat(60);
        songsList.KlavaReakt();
        assertEquals("X" + "x".repeat(49), activity.poiskPhrase);
    }

    @Test
    @Config(qualifiers = "ru-w731dp-h411dp-land")
    public void russianLocaleUsesTheRussianColumnsAndKeys() {
        assertEquals("RUS", activity.language);
        assertEquals("Бетховен—Ода к радости [1]", activity.globalTitle);
        assertEquals("Все артисты", songsList.FiltlViews.get(0).getText().toString());
        assertEquals(35, songsList.KeyViews.size());
        assertEquals(Arrays.asList("Б", "М", "П", "Р", "Т"), songsList.Letters);
        songsList.JukeBox("poisk", "берёз");
        assertEquals(Arrays.asList("5"), songsList.NumIDZis);
        // The toast shown after the star tap is the Russian one.
        activity.star_btn.performClick();
        assertEquals("Добавлено в Мои песни", ShadowToast.getTextOfLatestToast());
    }
}
