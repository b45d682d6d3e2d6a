/* Stand-in for the games service's leaderboards. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    interface LoadPlayerScoreResult extends Result {
        /** The player's score, or null when the player has none on the leaderboard. */
        LeaderboardScore getScore();
    }

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId);

    void submitScore(GoogleApiClient client, String leaderboardId, long score);
}
