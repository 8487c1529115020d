/**
 * Keeps two kinds of chains over a grid of cells with flat row-major indices: reference chains
 * stored by addGroup, whose first and last cells go into pairs, and built chains per group index
 * that addStone extends one cell at a time and removeStone cuts back. A built chain counts as
 * linked when its first and last cells both match an endpoint of some reference chain, a test that
 * countConnectedGroups, hasConnectedEnds and removeStone make through findGroup. Cells touched by
 * adding or cutting get a per-cell mark, except blocked cells, whose marks never change.
 * describeCell reads a built chain's neighbours around a cell to pick a shape code on a grid whose
 * columns alternate by parity, the same layout areAdjacent checks.
 */
final class ChainTracker {
    /**
     * Number of rows in groupSizes, groupCells and groupConnected; starts at the constructor's
     * value and rises by one each time addGroup has to grow those arrays.
     */
    private int groupCount;
    /**
     * Written only by countConnectedGroups: true when that built chain has at least two cells and
     * both its ends sit on reference endpoints.
     */
    private boolean[] groupConnected;
    /**
     * Number of reference chains added so far, which is also the next free slot in groups and
     * pairs.
     */
    private int count = 0;
    /**
     * pairs[g] holds the first and last cell of reference chain g; findGroup scans it to tell
     * whether a cell is a chain endpoint.
     */
    private int[][] pairs;
    private int height;
    private int[] columnOf;
    private int[] rowOf;
    /**
     * cellIndex[j][i] gives the flat index of column i, row j; columnOf and rowOf map a flat index
     * back.
     */
    private int[][] cellIndex;
    /**
     * Cell indices whose marks are frozen; null means no cell is blocked.
     */
    private int[] blocked = null;
    private boolean[] marked;
    /**
     * Reference chains as ordered cell indices, filled by addGroup.
     */
    private int[][] groups;
    private int[] groupSizes;
    /**
     * groupCells[g] is the built chain for group g in order; only its first groupSizes[g] entries
     * are live, the rest may hold leftovers from earlier cuts.
     */
    private int[][] groupCells;
    private int width;

    /**
     * Tracks chains laid over a width-by-height grid of cells; every cell has a flat index in
     * row-major order, index = j * width + i.
     */
    public ChainTracker(int width, int height, int groupCount) {
        this.width = width;
        this.height = height;
        // initCoordinates reads width and height, so both must be assigned before it runs.
        initCoordinates();
        this.groupCount = groupCount;
        this.pairs = new int[groupCount][];
        this.groups = new int[groupCount][];
        // Each group row holds up to width * height cells, so a chain can cover the whole board
        // without growing; only the first groupSizes[g] entries count.
        this.groupCells = new int[groupCount][height * width];
        this.groupSizes = new int[groupCount];
        this.groupConnected = new boolean[groupCount];
        this.marked = new boolean[height * width];
    }

    private void addEndpoints(int start, int end) {
        // Writes into slot count, which addGroup advances only after this call; once count has
        // reached the array's length the array is copied into one exactly one slot longer.
        if (this.count >= this.pairs.length) {
            int[][] newArr = new int[this.pairs.length + 1][];
            for (int i = 0; i < this.pairs.length; i++) {
                newArr[i] = this.pairs[i];
            }
            this.pairs = newArr;
        }
        this.pairs[this.count] = new int[2];
        this.pairs[this.count][0] = start;
        this.pairs[this.count][1] = end;
    }

    public final void addGroup(int[] cells) {
        if (this.count >= this.groups.length) {
            // groupSizes, groupCells and groupConnected grow with groups and groupCount, so every
            // group index stays inside them.
            int[][] newGroups = new int[this.groups.length + 1][];
            int[] newSizes = new int[this.groups.length + 1];
            int[][] newCells = new int[this.groups.length + 1][];
            boolean[] newConnected = new boolean[this.groups.length + 1];
            for (int i = 0; i < this.groups.length; i++) {
                newGroups[i] = this.groups[i];
                newSizes[i] = this.groupSizes[i];
                newCells[i] = this.groupCells[i];
                newConnected[i] = this.groupConnected[i];
            }
            // The new last row gets a board-sized cell array like the constructor's, so addStone
            // can write into it straight away.
            newCells[this.groups.length] = new int[this.height * this.width];
            this.groups = newGroups;
            this.groupSizes = newSizes;
            this.groupCells = newCells;
            this.groupConnected = newConnected;
            this.groupCount++;
        }
        // The array is kept by reference, not copied, and must hold at least one cell because its
        // first and last entries become the endpoint pair; for a one-cell chain both endpoints are
        // the same cell.
        this.groups[this.count] = cells;
        addEndpoints(cells[0], cells[cells.length - 1]);
        this.count++;
    }

    public final void addStone(int player, int i, int j) {
        // Removing first means a cell lives in at most one built chain: if it already sat in a
        // chain, including this one, that chain is cut back before the cell is appended. Example:
        // group 0 holds [4,5,6] and the stone goes on cell 5; the cut leaves [4] (or nothing,
        // under removeStone's wipe rule), then 5 is appended to give [4,5] (or [5]).
        removeStone(i, j);
        int len = this.groupSizes[player];
        int index = cellIndexAt(i, j);
        // No bounds check: a row holds width * height entries, so appending to a full chain throws
        // ArrayIndexOutOfBoundsException.
        this.groupCells[player][len] = index;
        this.groupSizes[player]++;
        // Marks only the cell just appended.
        markCellsFrom(player, this.groupSizes[player] - 1);
    }

    public final boolean matchesGroup(int group) {
        // Compares reference chain group with built chain group of the same index; the lengths
        // must match before any cell is looked at.
        int length = this.groups[group].length;
        if (length != this.groupSizes[group]) {
            return false;
        }
        // the placed chain may run in either direction
        boolean order = this.groups[group][0] == this.groupCells[group][0];
        // Direction is set by the first cells alone: reference [3,4,5] against built [5,4,3] gives
        // order false, so entry i is compared with built entry 2 - i and all three agree.
        for (int i = 0; i < length; i++) {
            if (order) {
                if (this.groups[group][i] != this.groupCells[group][i]) {
                    return false;
                }
            } else if (this.groups[group][i] != this.groupCells[group][length - i - 1]) {
                return false;
            }
        }
        return true;
    }

    public final void removeStone(int i, int j) {
        int index = cellIndexAt(i, j);
        // Stops at the first built chain and position holding the cell, so only that one chain
        // changes.
        for (int player = 0; player < this.groupCells.length; player++) {
            int len = this.groupSizes[player];
            for (int k = 0; k < len; k++) {
                if (this.groupCells[player][k] == index) {
                    int firstCellIndex = this.groupCells[player][0];
                    int lastCellIndex = this.groupCells[player][len - 1];
                    // Tested on the chain as it stood before the cut: the event fires only if the
                    // chain had two different ends that were both reference endpoints.
                    if (firstCellIndex != lastCellIndex && hasGroup(firstCellIndex) && hasGroup(lastCellIndex)) {
                        Game.notifyEvent(0);
                    }
                    int activeGroup = Game.controller.getActiveGroup();
                    // A hit at position 0 or 1 in a chain other than the active group, while some
                    // group is active, wipes the whole chain; otherwise the chain keeps only the
                    // cells before the hit.
                    if (k <= 1 && player != activeGroup && activeGroup >= 0) {
                        // Marking runs before the size shrinks, since markCellsFrom stops at the
                        // current size; here every cell of the chain gets marked.
                        markCellsFrom(player, 0);
                        this.groupSizes[player] = 0;
                        return;
                    } else {
                        // Marks from the cell before the hit through the old end: for
                        // [10,11,12,13] with 12 at k 2 it marks 11, 12 and 13 and leaves [10,11].
                        // With k 0 the start is -1, which markCellsFrom skips, and the chain
                        // empties.
                        markCellsFrom(player, k - 1);
                        this.groupSizes[player] = k;
                        return;
                    }
                }
            }
        }
    }

    public final int getGroupCount() {
        return this.groupCount;
    }

    public final int countGroupedStones() {
        int total = 0;
        for (int i = 0; i < this.groupCount; i++) {
            // Single-cell and empty built chains are left out: sizes 1, 3 and 0 give a total of 3.
            if (this.groupSizes[i] > 1) {
                total += this.groupSizes[i];
            }
        }
        return total;
    }

    public final int countAvailable() {
        // blocked starts as null, so setBlocked must have run first; every entry is subtracted, so
        // the count is right only when the entries are distinct cells of the board.
        return (this.width * this.height) - this.blocked.length;
    }

    public final int countConnectedGroups() {
        int total = 0;
        for (int i = 0; i < this.groupCount; i++) {
            // Chains of fewer than two cells are skipped and keep whatever groupConnected value
            // they had.
            if (this.groupSizes[i] > 1) {
                int len = this.groupSizes[i] - 1;
                if (hasGroup(this.groupCells[i][0]) && hasGroup(this.groupCells[i][len])) {
                    total++;
                    this.groupConnected[i] = true;
                } else {
                    this.groupConnected[i] = false;
                }
            }
        }
        return total;
    }

    private int findGroup(int cellIndex) {
        // Linear scan in slot order; the first reference chain with the cell as either end wins,
        // and -1 means the cell is no chain's endpoint.
        for (int i = 0; i < this.pairs.length; i++) {
            if (this.pairs[i][0] == cellIndex || this.pairs[i][1] == cellIndex) {
                return i;
            }
        }
        return -1;
    }

    public final int groupAt(int i, int j) {
        int cellIndex = cellIndexAt(i, j);
        return findGroup(cellIndex);
    }

    public final int getHeight() {
        return this.height;
    }

    public final int cellIndexAt(int i, int j) {
        // Row first, then column; coordinates outside the board throw
        // ArrayIndexOutOfBoundsException.
        return this.cellIndex[j][i];
    }

    public final int getColumn(int cellIndex) {
        return this.columnOf[cellIndex];
    }

    public final int getRow(int cellIndex) {
        return this.rowOf[cellIndex];
    }

    public final int groupIndexOf(int i, int j) {
        int index = cellIndexAt(i, j);
        // Looks through every cell of every reference chain, not just the ends, and returns the
        // first chain containing it.
        for (int group = 0; group < this.groups.length; group++) {
            for (int pos = 0; pos < this.groups[group].length; pos++) {
                if (this.groups[group][pos] == index) {
                    return group;
                }
            }
        }
        return -1;
    }

    public final int positionInGroup(int i, int j) {
        int index = cellIndexAt(i, j);
        // Same search as groupIndexOf, returning the cell's position within that first reference
        // chain instead of the chain number.
        for (int group = 0; group < this.groups.length; group++) {
            for (int pos = 0; pos < this.groups[group].length; pos++) {
                if (this.groups[group][pos] == index) {
                    return pos;
                }
            }
        }
        return -1;
    }

    public final int getGroupLength(int index) {
        // Out-of-range indices give 0 instead of throwing.
        if (index < 0 || this.groups == null || index >= this.groups.length) {
            return 0;
        }
        return this.groups[index].length;
    }

    public final int groupOf(int i, int j) {
        // Searches built chains, counting only live entries below groupSizes, so leftover cells
        // past a cut are ignored.
        for (int group = 0; group < this.groupCount; group++) {
            for (int pos = 0; pos < this.groupSizes[group]; pos++) {
                if (this.groupCells[group][pos] == cellIndexAt(i, j)) {
                    return group;
                }
            }
        }
        return -1;
    }

    private int cellAt(int group, int pos) {
        // Returns -1 for a group or position outside the live chain.
        if (group >= 0 && group < this.groupCells.length) {
            if (pos >= 0 && pos < this.groupSizes[group]) {
                return this.groupCells[group][pos];
            }
            return -1;
        }
        return -1;
    }

    public final int getGroupSize(int index) {
        return this.groupSizes[index];
    }

    // result[0]: 1 if the cell lies inside its chain, 0 at an end; result[1]: shape index from the neighbours
    public final int[] describeCell(int i, int j) {
        // Only built chains are searched; a cell in none of them yields null.
        int g = groupOf(i, j);
        if (g < 0) {
            return null;
        }
        int len = this.groupSizes[g];
        // positionOf scans in the same order as groupOf, so pos is the cell's place in chain g.
        int pos = positionOf(i, j);
        int px = -1;
        int py = -1;
        int nx = -1;
        int ny = -1;
        int sx = i;
        int sy = j;
        int[] result = new int[2];
        // Ends of the chain get result[0] 0 and are shaped from their single neighbour; inner
        // cells get 1.
        result[0] = (pos == 0 || pos == len - 1) ? 0 : 1;
        int prevCell = pos > 0 ? cellAt(g, pos - 1) : -1;
        if (prevCell >= 0) {
            px = getColumn(prevCell);
            py = getRow(prevCell);
        }
        int nextCell = pos < len - 1 ? cellAt(g, pos + 1) : -1;
        if (nextCell >= 0) {
            nx = getColumn(nextCell);
            ny = getRow(nextCell);
        }
        // Even columns are the offset ones: there a neighbour in the next column sits on the same
        // row or one below, while for odd columns it sits on the same row or one above, as in
        // areAdjacent.
        boolean offset = (sx & 1) == 0;
        if (result[0] == 0) {
            if (len == 1) {
                result[1] = 0;
            } else {
                // The first cell is shaped by the direction toward the next cell, codes 1 to 6.
                // Example: in even column 2, cell (2,3) with next (2,2) gives 1, next (3,3) gives
                // 2 and next (3,4) gives 3; if no test matches, result[1] stays at 0 from array
                // creation.
                if (pos == 0) {
                    if (sx == nx && sy > ny) {
                        result[1] = 1;
                    }
                    if (sx < nx && ((offset && sy == ny) || (!offset && sy > ny))) {
                        result[1] = 2;
                    }
                    if (sx < nx && ((offset && sy < ny) || (!offset && sy == ny))) {
                        result[1] = 3;
                    }
                    if (sx == nx && sy < ny) {
                        result[1] = 4;
                    }
                    if (sx > nx && ((offset && sy < ny) || (!offset && sy == ny))) {
                        result[1] = 5;
                    }
                    if (sx > nx && ((offset && sy == ny) || (!offset && sy > ny))) {
                        result[1] = 6;
                    }
                }
                // The last cell uses the direction from the previous cell, mirrored so a neighbour
                // in a given place gets the same code as at the head: previous (3,3) for cell
                // (2,3) gives 2, as next (3,3) did above.
                if (pos == len - 1 && len > 1) {
                    if (px == sx && py < sy) {
                        result[1] = 1;
                    }
                    if (px > sx && ((offset && py == sy) || (!offset && py < sy))) {
                        result[1] = 2;
                    }
                    if (px > sx && ((offset && py > sy) || (!offset && py == sy))) {
                        result[1] = 3;
                    }
                    if (px == sx && py > sy) {
                        result[1] = 4;
                    }
                    if (px < sx && ((offset && py > sy) || (!offset && py == sy))) {
                        result[1] = 5;
                    }
                    if (px < sx && ((offset && py == sy) || (!offset && py < sy))) {
                        result[1] = 6;
                    }
                }
            }
        } else {
            // -1 remains when prev and next fit none of the fifteen patterns; each pattern lists
            // both orders of the two neighbours, and when several hold, the later one wins.
            result[1] = -1;
            // Example in even column 2: cell (2,3) with previous (2,2) and next (3,3) meets the
            // first half, giving 0; previous (3,3) with next (2,2) meets the second half.
            boolean b7 = offset
                    ? (px == sx && py < sy && sx < nx && sy == ny) || (px > sx && py == sy && sx == nx && sy > ny)
                    : (px == sx && py < sy && sx < nx && sy > ny) || (px > sx && py < sy && sx == nx && sy > ny);
            if (b7) {
                result[1] = 0;
            }
            boolean b8 = offset
                    ? (px == sx && py < sy && sx < nx && sy < ny) || (px > sx && py > sy && sx == nx && sy > ny)
                    : (px == sx && py < sy && sx < nx && sy == ny) || (px > sx && py == sy && sx == nx && sy > ny);
            if (b8) {
                result[1] = 1;
            }
            // The straight run along one column, in either direction, which needs no parity split.
            boolean b9 = (px == sx && py < sy && sx == nx && sy < ny) || (px == sx && py > sy && sx == nx && sy > ny);
            if (b9) {
                result[1] = 2;
            }
            boolean b10 = offset
                    ? (px == sx && py < sy && sx > nx && sy < ny) || (px < sx && py > sy && sx == nx && sy > ny)
                    : (px == sx && py < sy && sx > nx && sy == ny) || (px < sx && py == sy && sx == nx && sy > ny);
            if (b10) {
                result[1] = 3;
            }
            boolean b11 = offset
                    ? (px == sx && py < sy && sx > nx && sy == ny) || (px < sx && py == sy && sx == nx && sy > ny)
                    : (px == sx && py < sy && sx > nx && sy > ny) || (px < sx && py < sy && sx == nx && sy > ny);
            if (b11) {
                result[1] = 4;
            }
            boolean b12 = offset
                    ? (px > sx && py == sy && sx < nx && sy < ny) || (px > sx && py > sy && sx < nx && sy == ny)
                    : (px > sx && py < sy && sx < nx && sy == ny) || (px > sx && py == sy && sx < nx && sy > ny);
            if (b12) {
                result[1] = 5;
            }
            boolean b13 = offset
                    ? (px > sx && py == sy && sx == nx && sy < ny) || (px == sx && py > sy && sx < nx && sy == ny)
                    : (px > sx && py < sy && sx == nx && sy < ny) || (px == sx && py > sy && sx < nx && sy > ny);
            if (b13) {
                result[1] = 6;
            }
            boolean b14 = offset
                    ? (px > sx && py == sy && sx > nx && sy < ny) || (px < sx && py > sy && sx < nx && sy == ny)
                    : (px > sx && py < sy && sx > nx && sy == ny) || (px < sx && py == sy && sx < nx && sy > ny);
            if (b14) {
                result[1] = 7;
            }
            boolean b15 = offset
                    ? (px > sx && py == sy && sx > nx && sy == ny) || (px < sx && py == sy && sx < nx && sy == ny)
                    : (px > sx && py < sy && sx > nx && sy > ny) || (px < sx && py < sy && sx < nx && sy > ny);
            if (b15) {
                result[1] = 8;
            }
            boolean b16 = offset
                    ? (px > sx && py > sy && sx == nx && sy < ny) || (px == sx && py > sy && sx < nx && sy < ny)
                    : (px > sx && py == sy && sx == nx && sy < ny) || (px == sx && py > sy && sx < nx && sy == ny);
            if (b16) {
                result[1] = 9;
            }
            boolean b17 = offset
                    ? (px > sx && py > sy && sx > nx && sy < ny) || (px < sx && py > sy && sx < nx && sy < ny)
                    : (px > sx && py == sy && sx > nx && sy == ny) || (px < sx && py == sy && sx < nx && sy == ny);
            if (b17) {
                result[1] = 10;
            }
            boolean b18 = offset
                    ? (px > sx && py > sy && sx > nx && sy == ny) || (px < sx && py == sy && sx < nx && sy < ny)
                    : (px > sx && py == sy && sx > nx && sy > ny) || (px < sx && py < sy && sx < nx && sy == ny);
            if (b18) {
                result[1] = 11;
            }
            boolean b19 = offset
                    ? (px == sx && py > sy && sx > nx && sy < ny) || (px < sx && py > sy && sx == nx && sy < ny)
                    : (px == sx && py > sy && sx > nx && sy == ny) || (px < sx && py == sy && sx == nx && sy < ny);
            if (b19) {
                result[1] = 12;
            }
            boolean b20 = offset
                    ? (px == sx && py > sy && sx > nx && sy == ny) || (px < sx && py == sy && sx == nx && sy < ny)
                    : (px == sx && py > sy && sx > nx && sy > ny) || (px < sx && py < sy && sx == nx && sy < ny);
            if (b20) {
                result[1] = 13;
            }
            boolean b21 = offset
                    ? (px < sx && py > sy && sx > nx && sy == ny) || (px < sx && py == sy && sx > nx && sy < ny)
                    : (px < sx && py == sy && sx > nx && sy > ny) || (px < sx && py < sy && sx > nx && sy == ny);
            if (b21) {
                result[1] = 14;
            }
        }
        return result;
    }

    private int positionOf(int i, int j) {
        // Same scan as groupOf; the shared order means a cell found by both gives a group and a
        // position in that same chain.
        for (int group = 0; group < this.groupCount; group++) {
            for (int pos = 0; pos < this.groupSizes[group]; pos++) {
                if (this.groupCells[group][pos] == cellIndexAt(i, j)) {
                    return pos;
                }
            }
        }
        return -1;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * For width 3, cell (i 2, j 1) gets index 5, columnOf[5] = 2 and rowOf[5] = 1.
     */
    private void initCoordinates() {
        int s = this.width * this.height;
        this.cellIndex = new int[this.height][this.width];
        this.columnOf = new int[s];
        this.rowOf = new int[s];
        int index = 0;
        // Row-major fill: the index rises across a row, then moves on to the next row.
        for (int j = 0; j < this.height; j++) {
            for (int i = 0; i < this.width; i++) {
                this.cellIndex[j][i] = index;
                this.columnOf[index] = i;
                this.rowOf[index] = j;
                index++;
            }
        }
    }

    public final boolean isBlocked(int x, int y) {
        return isBlockedCell(cellIndexAt(x, y));
    }

    private boolean isBlockedCell(int cellIndex) {
        // With no blocked array every cell counts as free.
        if (this.blocked == null) {
            return false;
        }
        for (int i = 0; i < this.blocked.length; i++) {
            if (this.blocked[i] == cellIndex) {
                return true;
            }
        }
        return false;
    }

    private boolean hasGroup(int cellIndex) {
        // True when the cell is the first or last cell of some reference chain; inner cells of a
        // reference chain do not count.
        return findGroup(cellIndex) >= 0;
    }

    public final boolean hasGroupAt(int x, int y) {
        return groupAt(x, y) >= 0;
    }

    // neighbouring columns are shifted by half a cell depending on column parity
    public static boolean areAdjacent(int x1, int y1, int x2, int y2) {
        if (x1 == x2) {
            // Same column: rows must differ by exactly one.
            return y1 == y2 - 1 || y1 == y2 + 1;
        }
        // Example: (2,3) and (3,4) are adjacent because column 2 is even and 3 + 1 = 4; (3,3) and
        // (4,2) are adjacent because column 3 is odd and 3 - 1 = 2.
        if (x1 == x2 - 1 || x1 == x2 + 1) {
            if ((x1 & 1) == 0) {
                return y1 == y2 || y1 + 1 == y2;
            }
            return y1 == y2 || y1 - 1 == y2;
        }
        return false;
    }

    private boolean isMarkedCell(int cellIndex) {
        // No bounds check; the index must lie below width * height.
        return this.marked[cellIndex];
    }

    public final boolean isMarked(int x, int y) {
        return isMarkedCell(cellIndexAt(x, y));
    }

    public final boolean hasConnectedEnds(int group) {
        // The size test comes first in the && chain, so an empty chain never reaches index -1.
        int len = this.groupSizes[group] - 1;
        return this.groupSizes[group] > 1 && hasGroup(this.groupCells[group][0]) && hasGroup(this.groupCells[group][len]);
    }

    public final void markCellsFrom(int group, int pos) {
        // Only sets flags to true and never clears them; negative positions are skipped and
        // blocked cells keep their flags.
        for (int i = pos; i < this.groupSizes[group]; i++) {
            if (i >= 0) {
                setMarked(this.groupCells[group][i], true);
            }
        }
    }

    public final void setBlocked(int[] cells) {
        // Keeps the caller's array itself, so later changes to it change which cells are blocked;
        // with null, isBlocked reports every cell as free.
        this.blocked = cells;
    }

    private void setMarked(int cellIndex, boolean flag) {
        // Blocked cells keep their mark whatever flag is passed.
        if (isBlockedCell(cellIndex)) {
            return;
        }
        this.marked[cellIndex] = flag;
    }

    public final void setMarkedAt(int x, int y, boolean flag) {
        setMarked(cellIndexAt(x, y), flag);
    }

    public final void setAllMarked(boolean flag) {
        // setMarked skips blocked cells, so they keep their old flags.
        for (int i = 0; i < this.marked.length; i++) {
            setMarked(i, flag);
        }
    }

    public final void setGroupSize(int group, int size) {
        // No bounds check or clearing: raising the size exposes whatever cell indices were last
        // stored in those slots, and a size at or above width * height makes the next addStone for
        // that group throw.
        this.groupSizes[group] = size;
    }
}
