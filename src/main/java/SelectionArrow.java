/*
 * Draws a cursor as four corner triangles around a grid cell and keeps its cell coordinates,
 * palette row and pulse animation. Each triangle is filled with palette color 0 of the selected
 * row and outlined with color 1. Until select is called, the corners sit pushed outward by frame
 * pixels. advanceFrame steps the frame on every second call, bouncing 0, 0, 1, 2, 2, 1, 0, 0.
 * moveBy accepts a target only if it is inside the grid and unblocked, and drawing happens only
 * while the static paused flag is set.
 */
import javax.microedition.lcdui.Graphics;

final class SelectionArrow {
	private boolean visible;
	private int selected;
	private int frame;
	private int direction;
	public static int arrowSize;
	private int tick;
	static final int palette[][];
	static {
		arrowSize = 7;
		palette = (new int[][] { {
				8242615, 3563353 }, { 16726843, 7274496 }, { 16736214, 9568352 }, { 15650048, 12083201 }, {
				4381440, 940034 }, { 48366, 18548 }, { 10703103, 4653232 }, { 10461087, 2829099 }, {
				15720357, 5063213 }, { 327599, 30545 }, { 16747324, 8857856 } });
	}

	public SelectionArrow(int x, int y) {
		direction = -1;
		setX(x);
		setY(y);
		deselect();
		setFrame(0);
	}

	public final void drawArrows(Graphics g, int aX, int aY) {
		// The cursor is hidden while an overlay, popup, animation or delay is active, and during
		// the part of each blink cycle where the masked timer exceeds half the period.
		if (Game.overlayActive || Game.delayTicks > 0 || Game.popupActive || Game.animating || (!Game.blinkDisabled && Game.blinkTimer > 0
			&& (Game.blinkTimer & Game.blinkPeriod) > (Game.blinkPeriod >> 1))) {
			return;
		}
		if (!isPaused()) {
			return;
		}
		if (Game.cursorImage != null) {
			g.drawImage(Game.cursorImage, aX, aY, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		int offset = 0;
		if (!isVisible()) {
			offset = frame;
		}
		g.setColor(paletteColor(0));
		int baseX = aX - offset;
		int baseY = aY - offset;
		// Top-left corner: rows shrink from arrowSize down to 1 pixel wide, leaving the right
		// angle at the cell's corner.
		for (int i = 0; i < arrowSize; i++) {
			g.fillRect(baseX, baseY + i, arrowSize - i, 1);
		}
		g.setColor(paletteColor(1));
		g.fillRect(baseX - 1, baseY, 1, arrowSize);
		g.fillRect(baseX, baseY - 1, arrowSize, 1);
		g.drawLine(baseX + arrowSize, baseY, baseX, baseY + arrowSize);
		
		
		g.setColor(paletteColor(0));
		// Subtracting arrowSize keeps the top-right triangle inside the cell's right edge, and
		// each row starts one pixel further right.
		baseX = aX + Game.cellWidth - arrowSize + offset;
		baseY = aY - offset;
		for (int i = 0; i < arrowSize; i++) {
			g.fillRect(baseX + i, baseY + i, arrowSize - i, 1);
		}
		g.setColor(paletteColor(1));
		g.fillRect(baseX + arrowSize, baseY, 1, arrowSize);
		g.fillRect(baseX, baseY - 1, arrowSize, 1);
		g.drawLine(baseX - 1, baseY, baseX + arrowSize - 1, baseY + arrowSize);
		g.setColor(paletteColor(0));
		baseX = aX - offset;
		// The bottom corners anchor on the cell's last pixel row and draw their rows upward.
		baseY = aY + Game.cellHeight + offset - 1;
		for (int i = 0; i < arrowSize; i++) {
			g.fillRect(baseX, baseY - i, arrowSize - i, 1);
		}
		g.setColor(paletteColor(1));
		g.fillRect(baseX - 1, baseY - arrowSize + 1, 1, arrowSize);
		g.fillRect(baseX, baseY + 1, arrowSize, 1);
		g.drawLine(baseX + arrowSize, baseY, baseX, baseY - arrowSize);
		g.setColor(paletteColor(0));
		baseX = aX + Game.cellWidth - arrowSize + offset;
		baseY = aY + Game.cellHeight + offset - 1;
		for (int i = 0; i < arrowSize; i++) {
			g.fillRect(baseX + i, baseY - i, arrowSize - i, 1);
		}
		g.setColor(paletteColor(1));
		g.fillRect(baseX + arrowSize, baseY - arrowSize + 1, 1, arrowSize);
		g.fillRect(baseX, baseY + 1, arrowSize, 1);
		g.drawLine(baseX - 1, baseY, baseX + arrowSize - 1, baseY - arrowSize);
	}

	/**
	 * Returns -1 when nothing is selected, which setColor takes as white because it uses only the
	 * low 24 bits.
	 */
	private int paletteColor(int brush) {
		if (getSelected() < 0) {
			return -1;
		} else {
			return palette[getSelected()][brush];
		}
	}

	public final int getSelected() {
		return selected;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final boolean isVisible() {
		return visible;
	}

	private static boolean isPaused() {
		return paused;
	}

	final void advanceFrame() {
		advanceTick(tick + 1);
	}

	public final void moveBy(int x, int y) {
		moveIfFree(getX() + x, getY() + y);
	}

	private void moveIfFree(int x, int y) {
		if (x < 0 || x >= Game.tileMap.getCols() || y < 0 || y >= Game.tileMap.getRows() || Game.chainTracker.isBlocked(x, y)) {
			return;
		}
		// A target in a column or row past the visible count changes only the other axis.
		if (x >= 0 && x < Game.tileMap.getVisibleCols()) {
			setX(x);
		}
		if (y >= 0 && y < Game.tileMap.getVisibleRows()) {
			setY(y);
		}
	}

	public final void select(int selected) {
		this.selected = selected;
		visible = true;
	}

	public final void deselect() {
		selected = -1;
		visible = false;
	}

	private void advanceTick(int tick) {
		this.tick = tick;
		if (this.tick >= 2) {
			this.tick = 0;
			setFrame(frame + direction);
		}
	}

	public static void setPaused(boolean value) {
		paused = value;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	private void setFrame(int frame) {
		this.frame = frame;
		// Stepping out of 0..2 reverses direction and steps back, so each end frame repeats once.
		if (this.frame < 0 || this.frame >= 3) {
			direction = -direction;
			this.frame = this.frame + direction;
		}
	}

	private int y;
	private int x;
	private static boolean paused;
}
