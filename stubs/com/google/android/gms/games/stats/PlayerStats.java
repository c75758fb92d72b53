// Stand-in for a Play Games player's stats.
package com.google.android.gms.games.stats;

/**
 * A concrete class here, whereas the real PlayerStats is an interface.
 */
public class PlayerStats
{
    private final float averageSessionLength, sessionPercentile, spendPercentile;
    private final int daysSinceLastPlayed, numberOfPurchases, numberOfSessions;

    public PlayerStats(float averageSessionLength, int daysSinceLastPlayed, int numberOfPurchases,
                       int numberOfSessions, float sessionPercentile, float spendPercentile)
    {
        this.averageSessionLength = averageSessionLength;
        this.daysSinceLastPlayed = daysSinceLastPlayed;
        this.numberOfPurchases = numberOfPurchases;
        this.numberOfSessions = numberOfSessions;
        this.sessionPercentile = sessionPercentile;
        this.spendPercentile = spendPercentile;
    }

    public float getAverageSessionLength() { return averageSessionLength; }
    public int getDaysSinceLastPlayed() { return daysSinceLastPlayed; }
    public int getNumberOfPurchases() { return numberOfPurchases; }
    public int getNumberOfSessions() { return numberOfSessions; }
    public float getSessionPercentile() { return sessionPercentile; }
    public float getSpendPercentile() { return spendPercentile; }
}
