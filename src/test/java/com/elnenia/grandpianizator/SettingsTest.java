/*
 * Checks the settings panel's switches by clicking them in a started activity, then reading back
 * the DJ player, the roll, the staff and the views they change. setUp opens the panel through
 * set_btn before each test, so every switch can be reached by id. colour reads a view's background
 * as a ColorDrawable so that on and off colours can be compared. Sound checks use Host.played,
 * which waits for the note threads, and the SoundPool shadow's recorded playbacks.
 */
package com.elnenia.grandpianizator;

import static com.elnenia.grandpianizator.Host.note;
import static com.elnenia.grandpianizator.Host.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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
public class SettingsTest {

    MainActivity activity;
    DJ dj;

    @Before
    public void setUp() {
        activity = Host.start().get();
        dj = activity.dj;
        // The first test's visibility check and the last test's closing click both rely on the
        // panel being open here.
        activity.findViewById(R.id.set_btn).performClick();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    int colour(View view) {
        // Only works for a ColorDrawable background; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void simplifyKeepsTheHighestNoteOfEachHand() {
        assertEquals(View.VISIBLE, activity.settings.getVisibility());
        activity.LoadPart(4, 0, true);
        // With simplify on, song 4's first step e4Y1+c3Y2+g3Y2 keeps the highest note of each
        // hand, e4Y1+g3Y2, with lengths 4+2. The second switch keeps only the Y1 note. While it is
        // on, Uprostitel gives e4Y1 when both hands are present and g3Y2 when only Y2 notes are,
        // whatever their order. Turning simplify off restores the full chord and the inactive
        // colour.
        click(R.id.simple_switcher);
        assertEquals(activity.getResources().getColor(R.color.colorAktiv), colour(activity.findViewById(R.id.simple_switcher)));
        assertEquals("e4Y1+g3Y2", dj.notes.get(0));
        assertEquals("4+2", dj.dlinanot.get(0));
        click(R.id.simple_switcher2);
        assertEquals("e4Y1", dj.notes.get(0));
        assertEquals("e4Y1", dj.Uprostitel("c3Y2+e4Y1+g3Y2"));
        assertEquals("g3Y2", dj.Uprostitel("c3Y2+g3Y2"));
        click(R.id.simple_switcher);
        assertEquals("e4Y1+c3Y2+g3Y2", dj.notes.get(0));
        assertEquals(activity.getResources().getColor(R.color.nonactive), colour(activity.findViewById(R.id.simple_switcher)));
    }

    @Test
    public void zoomNarrowsTheKeyboardToTheShownHand() {
        // With zoom on, hiding a hand raises notaMin. NeededKeys gives the lowest and highest key
        // needed: e4 twice for the one shown note, then c3 to e4 after kanal1 is clicked. A sharp
        // c#3 yields the white keys on either side, c3 and d3.
        click(R.id.zoom_switcher);
        int bothHands = dj.notaMin;
        activity.kanal2.performClick();
        assertTrue(dj.notaMin > bothHands);
        assertEquals(Arrays.asList(note(activity, "e4"), note(activity, "e4")), dj.NeededKeys("c3Y2+e4Y1"));
        activity.kanal1.performClick();
        assertEquals(Arrays.asList(note(activity, "c3"), note(activity, "e4")), dj.NeededKeys("c3Y2+e4Y1"));
        assertEquals(Arrays.asList(note(activity, "c3"), note(activity, "d3")), dj.NeededKeys("c#3Y2"));
    }

    @Test
    public void narrowSongsAreWidenedToTwentyTwoKeys() {
        // Song 6 is widened to run from e3 to d#5, which spans 14 white keys.
        activity.LoadPart(6, 0, true);
        assertEquals(note(activity, "e3"), dj.notaMin);
        assertEquals(note(activity, "d#5"), dj.notaMax);
        assertEquals(14, dj.SKOKABELYH);
    }

    @Test
    public void rollStylesMoveTheCircles() {
        // A copy is taken because circlesY is read again after each switch. Linear mode moves the
        // circles, mode 3 turns izSyntezia on and izLinear off, and mode 1 brings back the first
        // positions exactly.
        List<Float> circles = new ArrayList<>(activity.svitok.circlesY);
        click(R.id.mode2_switcher);
        assertTrue(activity.izLinear);
        List<Float> linear = new ArrayList<>(activity.svitok.circlesY);
        assertNotEquals(circles, linear);
        click(R.id.mode3_switcher);
        assertTrue(activity.izSyntezia);
        assertFalse(activity.izLinear);
        click(R.id.mode1_switcher);
        assertEquals(circles, activity.svitok.circlesY);
        // The seek bar is enabled first; setProgress then sets scaleMode to 4, and the circles
        // move again.
        activity.findViewById(R.id.scale_seek).setEnabled(true);
        ((android.widget.SeekBar) activity.findViewById(R.id.scale_seek)).setProgress(4);
        assertEquals(4, activity.scaleMode);
        assertNotEquals(circles, activity.svitok.circlesY);
    }

    @Test
    public void nameModesChangeTheLabels() {
        // Each name mode changes the labels of both the roll and the staff; names_none sets
        // NAMEMODE to 3, and names_cde returns to letters.
        click(R.id.names_drm);
        assertEquals("Mi", activity.svitok.circlesNoteNames.get(0));
        assertEquals("Mi", activity.stan.circlesNoteNames.get(0));
        click(R.id.names_123);
        assertEquals("3", activity.svitok.circlesNoteNames.get(0));
        click(R.id.names_none);
        assertEquals(3, activity.NAMEMODE);
        click(R.id.names_cde);
        assertEquals("E", activity.svitok.circlesNoteNames.get(0));
    }

    @Test
    public void theStaffViewShowsTheStaffInsteadOfTheRoll() {
        // After two steps the staff takes the roll's place, hiding the roll and its lines. Both
        // the staff and the time bar's highlight pick up position 1, and a second click shows the
        // roll again.
        activity.nextb.performClick();
        activity.nextb.performClick();
        click(R.id.hor_switcher);
        assertEquals(View.GONE, activity.svitokwrap.getVisibility());
        assertEquals(View.GONE, activity.nitkiholder.getVisibility());
        assertEquals(View.VISIBLE, activity.poloskiholder.getVisibility());
        assertEquals(View.VISIBLE, ((View) activity.stanwrap.getParent()).getVisibility());
        assertEquals(1, activity.timeBar.preaktivIndex);
        assertEquals(1, activity.stan.zisGlobalCounter);
        click(R.id.hor_switcher);
        assertEquals(View.VISIBLE, activity.svitokwrap.getVisibility());
    }

    @Test
    public void countInLightsThreeCellsThenPlays() {
        // Count-in: play first shows timerlay. At 600 ms only the first cell is lit and no step
        // rings, since zvonkaya is 999. By 2600 ms the third cell is lit, and at 3050 ms the panel
        // is gone and step 0 rings.
        click(R.id.timer_switcher);
        int lit = activity.getResources().getColor(R.color.colorAktiv);
        activity.playicon.performClick();
        assertEquals(View.VISIBLE, activity.timerlay.getVisibility());
        Host.idleFor(600);
        assertEquals(lit, colour(activity.time1));
        assertNotEquals(lit, colour(activity.time2));
        assertEquals(999, dj.zvonkaya);
        Host.idleFor(2000);
        assertEquals(lit, colour(activity.time3));
        Host.idleFor(450);
        assertEquals(View.GONE, activity.timerlay.getVisibility());
        assertEquals(0, dj.zvonkaya);
    }

    @Test
    public void muteIsSilentWhenSteppingBack() throws Exception {
        // clearPlayed empties the shadow's record, so only sounds after the two next presses
        // count. With mute on, the step that prev returns to stays silent, while next still sounds
        // its notes.
        click(R.id.mute_switcher);
        activity.nextb.performClick();
        activity.nextb.performClick();
        shadowOf(activity.zvuki.mSoundPool).clearPlayed();
        activity.prevb.performClick();
        assertEquals(0, dj.zvonkaya);
        assertFalse(played(activity, "e4"));
        assertFalse(played(activity, "c3"));
        activity.nextb.performClick();
        assertTrue(played(activity, "e4"));
    }

    @Test
    public void quietBassPlaysTheLeftHandSofter() throws Exception {
        // The first recorded playback of each sample shows the left-hand c3 at volume 0.64 and the
        // right-hand e4 at 1.
        click(R.id.bass_switcher);
        activity.nextb.performClick();
        int c3 = activity.getResources().getIdentifier("c3", "raw", activity.getPackageName());
        int e4 = activity.getResources().getIdentifier("e4", "raw", activity.getPackageName());
        assertEquals(0.64f, shadowOf(activity.zvuki.mSoundPool).getResourcePlaybacks(c3).get(0).leftVolume, 0f);
        assertEquals(1f, shadowOf(activity.zvuki.mSoundPool).getResourcePlaybacks(e4).get(0).leftVolume, 0f);
    }

    @Test
    public void oneThreadPlaysAStepWhenLousy() throws Exception {
        // In lousy mode one thread plays the step, as potokChet is 1, and it still sounds both
        // hands' notes.
        click(R.id.lousy_switcher);
        activity.playicon.performClick();
        assertEquals(1, dj.potokChet);
        assertTrue(played(activity, "e4"));
        assertTrue(played(activity, "c3"));
    }

    @Test
    public void stepButtonsShowWithTheirSwitch() {
        // The step buttons start hidden, and the ver switch shows both of them.
        assertEquals(View.GONE, activity.nextb.getVisibility());
        click(R.id.ver_switcher);
        assertEquals(View.VISIBLE, activity.nextb.getVisibility());
        assertEquals(View.VISIBLE, activity.prevb.getVisibility());
    }

    @Test
    public void tabletSizingRemakesTheViews() {
        // Tablet sizing builds a new Svitok with izTab set and replaces the old one, so the holder
        // still has one child; clicking set_btn again hides the panel.
        Svitok before = activity.svitok;
        click(R.id.supertab_switcher);
        assertNotSame(before, activity.svitok);
        assertTrue(activity.svitok.izTab);
        assertEquals(1, activity.svitokholder.getChildCount());
        click(R.id.set_btn);
        assertEquals(View.GONE, activity.settings.getVisibility());
    }
}
