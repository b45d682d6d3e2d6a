/*
 * One frame of the driving game, posted on the handler as gameLoop every 10 ms. While not paused,
 * it moves the cars and pickups down by the road speed, resets any that leave range, and tests a
 * slightly shrunken hero rectangle against each car, time icon and coin. It then turns the pressed
 * buttons into steering and speed, keeps the hero on the road, and scrolls and wraps three road
 * segments. All state lives in fields of Main shared with CountdownTask and GameOverTask: a crash
 * stops the countdown and posts gameOverTask, which later removes this loop.
 */
package com.cydato.forboys;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

final class FrameUpdater implements Runnable {
    private Main activity;

    FrameUpdater(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While paused, nothing moves, but the loop keeps rescheduling itself.
        if (!activity.paused) {
            // Check collisions
            RectF hero = new RectF(
                    activity.hero.getX() + activity.scale(5),
                    activity.hero.getY() + activity.scale(5),
                    activity.hero.getX() + activity.hero.getWidth() - activity.scale(5),
                    activity.hero.getY() + activity.hero.getHeight() - activity.scale(5));

            // Indices 0 to 2 are read from cars, carSpeeds, timeIcons and coinIcons, so each list
            // needs at least three entries. A car moves by speedY minus its own speed, so at road
            // speed 8 and car speed 3 it drops 5 per frame, and a car faster than the road climbs.
            for (int i = 0; i < 3; i++) {
                // Move car down
                activity.cars.get(i).setY(activity.cars.get(i).getY() +
                        activity.speedY - activity.carSpeeds.get(i));
                // Move extras down at the same speed as the road
                activity.timeIcons.get(i).setY(activity.timeIcons.get(i).getY() + activity.speedY);
                activity.coinIcons.get(i).setY(activity.coinIcons.get(i).getY() + activity.speedY);

                // Remove stuff that's scrolled past
                if (activity.coinIcons.get(i).getY() > activity.roadHeight + activity.scale(50)) {
                    // Pickups are recycled once their top is more than scale(50) below roadHeight.
                    activity.resetCoin(i);
                }
                if (activity.timeIcons.get(i).getY() > activity.roadHeight + activity.scale(50)) {
                    activity.resetTimeIcon(i);
                }
                // Cars get a wider band: more than scale(100) below the road, or more than 1.5
                // road heights above it when a car outruns a slow hero.
                if ((activity.cars.get(i).getY() > activity.roadHeight + activity.scale(100)) ||
                        (activity.cars.get(i).getY() < -activity.roadHeight * 1.5)) {
                    activity.resetCar(i);
                }

                // If we are playing
                if (activity.hero.getVisibility() == View.VISIBLE) {
                    // Check for collision with the cars
                    if ((activity.cars.get(i).getVisibility() == View.VISIBLE) && (hero.intersect(new RectF(
                            activity.cars.get(i).getX() + activity.scale(1),
                            activity.cars.get(i).getY() + activity.scale(1),
                            activity.cars.get(i).getX() + activity.cars.get(i).getWidth() - activity.scale(1),
                            activity.cars.get(i).getY() + activity.cars.get(i).getHeight() - activity.scale(1))))) {
                        // Hiding the hero skips all later pickup and crash checks and, at the
                        // speed control below, makes the road brake to a stop.
                        activity.hero.setVisibility(View.GONE);
                        activity.findViewById(R.id.btn_play).setVisibility(View.GONE);
                        // Place explosion at correct place
                        activity.explosion.setX(activity.hero.getX() -
                                (activity.explosion.getWidth() - activity.hero.getWidth()) / 2);
                        activity.explosion.setY(activity.hero.getY() -
                                (activity.explosion.getHeight() - activity.hero.getHeight()) / 2);
                        activity.explodeAnimation.stop();
                        activity.explodeAnimation.start();
                        if (!activity.prefs.getBoolean("mute", false) && activity.inForeground) {
                            activity.soundPool.play(activity.explodeSoundId, 1, 1, 0, 0, 1);
                            activity.soundPool.play(activity.gameOverSoundId, 1, 1, 0, 0, 1);
                        }
                        ((TextView) activity.findViewById(R.id.mess)).setText(R.string.game_over);
                        activity.findViewById(R.id.mess).setVisibility(View.VISIBLE);
                        // Stops the countdownTask chain. gameOverTask then runs once after 3 s.
                        activity.handler.removeCallbacks(activity.countdownTask);
                        activity.handler.postDelayed(activity.gameOverTask, 3000);
                        // Leaves the loop, so cars and pickups with higher indices do not move
                        // this frame, but steering, braking and road scrolling below still run.
                        break;
                    }

                    // Check if we've collected a time icon
                    if ((activity.timeIcons.get(i).getVisibility() == View.VISIBLE) && RectF.intersects(hero, new RectF(
                            activity.timeIcons.get(i).getX() + activity.scale(3),
                            activity.timeIcons.get(i).getY() + activity.scale(3),
                            activity.timeIcons.get(i).getX() + activity.timeIcons.get(i).getWidth() - activity.scale(3),
                            activity.timeIcons.get(i).getY() + activity.timeIcons.get(i).getHeight() - activity.scale(3)))) {
                        // Hiding the icon means the visibility test stops it counting twice; the
                        // ten seconds feed the clock CountdownTask decrements once a second.
                        activity.timeIcons.get(i).setVisibility(View.GONE);
                        activity.timeLeft += 10;
                        ((TextView) activity.findViewById(R.id.txt_time)).setText(String.valueOf(activity.timeLeft));
                        if (!activity.prefs.getBoolean("mute", false) && activity.inForeground) {
                            activity.soundPool.play(activity.timeSoundId, 0.5f, 0.5f, 0, 0, 1);
                        }
                    }

                    // Check if we've collected a gold coin
                    if ((activity.coinIcons.get(i).getVisibility() == View.VISIBLE) && RectF.intersects(hero, new RectF(
                            activity.coinIcons.get(i).getX() + activity.scale(3),
                            activity.coinIcons.get(i).getY() + activity.scale(3),
                            activity.coinIcons.get(i).getX() + activity.coinIcons.get(i).getWidth() - activity.scale(3),
                            activity.coinIcons.get(i).getY() + activity.coinIcons.get(i).getHeight() - activity.scale(3)))) {
                        // Same one-time pickup rule as the time icon, worth 5 points.
                        activity.coinIcons.get(i).setVisibility(View.GONE);
                        // Increase the score
                        activity.score += 5;
                        if (!activity.prefs.getBoolean("mute", false) && activity.inForeground) {
                            activity.soundPool.play(activity.coinSoundId, 0.3f, 0.3f, 0, 0, 1);
                        }
                    }
                }
            }

            // Button steering control
            if (activity.findViewById(R.id.btn_left).isPressed()) {
                // Steering speeds up by scale(0.5) per frame, capped at scale(1) × speedY / 8. At
                // speedY 8 the cap is scale(1), and at standstill the car cannot steer.
                activity.speedX = Math.max(activity.speedX - activity.scale(0.5f),
                        -(activity.scale(1) * (activity.speedY / 8)));
            } else if (activity.findViewById(R.id.btn_right).isPressed()) {
                // Mirror of the left case, capped at +scale(1) × speedY / 8.
                activity.speedX = Math.min(activity.speedX + activity.scale(0.5f),
                        (activity.scale(1) * (activity.speedY / 8)));
            } else if (activity.speedX != 0.0f) {
                // With no button held, drift decays by 30% per frame (4, 2.8, 1.96, …) until the
                // snap to zero below.
                activity.speedX *= 0.7;
            }

            // Speed control
            if (activity.findViewById(R.id.btn_break).isPressed() || activity.hero.getVisibility() == View.GONE) {
                // Braking or a crash cuts speed by 5% per frame, so 8 becomes 7.6 and then 7.22,
                // until the snap to zero below.
                activity.speedY *= 0.95;
            } else {
                // Accelerates by scale(0.1) per frame up to scale(8), so full speed from
                // standstill takes 80 frames.
                activity.speedY = Math.min(activity.speedY + activity.scale(0.1f), activity.scale(8));
            }

            // Adjust horizontal position of the hero
            activity.hero.setX(activity.hero.getX() + activity.speedX);

            // Keep the hero on the road
            if (activity.hero.getX() < activity.roadWidth / 2 - activity.scale(75)) {
                // The left limit puts the hero's x at the road centre minus scale(75). Hitting it
                // halves speedX, so the car does not keep pushing at full speed.
                activity.hero.setX(activity.roadWidth / 2 - activity.scale(75));
                activity.speedX *= 0.5;
            }
            if (activity.hero.getX() > activity.roadWidth / 2 - activity.hero.getWidth() + activity.scale(75)) {
                // The right limit keeps the hero's right edge at the road centre plus scale(75).
                activity.hero.setX(activity.roadWidth / 2 - activity.hero.getWidth() + activity.scale(75));
                activity.speedX *= 0.5;
            }

            // Some sanity checks
            if (Math.abs(activity.speedY) < 0.1f) {
                activity.speedY = 0;
            }
            // Without this snap, the 0.7 decay would never reach zero and the hero would keep a
            // tiny tilt and drift.
            if (Math.abs(activity.speedX) < 0.1f) {
                activity.speedX = 0;
            }

            // Adjust hero rotation to the horizontal speed
            activity.hero.setRotation(activity.speedX * 3 / activity.scale(1));

            // Scroll road
            activity.roadBottom.setY(activity.roadBottom.getY() + activity.speedY);
            activity.roadMiddle.setY(activity.roadMiddle.getY() + activity.speedY);
            activity.roadTop.setY(activity.roadTop.getY() + activity.speedY);

            // Wrap road segments
            if (activity.roadBottom.getY() > activity.roadHeight) {
                // Each segment that drops past roadHeight is stacked directly above the one that
                // is then highest (bottom above top, middle above bottom, top above middle), so
                // the three keep covering the screen with no gap. With height 500 and top at -500,
                // bottom moves to -1000.
                activity.roadBottom.setY(activity.roadTop.getY() - activity.roadBottom.getHeight());
            }
            if (activity.roadMiddle.getY() > activity.roadHeight) {
                activity.roadMiddle.setY(activity.roadBottom.getY() - activity.roadMiddle.getHeight());
            }
            if (activity.roadTop.getY() > activity.roadHeight) {
                activity.roadTop.setY(activity.roadMiddle.getY() - activity.roadTop.getHeight());
            }
        }
        // Keep updating the frames even when not playing
        activity.handler.postDelayed(activity.gameLoop, 10);
    }
}
