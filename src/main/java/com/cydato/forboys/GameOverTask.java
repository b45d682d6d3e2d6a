/*
 * Runs once, 3 s after time-up or a crash, to end a round. It shows the result screen and stops
 * the frame loop, the countdown, any other pending post of itself and the controls fader. It
 * stores the score if it beats the saved best and shows both values. When a games client is
 * connected, it submits the saved best to the leaderboard. It then shows a loaded interstitial, or
 * starts a load if none is loading and a network is active.
 */
package com.cydato.forboys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.games.Games;

final class GameOverTask implements Runnable {
    private Main activity;

    GameOverTask(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showScreen(R.id.result);
        // Removing all three tasks leaves nothing on the handler from this round, so pause-time
        // rescheduling cannot restart play behind the result screen.
        activity.handler.removeCallbacks(activity.gameLoop);
        activity.handler.removeCallbacks(activity.gameOverTask);
        activity.handler.removeCallbacks(activity.countdownTask);
        activity.controlsFader.cancel();

        // If we broke the record
        if (activity.score > activity.prefs.getInt("score", 0)) {
            // The "score" key holds the best score, which ScoreLoadCallback may also raise from
            // the leaderboard.
            activity.prefsEditor.putInt("score", activity.score);
            activity.prefsEditor.commit();
        }

        // Show scores
        ((TextView) activity.findViewById(R.id.txt_result)).setText(activity.getString(R.string.score) +
                " " + activity.score);
        ((TextView) activity.findViewById(R.id.txt_high_result)).setText(activity.getString(R.string.high_score) +
                " " + activity.prefs.getInt("score", 0));

        // If connected to Google Play Games
        if (activity.gamesClient().isConnected()) {
            // Submits the stored best, which after the update above is the higher of this round
            // and earlier rounds, not just this round's score.
            Games.Leaderboards.submitScore(
                    activity.gamesClient(),
                    activity.getString(R.string.leaderboard),
                    activity.prefs.getInt("score", 0));
        }

        if (!activity.prefs.getBoolean("mute", false) && activity.inForeground) {
            activity.soundPool.play(activity.resultSoundId, 1, 1, 0, 0, 1);
        }

        // Try to display ad
        if (activity.interstitialAd != null) {
            // If an ad is loaded...
            if (activity.interstitialAd.isLoaded()) {
                // ...display it
                activity.interstitialAd.show();
            } else if (!activity.interstitialAd.isLoading()) {
                // Otherwise if there is no ad loading and we're online...
                if (((ConnectivityManager) activity.getSystemService(
                        Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                    // ...then load an ad
                    activity.interstitialAd.loadAd(activity.adRequest);
                }
            }
        }
    }
}
