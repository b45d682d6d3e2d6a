/* Stand-in for the games service's score of a player on a leaderboard. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}
