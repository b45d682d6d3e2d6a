/*
 * Stand-in for Google Play Games: it keeps each client's best submitted score in memory per
 * leaderboard id and hands it back to a player-score load, with status code 0.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class Games {
    /**
     * Scores live only in memory, keyed by client object, unlike Play Games, which keeps them on
     * its servers.
     */
    private static final Map<GoogleApiClient, Map<String, Long>> BOARDS = new WeakHashMap<>();

    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards() {
        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
                String leaderboardId) {
            Long best = board(client).get(leaderboardId);
            LeaderboardScore score = best == null ? null : () -> best;
            LoadPlayerScoreResult result = new LoadPlayerScoreResult() {
                @Override
                public Status getStatus() {
                    return new Status(0);
                }

                @Override
                public LeaderboardScore getScore() {
                    return score;
                }
            };
            // The callback runs at once inside setResultCallback, unlike Play Games, which
            // delivers the result later.
            return callback -> callback.onResult(result);
        }

        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            board(client).merge(leaderboardId, score, Math::max);
        }
    };

    private static Map<String, Long> board(GoogleApiClient client) {
        return BOARDS.computeIfAbsent(client, c -> new HashMap<>());
    }

    private Games() {
    }
}
