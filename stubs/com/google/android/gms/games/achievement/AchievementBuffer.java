// Stand-in for a loaded page of Play Games achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's buffer, this stub has no iterator.
 */
public class AchievementBuffer
{
    private List<? extends Achievement> rows;

    public AchievementBuffer(List<? extends Achievement> rows)
    {
        this.rows = new ArrayList<>(rows);
    }

    public int getCount() { return rows.size(); }
    public Achievement get(int position) { return rows.get(position); }
    public void release() { rows = null; }
}
