/*
 * Draws the match scene and HUD into a new 128x128 image on each render call, reading state from a
 * GameLoop that runs on its own thread and from that loop's Match (units, ball controller, current
 * and pending unit). startMatch stops any earlier loop thread, resets the shared static counters
 * and flags, then starts a fresh thread. render draws more than pixels: it advances the wave and
 * bob counter, ticks unit animations, decrements the swim-off countdown and banner timer, and
 * calls resetRound when a banner runs out. load must build every image and the per-team sprite
 * tables before render runs, and unload drops them again. Key presses are mostly forwarded to the
 * loop; a few keys pause the game or switch the screen at index 1 instead.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image fields and sprite tables stay null until load runs and are cleared again by unload, so
 * render needs isLoaded to be true.
 */
public final class MatchScreen implements Screen {

	/**
	 * Runs on the thread created in startMatch, while render and the key handlers read and change
	 * its fields from the calling thread.
	 */
	public GameLoop gameLoop;
	/**
	 * A 128x128 view over a 660x320 map. render passes it the ball position, then applies it as a
	 * translation of the Graphics.
	 */
	private Viewport camera;
	private BitmapFont textFont;
	private BitmapFont numberFont;
	/**
	 * The large set marks the current unit and the small set marks the pending unit. bigArrow and
	 * arrow are drawn above a unit that is on screen; the left and right images pin to a screen
	 * edge when it is not.
	 */
	private Image leftArrow, rightArrow, rightArrowSmall, leftArrowSmall, bigArrow, arrow;
	private Image ball;
	private Image timerBox;
	private Image goImage;
	private Image dot;
	private Image goalImage;
	private Image goalMarker;
	private Image cursor;
	private Image rightGoal, leftGoal, rightGoalBack, leftGoalBack;
	private Image shadowBall;
	private Image leftStripe, rightStripe, bottomStripe;
	private Image panel;
	private Image waveBack, waveFront;
	private Image adBanner;
	/**
	 * Indexed as [state & 0xFF][counter]. load fills rows 0 to 13 of both tables, and the two
	 * tables have the same row lengths.
	 */
	private FrameAnimation[][] ownSprites, rivalSprites;
	/**
	 * A deep copy of formationOffsets. load rebuilds it before the rival team, so the two teams'
	 * animations receive separate arrays.
	 */
	private int[][][][] offsets;
	// Per-frame image offsets for every player animation state
	private static int[][][][] formationOffsets = {
			{ { { 0, 0 } }, { { 14, 6 } }, { { 0, 6 } }, { { 14, 10 } } },
			{ { { -3, 12 } }, 
			{ { -1, 7 }, { -4, -2 } }, 
			{ { -3, 12 }, { -2, 2 } }, 
			{ { 1, 17 } } },
			{ { { -3, 12 } }, 
			{ { -1, 7 }, { -4, -2 } }, 
			{ { -3, 12 }, { -2, 2 } }, 
			{ { 1, 17 } } },
			{ { { 0, 0 } }, { { 14, 6 } }, { { 0, 6 } }, { { 14, 10 } } },
			{ { { 5, 0 }, { 7, -6 } }, { { 0, 3 }, { -1, -4 } }, { { 5, 2 } } },
			{ { { 5, 0 }, { 7, -6 } }, { { 0, 3 }, { -1, -4 } }, { { 5, 2 } } },
			{ { { 0, 0 } }, { { 6, 7 } }, { { 11, 0 } }, { { 5, 6 } } },
			{ { { 0, 7 } }, { { 0, 7 } }, { { 1, 0 } } },
			{ { { 0, 7 } }, { { 0, 7 } }, { { 1, 0 } } },
			{ { { 0, 0 } }, { { 0, 1 } }, { { 1, 0 } }, { { 4, 1 } } },
			{ { { 3, 0 } }, { { 0, 5 } } },
			{ { { 3, 0 } }, { { 0, 1 } } },
			{ { { 3, 0 } }, { { 0, 5 } } },
			{ { { 3, 0 } }, { { 0, 1 } } }, };
	/**
	 * Counts renders left on the goal or quarter banner. Only the step that lands exactly on zero
	 * ends a banner, so it must be positive when a banner starts. While both banners show, it
	 * drops by two per render.
	 */
	public static int bannerTimer;
	/**
	 * Three colour pairs, passed unchanged to both bitmap fonts in load.
	 */
	private static final int[][] fontColors = { { 0xf60000, 0xf60000 }, { 0xffffff, 0xffffff }, { 0xf5f600, 0xf5f600 } };
	/**
	 * Cycles 0..8, advancing once per render. It drives the wave swap, the goal bobbing and the
	 * ball bob.
	 */
	private int frame;
	/**
	 * Drawn at the top right with number-font frame 1. startMatch zeroes it, and it is separate
	 * from GameLoop.score.
	 */
	public static int score;
	/**
	 * Five background tiles and two wave tiles, loaded in load from /graphics/bg.
	 */
	private Image[] backgroundTiles, waveImages;
	private boolean loaded;
	/**
	 * render indexes this with gameLoop.quarter, which startMatch sets to 0.
	 */
	private static String[] quarterNames = { "1st", "2nd", "3rd", "4th" };
	/**
	 * Static, so it is shared by every instance, and startMatch on any instance stops the thread
	 * started by another.
	 */
	private static Thread loopThread;

	/**
	 * Builds the loop and the camera but loads no images, so load must still run before render.
	 */
	public MatchScreen() {
		gameLoop = new GameLoop();
		camera = new Viewport(128, 128);
		camera.setMapSize(660, 320);
	}

	/**
	 * Stops any earlier loop, resets the shared match state, then starts a new loop thread. The
	 * reset happens before start, so the new thread begins with fresh values.
	 */
	public void startMatch() {
		if (loopThread != null) {
			// The busy-wait ends only when the old loop's run returns after it sees stopped. The
			// new thread is made only after that.
			GameLoop.stopped = true;
			while (loopThread.isAlive())
				;
			loopThread = null;
		}
		loopThread = new Thread(gameLoop);
		GameLoop.stopped = false;
		GameLoop.paused = false;
		GameLoop.score = 0;
		score = 0;
		GameLoop.rivalScore = 0;
		gameLoop.quarter = 0;
		// Opens with the quarter banner. It shows "1st Qtr" for 20 renders, then clears roundOver
		// and calls resetRound.
		GameLoop.roundOver = true;
		bannerTimer = 20;
		// 90000 ms shows as 01:30 on the HUD.
		gameLoop.timeLeft = 90000;
		GameLoop.roundTimer = 90000;
		// Shows "Swim Off" for 25 renders (24 down to 0), and only once the opening banner has
		// cleared.
		GameLoop.countdown = 24;
		gameLoop.match = new Match();
		loopThread.start();
	}

	/**
	 * Builds one frame in layers: arena background, waves, back goal parts, units with their
	 * markers, the free ball, front goal parts, then the screen-fixed HUD and banners. Each call
	 * also changes countdown, bannerTimer, frame and the units' animation state.
	 */
	public Image render() {
		// A new image is made every call, so callers get a separate frame each time.
		Image img = Image.createImage(128, 128);
		Graphics g = img.getGraphics();
		// Scales model coordinates to map pixels: y by 17/128 and x by 314/2048. For example,
		// ballY 640 gives cy = 10880 >> 7 = 85.
		int cy = (gameLoop.match.getController().getBallY() * 17) >> 7;
		int cx = (gameLoop.match.getController().getBallX() * 314) >> 11;

		// Widens x as y grows. With ballX 2048 (cx 314) and cy 85: 314 * (85 >> 2) / 278 = 314 *
		// 21 / 278 = 23, so cx becomes 337. The same formula places every unit.
		cx += cx * (cy >> 2) / 278;
		// 330 and 219 move the projected origin into the 660x320 map. The ball example above lands
		// at (667, 304).
		camera.setImage(ball, cx + (16 * 20 + 10), cy + (108 + 111));
		// From here on, g is translated. The HUD later subtracts getTranslateX and getTranslateY
		// so that it stays fixed to the screen.
		camera.applyCamera(g);
		// The shading starts at the screen's left edge in map coordinates, so it follows the
		// camera horizontally.
		GameUtils.drawShading(g, 0 - g.getTranslateX(), 108, 128, 212, 0xE4DFDB, 0xE2DDD9, 1);
		for (int i = 0; i < 5; i++)
			g.drawImage(adBanner, 0 + i * adBanner.getWidth(), 108, Graphics.LEFT | Graphics.TOP);
		// Six stripes along the bottom at y 305 from x 10, and five along the top at y 120 from x
		// 60.
		for (int i = 0; i < 6; i++) {
			g.drawImage(bottomStripe, 10 + i * bottomStripe.getWidth(), 305, Graphics.LEFT | Graphics.TOP);
			if (i != 5)
				g.drawImage(bottomStripe, 60 + i * bottomStripe.getWidth(), 108 + 12, Graphics.LEFT | Graphics.TOP);
		}
		// The right stripes step right and down and the left stripes step left and down. Each copy
		// overlaps the previous one by 4 pixels.
		for (int i = 0; i < 5; i++)
			g.drawImage(rightStripe, 50 + 550 + (rightStripe.getWidth() - 4) * i, 108 + 12 + i * rightStripe.getHeight(),
					Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 5; i++)
			g.drawImage(leftStripe, 50 - (leftStripe.getWidth() - 4) * i, 108 + 12 + i * leftStripe.getHeight(),
					Graphics.LEFT | Graphics.TOP);
		// Tile x positions: 22, 52, then tile 0 sixteen times from 82 to 532 in steps of 30, then
		// 562 and 592, all at y 125.
		g.drawImage(backgroundTiles[1], 50 - 20 - 8, 108 + 12 + 5, Graphics.LEFT | Graphics.TOP);
		g.drawImage(backgroundTiles[2], 50 + 2, 108 + 12 + 5, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 16; i++)
			g.drawImage(backgroundTiles[0], 50 + 32 + i * 30, 108 + 12 + 5, Graphics.LEFT | Graphics.TOP);
		g.drawImage(backgroundTiles[3], 512 + 50, 108 + 12 + 5, Graphics.LEFT | Graphics.TOP);
		g.drawImage(backgroundTiles[4], 512 + 80, 108 + 12 + 5, Graphics.LEFT | Graphics.TOP);
		// Limits the waves to a band from y 139 to 299. That band is 240 wide, starting at the
		// screen's left edge.
		g.setClip(0 - g.getTranslateX(), 108 + 12 + 19, 240, 160);
		// Frames 0-3 use wave set 0 with waveBack; frames 4-8 use set 1 with waveFront. Each set
		// is three rows of sixteen tiles.
		if (frame < 4) {
			for (int i = 0; i < 16; i++)
				g.drawImage(waveImages[0], 50 + 32 + i * 30, 108 + 12 + 19, Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < 16; i++)
				g.drawImage(waveImages[0], 50 + 32 + i * 30, 108 + 12 + 19 + waveImages[0].getHeight(), Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < 16; i++)
				g.drawImage(waveImages[0], 50 + 32 + i * 30, 108 + 12 + 19 + (waveImages[0].getHeight() << 1), Graphics.LEFT | Graphics.TOP);
			g.drawImage(waveBack, 400, 108 + 12 + 19, Graphics.LEFT | Graphics.TOP);
		} else {
			for (int i = 0; i < 16; i++)
				g.drawImage(waveImages[1], 50 + 32 + i * 30, 108 + 12 + 19, Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < 16; i++)
				g.drawImage(waveImages[1], 50 + 32 + i * 30, 108 + 12 + 19 + waveImages[1].getHeight(), Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < 16; i++)
				g.drawImage(waveImages[1], 50 + 32 + i * 30, 108 + 12 + 19 + (waveImages[1].getHeight() << 1), Graphics.LEFT | Graphics.TOP);
			g.drawImage(waveFront, 400, 108 + 12 + 19, Graphics.LEFT | Graphics.TOP);
		}
		// frame is advanced here, so the goal bob and ball bob below already use the next value.
		if (frame < 8)
			frame++;
		else
			frame = 0;
		// Restores a full-screen clip before the goals and units are drawn.
		g.setClip(0 - g.getTranslateX(), 0 - g.getTranslateY(), 128, 128);
		// ((frame + k) & 7) >> 2 is 0 or 1. The offsets 2 and 5 put the goals out of step: at
		// frame 0, the right goal is at y 170 and the left at 171.
		g.drawImage(rightGoalBack, 574, 170 + (((frame + 2) & 7) >> 2), Graphics.TOP | Graphics.LEFT);
		g.drawImage(leftGoalBack, 86, 170 + (((frame + 5) & 7) >> 2), Graphics.TOP | Graphics.RIGHT);
		// Sorting comes before drawing, so later units in Match's order are painted over earlier
		// ones.
		gameLoop.match.sortUnits();
		for (int i = 0; i < gameLoop.match.getAllUnits().length; i++) {
			// Uses the same projection and origin as the ball above.
			cy = (gameLoop.match.getAllUnits()[i].y * 17) >> 7;
			cx = (gameLoop.match.getAllUnits()[i].x * 314) >> 11;

			cx += cx * (cy >> 2) / 278;
			if (gameLoop.match.getAllUnits()[i].side == gameLoop.match.getSideA()) {
				// The low byte of the state picks the animation row and the counter picks the
				// entry. Both must stay within the tables built in load.
				ownSprites[gameLoop.match.getAllUnits()[i].getState() & 0xFF][gameLoop.match.getAllUnits()[i].getCounter()].draw(g, cx + (16 * 20 + 10), cy + (108 + 111), Graphics.HCENTER | Graphics.VCENTER);
			} else {
				// Rival units use the same row and entry indexes, taken from their own state and
				// counter.
				rivalSprites[gameLoop.match.getAllUnits()[i].getState() & 0xFF][gameLoop.match.getAllUnits()[i].getCounter()].draw(g, cx + (16 * 20 + 10), cy + (108 + 111), Graphics.HCENTER | Graphics.VCENTER);
			}
			// Always passes the own table's row length, which is also right for rival units
			// because both tables are built with equal row lengths. While busy, no unit's
			// animation advances.
			if (!GameLoop.busy)
				gameLoop.match.getAllUnits()[i].tickAction(ownSprites[gameLoop.match.getAllUnits()[i].getState() & 0xFF].length);
			// Only the current unit gets the big markers, and only the pending unit, when there is
			// one, gets the small markers.
			if (gameLoop.match.getAllUnits()[i] == gameLoop.match.current) {
				// isOutsideView is true when the point is inside the 128x128 screen. In that case
				// the arrow is drawn 20 pixels above the unit.
				if (isOutsideView(g, cx + (16 * 20 + 10), cy + (108 + 111)))
					g.drawImage(bigArrow, cx + (16 * 20 + 10), cy + (108 + 111) - 20, Graphics.HCENTER | Graphics.BOTTOM);
				else {
					// The sign bit of the screen x picks the edge: a negative x pins the arrow to
					// the left edge, and anything else pins it to the right edge at the unit's
					// height.
					if (((cx + (16 * 20 + 10)) + g.getTranslateX() & 0x80000000) != 0)
						g.drawImage(leftArrow, 0 - g.getTranslateX(), cy + (108 + 111), Graphics.VCENTER | Graphics.LEFT);
					else
						g.drawImage(rightArrow, 128 - g.getTranslateX(), cy + (108 + 111), Graphics.VCENTER | Graphics.RIGHT);
				}
			} else if (gameLoop.match.getPending() != null && gameLoop.match.getAllUnits()[i] == gameLoop.match.getPending()) {
				if (isOutsideView(g, cx + (16 * 20 + 10), cy + (108 + 111)))
					g.drawImage(arrow, cx + (16 * 20 + 10), cy + (108 + 111) - 20, Graphics.HCENTER | Graphics.BOTTOM);
				else {
					if (((cx + (16 * 20 + 10)) + g.getTranslateX() & 0x80000000) != 0)
						g.drawImage(leftArrowSmall, 0 - g.getTranslateX(), cy + (108 + 111), Graphics.VCENTER | Graphics.LEFT);
					else
						g.drawImage(rightArrowSmall, 128 - g.getTranslateX(), cy + (108 + 111), Graphics.VCENTER | Graphics.RIGHT);
				}
			}
			// While the loop is busy, the current unit shows a meter 35 pixels above it, with a
			// cursor below it.
			if (GameLoop.busy && gameLoop.match.getAllUnits()[i] == gameLoop.match.current) {
				g.drawImage(goalMarker, cx + (16 * 20 + 10) - (goalMarker.getWidth() >> 1), cy + (108 + 111) - 35, Graphics.LEFT | Graphics.TOP);
				// The cursor starts at the meter's left edge and moves right by holdTicks pixels.
				g.drawImage(cursor, cx + (16 * 20 + 10) - (goalMarker.getWidth() >> 1) + gameLoop.holdTicks, cy + (108 + 111) - 25, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// The ball and its shadow are drawn only while the controller reports the ball free. Their
		// x uses the offset without the depth widening applied to units.
		if ((gameLoop.match.getController().isBallFree())) {
			g.drawImage(shadowBall, (gameLoop.match.getController().getOffsetX() * 314 >> 11) + camera.getX(), (gameLoop.match
					.getController().getOffsetY() * 17 >> 7) + 3 + camera.getY(), Graphics.HCENTER | Graphics.VCENTER);
			// The ball is lifted by the controller timer on the same 17/128 scale (a timer of 64
			// raises it 8 pixels). frame >> 2 adds a 0-2 pixel bob, and the half-size terms centre
			// the image.
			camera.drawImage(g, (gameLoop.match.getController().getOffsetX() * 314 >> 11) - (ball.getWidth() >> 1), (gameLoop
					.match.getController().getOffsetY() * 17 >> 7)
					+ (frame >> 2) - (gameLoop.match.getController().getTimer() * 17 >> 7) - (ball.getHeight() >> 1));
		}

		// The front goal parts are drawn after the units and ball so they cover them, and they bob
		// in step with the back parts.
		g.drawImage(rightGoal, 571, 206 + (((frame + 2) & 7) >> 2), Graphics.VCENTER | Graphics.LEFT);
		g.drawImage(leftGoal, 89, 206 + (((frame + 5) & 7) >> 2), Graphics.VCENTER | Graphics.RIGHT);
		g.drawImage(panel, 64 - g.getTranslateX(), -g.getTranslateY(), Graphics.HCENTER | Graphics.TOP);
		// Skipped while the quarter banner shows, so the countdown runs only after the banner
		// ends. countdown -1 hides it.
		if (GameLoop.countdown > -1 && !GameLoop.roundOver) {
			g.setColor(0);
			g.fillRect(34 - g.getTranslateX(), 54 - g.getTranslateY(), 60, 20);
			textFont.drawString(g, "Swim Off", 64 - g.getTranslateX(), 64 - g.getTranslateY(), Graphics.HCENTER | Graphics.VCENTER);
			GameLoop.countdown--;
		}

		// Number-font frames 1 and 2 pick between draw styles. The two GameLoop scores sit at x 3
		// and 17 and the static score at x 112.
		numberFont.setFrame(1);
		numberFont.drawString(g, score + "", 112 - g.getTranslateX(), 2 - g.getTranslateY(), Graphics.HCENTER | Graphics.TOP);
		numberFont.setFrame(2);
		numberFont.drawString(g, GameLoop.score + "", 3 - g.getTranslateX(), 2 - g.getTranslateY(), Graphics.HCENTER | Graphics.TOP);
		numberFont.drawString(g, GameLoop.rivalScore + "", 17 - g.getTranslateX(), 2 - g.getTranslateY(), Graphics.HCENTER | Graphics.TOP);

		numberFont.setFrame(0);
		// The fixed "0" prefix gives two digits while minutes stay below 10. timeLeft 65000 gives
		// "01" here and "05" below, with the dot between them at x 64.
		numberFont.drawString(g, "0" + (gameLoop.timeLeft / 60000), (56 + 5) - g.getTranslateX(), 2 - g.getTranslateY(), Graphics.TOP
				| Graphics.RIGHT);
		// Seconds below 10 get a leading zero. 75000 gives (75000 % 60000) / 1000 = 15.
		numberFont.drawString(g, (gameLoop.timeLeft % 60000) / 1000 < 10 ? ("0" + ((gameLoop.timeLeft % 60000) / 1000)) : (""
				+ (gameLoop.timeLeft % 60000) / 1000), 67 - g.getTranslateX(), 2 - g
				.getTranslateY(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(dot, 64 - g.getTranslateX(), 2 - g.getTranslateY(), Graphics.HCENTER | Graphics.TOP);

		// Below 10 seconds, the round timer shows whole seconds in a box at the bottom right. 9500
		// shows "9".
		if (GameLoop.roundTimer < 10000) {
			g.drawImage(timerBox, 128 - g.getTranslateX(), 128 - g.getTranslateY(), Graphics.RIGHT | Graphics.BOTTOM);
			numberFont.drawString(g, "" + (GameLoop.roundTimer / 1000), 128 - (timerBox.getWidth() >> 1) - g.getTranslateX(),
					128 - (timerBox.getHeight() >> 1) - g.getTranslateY(), Graphics.HCENTER | Graphics.VCENTER);
		}
		// The pause bar uses the system font, not the bitmap fonts.
		if (GameLoop.paused) {
			g.setColor(0, 0, 0);
			g.fillRect(5 - g.getTranslateX(), 64 - g.getTranslateY() - 20, 101 + 5 + 12, 20);
			g.setColor(0xffffff);
			g.drawString("- PAUSE -", 64 - g.getTranslateX(), 64 - g.getTranslateY() - 18, Graphics.TOP | Graphics.HCENTER);
		}
		// When the decrement lands on zero, the flag is cleared and resetRound runs, so the round
		// restarts from render.
		if (GameLoop.goalScored) {
			g.drawImage(goalImage, 16 * 4 - g.getTranslateX(), 8 * 8 - g.getTranslateY(), Graphics.VCENTER | Graphics.HCENTER);
			if ((--bannerTimer) == 0) {
				GameLoop.goalScored = false;
				gameLoop.resetRound();
			}
		}
		// The quarter banner uses the same bannerTimer and the same reset as the goal banner.
		if (GameLoop.roundOver) {
			g.setColor(0);
			g.fillRect(34 - g.getTranslateX(), 54 - g.getTranslateY(), 60, 20);
			// quarter indexes quarterNames, so it must stay within 0..3.
			textFont.drawString(g, quarterNames[gameLoop.quarter] + " Qtr", 64 - g.getTranslateX(), 64 - g.getTranslateY(),
					Graphics.VCENTER | Graphics.HCENTER);
			if ((--bannerTimer) == 0) {
				GameLoop.roundOver = false;
				gameLoop.resetRound();
			}
		}
		// The go image sits on top of everything drawn while the loop is stopped.
		if (GameLoop.stopped) {
			g.drawImage(goImage, 64 - g.getTranslateX(), 64 - g.getTranslateY(), Graphics.HCENTER | Graphics.VCENTER);
		}
		return img;
	}

	/**
	 * Returns true only when both translated coordinates are within 0..127. A coordinate is in
	 * range when it and the same value less 128 have different sign bits. For example, screen x 50
	 * gives 50 and -78, so it is in range. x 130 gives 130 and 2, and x -5 gives two negatives, so
	 * both are out of range.
	 */
	private static boolean isOutsideView(Graphics g, int x, int y) {
		if (((x + g.getTranslateX()) & 0x80000000) != 
			((x + g.getTranslateX() - 128) & 0x80000000)) {
			if (((y + g.getTranslateY()) & 0x80000000) != 
				((y + g.getTranslateY() - 128) & 0x80000000)) {
				return true;
			}
		}
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Return values 1 and 2 are the only results, and the caller acts on them. The star key and -6
	 * always pause before switching the screen at index 1 to state 1.
	 */
	public int onKeyPressed(int keyCode) {
		switch (keyCode) {
		case -6:
		case Canvas.KEY_STAR:
			GameLoop.paused = true;
			GameScreen.screens[1].setState(1);
			return 1;
		case -7:
		case Canvas.KEY_POUND:
			// Toggles pause without leaving the screen.
			GameLoop.paused = !GameLoop.paused;
			return 2;
		default:
			// FIRE only has this effect while the loop is stopped. Otherwise every unlisted key
			// goes to the game loop.
			if (GameLoop.stopped) {
				if (keyCode == Canvas.FIRE) {
					GameScreen.screens[1].setState(2);
					return 1;
				}
			}
			// Any unlisted key, including FIRE while the loop runs, goes to the loop.
			gameLoop.pressKey(keyCode);
			return 2;
		}
	}

	/**
	 * Every release goes to the loop, with no special keys.
	 */
	public int onKeyReleased(int keyCode) {
		gameLoop.releaseKey(keyCode);
		return 2;
	}

	/**
	 * Intentionally empty. This screen keeps no sub-states of its own.
	 */
	public void setState(int state) {
	}

	/**
	 * Builds the images, fonts and both sprite tables. ball must load before the sprite rows,
	 * because several frame sets layer it over a player image.
	 */
	public void load() {
		backgroundTiles = new Image[5];
		waveImages = new Image[2];
		// These go through GameUtils.loadImage, while the later images use Image.createImage
		// inside one try block.
		for (int i = 0; i < backgroundTiles.length; i++)
			backgroundTiles[i] = GameUtils.loadImage("/graphics/bg/b0_" + i + ".png");
		for (int i = 0; i < waveImages.length; i++)
			waveImages[i] = GameUtils.loadImage("/graphics/bg/b_" + i + ".png");
		leftArrow = GameUtils.loadImage("/graphics/l_arrow.png");
		rightArrow = GameUtils.loadImage("/graphics/r_arrow.png");
		rightArrowSmall = GameUtils.loadImage("/graphics/r-arr.png");
		leftArrowSmall = GameUtils.loadImage("/graphics/l-arr.png");
		bigArrow = GameUtils.loadImage("/graphics/big_arrow.png");
		timerBox = GameUtils.loadImage("/graphics/box.png");
		arrow = GameUtils.loadImage("/graphics/arr.png");
		// A single IOException here skips every later image in the block, leaving those fields
		// null, and only prints the stack trace.
		try {
			textFont = BitmapFont.load("/text/text_N60.fnt", fontColors);
			ball = Image.createImage("/graphics/ball.png");
			goImage = Image.createImage("/graphics/go.png");
			goalImage = Image.createImage("/graphics/goal.png");
			dot = Image.createImage("/graphics/dot.png");
			numberFont = BitmapFont.load("/text/num.fnt", fontColors);
			goalMarker = Image.createImage("/graphics/goal1.png");
			cursor = Image.createImage("/graphics/cursor.png");
			rightGoal = Image.createImage("/graphics/rgoal.png");
			leftGoal = Image.createImage("/graphics/lgoal.png");
			rightGoalBack = Image.createImage("/graphics/rgoal_b.png");
			leftGoalBack = Image.createImage("/graphics/lgoal_b.png");
			shadowBall = Image.createImage("/graphics/s_ball.png");
			panel = Image.createImage("/graphics/panel.png");
			waveBack = Image.createImage("/graphics/wave0.png");
			waveFront = Image.createImage("/graphics/wave1.png");
			adBanner = Image.createImage("/graphics/ads.png");
			bottomStripe = Image.createImage("/graphics/sl2.png");
			leftStripe = Image.createImage("/graphics/sl1.png");
			rightStripe = Image.createImage("/graphics/sl0.png");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Both tables have 14 rows, matching the 14 rows of formationOffsets. Each row is filled
		// below.
		ownSprites = new FrameAnimation[14][];
		rivalSprites = new FrameAnimation[14][];
		// Copies each level by hand, so the animations get arrays separate from the static table.
		offsets = new int[formationOffsets.length][][][];
		for (int i = 0; i < formationOffsets.length; i++) {
			offsets[i] = new int[formationOffsets[i].length][][];
			for (int j = 0; j < formationOffsets[i].length; j++) {
				offsets[i][j] = new int[formationOffsets[i][j].length][];
				for (int k = 0; k < formationOffsets[i][j].length; k++) {
					offsets[i][j][k] = new int[formationOffsets[i][j][k].length];
					for (int l = 0; l < formationOffsets[i][j][k].length; l++) {
						offsets[i][j][k][l] = formationOffsets[i][j][k][l];
					}
				}
			}
		}

		/**
		 * Load animation images
		 */
		Image[] images = new Image[4];

		// Row 0 has four entries, each one image from player0/p0_0..3.
		ownSprites[0] = new FrameAnimation[4];

		// A failed load is ignored, leaving null in that slot without any report.
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p0_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			// Rows 0 and 3 share offsets and the 71x34 values and differ only in anchor, LEFT
			// versus RIGHT. Rows 1/2, 4/5, 7/8, 10/12 and 11/13 are paired the same way.
			ownSprites[0][i] = new FrameAnimation(set, offsets[0][i], 71, 34, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[4];
		ownSprites[3] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p3_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[3][i] = new FrameAnimation(set, offsets[3][i], 71, 34, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[3];
		// Four entries are built from three images, and entries 1 and 2 carry the ball as a second
		// layer. Offset rows 1 and 2 list two pairs for exactly those entries: one pair per
		// layered image.
		ownSprites[1] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p1_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < ownSprites[1].length; i++) {
			Image[] set = null;
			if (i == 1 || i == 2) {
				set = new Image[2];
				set[1] = ball;
			} else
				set = new Image[1];

			// Entry mapping: 0 is image 0, 1 is image 1 with the ball, 2 is image 0 with the ball,
			// and 3 is image 2.
			switch (i) {
			case 0:
			case 1:
				set[0] = images[i];
				break;
			case 2:
				set[0] = images[0];
				break;
			case 3:
				set[0] = images[2];
				break;
			}
			ownSprites[1][i] = new FrameAnimation(set, offsets[1][i], 19, 40, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		ownSprites[2] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p2_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < ownSprites[2].length; i++) {
			Image[] set = null;
			if (i == 1 || i == 2) {
				set = new Image[2];
				set[1] = ball;
			} else
				set = new Image[1];

			switch (i) {
			case 0:
			case 1:
				set[0] = images[i];
				break;
			case 2:
				set[0] = images[0];
				break;
			case 3:
				set[0] = images[2];
				break;
			}
			ownSprites[2][i] = new FrameAnimation(set, offsets[2][i], 19, 40, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[3];
		// Three entries, one per image. All but the last carry the ball, matching the two offset
		// pairs in entries 0 and 1 of offset row 4.
		ownSprites[4] = new FrameAnimation[3];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p4_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < ownSprites[4].length; i++) {
			Image[] set = null;
			if (i != ownSprites[4].length - 1) {
				set = new Image[2];
				set[1] = ball;
			} else {
				set = new Image[1];
			}
			set[0] = images[i];
			ownSprites[4][i] = new FrameAnimation(set, offsets[4][i], 33, 35, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		ownSprites[5] = new FrameAnimation[3];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p5_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < ownSprites[5].length; i++) {
			Image[] set = null;
			// The test reads row 4's length, which is also 3 here, so entries 0 and 1 of row 5 get
			// the ball and entry 2 does not.
			if (i != ownSprites[4].length - 1) {
				set = new Image[2];
				set[1] = ball;
			} else {
				set = new Image[1];
			}
			set[0] = images[i];
			ownSprites[5][i] = new FrameAnimation(set, offsets[5][i], 33, 35, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[4];
		ownSprites[6] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p6_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[6][i] = new FrameAnimation(set, offsets[6][i], 45, 61, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		// Six entries from three images: i >> 1 maps entries 0,1,2,3,4,5 to images and offsets
		// 0,0,1,1,2,2, so each pose lasts two entries.
		ownSprites[7] = new FrameAnimation[6];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p7_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < ownSprites[7].length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i >> 1];
			ownSprites[7][i] = new FrameAnimation(set, offsets[7][i >> 1], 28, 40, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		ownSprites[8] = new FrameAnimation[6];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p8_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < ownSprites[8].length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i >> 1];
			ownSprites[8][i] = new FrameAnimation(set, offsets[8][i >> 1], 28, 40, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[4];
		ownSprites[9] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p9_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[9][i] = new FrameAnimation(set, offsets[9][i], 33, 40, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[2];
		ownSprites[10] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p10_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[10][i] = new FrameAnimation(set, offsets[10][i], 31, 52, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[2];
		ownSprites[11] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p11_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[11][i] = new FrameAnimation(set, offsets[11][i], 27, 43, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[2];
		ownSprites[12] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p12_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[12][i] = new FrameAnimation(set, offsets[12][i], 31, 52, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[2];
		ownSprites[13] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player0/p13_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			ownSprites[13][i] = new FrameAnimation(set, offsets[13][i], 27, 43, Graphics.TOP | Graphics.RIGHT);
		}
		
		// Makes a fresh copy, so the rival animations do not share offset arrays with the own
		// team's.
		offsets = new int[formationOffsets.length][][][];
		for (int i = 0; i < formationOffsets.length; i++) {
			offsets[i] = new int[formationOffsets[i].length][][];
			for (int j = 0; j < formationOffsets[i].length; j++) {
				offsets[i][j] = new int[formationOffsets[i][j].length][];
				for (int k = 0; k < formationOffsets[i][j].length; k++) {
					offsets[i][j][k] = new int[formationOffsets[i][j][k].length];
					for (int l = 0; l < formationOffsets[i][j][k].length; l++) {
						offsets[i][j][k][l] = formationOffsets[i][j][k][l];
					}
				}
			}
		}

		// The rival table repeats the own table's shapes, sizes and anchors, but loads images from
		// /graphics/player1.
		images = new Image[4];
		rivalSprites[0] = new FrameAnimation[4];

		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p0_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[0][i] = new FrameAnimation(set, offsets[0][i], 71, 34, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[4];
		rivalSprites[3] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p3_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[3][i] = new FrameAnimation(set, offsets[3][i], 71, 34, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[3];
		rivalSprites[1] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p1_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < rivalSprites[1].length; i++) {
			Image[] set = null;
			if (i == 1 || i == 2) {
				set = new Image[2];
				set[1] = ball;
			} else
				set = new Image[1];

			switch (i) {
			case 0:
			case 1:
				set[0] = images[i];
				break;
			case 2:
				set[0] = images[0];
				break;
			case 3:
				set[0] = images[2];
				break;
			}
			rivalSprites[1][i] = new FrameAnimation(set, offsets[1][i], 19, 40, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		rivalSprites[2] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p2_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < rivalSprites[2].length; i++) {
			Image[] set = null;
			if (i == 1 || i == 2) {
				set = new Image[2];
				set[1] = ball;
			} else
				set = new Image[1];

			switch (i) {
			case 0:
			case 1:
				set[0] = images[i];
				break;
			case 2:
				set[0] = images[0];
				break;
			case 3:
				set[0] = images[2];
				break;
			}
			rivalSprites[2][i] = new FrameAnimation(set, offsets[2][i], 19, 40, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[3];
		rivalSprites[4] = new FrameAnimation[3];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p4_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < rivalSprites[4].length; i++) {
			Image[] set = null;
			if (i != rivalSprites[4].length - 1) {
				set = new Image[2];
				set[1] = ball;
			} else {
				set = new Image[1];
			}
			set[0] = images[i];
			rivalSprites[4][i] = new FrameAnimation(set, offsets[4][i], 33, 35, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		rivalSprites[5] = new FrameAnimation[3];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p5_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < rivalSprites[5].length; i++) {
			Image[] set = null;
			// As with the own team, row 4's length decides which row 5 entries carry the ball.
			if (i != rivalSprites[4].length - 1) {
				set = new Image[2];
				set[1] = ball;
			} else {
				set = new Image[1];
			}
			set[0] = images[i];
			rivalSprites[5][i] = new FrameAnimation(set, offsets[5][i], 33, 35, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[4];
		rivalSprites[6] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p6_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[6][i] = new FrameAnimation(set, offsets[6][i], 45, 61, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		rivalSprites[7] = new FrameAnimation[6];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p7_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < rivalSprites[7].length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i >> 1];
			rivalSprites[7][i] = new FrameAnimation(set, offsets[7][i >> 1], 28, 40, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[3];
		rivalSprites[8] = new FrameAnimation[6];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p8_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < rivalSprites[8].length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i >> 1];
			rivalSprites[8][i] = new FrameAnimation(set, offsets[8][i >> 1], 28, 40, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[4];
		rivalSprites[9] = new FrameAnimation[4];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p9_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[9][i] = new FrameAnimation(set, offsets[9][i], 33, 40, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[2];
		rivalSprites[10] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p10_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[10][i] = new FrameAnimation(set, offsets[10][i], 31, 52, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[2];
		rivalSprites[11] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p11_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[11][i] = new FrameAnimation(set, offsets[11][i], 27, 43, Graphics.TOP | Graphics.LEFT);
		}

		images = new Image[2];
		rivalSprites[12] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p12_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[12][i] = new FrameAnimation(set, offsets[12][i], 31, 52, Graphics.TOP | Graphics.RIGHT);
		}

		images = new Image[2];
		rivalSprites[13] = new FrameAnimation[2];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = Image.createImage("/graphics/player1/p13_" + i + ".png");
			} catch (IOException ioe) {
			}
		}
		for (int i = 0; i < images.length; i++) {
			Image[] set = new Image[1];
			set[0] = images[i];
			rivalSprites[13][i] = new FrameAnimation(set, offsets[13][i], 27, 43, Graphics.TOP | Graphics.RIGHT);
		}
		// This is set only after both teams are built. render expects every table filled.
		loaded = true;
	}

	/**
	 * All image and sprite references are dropped so they can be collected. loaded is cleared, so
	 * load must run again before the next frame is rendered.
	 */
	public void unload() {
		// Only the references are dropped here. The sprites get an explicit release call below.
		leftArrowSmall = null;
		rightArrowSmall = null;
		rightArrow = null;
		leftArrow = null;
		bigArrow = null;
		backgroundTiles = null;
		waveImages = null;
		textFont = null;
		ball = null;
		timerBox = null;
		goImage = null;
		goalImage = null;
		dot = null;
		numberFont = null;
		goalMarker = null;
		cursor = null;
		rightGoal = null;
		leftGoal = null;
		rightGoalBack = null;
		leftGoalBack = null;
		shadowBall = null;
		panel = null;
		waveBack = null;
		waveFront = null;
		adBanner = null;
		bottomStripe = null;
		leftStripe = null;
		rightStripe = null;
		// Only entries that load actually built are released, so rows or entries left null are
		// skipped.
		for (int i = 0; i < ownSprites.length; i++) {
			if (ownSprites[i] != null)
				for (int j = 0; j < ownSprites[i].length; j++)
					if (ownSprites[i][j] != null)
						ownSprites[i][j].release();
		}
		for (int i = 0; i < rivalSprites.length; i++) {
			if (ownSprites[i] != null)
				for (int j = 0; j < rivalSprites[i].length; j++)
					if (rivalSprites[i][j] != null)
						rivalSprites[i][j].release();
		}
		// The tables are cleared after the release loops, and render cannot run until load
		// rebuilds them.
		rivalSprites = null;
		ownSprites = null;
		loaded = false;
	}
}
