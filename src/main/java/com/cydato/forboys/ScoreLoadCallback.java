package com.cydato.forboys;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;

final class ScoreLoadCallback implements ResultCallback<Leaderboards.LoadPlayerScoreResult> {
    private Main activity;

    ScoreLoadCallback(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Leaderboards.LoadPlayerScoreResult highResult) {
        // Keeps the leaderboard best locally only when the status code is 0, a score exists and it
        // beats the stored value.
        // Keep the better of the stored and the leaderboard score
        if (highResult != null && highResult.getStatus().getStatusCode() == 0 &&
                highResult.getScore() != null && (int) highResult.getScore().getRawScore() >
                activity.prefs.getInt("score", 0)) {
            // The long raw score is narrowed to int. Values beyond int range wrap.
            activity.prefsEditor.putInt("score", (int) highResult.getScore().getRawScore());
            activity.prefsEditor.commit();
        }
    }
}
