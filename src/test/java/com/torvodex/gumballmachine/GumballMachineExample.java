/*
 * Runs a whole session and prints it, after seeding the account, achievements and stats. A Connect
 * and an achievements object go through sign-in, player info and stats, then reading all
 * achievements, unlocking and incrementing. The session ends with the achievements screen and two
 * refused unlocks. step performs one action as the engine would, with its posted work and one
 * frame. name turns each event and expression code back into its constant's name by reflection, so
 * the output reads as the game's events.
 */
package com.torvodex.gumballmachine;

import static org.robolectric.Shadows.shadowOf;

import Extensions.CRunGPGAchievement;
import Extensions.CRunGPGConnect;
import Objects.CExtension;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.stats.PlayerStats;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs Main and plays the engine's part, running the game's events in order and
 * printing each event the objects raise and each expression the game reads. Not a test; run it
 * with `mvn -B -ntp test -Dtest=GumballMachineExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class GumballMachineExample {
    private static void step(String what, CExtension ho, int act, Object... params) {
        System.out.println("> " + what);
        ho.events.clear();
        ho.action(act, params);
        Game.idle();
        // The frame after idle lets events an object raises on its next frame show up in this
        // step.
        ho.ext.handleRunObject();
        printEvents(ho);
    }

    private static void printEvents(CExtension ho) {
        for (int code : ho.events) System.out.println("  event " + name(ho, "CND", code));
    }

    private static void show(CExtension ho, int exp, Object... params) {
        // Only the first parameter is printed, which is all these expressions take.
        String param = params.length == 0 ? "" : "(" + params[0] + ")";
        System.out.println("  " + name(ho, "EXP", exp) + param + " = " + ho.expression(exp, params).getString());
    }

    /** The name of an extension's condition or expression constant. */
    private static String name(CExtension ho, String prefix, int value) {
        // Searches the extension class's public fields for one whose name has the prefix and whose
        // value matches, reading each with getInt(null) as a static. The first match wins, and an
        // unmatched code prints as the prefix plus the number.
        for (Field f : ho.ext.getClass().getFields()) {
            try {
                if (f.getName().startsWith(prefix) && f.getInt(null) == value) return f.getName();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return prefix + value;
    }

    @Test
    public void play() throws Exception {
        Game game = new Game();
        game.seedAccount();
        Game.seedAchievements();
        PlayGamesServer.stats = new PlayerStats(7.5f, 2, 1, 31, 0.8f, 0.4f);
        // Bit 1024 is set so the output shows the screen clearing it and the close restoring it.
        game.main.app.hdr2Options = 1024;

        // Flag 0x0010 makes the email readable later.
        CExtension connect = game.connect(0x0010);
        CExtension achievements = game.achievements(0);

        step("sign in with the button", connect, CRunGPGConnect.ACTLOGINBUTTON);
        show(connect, CRunGPGConnect.EXPLASTLOGSTATUS);
        step("read player info", connect, CRunGPGConnect.ACTREADPLAYERINFO);
        // These loops rely on the expression constants being consecutive from the first to the
        // last.
        for (int exp = CRunGPGConnect.EXPPLAYERALIAS; exp <= CRunGPGConnect.EXPPLAYERURL; exp++) show(connect, exp);
        show(connect, CRunGPGConnect.EXPPLAYERIMG);
        step("read player stats", connect, CRunGPGConnect.ACTREADPLAYERSTATS);
        for (int exp = CRunGPGConnect.EXPPLAYSTATAVGS; exp <= CRunGPGConnect.EXPPLAYSTATSPP; exp++) show(connect, exp);
        show(connect, CRunGPGConnect.EXPPLAYEREMAIL);

        step("read all achievements", achievements, CRunGPGAchievement.ACTREADALL);
        // The count read here bounds the loop over indexes.
        int count = achievements.expression(CRunGPGAchievement.EXPGETACHQTY).getInt();
        show(achievements, CRunGPGAchievement.EXPGETACHQTY);
        for (int i = 0; i < count; i++) {
            for (int exp : new int[] {CRunGPGAchievement.EXPGETACHID, CRunGPGAchievement.EXPGETACHNAME,
                    CRunGPGAchievement.EXPGETACHSTATE, CRunGPGAchievement.EXPGETACHVALUE,
                    CRunGPGAchievement.EXPGETACHTOTALSTEPS}) show(achievements, exp, i);
        }
        step("unlock first_gum", achievements, CRunGPGAchievement.ACTUNLOCK, "first_gum");
        // collector goes from 4 to 10 steps, which is its total.
        step("increment collector by 6", achievements, CRunGPGAchievement.ACTINCACHIEV, "collector", 6);
        step("read collector", achievements, CRunGPGAchievement.ACTREADACHIEV, "collector");
        show(achievements, CRunGPGAchievement.EXPGETAINT);
        show(achievements, CRunGPGAchievement.EXPGETACHSTATE2, "collector");

        step("show the achievements screen", achievements, CRunGPGAchievement.ACTDISPLAYUI);
        ShadowActivity.IntentForResult shown = shadowOf(game.main).getNextStartedActivityForResult();
        System.out.println("  started " + shown.intent.getAction() + " for result " + shown.requestCode
                + ", auto-end " + (game.main.app.hdr2Options & 1024));
        System.out.println("> close it");
        // The result is delivered while Main is paused, as when the screen closes. The close event
        // is printed after resume without running a step.
        game.controller.pause();
        shadowOf(game.main).receiveResult(shown.intent, Activity.RESULT_CANCELED, new Intent());
        game.controller.resume();
        printEvents(achievements);
        System.out.println("  auto-end " + (game.main.app.hdr2Options & 1024));

        // The empty id raises nothing, so the two error expressions show the unknown id's refusal.
        step("unlock an empty id", achievements, CRunGPGAchievement.ACTUNLOCK, "");
        step("unlock an unknown id", achievements, CRunGPGAchievement.ACTUNLOCK, "golden_gum");
        show(achievements, CRunGPGAchievement.EXPERROR);
        show(achievements, CRunGPGAchievement.EXPERRORSTR);
    }
}
