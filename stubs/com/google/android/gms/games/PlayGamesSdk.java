// Stand-in for the Play Games SDK entry point; the stand-in has nothing to set up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
    public static void initialize(Context context) { }
}
