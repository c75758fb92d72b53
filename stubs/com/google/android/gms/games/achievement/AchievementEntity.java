// Stand-in for one Play Games achievement row, as the service holds it or a copy of one.
package com.google.android.gms.games.achievement;

public class AchievementEntity implements Achievement
{
    public final String achievementId, name, description, unlockedImageUrl, revealedImageUrl;
    public final int type, totalSteps;
    public final long xpValue;
    public int state, currentSteps;
    public long lastUpdatedTimestamp;

    public AchievementEntity(String achievementId, String name, String description,
                             String unlockedImageUrl, String revealedImageUrl, int type, int state,
                             int currentSteps, int totalSteps, long lastUpdatedTimestamp, long xpValue)
    {
        this.achievementId = achievementId;
        this.name = name;
        this.description = description;
        this.unlockedImageUrl = unlockedImageUrl;
        this.revealedImageUrl = revealedImageUrl;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.xpValue = xpValue;
    }

    public AchievementEntity(Achievement a)
    {
        this(a.getAchievementId(), a.getName(), a.getDescription(), a.getUnlockedImageUrl(),
                a.getRevealedImageUrl(), a.getType(), a.getState(), a.getCurrentSteps(),
                a.getTotalSteps(), a.getLastUpdatedTimestamp(), a.getXpValue());
    }

    public String getAchievementId() { return achievementId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUnlockedImageUrl() { return unlockedImageUrl; }
    public String getRevealedImageUrl() { return revealedImageUrl; }
    public int getState() { return state; }
    public int getType() { return type; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return totalSteps; }
    /**
     * Plain decimal digits here; the real value is formatted for the user's locale.
     */
    public String getFormattedCurrentSteps() { return String.valueOf(currentSteps); }
    public String getFormattedTotalSteps() { return String.valueOf(totalSteps); }
    public long getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }
    public long getXpValue() { return xpValue; }
}
