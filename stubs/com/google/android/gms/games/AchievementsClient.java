// Stand-in for the Play Games achievements client, over the achievements the service holds.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.tasks.Task;

import static com.google.android.gms.games.PlayGamesServer.*;

public class AchievementsClient
{
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        // Ignores forceReload and never marks the data stale; the real client goes back to the
        // server when forceReload is true.
        return answer(new AnnotatedData<>(new AchievementBuffer(achievements), false));
    }

    public void unlock(String id)
    {
        unlockImmediate(id);
    }

    public Task<Void> unlockImmediate(String id)
    {
        if (!signedIn) return answer(null);
        AchievementEntity a = achievement(id);
        if (a == null) return failure(GamesClientStatusCodes.ACHIEVEMENT_UNKNOWN);
        if (a.state != Achievement.STATE_UNLOCKED) {
            a.state = Achievement.STATE_UNLOCKED;
            a.lastUpdatedTimestamp = System.currentTimeMillis();
        }
        return answer(null);
    }

    public void increment(String id, int numSteps)
    {
        incrementImmediate(id, numSteps);
    }

    /** Adds steps up to the total, where the achievement unlocks; answers whether it is unlocked. */
    public Task<Boolean> incrementImmediate(String id, int numSteps)
    {
        if (!signedIn) return answer(null);
        AchievementEntity a = achievement(id);
        if (a == null) return failure(GamesClientStatusCodes.ACHIEVEMENT_UNKNOWN);
        if (a.type != Achievement.TYPE_INCREMENTAL) return failure(GamesClientStatusCodes.ACHIEVEMENT_NOT_INCREMENTAL);
        a.currentSteps = Math.min(a.totalSteps, a.currentSteps + numSteps);
        a.lastUpdatedTimestamp = System.currentTimeMillis();
        if (a.currentSteps == a.totalSteps) a.state = Achievement.STATE_UNLOCKED;
        return answer(a.state == Achievement.STATE_UNLOCKED);
    }

    public Task<Intent> getAchievementsIntent()
    {
        return answer(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
