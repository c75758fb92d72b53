// Stand-in for a Play Games player.
package com.google.android.gms.games;

import android.net.Uri;

/**
 * A concrete class here, whereas the real Player is an interface.
 */
public class Player
{
    private final String displayName, playerId, hiResImageUrl;
    private final Uri hiResImageUri;

    public Player(String displayName, String playerId, String hiResImageUrl, Uri hiResImageUri)
    {
        this.displayName = displayName;
        this.playerId = playerId;
        this.hiResImageUrl = hiResImageUrl;
        this.hiResImageUri = hiResImageUri;
    }

    public String getDisplayName() { return displayName; }
    public String getPlayerId() { return playerId; }
    public String getHiResImageUrl() { return hiResImageUrl; }
    public Uri getHiResImageUri() { return hiResImageUri; }
}
