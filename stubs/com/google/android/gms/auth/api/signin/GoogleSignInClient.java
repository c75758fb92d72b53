// Stand-in for a Google Sign-In client.
package com.google.android.gms.auth.api.signin;

/**
 * Has no methods, unlike the real client, which offers sign-in and sign-out.
 */
public class GoogleSignInClient
{
}
