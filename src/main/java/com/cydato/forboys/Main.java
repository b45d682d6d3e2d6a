/*
 * Sets up and starts one run of a driving game. onCreate loads six sounds, inserts the road tiles,
 * three time icons, three coins, three cars, the hero and the explosion into field beneath its
 * screens, and wires the buttons, the mute preference, the games client and the interstitial ad.
 * startGame reads the laid-out field size, resets score, timer and speeds, stacks the road tiles,
 * places the hero and every icon and car, shows the game screen, and posts gameLoop at once and
 * countdownTask a second later. The games client connects in onStart and disconnects in onStop,
 * and each connection loads the player's leaderboard score into a ScoreLoadCallback. Most state
 * sits in package-private fields that the tests in this package read and set.
 */
package com.cydato.forboys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The launcher activity. It builds the road, the cars, the icons and the screens, and joins the
 * game's runnables, the games client and the interstitial ad.
 */
public class Main extends Activity implements GoogleApiClient.ConnectionCallbacks {
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    boolean paused;
    /**
     * Set to 30 by startGame and shown in txt_time.
     */
    int timeLeft;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread, where views may be
     * changed.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These three are built during field initialization, before onCreate, so views, prefs and the
     * sound pool are still null when their constructors run.
     */
    final Runnable gameLoop = new FrameUpdater(this);
    final Runnable countdownTask = new CountdownTask(this);
    final Runnable gameOverTask = new GameOverTask(this);
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * True only between onResume and onPause.
     */
    boolean inForeground;
    SoundPool soundPool;
    int explodeSoundId;
    int gameOverSoundId;
    int timeSoundId;
    int coinSoundId;
    int timeUpSoundId;
    int resultSoundId;
    View hero;
    /**
     * Parallel to carSpeeds by index: resetCar(i) places cars.get(i) and writes carSpeeds.set(i,
     * ...).
     */
    final List<View> cars = new ArrayList<>();
    final List<Float> carSpeeds = new ArrayList<>();
    final List<View> timeIcons = new ArrayList<>();
    final List<View> coinIcons = new ArrayList<>();
    float speedX;
    float speedY;
    /**
     * Copied from field's size at each startGame, so they are 0 until the first run starts; place
     * and startGame position views with them.
     */
    float roadWidth;
    float roadHeight;
    View explosion;
    AnimationDrawable explodeAnimation;
    int score;
    View roadBottom;
    View roadMiddle;
    View roadTop;
    Animator controlsFader;
    private GoogleApiClient gamesClient;
    private FrameLayout field;
    /**
     * Count of images inserted so far. addImage inserts at this index, so the images stay below
     * the children the layout already gave field, and each new image is drawn above the earlier
     * ones.
     */
    private int layers;
    private final Random random = new Random();

    /**
     * Everything built here is reused by every run; startGame only repositions and resets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        prefs = getPreferences(MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // At most four sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        explodeSoundId = soundPool.load(this, R.raw.explode, 1);
        gameOverSoundId = soundPool.load(this, R.raw.game_over, 1);
        timeSoundId = soundPool.load(this, R.raw.time, 1);
        coinSoundId = soundPool.load(this, R.raw.coin, 1);
        timeUpSoundId = soundPool.load(this, R.raw.time_up, 1);
        resultSoundId = soundPool.load(this, R.raw.result, 1);

        // The road, the icons, the cars, the hero and the explosion lie under the screens.
        field = findViewById(R.id.field);
        // 170 dp in pixels, e.g. 340 px at density 2; each tile is as tall as field.
        int road = (int) scale(170);
        roadBottom = addImage(R.drawable.road, road, ViewGroup.LayoutParams.MATCH_PARENT);
        roadMiddle = addImage(R.drawable.road, road, ViewGroup.LayoutParams.MATCH_PARENT);
        roadTop = addImage(R.drawable.road, road, ViewGroup.LayoutParams.MATCH_PARENT);
        // Within one pass a time icon, a coin and a car are added, so the hero and explosion added
        // afterwards are drawn over all of them.
        for (int i = 0; i < 3; i++) {
            timeIcons.add(addImage(R.drawable.time_icon, (int) scale(30), (int) scale(30)));
            coinIcons.add(addImage(R.drawable.coin, (int) scale(30), (int) scale(30)));
            cars.add(addImage(R.drawable.car, (int) scale(40), (int) scale(70)));
            // A placeholder for each car, because resetCar uses set, which needs the index to
            // exist already.
            carSpeeds.add(0f);
        }
        hero = addImage(R.drawable.hero, (int) scale(40), (int) scale(70));
        explosion = addImage(R.drawable.explosion, (int) scale(100), (int) scale(100));
        for (View shown : new View[] {roadBottom, roadMiddle, roadTop, explosion}) {
            ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            // Only these four become visible here; the icons, cars and hero stay gone until place
            // or startGame shows them.
            shown.setVisibility(View.VISIBLE);
        }
        // Holds only if the explosion drawable is an animation list; any other drawable makes this
        // cast throw.
        explodeAnimation = (AnimationDrawable) ((ImageView) explosion).getDrawable();

        // Started by each startGame: after a 3 s delay the controls fade to 30% alpha over 2 s.
        controlsFader = ObjectAnimator.ofFloat(findViewById(R.id.controls), View.ALPHA, 1f, 0.3f);
        controlsFader.setStartDelay(3000);
        controlsFader.setDuration(2000);

        findViewById(R.id.btn_start).setOnClickListener(v -> startGame());
        findViewById(R.id.btn_again).setOnClickListener(v -> startGame());
        // Only flips the flag; whatever reads paused decides what stops.
        findViewById(R.id.btn_play).setOnClickListener(v -> paused = !paused);
        CheckBox mute = findViewById(R.id.chk_mute);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire the listener and write the preference back.
        mute.setChecked(prefs.getBoolean("mute", false));
        // commit writes the preference synchronously, before the click handler returns.
        mute.setOnCheckedChangeListener((button, checked) -> prefsEditor.putBoolean("mute", checked).commit());

        gamesClient = new GoogleApiClient(this);
        adRequest = new AdRequest();
        interstitialAd = new InterstitialAd();
        AdClosedListener adListener = new AdClosedListener(this);
        interstitialAd.setAdListener(adListener);
        // Requests the first interstitial when online, as a closed one requests the next.
        adListener.onAdClosed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start means the leaderboard score is loaded again each time the
        // activity comes back.
        gamesClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass call, so nothing checking it during the pause sees the
        // activity as in the foreground.
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        gamesClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The callback is given this activity so it can act on the loaded result.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gamesClient, getString(R.string.leaderboard))
                .setResultCallback(new ScoreLoadCallback(this));
    }

    GoogleApiClient gamesClient() {
        return gamesClient;
    }

    /** Turns density-independent pixels into pixels. */
    float scale(float dp) {
        // E.g. scale(40) at density 2.5 gives 100 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Shows one of the screens menu, game and result, and hides the others. */
    void showScreen(int screen) {
        // An id other than these three hides all of them.
        for (int id : new int[] {R.id.menu, R.id.game, R.id.result}) {
            findViewById(id).setVisibility(id == screen ? View.VISIBLE : View.GONE);
        }
    }

    void resetCar(int i) {
        place(cars.get(i), 1);
        // Speed is 1 to 4 dp in pixels; a draw of 0.5 gives scale(2.5), 5 px at density 2.
        carSpeeds.set(i, scale(1 + random.nextFloat() * 3));
    }

    void resetCoin(int i) {
        place(coinIcons.get(i), 1);
    }

    void resetTimeIcon(int i) {
        // A spread of 3 starts time icons up to three road heights above the screen, against one
        // for cars and coins.
        place(timeIcons.get(i), 3);
    }

    /** Shows the view on the road above the screen, up to spread road heights above it. */
    private void place(View view, float spread) {
        ViewGroup.LayoutParams size = view.getLayoutParams();
        // Left edge of a 150 dp span centred on field; the random offset keeps the whole view
        // inside it. With roadWidth 720 px, density 2 and an 80 px car, x falls in 210 to 430 px.
        view.setX(roadWidth / 2 - scale(75) + random.nextFloat() * (scale(150) - size.width));
        // Between just above the top edge, at minus the view's height, and spread road heights
        // higher still.
        view.setY(-size.height - random.nextFloat() * roadHeight * spread);
        view.setVisibility(View.VISIBLE);
    }

    private View addImage(int drawable, int width, int height) {
        ImageView image = new ImageView(this);
        image.setImageResource(drawable);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setVisibility(View.GONE);
        // These layout params carry the width and height that place and startGame read back.
        field.addView(image, layers++, new FrameLayout.LayoutParams(width, height));
        return image;
    }

    private void startGame() {
        // Needs field to be laid out; before layout both sizes are 0 and every view lands at the
        // left and top.
        roadWidth = field.getWidth();
        roadHeight = field.getHeight();
        score = 0;
        timeLeft = 30;
        paused = false;
        speedX = 0;
        speedY = 0;
        // Tiles at 0, -H and -2H stack upward to cover three field heights.
        roadBottom.setY(0);
        roadMiddle.setY(-roadHeight);
        roadTop.setY(-2 * roadHeight);
        hero.setX(roadWidth / 2 - hero.getLayoutParams().width / 2f);
        // Hero sits 60 dp above the bottom edge, horizontally centred.
        hero.setY(roadHeight - hero.getLayoutParams().height - scale(60));
        hero.setRotation(0);
        hero.setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            resetCar(i);
            resetCoin(i);
            resetTimeIcon(i);
        }
        ((TextView) findViewById(R.id.txt_time)).setText(String.valueOf(timeLeft));
        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        findViewById(R.id.mess).setVisibility(View.GONE);
        showScreen(R.id.game);
        controlsFader.start();
        handler.post(gameLoop);
        // The first countdown tick comes a second after the start, while the loop begins on the
        // next main-thread pass.
        handler.postDelayed(countdownTask, 1000);
    }
}
