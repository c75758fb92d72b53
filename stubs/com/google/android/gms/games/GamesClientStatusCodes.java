// Stand-in for the Play Games status codes: the achievement codes that it gives, and the common ones.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesClientStatusCodes
{
    public static final int ACHIEVEMENT_UNKNOWN = 3001;
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    public static String getStatusCodeString(int statusCode)
    {
        // Names only these two achievement codes; the real class names many more.
        switch (statusCode) {
            case ACHIEVEMENT_UNKNOWN: return "ACHIEVEMENT_UNKNOWN";
            case ACHIEVEMENT_NOT_INCREMENTAL: return "ACHIEVEMENT_NOT_INCREMENTAL";
        }
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
