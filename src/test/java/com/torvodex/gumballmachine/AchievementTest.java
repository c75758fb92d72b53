/*
 * Checks the achievements extension against PlayGamesServer. Each test builds a game with the
 * seeded account and four achievements, then signs in through a Connect object. It then drives the
 * achievements object with actions and main-looper idles. Finally it compares the events raised,
 * the expressions and the server's stored achievements.
 */
package com.torvodex.gumballmachine;

import static Extensions.CRunGPGAchievement.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Extensions.CRunGPGConnect;
import Objects.CExtension;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
        game.seedAccount();
        Game.seedAchievements();
    }

    /** The achievements object, created after Connect has signed in or not. */
    private CExtension achievements(boolean signIn, int flags) {
        // Connect is created first and signed in when asked, and idle lets that sign-in finish.
        // The achievements object works through Connect's sign-in, so created without it every
        // action does nothing.
        CExtension connect = game.connect(0);
        if (signIn) connect.action(CRunGPGConnect.ACTLOGINBUTTON);
        Game.idle();
        return game.achievements(flags);
    }

    /**
     * Old events are cleared first, so the list holds only this action's events. The returned list
     * is ho.events itself, so callers must compare it before acting again.
     */
    private static List<Integer> run(CExtension ho, int act, Object... params) {
        ho.events.clear();
        ho.action(act, params);
        Game.idle();
        return ho.events;
    }

    /**
     * The index follows the order of Game.seedAchievements: 0 first_gum, 1 opened, 2 collector, 3
     * secret.
     */
    private static AchievementEntity stored(int index) {
        return PlayGamesServer.achievements.get(index);
    }

    @Test
    public void readOneGivesItsSteps() {
        CExtension ho = achievements(true, 0);
        assertEquals(List.of(CNDAREADED), run(ho, ACTREADACHIEV, "collector"));
        assertEquals(4, ho.expression(EXPGETAINT).getInt());
        assertEquals("4", ho.expression(EXPGETASTR).getString());

        // An unlock in the same event leaves the read on its own achievement.
        ho.events.clear();
        ho.action(ACTREADACHIEV, "collector");
        ho.action(ACTUNLOCK, "first_gum");
        Game.idle();
        assertEquals(List.of(CNDAREADED, CNDAUNLOCKED), ho.events);
        // 4 is still collector's step count: the unlock's answer does not overwrite the value that
        // the read left.
        assertEquals(4, ho.expression(EXPGETAINT).getInt());
    }

    @Test
    public void readOfUnlockedHiddenAndUnknownAchievements() {
        CExtension ho = achievements(true, 0);
        // opened is already unlocked on the server, so reading it raises unlocked before read. As
        // a standard achievement its step value is 0.
        assertEquals(List.of(CNDAUNLOCKED, CNDAREADED), run(ho, ACTREADACHIEV, "opened"));
        assertEquals(0, ho.expression(EXPGETAINT).getInt());
        // A hidden achievement reads as -1 and an empty string, and an unknown id raises nothing
        // at all.
        assertEquals(List.of(CNDAREADED), run(ho, ACTREADACHIEV, "secret"));
        assertEquals(-1, ho.expression(EXPGETAINT).getInt());
        assertEquals("", ho.expression(EXPGETASTR).getString());
        assertEquals(List.of(), run(ho, ACTREADACHIEV, "nope"));
    }

    @Test
    public void unlockIsImmediateAndReportsARefusal() {
        CExtension ho = achievements(true, 0);
        assertEquals(List.of(CNDAUNLOCKED), run(ho, ACTUNLOCK, "first_gum"));
        // The unlock writes through to the stored entity at index 0.
        assertEquals(Achievement.STATE_UNLOCKED, stored(0).state);
        // A refused unknown id gives code 1004. Its text joins the server's status code 3001 with
        // its message, as CTSignInClient.errorMessage gives them in ConnectTest.
        assertEquals(List.of(CNDERROR), run(ho, ACTUNLOCK, "nope"));
        assertEquals(1004, ho.expression(EXPERROR).getInt());
        assertEquals("3001: ACHIEVEMENT_UNKNOWN", ho.expression(EXPERRORSTR).getString());
    }

    @Test
    public void incrementIsImmediateAndReportsARefusal() {
        CExtension ho = achievements(true, 0);
        // collector starts at 4 steps, so adding 3 leaves 7 stored.
        assertEquals(List.of(CNDASENT), run(ho, ACTINCACHIEV, "collector", 3));
        assertEquals(7, stored(2).currentSteps);
        // first_gum is standard, so incrementing it is refused with 1005.
        assertEquals(List.of(CNDERROR), run(ho, ACTINCACHIEV, "first_gum", 1));
        assertEquals(1005, ho.expression(EXPERROR).getInt());
        assertEquals("Error occurred when incrementing ...", ho.expression(EXPERRORSTR).getString());
    }

    @Test
    public void plainUnlockAndIncrementReportSentAtOnce() {
        // With flags 16 | 32 each action raises its event during the call, before any idle. Even
        // the unknown id reports unlocked, and the standard one reports sent.
        CExtension ho = achievements(true, 16 | 32);
        ho.action(ACTUNLOCK, "nope");
        ho.action(ACTINCACHIEV, "first_gum", 1);
        ho.action(ACTINCACHIEV, "collector", 9);
        assertEquals(List.of(CNDAUNLOCKED, CNDASENT, CNDASENT), ho.events);
        // Once the posted work runs, no error is recorded. collector's 4 + 9 = 13 steps pass its
        // total of 10, so the server marks it unlocked.
        Game.idle();
        assertEquals(0, ho.expression(EXPERROR).getInt());
        assertEquals(Achievement.STATE_UNLOCKED, stored(2).state);
    }

    @Test
    public void readAllListsThemByIndexAndById() {
        CExtension ho = achievements(true, 0);
        assertEquals(List.of(CNDALLREADED), run(ho, ACTREADALL));
        assertEquals(4, ho.expression(EXPGETACHQTY).getInt());
        // Index 1 is opened: unlocked, standard and without steps. Its seeded timestamp and 5 XP
        // come back as strings.
        Object[][] byIndex = {{EXPGETACHID, "opened"}, {EXPGETACHNAME, "Opened"}, {EXPGETACHDESC, "Open the machine"},
                {EXPGETACHICON1, "u2"}, {EXPGETACHVALUE, "0"}, {EXPGETACHICON2, "r2"}, {EXPGETACHSTATE, "0"},
                {EXPGETACHTYPE, "0"}, {EXPGETACHFORCURRENTSTEP, "0"}, {EXPGETACHFORTOTALSTEPS, "0"},
                {EXPGETACHTOTALSTEPS, "0"}, {EXPGETACHTIMESTAMP, "1700000000000"}, {EXPGETACHXPVALUE, "5"}};
        for (Object[] e : byIndex) assertEquals(e[1], ho.expression((Integer) e[0], 1).getString());
        // The expressions ending in 2 look the achievement up by id. collector is revealed and
        // incremental, with 4 of 10 steps.
        Object[][] byId = {{EXPGETACHNAME2, "Collector"}, {EXPGETACHDESC2, "Collect 10 gums"}, {EXPGETACHICON12, "u3"},
                {EXPGETACHVALUE2, "4"}, {EXPGETACHICON22, "r3"}, {EXPGETACHSTATE2, "1"}, {EXPGETACHTYPE2, "1"},
                {EXPGETACHFORCURRENTSTEP2, "4"}, {EXPGETACHFORTOTALSTEPS2, "10"}, {EXPGETACHTOTALSTEPS2, "10"},
                {EXPGETACHTIMESTAMP2, "0"}, {EXPGETACHXPVALUE2, "50"}};
        for (Object[] e : byId) assertEquals(e[1], ho.expression((Integer) e[0], "collector").getString());
        // secret was seeded last, at index 3.
        assertEquals(3, ho.expression(EXPFINDINDEX, "secret").getInt());
    }

    @Test
    public void expressionsOutOfRangeOrOfAnUnknownIdAreEmpty() {
        CExtension ho = achievements(true, 0);
        run(ho, ACTREADALL);
        // Index 4 equals the count and -1 is below zero, so both give an empty string. An unknown
        // id does too, and EXPFINDINDEX gives 0 for it.
        assertEquals("", ho.expression(EXPGETACHID, 4).getString());
        assertEquals("", ho.expression(EXPGETACHVALUE, -1).getString());
        assertEquals("", ho.expression(EXPGETACHNAME2, "nope").getString());
        assertEquals(0, ho.expression(EXPFINDINDEX, "nope").getInt());
    }

    @Test
    public void achievementsScreenHoldsAutoEndUntilItCloses() {
        CExtension ho = achievements(true, 0);
        // Bit 1024 is the auto-end option; bit 1 is set to show that the other bits are kept.
        game.main.app.hdr2Options = 1024 | 1;
        run(ho, ACTDISPLAYUI);
        ShadowActivity.IntentForResult shown = shadowOf(game.main).getNextStartedActivityForResult();
        // While the screen is up, bit 1024 is cleared and bit 1 is left.
        assertEquals(54001, shown.requestCode);
        assertEquals(1, game.main.app.hdr2Options);

        // The result arrives while the activity is paused, as when the screen closes on a device.
        // The close must still reach the game exactly once after resume. The extra pause/resume
        // cycle checks that it is not raised again and that the options are restored.
        game.controller.pause();
        shadowOf(game.main).receiveResult(shown.intent, Activity.RESULT_CANCELED, new Intent());
        game.controller.resume();
        game.controller.pause().resume();
        assertEquals(List.of(CNDAUICLOSED), ho.events);
        assertEquals(1024 | 1, game.main.app.hdr2Options);
    }

    @Test
    public void actionsDoNothingWhileSignedOutOrWithAnEmptyId() {
        CExtension out = achievements(false, 0);
        Object[][] acts = {{ACTREADACHIEV, "opened"}, {ACTUNLOCK, "first_gum"}, {ACTINCACHIEV, "collector", 1},
                {ACTREADALL}, {ACTDISPLAYUI}};
        // The first element is the action and the rest are its parameters.
        for (Object[] act : acts) assertEquals(List.of(), run(out, (Integer) act[0], Arrays.copyOfRange(act, 1, act.length)));
        CExtension in = achievements(true, 0);
        assertEquals(List.of(), run(in, ACTREADACHIEV, ""));
        assertEquals(List.of(), run(in, ACTUNLOCK, ""));
        assertEquals(List.of(), run(in, ACTINCACHIEV, "", 1));
        // The empty ids changed nothing on the server, and the signed-out display action started
        // no screen.
        assertEquals(Achievement.STATE_REVEALED, stored(0).state);
        assertEquals(4, stored(2).currentSteps);
        assertEquals(null, shadowOf(game.main).getNextStartedActivityForResult());
    }
}
