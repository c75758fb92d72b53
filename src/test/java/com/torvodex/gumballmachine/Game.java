/*
 * Sets up each test's world. The constructor clears the server and the static sign-in clients,
 * then starts Main through Robolectric. The seed methods fill the server with an account and
 * achievements. connect and achievements build extension objects from stored data, while idle and
 * frame advance the main looper and one object's frame. A Game must be built before seeding:
 * seedAccount writes into Main's cache directory, and the constructor's reset would clear any
 * earlier seeds.
 */
package com.torvodex.gumballmachine;

import static org.robolectric.Shadows.shadowOf;

import Extensions.CRunGPGAchievement;
import Extensions.CRunGPGConnect;
import Objects.CExtension;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the engine's part for the tests and the start example: starts Main, seeds the Play Games
 * stand-in as a device and the game's console would, and creates the extension objects from their
 * stored data.
 */
public class Game {
    /**
     * Kept so that tests can pause and resume Main around an activity result, as a device would.
     */
    public final ActivityController<Main> controller;
    public final Main main;

    public Game() throws Exception {
        // This runs before Main starts, so no state from an earlier test reaches this one.
        PlayGamesServer.reset();
        // The sign-in client is kept in static fields; each game starts without one.
        for (Class<?> c : new Class<?>[] {CRunGPGConnect.class, CTSignInClient.class}) {
            // The field is private static. setAccessible opens it, and set with a null target
            // writes the static value.
            java.lang.reflect.Field f = c.getDeclaredField("mCTSignInClient");
            f.setAccessible(true);
            f.set(null, null);
        }
        // setup() takes Main through create, start and resume, so MMFRuntime.inst and its app
        // exist before any extension object is made.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    /** Connect's stored data: four shorts, the flags, two fixed strings and no images. */
    public CExtension connect(int flags) {
        // The buffer is little-endian, so flags 0x0010 become bytes 0x10, 0x00 at offsets 8 and 9;
        // all other bytes stay zero.
        ByteBuffer data = ByteBuffer.allocate(98).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) flags);
        CExtension ho = new CExtension(new CRunGPGConnect(), data.array());
        // Runs the work that creation posted to the main looper, so the object is settled before
        // the caller acts.
        idle();
        return ho;
    }

    /** Achievements' stored data: eight bytes, then the flags. */
    public CExtension achievements(int flags) {
        ByteBuffer data = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) flags);
        return new CExtension(new CRunGPGAchievement(), data.array());
    }

    public static void idle() {
        // Runs every task queued on the main looper, where posted work and callbacks wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one frame of an object, then what it started. */
    public static void frame(CExtension ho) {
        // The frame runs first, so a test can see what the object does before its posted work
        // completes.
        ho.ext.handleRunObject();
        idle();
    }

    /** The device's account, with an icon image file that it writes. */
    public void seedAccount() throws IOException {
        // A real 8x8 PNG is written so that the player's icon URI points at a readable image file.
        File icon = new File(main.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayGamesServer.player = new Player("Gus", "g123", "https://images.example/gus.png", Uri.fromFile(icon));
        PlayGamesServer.email = "gus@example.com";
    }

    /** The game's achievements: standard, unlocked, incremental and hidden. */
    public static void seedAchievements() {
        // The order fixes the indexes the tests use. Going by the expressions that read them back,
        // the last four numbers are current steps, total steps, timestamp and XP.
        PlayGamesServer.achievements.add(new AchievementEntity("first_gum", "First gum", "Buy a gum",
                "u1", "r1", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0, 0, 10));
        PlayGamesServer.achievements.add(new AchievementEntity("opened", "Opened", "Open the machine",
                "u2", "r2", Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0, 0, 1700000000000L, 5));
        PlayGamesServer.achievements.add(new AchievementEntity("collector", "Collector", "Collect 10 gums",
                "u3", "r3", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 4, 10, 0, 50));
        PlayGamesServer.achievements.add(new AchievementEntity("secret", "Secret", "Find the secret",
                "u4", "r4", Achievement.TYPE_INCREMENTAL, Achievement.STATE_HIDDEN, 2, 5, 0, 100));
    }
}
