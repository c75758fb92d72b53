// Stand-in for the Play Games sign-in client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import static com.google.android.gms.games.PlayGamesServer.*;

public class GamesSignInClient
{
    public Task<AuthenticationResult> isAuthenticated()
    {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    /** Signs the device's account in; with no account the player is left signed out. */
    public Task<AuthenticationResult> signIn()
    {
        // Shows no sign-in UI, unlike the real client; the outcome comes only from the server
        // fields.
        if (signInFailure != 0) return failure(signInFailure);
        if (player != null) signedIn = true;
        return isAuthenticated();
    }
}
