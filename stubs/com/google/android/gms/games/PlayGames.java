// Stand-in for the Play Games client factory.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames
{
    /**
     * These stub clients ignore the activity, which the library binds them to.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(); }
    public static PlayersClient getPlayersClient(Activity activity) { return new PlayersClient(); }
    public static PlayerStatsClient getPlayerStatsClient(Activity activity) { return new PlayerStatsClient(); }
    public static AchievementsClient getAchievementsClient(Activity activity) { return new AchievementsClient(); }
}
