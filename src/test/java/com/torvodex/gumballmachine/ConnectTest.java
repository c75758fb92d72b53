/*
 * Checks the Connect extension's sign-in, player info, stats, timestamp conversion and error
 * mapping against PlayGamesServer. Each test sets the server's switches (signedIn, signInFailure,
 * stats) before acting. It then runs actions, main-looper idles and single frames, and reads back
 * the events, conditions and expressions. The order of idle and frame matters, because a frame run
 * before the posted sign-in work finds that work still pending.
 */
package com.torvodex.gumballmachine;

import static Extensions.CRunGPGConnect.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Conditions.CCndExtension;
import Objects.CExtension;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.stats.PlayerStats;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
        game.seedAccount();
    }

    /**
     * Asks the condition directly, as the game would evaluate it outside a raised event.
     */
    private static boolean holds(CExtension ho, int cnd) {
        return ho.ext.condition(cnd, new CCndExtension());
    }

    /**
     * Signs in, then clears the sign-in's events so the caller sees only its own.
     */
    private CExtension signedIn(int flags) {
        CExtension ho = game.connect(flags);
        ho.action(ACTLOGINBUTTON);
        Game.idle();
        ho.events.clear();
        return ho;
    }

    @Test
    public void loginButtonSignsInTheLocalPlayer() {
        CExtension ho = game.connect(0);
        // There is no local player before sign-in. Afterwards the condition holds, the last login
        // status is 1 and no error is set.
        assertFalse(holds(ho, CNDLOCALPLAYER));
        ho.action(ACTLOGINBUTTON);
        Game.idle();
        assertEquals(List.of(CNDLOGINOK), ho.events);
        assertTrue(holds(ho, CNDLOCALPLAYER));
        assertEquals(1, ho.expression(EXPLASTLOGSTATUS).getInt());
        assertEquals(0, ho.expression(EXPERROR).getInt());
    }

    @Test
    public void loginPendingOnlyOnTheFrameBeforeTheSignInCompletes() {
        CExtension ho = game.connect(0);
        ho.action(ACTLOGINBUTTON);
        // This frame runs before the looper, so it finds the sign-in pending; its idle then
        // delivers login OK.
        Game.frame(ho);
        assertEquals(List.of(CNDONLOGINPENDING, CNDLOGINOK), ho.events);
        ho.events.clear();
        ho.action(ACTLOGINBUTTON);
        // Here the sign-in finishes first, so the next frame raises no pending event.
        Game.idle();
        Game.frame(ho);
        assertEquals(List.of(CNDLOGINOK), ho.events);
    }

    @Test
    public void cancelledSignInReportsTheClientsCodeAndText() {
        // The server refuses interactive sign-in with status 12501, which errorMessage maps to
        // 1005.
        PlayGamesServer.signInFailure = 12501;
        CExtension ho = game.connect(0);
        ho.action(ACTLOGINBUTTON);
        Game.idle();
        // A failed sign-in reports logged out, then error, then login failed. The error text is a
        // fixed prefix followed by the client's message.
        assertEquals(List.of(CNDLOGOUTOK, CNDONERROR, CNDLOGINFAILED), ho.events);
        assertEquals(1005, ho.expression(EXPERROR).getInt());
        assertEquals("Sign-in failed User cancelled ...", ho.expression(EXPERRORSTR).getString());
        assertFalse(holds(ho, CNDLOCALPLAYER));
    }

    @Test
    public void defaultAccountAndAutoLoginTryTheSilentCheckFirst() {
        // Signed in already: the silent check answers, the failing interactive sign-in is not used.
        PlayGamesServer.signedIn = true;
        PlayGamesServer.signInFailure = 12501;
        CExtension ho = game.connect(0);
        ho.action(ACTLOGDEFACCOUNT);
        Game.idle();
        // Only login OK is raised: the interactive sign-in, which would fail, is never reached.
        assertEquals(List.of(CNDLOGINOK), ho.events);

        // Signed out: the interactive sign-in follows.
        PlayGamesServer.signedIn = false;
        PlayGamesServer.signInFailure = 0;
        ho.events.clear();
        ho.action(ACTLOGINAUTO);
        Game.idle();
        assertEquals(List.of(CNDLOGINOK), ho.events);
        assertTrue(holds(ho, CNDLOCALPLAYER));
    }

    @Test
    public void autoSignInAtStartChecksOnTheFirstFrameOnly() {
        CExtension plain = game.connect(0);
        // Without flag 0x0001, a frame starts no sign-in.
        Game.frame(plain);
        assertEquals(List.of(), plain.events);

        CExtension ho = game.connect(0x0001);
        Game.frame(ho);
        // Two frames give one attempt, because the check runs on the first frame only. It fails
        // here because the server is signed out.
        Game.frame(ho);
        assertEquals(List.of(CNDONERROR, CNDLOGINFAILED), ho.events);
        assertEquals("Sign-in not authenticated ", ho.expression(EXPERRORSTR).getString());
    }

    @Test
    public void readPlayerInfoSavesTheIcon() {
        CExtension ho = signedIn(0);
        ho.action(ACTREADPLAYERINFO);
        Game.idle();
        assertEquals(List.of(CNDONPLAYERINFO), ho.events);
        assertEquals("Gus", ho.expression(EXPPLAYERALIAS).getString());
        assertEquals("g123", ho.expression(EXPPLAYERID).getString());
        assertEquals("https://images.example/gus.png", ho.expression(EXPPLAYERURL).getString());
        // The icon is copied from the seeded cache file into the app's files directory, and that
        // file's path is returned.
        File icon = new File(ho.expression(EXPPLAYERIMG).getString());
        assertEquals(game.main.getFilesDir(), icon.getParentFile());
        assertTrue(icon.length() > 0);
    }

    @Test
    public void readPlayerStatsGivesTheSixStats() {
        // All six values differ, so each expression shows which stat it reads.
        PlayGamesServer.stats = new PlayerStats(12.5f, 3, 2, 40, 0.75f, 0.25f);
        CExtension ho = signedIn(0);
        ho.action(ACTREADPLAYERSTATS);
        Game.idle();
        assertEquals(List.of(CNDONPLAYERSTATS), ho.events);
        assertEquals(12.5, ho.expression(EXPPLAYSTATAVGS).getDouble(), 0);
        assertEquals(3, ho.expression(EXPPLAYSTATDAYL).getInt());
        assertEquals(2, ho.expression(EXPPLAYSTATNOP).getInt());
        assertEquals(40, ho.expression(EXPPLAYSTATNOS).getInt());
        assertEquals(0.75, ho.expression(EXPPLAYSTATSEP).getDouble(), 0);
        assertEquals(0.25, ho.expression(EXPPLAYSTATSPP).getDouble(), 0);

        // A load that fails raises "on error" once.
        PlayGamesServer.signedIn = false;
        ho.events.clear();
        ho.action(ACTREADPLAYERSTATS);
        Game.idle();
        assertEquals(List.of(CNDONERROR), ho.events);
        assertEquals("Error collecting statistics ...", ho.expression(EXPERRORSTR).getString());
    }

    @Test
    public void playerInfoAndStatsWhileSignedOutGiveError1001() {
        // Stats are seeded so that the -1 below shows nothing was loaded, rather than nothing
        // being seeded.
        PlayGamesServer.stats = new PlayerStats(1, 1, 1, 1, 1, 1);
        CExtension ho = game.connect(0);
        // Connect never signed in, so both reads fail with code 1001.
        for (int act : new int[] {ACTREADPLAYERINFO, ACTREADPLAYERSTATS}) {
            ho.events.clear();
            ho.action(act);
            Game.idle();
            assertEquals(List.of(CNDONERROR), ho.events);
            assertEquals(1001, ho.expression(EXPERROR).getInt());
            assertEquals("Error during login", ho.expression(EXPERRORSTR).getString());
        }
        assertEquals(-1, ho.expression(EXPPLAYSTATNOS).getInt());
        assertEquals("", ho.expression(EXPPLAYERALIAS).getString());
    }

    @Test
    public void playerEmailNeedsTheEmailFlag() {
        // Flag 0x0010 makes the signed-in email readable; without it the expression is empty.
        assertEquals("gus@example.com", signedIn(0x0010).expression(EXPPLAYEREMAIL).getString());
        assertEquals("", signedIn(0).expression(EXPPLAYEREMAIL).getString());
    }

    @Test
    public void timestampOfThirteenDigitsBecomesADate() {
        // The default zone is set to UTC so the expected text does not depend on the machine
        // running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        CExtension ho = game.connect(0);
        // A 13-digit millisecond value is formatted with its milliseconds. The 10-digit value is
        // not converted and gives an empty string.
        assertEquals("2023-11-14 22:13:20.123", ho.expression(EXPCONVTIMESTAMP, "1700000000123").getString());
        assertEquals("", ho.expression(EXPCONVTIMESTAMP, "1700000000").getString());
    }

    @Test
    public void playServicesStatusIsAsBasementAnswers() {
        CExtension ho = game.connect(0);
        // Robolectric has no Play services app: SERVICE_INVALID, which the user could resolve.
        assertEquals(9, ho.expression(EXPPLAYSERVSTAT).getInt());
        // With that status, neither Play Games nor Google services count as available.
        assertFalse(holds(ho, CNDISPLAYGAMES));
        assertFalse(holds(ho, CNDISGOOGLESERVICES));
    }

    @Test
    public void errorMessageMapsTheStatusCodes() {
        game.connect(0);
        // getInstance returns the client that creating Connect set up.
        CTSignInClient client = CTSignInClient.getInstance();
        // Each pair is a status code and its expected error code. Each assertion's message names
        // the pair that failed.
        int[][] mapped = {{2, 1002}, {3, 1003}, {4, 1004}, {6, 1006}, {8, 1008}, {16, 1016}, {20, 1020}, {12501, 1005}};
        for (int[] m : mapped) {
            assertEquals(Arrays.toString(m), m[1], client.errorMessage(new ApiException(new Status(m[0]))).code);
        }
        assertEquals("User cancelled ...", client.errorMessage(new ApiException(new Status(12501))).message);
        // An unmapped status keeps its own code, and its text becomes the message.
        CTSignInClient.ErrorStatus other = client.errorMessage(new ApiException(new Status(3001)));
        assertEquals(3001, other.code);
        assertEquals("ACHIEVEMENT_UNKNOWN", other.message);
    }
}
