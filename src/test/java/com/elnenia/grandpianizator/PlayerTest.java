/*
 * Drives playback and seeking through the clicks and touches a user makes, then reads the DJ
 * player's fields and the SoundPool shadow. Host.start gives each test the first song loaded with
 * every sample reported loaded. Host.played joins DJ's note threads before asking the shadow,
 * because a step's notes sound on those threads. Timed behaviour is advanced with Host.idleFor,
 * which runs the main looper's posted work up to that clock time, so step delays can be checked in
 * milliseconds.
 */
package com.elnenia.grandpianizator;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.elnenia.grandpianizator.Host.note;
import static com.elnenia.grandpianizator.Host.played;
import static com.elnenia.grandpianizator.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class PlayerTest {

    /**
     * Both fields are set afresh by setUp before each test.
     */
    MainActivity activity;
    DJ dj;

    @Before
    public void setUp() {
        activity = Host.start().get();
        dj = activity.dj;
    }

    /**
     * Column and row are counted in cells of timeBar.razmer pixels, so 3.5, 0.5 taps the middle of
     * the fourth cell of the first row; the event goes to timeholder in its own coordinates.
     */
    void tapCell(float column, float row) {
        float cell = activity.timeBar.razmer;
        activity.timeholder.dispatchTouchEvent(touch(ACTION_DOWN, new float[]{cell * column, cell * row}));
    }

    @Test
    public void playStepsThroughThePartLightingAndSoundingEachStep() throws Exception {
        // Play rings step 0 at once: zvonkaya is 0 while globalcounter has already moved to 1, and
        // both of step 0's notes, e4 and c3, are sounded.
        activity.playicon.performClick();
        assertTrue(dj.izPlayMlody);
        assertEquals(0, dj.zvonkaya);
        assertEquals(1, activity.globalcounter);
        assertTrue(played(activity, "e4"));
        assertTrue(played(activity, "c3"));
        // After 25 ms the keyboard shows two lit rectangles, one per hand, with the hands' tags Y1
        // and Y2 in kanalKolorist.
        Host.idleFor(25);
        assertEquals(2, dj.rektyTemp.size());
        assertEquals(Arrays.asList("Y1", "Y2"), dj.kanalKolorist);
        // 4 time units at 100 BPM (150 ms each) later, the next step rings
        Host.idleFor(600);
        assertEquals(1, dj.zvonkaya);
        assertEquals("2", activity.play_indicator.getText().toString());
        // A second click pauses play, so 2 s of idle time later step 1 is still the ringing step.
        activity.playicon.performClick();
        Host.idleFor(2000);
        assertEquals(1, dj.zvonkaya);
        // "previous" after a pause does not move on to the next unplayed step
        activity.prevb.performClick();
        assertEquals(1, dj.zvonkaya);
    }

    @Test
    public void nextAndPreviousMoveOneStepAndStopAtTheEnds() throws Exception {
        // Pressing prev at step 0 leaves zvonkaya at 0. At either end a further press keeps the
        // position and sets izPeremotka: globalcounter stays 0 at the start, and stays 14, the
        // last of the 15 steps, at the end.
        activity.prevb.performClick();
        assertEquals(0, dj.zvonkaya);
        activity.nextb.performClick();
        assertEquals(1, dj.zvonkaya);
        assertTrue(played(activity, "e4"));
        activity.prevb.performClick();
        assertEquals(0, dj.zvonkaya);
        activity.prevb.performClick();
        assertEquals(0, activity.globalcounter);
        assertTrue(dj.izPeremotka);
        // Seeking to the last cell first lets a single next reach the end.
        tapCell(14.5f, 0.5f);
        activity.nextb.performClick();
        assertEquals(14, dj.zvonkaya);
        activity.nextb.performClick();
        assertEquals(14, activity.globalcounter);
        assertTrue(dj.izPeremotka);
    }

    @Test
    public void touchingKeysPlaysAndLightsThemOnePerFinger() throws Exception {
        // white is 5 px above igrek + vysotaW, below the black keys' reach of visaB. whiteX is the
        // middle of the third white key, and blackX is the middle of the first black key.
        float white = dj.igrek + dj.vysotaW - 5;
        float whiteX = dj.shirinaW * 2.5f;
        float blackX = dj.blacksXXX.get(0) + dj.shirinaB / 2;
        // A point above igrek lies outside the keyboard, so dispatchTouchEvent returns false and
        // no key is pressed.
        assertFalse(dj.dispatchTouchEvent(touch(ACTION_DOWN, new float[]{whiteX, dj.igrek - 10})));
        assertTrue(dj.dispatchTouchEvent(touch(ACTION_DOWN, new float[]{whiteX, white})));
        // The expected note is two white keys above notaMin, the lowest key shown, found by its
        // place in notenamesWhites.
        String whiteNote = activity.notenamesWhites[Arrays.asList(activity.notenamesWhites).indexOf(activity.notenames[dj.notaMin]) + 2];
        assertEquals(note(activity, whiteNote), dj.pressedKeys[0]);
        assertTrue(played(activity, whiteNote));
        // a second finger on the first black key, in the keys' upper part
        dj.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT),
                new float[]{whiteX, white}, new float[]{blackX, dj.igrek + dj.visaB / 2}));
        // The pointer-down above carries index 1 shifted by ACTION_POINTER_INDEX_SHIFT, so the
        // black key fills slot 1 of pressedKeys. White and black highlights are kept in separate
        // lists, rektyTemp and rektyTemp2.
        String blackNote = activity.notenamesBlacks[dj.minBlack];
        assertEquals(note(activity, blackNote), dj.pressedKeys[1]);
        assertTrue(played(activity, blackNote));
        assertEquals(1, dj.rektyTemp.size());
        assertEquals(1, dj.rektyTemp2.size());
        // ACTION_POINTER_UP with no index bits lifts pointer 0, so slot 0 returns to 999, the
        // empty value. The white highlight goes while the black one stays.
        dj.dispatchTouchEvent(touch(ACTION_POINTER_UP, new float[]{whiteX, white}, new float[]{blackX, dj.igrek + 5}));
        assertEquals(999, dj.pressedKeys[0]);
        assertEquals(0, dj.rektyTemp.size());
        assertEquals(1, dj.rektyTemp2.size());
    }

    @Test
    public void keyFinderTakesTheBlackKeyAboveAndTheWhiteKeyBelowIt() {
        // One pixel above igrek + visaB the point is still on the black key. One pixel below it,
        // the white key under blackX is taken, its column being blackX / shirinaW counted from the
        // lowest white key shown.
        float blackX = dj.blacksXXX.get(0) + dj.shirinaB / 2;
        dj.KeyFinder(blackX, dj.igrek + dj.visaB - 1, 0);
        assertEquals(note(activity, activity.notenamesBlacks[dj.minBlack]), dj.pressedKeys[0]);
        dj.KeyFinder(blackX, dj.igrek + dj.visaB + 1, 1);
        int column = (int) (blackX / dj.shirinaW);
        int lowest = Arrays.asList(activity.notenamesWhites).indexOf(activity.notenames[dj.notaMin]);
        assertEquals(note(activity, activity.notenamesWhites[lowest + column]), dj.pressedKeys[1]);
        // a key held in one slot is not struck again from another
        dj.KeyFinder(blackX, dj.igrek + dj.visaB + 1, 2);
        assertEquals(999, dj.pressedKeys[2]);
    }

    @Test
    public void aHandSwitchedOffIsSilentAndItsStepsAreSkipped() throws Exception {
        // With Y1 off, step 0 sounds only its Y2 note c3. Step 1, whose notes are all Y1, is
        // skipped, so the next press lands on step 2 without sounding f4.
        activity.kanal1.performClick();
        assertFalse(activity.kanalY1);
        activity.nextb.performClick();
        assertEquals(0, dj.zvonkaya);
        assertTrue(played(activity, "c3"));
        assertFalse(played(activity, "e4"));
        // step 1 holds only the right hand
        activity.nextb.performClick();
        assertEquals(2, dj.zvonkaya);
        assertFalse(played(activity, "f4"));
        activity.kanal1.performClick();
        assertTrue(activity.kanalY1);
    }

    @Test
    public void timeBarTapSeeksToTheCellAndPastTheEndToTheLastStep() {
        // The timebar button shows the time bar and, with it, the step buttons.
        activity.findViewById(R.id.timebar_btn).performClick();
        assertEquals(View.VISIBLE, activity.timelay.getVisibility());
        assertEquals(View.VISIBLE, activity.nextb.getVisibility());
        // Cell 3 of the first row seeks to step 3; the indicator shows the position 1-based, as 4.
        tapCell(3.5f, 0.5f);
        assertEquals(3, activity.globalcounter);
        assertEquals(3, activity.timeBar.preaktivIndex);
        assertEquals("4", activity.play_indicator.getText().toString());
        // A tap past the song's cells seeks to the last step, 14; a tap at x 0 then leaves it at
        // 14.
        tapCell(20.5f, 0.5f);
        assertEquals(14, activity.globalcounter);
        tapCell(0, 0.5f);
        assertEquals(14, activity.globalcounter);
    }

    @Test
    public void timeBarCellsRunRowByRow() {
        // Song 3 needs two rows of cells. Cells run row by row, so column 2 of the second row is
        // step 24, and a tap further along that row than the song reaches gives 31.
        activity.LoadPart(3, 0, true);
        assertEquals(2, activity.timeBar.skokaRyadov);
        tapCell(2.5f, 1.5f);
        assertEquals(24, activity.globalcounter);
        tapCell(15.5f, 1.5f);
        assertEquals(31, activity.globalcounter);
    }

    @Test
    public void draggingTheRollSeeksAndTheReachedStepStaysOnRelease() {
        // One roll tick is a twelfth of three quarters of the window height. Dragging down 3 ticks
        // seeks to step 3, and after release globalcounter and kvantKounter both stay at 3, so
        // next rings step 3.
        float tick = activity.vysota * .75f / 12;
        activity.svitokwrap.dispatchTouchEvent(touch(ACTION_DOWN, new float[]{300, 100}));
        activity.svitokwrap.dispatchTouchEvent(touch(ACTION_MOVE, new float[]{300, 100 + tick * 3}));
        activity.svitokwrap.dispatchTouchEvent(touch(ACTION_UP, new float[]{300, 100 + tick * 3}));
        assertEquals(3, activity.globalcounter);
        assertEquals(3, activity.kvantKounter);
        assertEquals("4", activity.play_indicator.getText().toString());
        activity.nextb.performClick();
        assertEquals(3, dj.zvonkaya);
    }

    @Test
    public void draggingTheStaffScrollsItAndATapSeeks() {
        // In staff mode a 300 px drag to the left sets STANSKROLLED to -300. A tap then finds its
        // step by x: step 5 sits at igreksX[5] scaled by minkof and shifted by the scroll.
        activity.LoadPart(4, 0, true);
        activity.findViewById(R.id.hor_switcher).performClick();
        View staff = (View) activity.stanwrap.getParent();
        staff.dispatchTouchEvent(touch(ACTION_DOWN, new float[]{600, 100}));
        staff.dispatchTouchEvent(touch(ACTION_MOVE, new float[]{300, 100}));
        staff.dispatchTouchEvent(touch(ACTION_UP, new float[]{300, 100}));
        assertEquals(-300, activity.stan.STANSKROLLED);
        float step5 = activity.stan.igreksX.get(5) * activity.stan.minkof - 300;
        staff.dispatchTouchEvent(touch(ACTION_DOWN, new float[]{step5, 100}));
        staff.dispatchTouchEvent(touch(ACTION_UP, new float[]{step5, 100}));
        assertEquals(5, activity.globalcounter);
    }

    @Test
    public void zvonStopGoesBackToTheRingingStep() {
        // After two next presses and a seek to cell 8, zvon_stop appears; clicking it sets
        // globalcounter back to 1 and hides the button again.
        activity.nextb.performClick();
        activity.nextb.performClick();
        tapCell(8.5f, 0.5f);
        assertEquals(View.VISIBLE, activity.zvon_stop.getVisibility());
        activity.zvon_stop.performClick();
        assertEquals(1, activity.globalcounter);
        assertEquals(View.INVISIBLE, activity.zvon_stop.getVisibility());
        assertEquals("2", activity.play_indicator.getText().toString());
    }

    @Test
    public void partButtonsLoadTheirPart() {
        // This song has two parts, so the menu hides chasti[2]. Loading part 2 closes the menu and
        // puts its last step at pesenka[14]. On the last part only the previous-part arrow shows,
        // and it returns to part 0.
        activity.parts_btn.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parts_menu).getVisibility());
        assertEquals(View.GONE, activity.chasti[2].getVisibility());
        activity.chasti[1].performClick();
        assertEquals(1, activity.globPart);
        assertEquals(View.GONE, activity.findViewById(R.id.parts_menu).getVisibility());
        assertEquals("Beethoven—Ode to Joy [2]", activity.globalTitle);
        assertEquals("56|c4Y1+c3Y2!2+2", dj.pesenka[14]);
        assertEquals(View.VISIBLE, activity.sib_prev.getVisibility());
        assertEquals(View.GONE, activity.sib_next.getVisibility());
        activity.sib_prev.performClick();
        assertEquals(0, activity.globPart);
    }

    @Test
    public void speedFiftyDoublesTheStepDelay() {
        // At 100 BPM a time unit is 60000 / 4 / 100 = 150 ms; at 50 BPM it is 300 ms. A 4-unit
        // step therefore takes 1200 ms, so step 1 has not rung at 1150 ms and has at 1250.
        activity.speed_bmp.performClick();
        activity.findViewById(R.id.speed50).performClick();
        assertEquals("♩ = 50", activity.speed_bmp.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.speed_menu).getVisibility());
        activity.playicon.performClick();
        Host.idleFor(1150);
        assertEquals(0, dj.zvonkaya);
        Host.idleFor(100);
        assertEquals(1, dj.zvonkaya);
    }

    @Test
    public void autoPlayPausesAtThePinnedStep() {
        // After a seek to step 3, pin_stop pins it with the 1-based value 4. Play from cell 0 then
        // stops with step 3 ringing and izPlayMlody off. A second click clears the pin to 0 and
        // hides the flag.
        tapCell(3.5f, 0.5f);
        activity.pin_stop.performClick();
        assertEquals(4, activity.pinCounter);
        assertEquals("4", activity.pin_stop_txt.getText().toString());
        assertEquals(View.VISIBLE, activity.hoverflag.getVisibility());
        tapCell(0.5f, 0.5f);
        activity.playicon.performClick();
        Host.idleFor(5000);
        assertEquals(3, dj.zvonkaya);
        assertFalse(dj.izPlayMlody);
        activity.pin_stop.performClick();
        assertEquals(0, activity.pinCounter);
        assertEquals(View.INVISIBLE, activity.hoverflag.getVisibility());
    }

    @Test
    public void theStarBookmarksTheSongAndTakesItBack() {
        // The star toggles: the first click adds the song's id "0" and sets MyUpdate, and the
        // second removes it.
        activity.star_btn.performClick();
        assertEquals(Arrays.asList("0"), activity.MyID);
        assertTrue(activity.MyUpdate);
        activity.star_btn.performClick();
        assertTrue(activity.MyID.isEmpty());
    }

    @Test
    public void recentKeepsTheTenNewestWithoutRepeats() {
        // The start had already recorded 0, so the list has seen thirteen ids. Only the ten
        // newest, 3 to 12, are kept, and re-adding 5 moves it to the end instead of repeating it.
        for (int i = 1; i <= 12; i++) {dj.addRecent(i);}
        dj.addRecent(5);
        assertEquals(Arrays.asList("3", "4", "6", "7", "8", "9", "10", "11", "12", "5"), activity.RecentID);
    }

    @Test
    public void metreTableSetsBeatsAndCells() {
        // For 3/4 at 110 BPM, TIKKOF is 60000 / 4 / 110, about 136.4, and RAZMERTAKTA is 12, that
        // is 3 beats of 4.
        activity.LoadPart(3, 0, false);
        assertEquals("3/4", activity.speed_quarter.getText().toString());
        assertEquals(3, activity.SKOKADOLEY);
        assertEquals(12, activity.RAZMERTAKTA);
        assertEquals(60000f / 4 / 110, activity.TIKKOF, 0.001f);
        activity.LoadPart(5, 0, false);
        assertEquals(8, activity.RAZMERTAKTA);
        int row = activity.songsList.NumID.indexOf("5");
        // The row is found by id, and its Takty entry is replaced before each reload, so the next
        // LoadPart reads the new metre: 3/8 gives 8, 4 and 12, and 6/8 gives a KAKIHDOLEY of 4 and
        // a RAZMERTAKTA of 24.
        activity.songsList.Takty.set(row, "8-60-3/8");
        activity.LoadPart(5, 0, false);
        assertEquals(8, activity.KAKIHDOLEY);
        assertEquals(4, activity.CELL);
        assertEquals(12, activity.RAZMERTAKTA);
        activity.songsList.Takty.set(row, "8-60-6/8");
        activity.LoadPart(5, 0, false);
        assertEquals(4, activity.KAKIHDOLEY);
        assertEquals(24, activity.RAZMERTAKTA);
    }
}
