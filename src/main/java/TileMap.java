/**
 * Lays out screen centers for a grid sized by the ChainTracker, shifting even columns half a cell
 * down: with cellHeight 20, column 0 row 0 centers at y 20 and column 1 row 0 at y 10. The total
 * size is the spread between the outermost unblocked centers plus one cell. The visible column and
 * row counts come from trimming that size against limitX and limitY; for example, totalWidth 250,
 * cellWidth 20 and limitX 240 leave 230 and one column fewer. Centers are stored by row and read
 * as (col, row), and the selected position is only stored for callers.
 */
final class TileMap
{
	private int rows;
	private int totalHeight;
	private int cols;
	private int totalWidth;
	private int visibleRows;
	private int visibleHeight;
	private final int limitY;
	private int visibleCols;
	private int visibleWidth;
	private final int limitX;
	private int selectedX;
	private int selectedY;
	private int[][] cellX;
	private int[][] cellY;
	
	public TileMap(ChainTracker tracker, int cellWidth, int cellHeight, int limitX, int limitY) {

		cols = tracker.getWidth();
		rows = tracker.getHeight();

		this.limitX = limitX;
		this.limitY = limitY;

		cellX = new int[rows][cols];
		cellY = new int[rows][cols];

		layoutCells(tracker, cellWidth, cellHeight);

		computeOffsets(cellWidth, cellHeight);
	}

	public final int getRows() {
		return rows;
	}

	public final int getCols() {
		return cols;
	}

	public final int getVisibleRows() {
		return visibleRows;
	}

	public final int getVisibleHeight() {
		return visibleHeight;
	}

	public final int getVisibleCols() {
		return visibleCols;
	}

	public final int getVisibleWidth() {
		return visibleWidth;
	}

	public final int getSelectedX() {
		return selectedX;
	}

	public final int getSelectedY() {
		return selectedY;
	}

	public final int getCellX(int col, int row) {
		return cellX[row][col];
	}

	public final int getCellY(int col, int row) {
		return cellY[row][col];
	}

	private void layoutCells(ChainTracker tracker, int cellWidth, int cellHeight) {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				int curX = cellWidth * x + (cellWidth >> 1); // init screen position, includes center of cell
				int curY = cellHeight * y + (cellHeight >> 1); // ditto
				if ((x & 1) == 0) {
					curY += cellHeight >> 1;
				}
				setCell(x, y, curX, curY);
			}
		}
		computeBounds(tracker, cellWidth, cellHeight);
	}

	private void computeBounds(ChainTracker tracker, int cellWidth, int cellHeight) {
		int minX = -1;
		int maxX = -1;
		int minY = -1;
		int maxY = -1;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (!tracker.isBlocked(col, row)) {
					int x = getCellX(col, row);
					int y = getCellY(col, row);
					if (minX < 0) {
						minX = x;
					} else if (minX > x) {
						minX = x;
					}

					if (maxX < 0) {
						maxX = x;
					} else if (maxX < x) {
						maxX = x;
					}

					if (minY < 0) {
						minY = y;
					} else if (minY > y) {
						minY = y;
					}

					if (maxY < 0) {
						maxY = y;
					} else if (maxY < y) {
						maxY = y;
					}
				}
			}
		}
		totalWidth = maxX - minX + cellWidth;
		this.totalHeight = maxY - minY + cellHeight;
	}

	private void computeOffsets(int cellWidth, int cellHeight) {
		// Removes whole cells from the end until the size fits the limit; visibleCols is then the
		// count of columns that fit.
		visibleCols = cols;
		visibleWidth = totalWidth;
		for (; visibleWidth > limitX; visibleCols--) {
			visibleWidth -= cellWidth;
		}
		
		visibleRows = rows;
		visibleHeight = totalHeight;
		for (; visibleHeight > limitY; visibleRows--) {
			visibleHeight -= cellHeight;
		}
	}

	public final void setSelectedX(int selectedX) {
		this.selectedX = selectedX;
	}

	public final void setSelectedY(int selectedY) {
		this.selectedY = selectedY;
	}

	private void setCell(int col, int row, int x, int y) {
		cellX[row][col] = x;
		cellY[row][col] = y;
	}
}
