// Stand-in for the Play Games players client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient
{
    public Task<Player> getCurrentPlayer() { return PlayGamesServer.answer(PlayGamesServer.player); }
}
