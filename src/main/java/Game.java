import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: builds each level from GameData, moves the cursor with the keys and runs the
 * tick loop that moves the background shapes and pulses the cursor's arrows.
 */
final class Game extends TranslucentCanvas implements Runnable {

	static final int TICK_MILLIS = 50;
	// the right soft key of the phone
	static final int KEY_QUIT = -7;
	static final int BACKGROUND_COLOR = 0x6a7b8c;
	static final int PANEL_COLOR = 0x2a3140;
	static final int CELL_COLOR = 0x465064;
	// about a second of blinking cursor, its arrows hidden four ticks out of eight
	static final int BLINK_TICKS = 20;
	static final int BLINK_PERIOD = 4;

	// the music slot of SoundManager
	static int db;
	static ChainController controller;
	static boolean firstStart;
	// the board as last drawn
	static Image cachedData;
	static TileMap tileMap;
	static ChainTracker chainTracker;
	static int cellWidth = 30;
	static int cellHeight = 30;
	static Image cursorImage;
	// each one hides the cursor's arrows while it is set
	static boolean overlayActive;
	static boolean popupActive;
	static boolean animating;
	static int delayTicks;
	static boolean blinkDisabled;
	static int blinkTimer;
	static int blinkPeriod;

	private int level;
	SelectionArrow cursor;
	private final Motion[] motions = new Motion[4];

	Game() {
		for (int i = 0; i < motions.length; i++) {
			motions[i] = new Motion(30 + 10 * i, i, getScreenWidth(), getScreenHeight(), 24 + 8 * i, 60 + 20 * i, 1000 * i);
		}
	}

	/**
	 * Shows the game screen, with the first level on a fresh start, starts the music and the tick
	 * loop.
	 */
	final void launch() {
		// Only the first launch builds level 0. A resumed MIDlet keeps its board, as GameTest
		// checks.
		if (firstStart) {
			firstStart = false;
			loadLevel(0);
		}
		Display.getDisplay(NET_Lizard.instance).setCurrent(this);
		SoundManager.selectTrack(0);
		// Each launch starts its own tick thread. run ends it once NET_Lizard.game no longer
		// refers to this game.
		new Thread(this).start();
	}

	/**
	 * Builds the board of level index from GameData and puts the cursor on its first free cell.
	 */
	final synchronized void loadLevel(int index) {
		level = index;
		// A level's Vector holds the size at 0 and the blocked cells at 1, with chains from 2 on.
		// So the group count is size minus two.
		Vector data = (Vector) GameData.resources.elementAt(index);
		int[] size = (int[]) data.elementAt(0);
		ChainTracker tracker = new ChainTracker(size[0], size[1], data.size() - 2);
		for (int group = 2; group < data.size(); group++) {
			tracker.addGroup((int[]) data.elementAt(group));
		}
		tracker.setBlocked((int[]) data.elementAt(1));
		tileMap = new TileMap(tracker, cellWidth, cellHeight, getScreenWidth(), getScreenHeight());
		chainTracker = tracker;
		controller = new ChainController();
		// Dropping the cached image makes the next paint draw the whole new board.
		cachedData = null;
		// The popup is cleared so the keys move the cursor again.
		popupActive = false;
		// The search runs only over the part of the board that fits on screen, so the cursor
		// always starts on a reachable cell.
		search: for (int y = 0; y < tileMap.getVisibleRows(); y++) {
			for (int x = 0; x < tileMap.getVisibleCols(); x++) {
				if (!tracker.isBlocked(x, y)) {
					cursor = new SelectionArrow(x, y);
					break search;
				}
			}
		}
		SelectionArrow.setPaused(true);
	}

	/**
	 * Plays sound n. Event 0: a complete chain was cut; the phone vibrates too and the cursor
	 * blinks. Event 1: the level is complete.
	 */
	static void notifyEvent(int n) {
		SoundManager.getTrackName(n);
		if (n == 0) {
			SoundManager.vibrateBriefly();
			blinkTimer = BLINK_TICKS;
			blinkPeriod = BLINK_PERIOD;
		}
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == KEY_QUIT) {
			NET_Lizard.quit();
			return;
		}
		press(getGameAction(keyCode));
		repaint();
	}

	final synchronized void press(int action) {
		// While the popup shows, every key but FIRE is ignored.
		if (popupActive) {
			if (action == FIRE) {
				// This wraps to level 0 after the last one. With three levels, index 2 goes on to
				// 0.
				loadLevel((level + 1) % GameData.resources.size());
			}
			return;
		}
		switch (action) {
		case UP:
			cursor.moveBy(0, -1);
			break;
		case DOWN:
			cursor.moveBy(0, 1);
			break;
		case LEFT:
			cursor.moveBy(-1, 0);
			break;
		case RIGHT:
			cursor.moveBy(1, 0);
			break;
		case FIRE:
			controller.fire(cursor);
			// Completion is checked after every FIRE, because any stone can finish or cut a chain.
			if (isLevelComplete()) {
				popupActive = true;
				notifyEvent(1);
			}
			break;
		}
	}

	/**
	 * True only when each group's chain matches its target. With no groups it is true at once.
	 */
	private static boolean isLevelComplete() {
		for (int group = 0; group < chainTracker.getGroupCount(); group++) {
			if (!chainTracker.matchesGroup(group)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The tick loop; it ends once the MIDlet has dropped this game.
	 */
	public void run() {
		long last = System.currentTimeMillis();
		while (NET_Lizard.game == this) {
			long now = System.currentTimeMillis();
			// The real elapsed time is passed rather than TICK_MILLIS, so the shapes keep pace
			// when a paint or sleep runs long.
			tick(now - last);
			last = now;
			repaint();
			try {
				Thread.sleep(TICK_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * tick, paint, press and loadLevel share this monitor, so the tick thread never sees a
	 * half-built level.
	 */
	final synchronized void tick(long elapsed) {
		for (int i = 0; i < motions.length; i++) {
			motions[i].update(elapsed);
		}
		cursor.advanceFrame();
		if (blinkTimer > 0) {
			blinkTimer--;
		}
	}

	public synchronized void paint(Graphics g) {
		int width = getScreenWidth();
		int height = getScreenHeight();
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < motions.length; i++) {
			g.setColor(motions[i].getColor());
			g.fillRect(motions[i].getPosX(), motions[i].getPosY(), motions[i].getStartPos(), motions[i].getSize());
		}
		// Every level has a free cell in its first column and one in the first row of an odd
		// column, so the board's image starts at the grid's corner.
		int boardX = (width - tileMap.getVisibleWidth()) / 2;
		int boardY = (height - tileMap.getVisibleHeight()) / 2;
		g.drawImage(boardImage(), boardX, boardY, Graphics.TOP | Graphics.LEFT);
		int x = cursor.getX();
		int y = cursor.getY();
		// getCellX and getCellY give a cell's centre, and half a cell back is its top-left corner.
		// With 30-pixel cells, a centre at 15 gives a corner at 0.
		cursor.drawArrows(g, boardX + tileMap.getCellX(x, y) - (cellWidth >> 1), boardY + tileMap.getCellY(x, y) - (cellHeight >> 1));
		if (popupActive) {
			// Alpha 0x80 lets about half of each colour below show through, as GameTest checks.
			fillTranslucentRect(g, 0, 0, width, height, 0x000000, 0x80);
			int boxX = (width - 180) / 2;
			int boxY = (height - 60) / 2;
			g.setColor(0xffffff);
			g.fillRect(boxX, boxY, 180, 60);
			g.setColor(PANEL_COLOR);
			// drawRect covers one pixel more than its width and height, so 179 by 59 outlines the
			// 180 by 60 box exactly.
			g.drawRect(boxX, boxY, 179, 59);
			g.drawString("Level complete", width / 2, boxY + 10, Graphics.TOP | Graphics.HCENTER);
			g.drawString("FIRE: next level", width / 2, boxY + 32, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The board image: drawn whole when the level is new, else only the cells that changed, as
	 * ChainTracker marked them.
	 */
	private Image boardImage() {
		boolean whole = cachedData == null;
		if (whole) {
			cachedData = Image.createImage(tileMap.getVisibleWidth(), tileMap.getVisibleHeight());
		}
		Graphics g = cachedData.getGraphics();
		if (whole) {
			g.setColor(PANEL_COLOR);
			g.fillRect(0, 0, tileMap.getVisibleWidth(), tileMap.getVisibleHeight());
		}
		for (int y = 0; y < tileMap.getRows(); y++) {
			for (int x = 0; x < tileMap.getCols(); x++) {
				if (whole || chainTracker.isMarked(x, y)) {
					drawCell(g, x, y);
				}
			}
		}
		// The marks are cleared after every paint, so the next paint redraws only cells changed
		// since then.
		chainTracker.setAllMarked(false);
		return cachedData;
	}

	private void drawCell(Graphics g, int x, int y) {
		// Blocked cells are never drawn and keep the panel colour.
		if (chainTracker.isBlocked(x, y)) {
			return;
		}
		int left = tileMap.getCellX(x, y) - (cellWidth >> 1);
		int top = tileMap.getCellY(x, y) - (cellHeight >> 1);
		g.setColor(PANEL_COLOR);
		g.fillRect(left, top, cellWidth, cellHeight);
		// an endpoint is a large mark in its group's colours, a chain cell a disc in its chain's
		int end = chainTracker.groupAt(x, y);
		if (end >= 0) {
			g.setColor(SelectionArrow.palette[end][1]);
			g.fillArc(left + 1, top + 1, cellWidth - 2, cellHeight - 2, 0, 360);
			g.setColor(SelectionArrow.palette[end][0]);
		} else {
			g.setColor(CELL_COLOR);
		}
		g.fillArc(left + 3, top + 3, cellWidth - 6, cellHeight - 6, 0, 360);
		int group = chainTracker.groupOf(x, y);
		// An endpoint of its own group's chain gets no inner disc, since its mark already shows
		// that colour.
		if (group >= 0 && group != end) {
			g.setColor(SelectionArrow.palette[group][0]);
			g.fillArc(left + 6, top + 6, cellWidth - 12, cellHeight - 12, 0, 360);
		}
	}
}
