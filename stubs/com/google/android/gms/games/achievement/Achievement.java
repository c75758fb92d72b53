// Stand-in for a Play Games achievement: its state and type constants and what it tells.
package com.google.android.gms.games.achievement;

public interface Achievement
{
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();
    String getName();
    String getDescription();
    String getUnlockedImageUrl();
    String getRevealedImageUrl();
    int getState();
    int getType();
    int getCurrentSteps();
    int getTotalSteps();
    String getFormattedCurrentSteps();
    String getFormattedTotalSteps();
    long getLastUpdatedTimestamp();
    long getXpValue();
}
