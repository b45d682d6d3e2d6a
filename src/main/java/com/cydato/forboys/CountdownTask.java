package com.cydato.forboys;

import android.view.View;
import android.widget.TextView;

/**
 * Ticks timeLeft down once a second by posting countdownTask again with a delay.
 */
final class CountdownTask implements Runnable {
    private Main activity;

    CountdownTask(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.paused) {
            activity.timeLeft--;
            ((TextView) activity.findViewById(R.id.txt_time)).setText(String.valueOf(activity.timeLeft));

            // Only an exact hit of zero ends the run. It stops both loops, shows the time-up
            // message and hands over to gameOverTask after 3 s, without re-posting itself.
            if (activity.timeLeft == 0) {
                activity.handler.removeCallbacks(activity.countdownTask);
                activity.handler.removeCallbacks(activity.gameLoop);
                activity.findViewById(R.id.btn_play).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.mess)).setText(R.string.time);
                activity.findViewById(R.id.mess).setVisibility(View.VISIBLE);
                if (!activity.prefs.getBoolean("mute", false) && activity.inForeground) {
                    activity.soundPool.play(activity.timeUpSoundId, 1, 1, 0, 0, 1);
                }
                activity.handler.postDelayed(activity.gameOverTask, 3000);
                return;
            }
        }
        // Runs again in a second, also while paused, when the clock does not tick.
        activity.handler.postDelayed(activity.countdownTask, 1000);
    }
}
