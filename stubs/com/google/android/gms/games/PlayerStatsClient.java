// Stand-in for the Play Games player stats client.
package com.google.android.gms.games;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;

public class PlayerStatsClient
{
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload)
    {
        // forceReload is ignored, and the data is never marked stale.
        return PlayGamesServer.answer(new AnnotatedData<>(PlayGamesServer.stats, false));
    }
}
