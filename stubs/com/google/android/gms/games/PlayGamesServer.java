// Stand-in for the Google Play Games service as this device sees it: the one place that holds
// its state, which the start example or a test seeds. Every answer of the stand-in clients
// comes from here.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class PlayGamesServer
{
    /** The device's account, or null when it has none. */
    public static Player player;
    public static String email;
    public static boolean signedIn;
    /** When not 0, the status code an interactive sign-in fails with (12501: the user cancelled). */
    public static int signInFailure;
    public static PlayerStats stats;
    public static final List<AchievementEntity> achievements = new ArrayList<>();

    private PlayGamesServer() { }

    public static void reset()
    {
        player = null;
        email = null;
        signedIn = false;
        signInFailure = 0;
        stats = null;
        achievements.clear();
    }

    static AchievementEntity achievement(String id)
    {
        for (AchievementEntity a : achievements) if (a.getAchievementId().equals(id)) return a;
        return null;
    }

    static <T> Task<T> failure(int statusCode)
    {
        String text = GamesClientStatusCodes.getStatusCodeString(statusCode);
        return Tasks.forException(new ApiException(new Status(statusCode, text)));
    }

    /** The answer to a signed-in player's request. */
    static <T> Task<T> answer(T result)
    {
        return signedIn ? Tasks.forResult(result) : failure(CommonStatusCodes.SIGN_IN_REQUIRED);
    }
}
