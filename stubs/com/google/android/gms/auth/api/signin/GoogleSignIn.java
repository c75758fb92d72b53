// Stand-in for Google Sign-In, over the Play Games service's account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.PlayGamesServer;

public final class GoogleSignIn
{
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient();
    }

    /** The signed-in account, or null while signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return PlayGamesServer.signedIn ? new GoogleSignInAccount(PlayGamesServer.email) : null;
    }
}
