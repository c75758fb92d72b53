/*
 * Starts Main in Robolectric and checks that it is the launcher activity, that it becomes
 * MMFRuntime.inst, and that it carries the app's label and strings.
 */
package com.torvodex.gumballmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Runtime.MMFRuntime;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void mainStartsAsTheLauncherActivityWithItsResources() throws Exception {
        Game game = new Game();
        Intent launch = game.main.getPackageManager().getLaunchIntentForPackage(game.main.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        assertSame(game.main, MMFRuntime.inst);
        assertEquals("Gumball Machine", game.main.getApplicationInfo().loadLabel(game.main.getPackageManager()));
        // The runtime looks string ids up by name. The id found must equal the generated R
        // constant, and its text must be the text shipped with the app.
        int id = MMFRuntime.inst.getStringResourceByName("signin_other_error");
        assertEquals(R.string.signin_other_error, id);
        assertEquals("There was an issue with sign in, please try again later.", game.main.getString(id));
    }
}
