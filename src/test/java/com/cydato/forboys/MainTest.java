/*
 * Drives Main through a Robolectric ActivityController on a paused Choreographer, advancing the
 * main looper's clock so the posted runnables, animations and layout run in order. The helpers
 * build up one another: open runs the lifecycle and lays out, start also presses start, frames
 * advances the clock, hit drops a view onto the hero, and crash hits a car and waits for the
 * result screen. The connectivity shadow switches the device offline and back, which the ad tests
 * use to check when an interstitial is requested. Sounds are checked through the sound pool's
 * shadow, and stored scores through Main's preferences.
 */
package com.cydato.forboys;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;
    /**
     * setActiveNetworkInfo(null) on this shadow makes the device offline.
     */
    private ShadowConnectivityManager network;
    /**
     * The network info present at build, kept so tests can go back online.
     */
    private NetworkInfo online;

    @Before
    public void build() {
        // Animation frames run as the clock goes, instead of advancing it.
        ShadowChoreographer.setPaused(true);
        // Builds the activity without running any lifecycle step yet.
        controller = Robolectric.buildActivity(Main.class);
        main = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = shadowOf(connectivity);
        online = connectivity.getActiveNetworkInfo();
    }

    private void open() {
        // setup runs create, start, post-create, resume and makes the activity visible.
        controller.setup();
        // Lays the views out.
        frames(2);
    }

    private void start() {
        open();
        main.findViewById(R.id.btn_start).performClick();
        // Lays the hero out, which was gone.
        frames(2);
    }

    private static void frames(int count) {
        // Advances the main looper clock by 10 ms per frame plus 5 ms and runs what falls due;
        // frames(2) moves 25 ms.
        ShadowLooper.idleMainLooper(10L * count + 5, MILLISECONDS);
    }

    /** Puts the view onto the hero and runs at least a frame. */
    private void hit(View view) {
        // Sharing the hero's top-left corner guarantees an overlap.
        view.setX(main.hero.getX());
        view.setY(main.hero.getY());
        frames(1);
    }

    /** Crashes into a car and waits for the result screen. */
    private void crash() {
        hit(main.cars.get(0));
        // Three seconds of clock reach the result screen, as crashes also checks.
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean played(int sound) {
        // The shadow records plays by raw resource id, not by the sound id load returned.
        return shadowOf(main.soundPool).wasResourcePlayed(sound);
    }

    @Test
    public void opensOnFirstScreen() {
        open();
        assertTrue(shown(R.id.menu));
        assertFalse(shown(R.id.game));
        // A positive id shows the sound pool loaded the sounds.
        assertTrue(main.resultSoundId > 0);
        // Both hold after setup: onStart connects and onCreate requests the first ad while online.
        assertTrue(main.gamesClient().isConnected());
        assertTrue(main.interstitialAd.isLoaded());
    }

    @Test
    public void startsRun() {
        start();
        assertTrue(shown(R.id.game) && shown(R.id.btn_play) && shown(R.id.btn_left) && shown(R.id.btn_break));
        assertFalse(shown(R.id.menu));
        assertEquals(0, main.score);
        assertEquals(String.valueOf(main.timeLeft), text(R.id.txt_time));
        assertEquals(View.VISIBLE, main.hero.getVisibility());
        for (View car : main.cars) {
            // place puts each car above the top edge, so its y is negative.
            assertTrue(car.getVisibility() == View.VISIBLE && car.getY() < 0);
        }
        assertTrue(main.controlsFader.isStarted());
        assertTrue(main.handler.hasCallbacks(main.gameLoop) && main.handler.hasCallbacks(main.countdownTask));
    }

    @Test
    public void drives() {
        start();
        // 20 frames give the hero time to gain speed and the road time to move down.
        frames(20);
        float speed = main.speedY;
        assertTrue(speed > 0 && main.roadBottom.getY() > 0);
        main.findViewById(R.id.btn_break).setPressed(true);
        frames(5);
        assertTrue(main.speedY < speed);
        main.findViewById(R.id.btn_break).setPressed(false);

        float x = main.hero.getX();
        main.findViewById(R.id.btn_left).setPressed(true);
        frames(5);
        assertTrue(main.hero.getX() < x);
        main.hero.setX(0);
        frames(1);
        // Pushed past the left, the hero comes back to the same left bound that place uses.
        assertEquals(main.roadWidth / 2 - main.scale(75), main.hero.getX(), 0.01);

        // A tile past the bottom must move above the top tile, and a car and coin past the bottom
        // must be placed above the screen again.
        main.roadBottom.setY(main.roadHeight + 1);
        main.cars.get(1).setY(main.roadHeight + main.scale(150));
        main.coinIcons.get(1).setY(main.roadHeight + main.scale(100));
        frames(1);
        assertTrue(main.roadBottom.getY() < main.roadTop.getY());
        assertTrue(main.cars.get(1).getY() < 0 && main.coinIcons.get(1).getY() < 0);
    }

    @Test
    public void picksUpTime() {
        start();
        hit(main.timeIcons.get(0));
        assertEquals(View.GONE, main.timeIcons.get(0).getVisibility());
        // One time icon adds 10 to the starting 30.
        assertEquals("40", text(R.id.txt_time));
        assertTrue(played(R.raw.time));
    }

    @Test
    public void picksUpCoin() {
        start();
        hit(main.coinIcons.get(0));
        assertEquals(View.GONE, main.coinIcons.get(0).getVisibility());
        // One coin is worth 5.
        assertEquals(5, main.score);
        assertTrue(played(R.raw.coin));
    }

    @Test
    public void crashes() {
        start();
        hit(main.cars.get(0));
        assertEquals(View.GONE, main.hero.getVisibility());
        assertTrue(main.explodeAnimation.isRunning());
        assertTrue(played(R.raw.explode) && played(R.raw.game_over));
        assertEquals(main.getString(R.string.game_over), text(R.id.mess));
        // A crash stops the countdown at once, before the result screen appears.
        assertFalse(main.handler.hasCallbacks(main.countdownTask));
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertTrue(shown(R.id.result));
    }

    @Test
    public void runsOutOfTime() {
        start();
        // Held brakes keep the cars away from the hero.
        main.findViewById(R.id.btn_break).setPressed(true);
        // With one second left, the next tick after 1000 ms ends the run.
        main.timeLeft = 1;
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(main.getString(R.string.time), text(R.id.mess));
        assertTrue(played(R.raw.time_up));
        // Running out of time stops both the loop and the countdown.
        assertFalse(main.handler.hasCallbacks(main.gameLoop) || main.handler.hasCallbacks(main.countdownTask));
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertTrue(shown(R.id.result));
    }

    @Test
    public void holdsRunStill() {
        start();
        frames(10);
        // The play button pauses; five seconds later time, road and cars must not have moved.
        main.findViewById(R.id.btn_play).performClick();
        int time = main.timeLeft;
        float road = main.roadBottom.getY();
        float car = main.cars.get(0).getY();
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertEquals(time, main.timeLeft);
        assertEquals(road, main.roadBottom.getY(), 0);
        assertEquals(car, main.cars.get(0).getY(), 0);

        // Brakes are held so no car reaches the hero while the run goes on again.
        main.findViewById(R.id.btn_break).setPressed(true);
        main.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(time - 1, main.timeLeft);
    }

    @Test
    public void showsResult() {
        start();
        hit(main.coinIcons.get(0));
        // Offline from here, so the ad shown at the result cannot be replaced by a new load.
        network.setActiveNetworkInfo(null);
        crash();
        assertTrue(shown(R.id.result));
        // The one coin gives 5, which also becomes the stored best.
        assertEquals(main.getString(R.string.score) + " 5", text(R.id.txt_result));
        assertEquals(main.getString(R.string.high_score) + " 5", text(R.id.txt_high_result));
        assertEquals(5, main.prefs.getInt("score", 0));
        assertTrue(played(R.raw.result));
        assertFalse(main.controlsFader.isStarted() || main.handler.hasCallbacks(main.gameLoop));
        // The loaded ad was shown, and offline no other was asked for.
        assertFalse(main.interstitialAd.isLoaded());

        // A lower run keeps the best.
        main.findViewById(R.id.btn_again).performClick();
        // One frame lets the restarted run come up before the second crash, which scores 0.
        frames(1);
        assertTrue(shown(R.id.game));
        crash();
        assertEquals(main.getString(R.string.high_score) + " 5", text(R.id.txt_high_result));
    }

    @Test
    public void closingAdRequestsNextOnlyOnline() {
        open();
        network.setActiveNetworkInfo(null);
        main.interstitialAd.show();
        assertFalse(main.interstitialAd.isLoaded());
        network.setActiveNetworkInfo(online);
        main.interstitialAd.show();
        assertTrue(main.interstitialAd.isLoaded());
    }

    @Test
    public void adIsRequestedOnlyOnline() {
        network.setActiveNetworkInfo(null);
        start();
        assertFalse(main.interstitialAd.isLoaded());
        network.setActiveNetworkInfo(online);
        crash();
        assertTrue(main.interstitialAd.isLoaded());
    }

    @Test
    public void keepsLeaderboardBest() {
        start();
        hit(main.coinIcons.get(0));
        crash();
        // Clearing preferences leaves the leaderboard as the only source of the 5 that must come
        // back.
        main.prefsEditor.clear().commit();
        // Stopping disconnects; starting again reconnects and reloads the leaderboard score.
        controller.pause().stop();
        assertFalse(main.gamesClient().isConnected());
        controller.start().resume();
        assertEquals(5, main.prefs.getInt("score", 0));

        // A lower leaderboard score leaves the stored best.
        main.prefsEditor.putInt("score", 7).commit();
        // The leaderboard holds 5, lower than the stored 7, so 7 must stay.
        controller.pause().stop().start().resume();
        assertEquals(7, main.prefs.getInt("score", 0));
    }

    @Test
    public void failedScoreLoadLeavesBest() {
        open();
        new ScoreLoadCallback(main).onResult(new Leaderboards.LoadPlayerScoreResult() {
            @Override
            public Status getStatus() {
                // Any non-zero code is a failure, so the 100 in the result must not be stored.
                return new Status(4);
            }

            @Override
            public LeaderboardScore getScore() {
                return () -> 100;
            }
        });
        assertEquals(0, main.prefs.getInt("score", 0));
    }

    @Test
    public void muteAndBackgroundSilenceSounds() {
        open();
        // performClick toggles the checkbox, whose listener saves mute.
        main.findViewById(R.id.chk_mute).performClick();
        assertTrue(main.prefs.getBoolean("mute", false));
        main.findViewById(R.id.btn_start).performClick();
        frames(1);
        hit(main.coinIcons.get(0));
        assertFalse(played(R.raw.coin));

        main.findViewById(R.id.chk_mute).performClick();
        // Unmuted but paused, so inForeground is false and the coin must stay silent.
        controller.pause();
        hit(main.coinIcons.get(1));
        assertFalse(played(R.raw.coin));
        // Back in the foreground and unmuted, the third coin must sound.
        controller.resume();
        hit(main.coinIcons.get(2));
        assertTrue(played(R.raw.coin));
    }
}
