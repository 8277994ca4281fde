/*
 * Checks MainActivity after a full start through Host.start, so each test begins with the first
 * song's first part on screen and every sample reported loaded. The tests call the activity's
 * loading, catalogue and helper methods directly and read its fields back. Where a click or filter
 * posts work to the main looper, Host.idle runs that work before the result is read. The landscape
 * qualifiers fix the window size that the keyboard checks depend on.
 */
package com.elnenia.grandpianizator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class MainActivityTest {

    /**
     * setUp replaces this before each test, so state changed by one test does not carry into the
     * next.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        activity = Host.start().get();
    }

    /**
     * Lists the adapter's row ids in display order so a test can compare the shown catalogue with
     * an expected list; an empty adapter gives an empty list.
     */
    static List<String> rowIds(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {ids.add(activity.adapter.getItem(i).getId());}
        return ids;
    }

    @Test
    public void startOpensTheFirstSongAndTheCatalogue() {
        assertEquals(View.GONE, activity.preloader.getVisibility());
        assertEquals("Beethoven—Ode to Joy [1]", activity.globalTitle);
        assertEquals("Beethoven\nOde to Joy (1/2)", activity.parts_btn.getText().toString());
        assertEquals(15, activity.dj.dlinaMelodii);
        assertEquals(7, activity.adapter.getCount());
        // Three of f_holder's children are left out of the count, so 20 is the number of the rest.
        assertEquals(20, activity.f_holder.getChildCount() - 3);
        assertEquals(31, activity.songsList.KeyViews.size());
        assertEquals(1, activity.svitokholder.getChildCount());
        assertEquals(1, activity.zvonnotes.getChildCount());
    }

    @Test
    public void keyboardFillsTheWindowWidthAndItsBottomQuarter() {
        // Lineyka gives width then height. The keyboard's width is one white-key width times the
        // number of white keys, and its top edge, igrek, sits at three quarters of the height; a
        // height of 400 would put igrek at 300.
        List<Integer> lineyka = activity.Lineyka();
        assertEquals(activity.shirina, (int) lineyka.get(0));
        assertEquals(activity.vysota, (int) lineyka.get(1));
        assertEquals(lineyka.get(0), activity.dj.shirinaW * activity.dj.SKOKABELYH, 0.01f);
        assertEquals(lineyka.get(1) * 0.75f, activity.dj.igrek, 0.01f);
    }

    @Test
    public void reloadingReplacesTheViewsInsteadOfPilingThemUp() {
        // Two reloads in a row still leave one child in the roll holder and two in the time
        // holder. That means each load drops the views it made before adding new ones.
        activity.LoadPart(2, 0, true);
        activity.LoadPart(3, 0, true);
        assertEquals(1, activity.svitokholder.getChildCount());
        assertEquals(2, activity.timeholder.getChildCount());
        assertEquals("Petzold—Minuet in G [1]", activity.globalTitle);
    }

    @Test
    public void aPartOfOneChordAtTheStartIsLaidOut() {
        // The song with id "0" is found through NumID rather than by position, and its stored text
        // is swapped before the load so that this one-step part is what gets laid out.
        activity.songsList.AllParts.set(activity.songsList.NumID.indexOf("0"), "0|c4Y1+e4Y1!4+4");
        activity.LoadPart(0, 0, true);
        assertEquals(1, activity.dj.dlinaMelodii);
        // one bar holding one step: the staff's running count is 1 + 1
        assertArrayEquals(new int[]{2}, activity.stan.notesInTakt);
    }

    @Test
    public void secondStartShowsBookmarkedAndRecentSongs() {
        // A second activity is started within the same test. It opens on song 2, lists 2 as
        // bookmarked and 0 and 2 as recent, so these outlived the first activity.
        activity.LoadPart(2, 0, true);
        activity.star_btn.performClick();
        MainActivity second = Host.start().get();
        assertEquals(Arrays.asList("2"), second.MyID);
        assertEquals(Arrays.asList("0", "2"), second.RecentID);
        assertEquals("Brahms—Lullaby [1]", second.globalTitle);
        // Filter 5 lists just the bookmarked id; its work is posted, so the looper is idled before
        // the rows are read.
        second.songsList.FilterClick(5, false);
        Host.idle();
        assertEquals(Arrays.asList("2"), rowIds(second));
    }

    @Test
    public void recentRowsComeNewestFirst() {
        activity.LoadPart(3, 0, true);
        activity.LoadPart(1, 0, true);
        // Filter 4 switches the catalogue to RECENT. The start's song 0 was followed by loads of 3
        // and then 1, which gives the rows 1, 3, 0.
        activity.songsList.FilterClick(4, false);
        Host.idle();
        assertEquals("RECENT", activity.WhatKatalog);
        assertEquals(Arrays.asList("1", "3", "0"), rowIds(activity));
    }

    @Test
    public void arckounterFindsTheFirstScrollTickOfAStepInLinearMode() {
        // In the default mode Arckounter returns the step unchanged.
        assertEquals(5, activity.Arckounter(5));
        // After the linear switch, kakoyIgrek maps each scroll tick to a step and holds more ticks
        // than steps. For each step, Arckounter must give the first tick holding that step. With
        // ticks 0, 0, 1, 1, 2, step 1 would give tick 2, because the tick before it holds a
        // smaller step.
        activity.findViewById(R.id.mode2_switcher).performClick();
        ArrayList<Integer> ticks = activity.svitok.kakoyIgrek;
        assertTrue(ticks.size() > activity.dj.dlinaMelodii);
        for (int step = 0; step < activity.dj.dlinaMelodii; step++) {
            int tick = activity.Arckounter(step);
            assertEquals(step, (int) ticks.get(tick));
            assertTrue(tick == 0 || ticks.get(tick - 1) < step);
        }
    }

    @Test
    public void noteValuesAndNames() {
        // Durex gives 4 for 1, 1 for 4 and 0.25 for 16, which is 4 divided by the value; Durex2
        // gives 8 for 8.
        assertEquals(4f, activity.Durex(1), 0f);
        assertEquals(1f, activity.Durex(4), 0f);
        assertEquals(0.25f, activity.Durex(16), 0f);
        assertEquals(8f, activity.Durex2(8), 0f);
        assertEquals("E", activity.ZamenaNazvNot("E"));
        // NAMEMODE picks the label set: the default keeps the letter, 1 gives Mi and 2 gives 3 for
        // E.
        activity.NAMEMODE = 1;
        assertEquals("Mi", activity.ZamenaNazvNot("E"));
        activity.NAMEMODE = 2;
        assertEquals("3", activity.ZamenaNazvNot("E"));
    }
}
