/** Fixed-point math, the remap table, text and the layout toolkit of the menu screens. */
public final class ArrayOps {
    // Saved clip rectangles of beginClip, four ints each
    private static int[] clips = new int[32];
    private static int clipTop;
    // Updates a pressed arrow stays shown, and the count tickAnim takes off per update
    private static int animFrames;
    private static int animStep;
    // Full repaints still owed to flush
    private static int dirty;
    // Whole-screen rectangle for fillScreenGradient
    private static int[] screen = new int[4];

    // ---- Fixed point, 13 bits (8192 = 1.0) ----

    /** Whole number to fixed point. */
    public static int scale(int x) {
        return x << 13;
    }

    /** Fixed point to whole number, rounded down. */
    public static int fromFixed(int x) {
        return x >> 13;
    }

    /** Product of two fixed-point values. */
    public static int mul(int a, int b) {
        // The long product keeps the intermediate from overflowing. mul(16384, 24576) = 49152,
        // that is 2.0 * 3.0 = 6.0.
        return (int) ((long) a * b >> 13);
    }

    /** Quotient of two fixed-point values. */
    public static int div(int a, int b) {
        // Shifting as a long keeps a's bits. A zero b throws ArithmeticException.
        return (int) (((long) a << 13) / b);
    }

    /** Square root of a fixed-point value. */
    public static int sqrt(int x) {
        // sqrt(x * 8192) equals sqrt(x / 8192) * 8192. sqrt(32768) = 16384, that is sqrt(4.0) =
        // 2.0.
        return (int) Math.sqrt((double) x * 8192);
    }

    /** Height (fixed point) that a line of the given slope reaches at distance dist. */
    public static int slopeHeight(int dist, int slope) {
        return mul(dist, slope);
    }

    /** Fixed point to whole number, rounded up: the rounding projectScreenY gives the negated value. */
    public static int ceilFixed(int x) {
        // 12288 (1.5) gives 2, and -12288 gives -1.
        return -fromFixed(-x);
    }

    /** Sets every element of a to v. */
    public static void clear(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    // ---- Remap table: key -> rectangle ----

    /** New table for size / width records of a key and width values: {width, records, ...}. */
    public static int[] newTable(int width, int size) {
        // Layout is {width, record count, key, width values, key, ...}. Width 4 and size 16 give 2
        // + 4 * 5 = 22 ints.
        int[] t = new int[2 + size / width * (width + 1)];
        t[0] = width;
        return t;
    }

    /** Stores the values of rect under key, replacing an earlier record of that key. */
    public static void storeRect(int[] t, int key, int[] rect) {
        int p = find(t, key);
        if (p < 0) {
            // New keys append with no room check, so the table holds at most size / width distinct
            // keys.
            p = 2 + t[1]++ * (t[0] + 1);
            t[p] = key;
        }
        System.arraycopy(rect, 0, t, p + 1, t[0]);
    }

    /** Copies the record of key into rect; false when the table has none. */
    public static boolean lookupRect(int[] t, int key, int[] rect) {
        int p = find(t, key);
        if (p >= 0) {
            System.arraycopy(t, p + 1, rect, 0, t[0]);
        }
        return p >= 0;
    }

    private static int find(int[] t, int key) {
        for (int p = 2, end = 2 + t[1] * (t[0] + 1); p < end; p += t[0] + 1) {
            if (t[p] == key) {
                return p;
            }
        }
        return -1;
    }

    // ---- Text ----

    /** Replaces every occurrence of token in buf by value; returns buf. */
    public static StringBuffer replace(StringBuffer buf, String token, String value) {
        // The search resumes after the inserted value, so a value that contains token is not
        // replaced again.
        for (int i = buf.toString().indexOf(token); i >= 0; i = buf.toString().indexOf(token, i + value.length())) {
            buf.delete(i, i + token.length()).insert(i, value);
        }
        return buf;
    }

    /** The size of a signed score as text; the caller shows the sign apart. */
    public static String formatScore(int v) {
        return String.valueOf(Math.abs(v));
    }

    /** New text in font f: {buffer, {font, width, height}, wrapped lines}. */
    public static Object[] newText(int f) {
        return new Object[] {new StringBuffer(), new int[] {f, 0, 0}, new String[0]};
    }

    /** Empties the text and its lines. */
    public static void clearText(Object[] t) {
        getBuffer(t).setLength(0);
        t[2] = new String[0];
        ((int[]) t[1])[1] = ((int[]) t[1])[2] = 0;
    }

    public static StringBuffer getBuffer(Object[] t) {
        return (StringBuffer) t[0];
    }

    /** Width of the widest wrapped line. */
    public static int getTextWidth(Object[] t) {
        return ((int[]) t[1])[1];
    }

    /** Height of the wrapped lines. */
    public static int getTextHeight(Object[] t) {
        return ((int[]) t[1])[2];
    }

    /** Breaks the text into lines no wider than width: at line breaks, else at the last space. */
    public static void wrapText(Object[] t, int width) {
        int[] m = (int[]) t[1];
        java.util.Vector lines = Menu.wrap(getBuffer(t).toString(), width, null, m[0]);
        String[] l = new String[lines.size()];
        lines.copyInto(l);
        m[1] = 0;
        for (int i = 0; i < l.length; i++) {
            // The text width is that of the widest line, not the sum.
            m[1] = Math.max(m[1], Renderer.stringWidth(m[0], l[i]));
        }
        t[2] = l;
        m[2] = l.length * Renderer.getFontHeight(m[0]);
    }

    /** Draws the wrapped lines in black, left-aligned, from x, y. */
    public static void drawText(Object[] t, int x, int y) {
        int f = ((int[]) t[1])[0];
        String[] l = (String[]) t[2];
        Renderer.setColor(0);
        for (int i = 0; i < l.length; i++) {
            Renderer.drawString(f, l[i], x, y + i * Renderer.getFontHeight(f));
        }
    }

    /**
     * Draws s in black in font f in rectangle r, moved by dx, dy and aligned by ax, ay (0 start, 0x1000
     * centre, 0x2000 far edge). Text wider than r is cut to r and, once time (ms since the last
     * input) passes a second, slides to and fro so all of it shows.
     */
    public static void drawText(int f, String s, int[] r, int dx, int dy, int ax, int ay, int time) {
        int w = Renderer.stringWidth(f, s);
        int over = w - r[2];
        int y = align(r[1] + dy, r[3], Renderer.getFontHeight(f), ay);
        Renderer.setColor(0);
        if (over <= 0) {
            Renderer.drawString(f, s, align(r[0] + dx, r[2], w, ax), y);
            return;
        }
        // After a one-second hold the offset grows one pixel per 50 ms and cycles over 2 * over.
        // Example: over 10 and time 1600 give 600 / 50 % 20 = 12.
        int p = Math.max(0, time - 1000) / 50 % (over << 1);
        beginClip();
        clip(r[0], Renderer.getClipY(), r[2], Renderer.getClipHeight());
        // Offsets past over slide back. p = 12 with over 10 draws the text 8 pixels left.
        Renderer.drawString(f, s, r[0] + dx - (p < over ? p : (over << 1) - p), y);
        endClip();
    }

    // Start of a size placed in room from pos with alignment a (0 start, 4096 centre, 8192 end)
    private static int align(int pos, int room, int size, int a) {
        // Room 100, size 40 and a = 4096 give pos + 30.
        return pos + ((room - size) * a >> 13);
    }

    // ---- Drawing: clips, fills, gradients, sprites ----

    /** Sets r to the whole screen. */
    public static void setToScreen(int[] r) {
        r[0] = r[1] = 0;
        r[2] = Renderer.getWidth();
        r[3] = Renderer.getHeight();
    }

    /** Fills rectangle r with the current colour. */
    public static void fillRect(int[] r) {
        Renderer.fillRect(r[0], r[1], r[2], r[3]);
    }

    /** Saves the clip for endClip. */
    public static void beginClip() {
        clips[clipTop++] = Renderer.getClipX();
        clips[clipTop++] = Renderer.getClipY();
        clips[clipTop++] = Renderer.getClipWidth();
        clips[clipTop++] = Renderer.getClipHeight();
    }

    /** Restores the clip saved by the matching beginClip (or clipTo). */
    public static void endClip() {
        clipTop -= 4;
        Renderer.setClip(clips[clipTop], clips[clipTop + 1], clips[clipTop + 2], clips[clipTop + 3]);
    }

    /** Narrows the clip to rectangle r. */
    public static void setClip(int[] r) {
        clip(r[0], r[1], r[2], r[3]);
    }

    private static void clip(int x, int y, int w, int h) {
        // The new clip is the intersection with the current one. It never widens, and disjoint
        // rectangles give width or height 0.
        int x2 = Math.min(x + w, Renderer.getClipX() + Renderer.getClipWidth());
        int y2 = Math.min(y + h, Renderer.getClipY() + Renderer.getClipHeight());
        x = Math.max(x, Renderer.getClipX());
        y = Math.max(y, Renderer.getClipY());
        Renderer.setClip(x, y, Math.max(0, x2 - x), Math.max(0, y2 - y));
    }

    /** True when pos..pos+len meets the clip on axis dim (0 x, 1 y). */
    public static boolean inView(int dim, int pos, int len) {
        int c = dim == 0 ? Renderer.getClipX() : Renderer.getClipY();
        return pos < c + (dim == 0 ? Renderer.getClipWidth() : Renderer.getClipHeight()) && pos + len > c;
    }

    /** Shrinks r by 2 pixels left and right, keeping text off the arrows beside it. */
    public static void inset(int[] r) {
        r[0] += 2;
        r[2] -= 4;
    }

    /** Asks flush for n full-screen repaints (a new state stack). */
    public static void markDirty(int n) {
        // Keeps the larger count rather than adding, so repeated marks do not pile up.
        dirty = Math.max(dirty, n);
    }

    /** Fills the clip with the current colour; an owed full repaint opens the clip to the screen first. */
    public static void flush() {
        if (dirty > 0) {
            // Each flush uses up one owed full repaint.
            dirty--;
            Renderer.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
        }
        Renderer.fillRect(Renderer.getClipX(), Renderer.getClipY(), Renderer.getClipWidth(), Renderer.getClipHeight());
    }

    /** Fills the screen with a vertical blend from colour top to colour bottom. */
    public static void fillScreenGradient(int top, int bottom) {
        setToScreen(screen);
        fillGradient(screen, -1, 0, 0, top, bottom);
    }

    /**
     * Fills r with a vertical blend from colour top to colour bottom, then, inside r, draws image
     * img at x, y and repeats it rightwards to r's edge (img below 0: none).
     */
    public static void fillGradient(int[] r, int img, int x, int y, int top, int bottom) {
        beginClip();
        setClip(r);
        for (int j = Renderer.getClipY(), e = j + Renderer.getClipHeight(); j < e; j++) {
            int c = 0;
            for (int s = 0; s < 24; s += 8) {
                int a = top >> s & 255;
                // Each of blue, green and red is blended on its own, and the top byte is dropped.
                // Black to 0x0000FF over height 100 gives blue 127 at row 50. A zero-height r
                // leaves the clip empty, so this never divides by 0.
                c |= a + ((bottom >> s & 255) - a) * (j - r[1]) / r[3] << s;
            }
            Renderer.setColor(c);
            Renderer.fillRect(Renderer.getClipX(), j, Renderer.getClipWidth(), 1);
        }
        // At least 1 so a zero-width image still advances x.
        for (; img >= 0 && x < r[0] + r[2]; x += Math.max(1, Renderer.imageWidth(img))) {
            Renderer.drawImage(img, x, y);
        }
        endClip();
    }

    /** Draws image img aligned in r by ax, ay (0 start, 4096 centre, 8192 end), moved by dx, dy. */
    public static void drawSprite(int img, int[] r, int dx, int dy, int ax, int ay) {
        Renderer.drawImage(img, align(r[0] + dx, r[2], Renderer.imageWidth(img), ax),
                align(r[1] + dy, r[3], Renderer.imageHeight(img), ay));
    }

    // ---- Arrow animations: one counter per arrow (0 left, 1 right, 2 up, 3 down) ----

    /** Sets how many updates a pressed arrow shows (frames) and how much each update takes off (step). */
    public static void initAnim(int frames, int step) {
        animFrames = frames;
        animStep = step;
    }

    public static int[] newAnim(int n) {
        return new int[n];
    }

    /** Shows arrow i pressed. */
    public static void startAnim(int[] a, int i) {
        a[i] = animFrames;
    }

    /** Counts every pressed arrow down by one update. */
    public static void tickAnim(int[] a) {
        for (int i = 0; i < a.length; i++) {
            // Counters stop at 0 and never go negative.
            a[i] = Math.max(0, a[i] - animStep);
        }
    }

    /** True while arrow i shows pressed. */
    public static boolean isAnimating(int[] a, int i) {
        return a[i] > 0;
    }

    // ---- Input ----

    /** True for a key press (event type 0). */
    public static boolean isKeyPress(int type) {
        return type == 0;
    }

    /** -1 for up (50), 1 for down (56), else 0. */
    public static int getVerticalDir(int key) {
        return key == 50 ? -1 : key == 56 ? 1 : 0;
    }

    /** -1 for left (52), 1 for right (54), else 0. */
    public static int getHorizontalDir(int key) {
        return key == 52 ? -1 : key == 54 ? 1 : 0;
    }

    // ---- Grids: {column sizes, row sizes, column offsets, row offsets}; dim 0 columns, 1 rows ----

    public static int[][] newGrid(int cols, int rows) {
        // Offset arrays are one longer than the sizes. Offset i + 1 is the end of cell i.
        return new int[][] {new int[cols], new int[rows], new int[cols + 1], new int[rows + 1]};
    }

    /** Sets size i of dimension dim (layoutGrid places it). */
    public static void setCell(int[][] g, int dim, int i, int v) {
        g[dim][i] = v;
    }

    /** Sets every size of dimension dim to v. */
    public static void setAllSizes(int[][] g, int dim, int v) {
        clear(g[dim], v);
    }

    /** Works out the cell offsets from the sizes. */
    public static void layoutGrid(int[][] g) {
        for (int d = 0; d < 2; d++) {
            for (int i = 0; i < g[d].length; i++) {
                // Sizes 10 and 20 give offsets 0, 10 and 30.
                g[d + 2][i + 1] = g[d + 2][i] + g[d][i];
            }
        }
    }

    /** Sets size i of dim to v, but no more than what the other sizes leave of limit; lays out. */
    public static void setCellLimited(int[][] g, int dim, int i, int v, int limit) {
        // Zeroing first keeps the cell's old size out of the sum. Limit 100, others 70 and v 50
        // give 30.
        g[dim][i] = 0;
        g[dim][i] = Math.max(0, Math.min(v, limit - sum(g[dim])));
        layoutGrid(g);
    }

    /** Shares what the sizes of dim leave of total among them by weights; lays out. */
    public static void distribute(int[][] g, int dim, int[] weights, int total) {
        int spare = total - sum(g[dim]);
        for (int i = 0, left = sum(weights); i < weights.length && spare > 0; i++) {
            if (weights[i] > 0) {
                // Each share uses the weight still left. The last positive weight takes all
                // remaining spare, so rounding is not lost. Spare 10 with weights 1, 1, 1 gives 3,
                // 3 and 4. Zero or negative spare adds nothing.
                int s = spare * weights[i] / left;
                g[dim][i] += s;
                spare -= s;
                left -= weights[i];
            }
        }
        layoutGrid(g);
    }

    /** Puts the rectangle of cell (col, row) into r. */
    public static void getCellRect(int[][] g, int[] r, int col, int row) {
        r[0] = g[2][col];
        r[1] = g[3][row];
        r[2] = g[0][col];
        r[3] = g[1][row];
    }

    /** Index of the cell of dim holding pos, or -1. */
    public static int cellAt(int[][] g, int dim, int pos) {
        for (int i = 0; i < g[dim].length; i++) {
            // Cells are half-open, so a position on a boundary belongs to the later cell.
            if (pos >= g[dim + 2][i] && pos < g[dim + 2][i + 1]) {
                return i;
            }
        }
        return -1;
    }

    private static int sum(int[] a) {
        int s = 0;
        for (int i = 0; i < a.length; i++) {
            s += a[i];
        }
        return s;
    }

    // ---- Lists: {grid, origin}; item i is grid row 2i+1, column c is 2c+1, the cells before are gaps ----

    public static Object[] newList(int items, int cols) {
        // Twice as many grid rows and columns as items and columns. Even indices are the gaps.
        return new Object[] {newGrid(cols << 1, items << 1), new int[2]};
    }

    public static int[][] getGrid(Object[] l) {
        return (int[][]) l[0];
    }

    public static void setItemHeight(Object[] l, int i, int h) {
        getGrid(l)[1][2 * i + 1] = h;
    }

    /** Sets the height of every item. */
    public static void setItemHeights(Object[] l, int h) {
        for (int i = getGrid(l)[1].length >> 1; --i >= 0;) {
            setItemHeight(l, i, h);
        }
    }

    /** Sets the gap before every column but the first. */
    public static void setColumns(Object[] l, int gap) {
        int[] c = getGrid(l)[0];
        for (int i = 2; i < c.length; i += 2) {
            c[i] = gap;
        }
    }

    /** Sets the width of column col and the height of item i. */
    public static void setCell(Object[] l, int i, int col, int w, int h) {
        getGrid(l)[0][2 * col + 1] = w;
        setItemHeight(l, i, h);
    }

    /** Sets the width of column 0. */
    public static void setWidth(Object[] l, int w) {
        getGrid(l)[0][1] = w;
    }

    public static int getWidth(Object[] l) {
        return sum(getGrid(l)[0]);
    }

    public static int getHeight(Object[] l) {
        return sum(getGrid(l)[1]);
    }

    /** Sets where the list's top-left corner is drawn. */
    public static void setOrigin(Object[] l, int x, int y) {
        ((int[]) l[1])[0] = x;
        ((int[]) l[1])[1] = y;
    }

    // ---- Cursors: {index, count, shown from index+, to index+, disabled bits} ----

    public static int[] newCursor(int n) {
        return new int[] {0, n, 0, 0, 0};
    }

    public static int getIndex(int[] c) {
        return c[0];
    }

    public static void setIndex(int[] c, int i) {
        c[0] = i;
        tickCursor(c);
    }

    public static void setCount(int[] c, int n) {
        c[1] = n;
        tickCursor(c);
    }

    /** Entries index+lo to index+hi are the ones a selector keeps in view. */
    public static void setRange(int[] c, int lo, int hi) {
        c[2] = lo;
        c[3] = hi;
    }

    public static void setEnabled(int[] c, int i, boolean on) {
        // A set bit means disabled, so a new cursor has every entry enabled. Java masks the shift
        // count, so index 32 shares bit 0.
        c[4] = on ? c[4] & ~(1 << i) : c[4] | 1 << i;
        tickCursor(c);
    }

    /** Moves the index by d to the next enabled entry that way, if there is one. */
    public static void moveIndex(int[] c, int d) {
        int i = next(c, d);
        if (i >= 0) {
            c[0] = i;
        }
    }

    /** Keeps the index within the count and on an enabled entry. */
    public static void tickCursor(int[] c) {
        // A count of 0 still leaves the index at 0.
        c[0] = Math.max(0, Math.min(c[0], c[1] - 1));
        if ((c[4] >> c[0] & 1) != 0) {
            int i = next(c, 1);
            // Prefers the next enabled entry after, else the one before, else 0.
            c[0] = i >= 0 ? i : Math.max(0, next(c, -1));
        }
    }

    /** Arrows to draw: 1 | 4 when an enabled entry lies before the index, 2 | 8 after it. */
    public static int getArrowFlags(int[] c) {
        return (next(c, -1) >= 0 ? 5 : 0) | (next(c, 1) >= 0 ? 10 : 0);
    }

    private static int next(int[] c, int d) {
        for (int i = c[0] + d; i >= 0 && i < c[1]; i += d) {
            if ((c[4] >> i & 1) == 0) {
                return i;
            }
        }
        return -1;
    }

    // ---- Scroll boxes: {viewport x, y, w, h}, {content w, h, scroll (fixed), target}, {origin} ----

    public static int[][] newBox() {
        return new int[][] {new int[4], new int[4], new int[2]};
    }

    public static void setBoxBounds(int[][] b, int[] r) {
        System.arraycopy(r, 0, b[0], 0, 4);
        scrollBox(b, 0);
    }

    public static int[] getViewport(int[][] b) {
        return b[0];
    }

    /** Sets the content size and scrolls back to the top. */
    public static void setContentSize(int[][] b, int w, int h) {
        b[1][0] = w;
        b[1][1] = h;
        b[1][2] = b[1][3] = 0;
        place(b);
    }

    /** Moves the scroll target by dy, kept within the content. */
    public static void scrollBox(int[][] b, int dy) {
        // Content shorter than the viewport gives a negative bound. The max turns that into target
        // 0.
        b[1][3] = Math.max(0, Math.min(b[1][3] + dy, b[1][1] - b[0][3]));
        place(b);
    }

    /** Moves the scroll toward its target by rate (8192 = all) of the way, at least speed (fixed). */
    public static void updateBox(int[][] b, int speed, int rate) {
        int[] st = b[1];
        int d = scale(st[3]) - st[2];
        // With rate 4096 the gap halves each update, and speed sets the minimum step so the scroll
        // always arrives.
        int step = Math.max(speed, mul(Math.abs(d), rate));
        // Snaps to the target once it is within one step, so it never overshoots.
        st[2] = Math.abs(d) <= step ? scale(st[3]) : st[2] + (d < 0 ? -step : step);
        place(b);
    }

    /** Jumps the scroll to its target. */
    public static void resetScroller(int[][] b) {
        b[1][2] = scale(b[1][3]);
        place(b);
    }

    /** Puts the content origin into r[0], r[1]. */
    public static void getTextOrigin(int[][] b, int[] r) {
        r[0] = b[2][0];
        r[1] = b[2][1];
    }

    /** Arrows to draw: 4 when the content goes on above the viewport, 8 below. */
    public static int getBoxArrowFlags(int[][] b) {
        int p = fromFixed(b[1][2]);
        return (p > 0 ? 4 : 0) | (p < b[1][1] - b[0][3] ? 8 : 0);
    }

    /** Begins a clip (endClip ends it) to the viewport and puts the content origin into r. */
    public static void clipTo(int[][] b, int[] r) {
        beginClip();
        setClip(b[0]);
        getTextOrigin(b, r);
    }

    // Content that fits is centred in the viewport; taller content scrolls.
    private static void place(int[][] b) {
        int[] v = b[0];
        int[] st = b[1];
        b[2][0] = st[0] < v[2] ? align(v[0], v[2], st[0], 4096) : v[0];
        // Content that fits is centred and ignores the scroll.
        b[2][1] = st[1] < v[3] ? align(v[1], v[3], st[1], 4096) : v[1] - fromFixed(st[2]);
    }

    // ---- Selectors: {list, cursor over its items, scroll box showing it} ----

    /** New selector; its box places the list (they share the origin). */
    public static Object[] newSelector(Object[] l) {
        int[][] b = newBox();
        // The box shares the list's origin array, so place writes straight into the list.
        b[2] = (int[]) l[1];
        return new Object[] {l, newCursor(getGrid(l)[1].length >> 1), b};
    }

    /** Back to the first item, scrolled to the top. */
    public static void initSelector(Object[] s) {
        setIndex(getCursor(s), 0);
        getScroller(s)[1][2] = getScroller(s)[1][3] = 0;
        place(getScroller(s));
    }

    public static int[] getCursor(Object[] s) {
        return (int[]) s[1];
    }

    public static int[][] getScroller(Object[] s) {
        return (int[][]) s[2];
    }

    public static int getFocused(Object[] s) {
        return getIndex(getCursor(s));
    }

    public static void setBounds(Object[] s, int[] r) {
        setBoxBounds(getScroller(s), r);
    }

    public static void getBounds(Object[] s, int[] r) {
        System.arraycopy(getViewport(getScroller(s)), 0, r, 0, 4);
    }

    /** Takes the list's laid-out size and aims the scroll so the cursor's range is in view. */
    public static void refreshSelector(Object[] s) {
        int[][] g = getGrid((Object[]) s[0]);
        int[] c = getCursor(s);
        int[][] b = getScroller(s);
        b[1][0] = sum(g[0]);
        b[1][1] = sum(g[1]);
        // Row 2i + 1 starts item i, and row 2i + 2 starts after it. Both ends are clamped to real
        // items.
        int top = g[3][2 * Math.max(0, c[0] + c[2]) + 1];
        int bottom = g[3][2 * Math.min(c[1] - 1, c[0] + c[3]) + 2];
        if (top < b[1][3]) {
            b[1][3] = top;
        }
        if (bottom > b[1][3] + b[0][3]) {
            b[1][3] = bottom - b[0][3];
        }
        scrollBox(b, 0);
    }

    /** Eases the scroll toward its target, at least speed (fixed) per update. */
    public static void updateSelector(Object[] s, int speed) {
        updateBox(getScroller(s), speed, 4096);
    }

    /** Item whose row holds screen y inside the viewport, or -1. */
    public static int itemAt(Object[] s, int y) {
        int[] v = getViewport(getScroller(s));
        int[] r = new int[4];
        // Only a y inside the viewport is tested. Items are then searched from the last.
        for (int i = getGrid((Object[]) s[0])[1].length >> 1; y >= v[1] && y < v[1] + v[3] && --i >= 0;) {
            placeRect(s, r, i);
            if (y >= r[1] && y < r[1] + r[3]) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the screen rectangle of item i's whole row into r. */
    public static void placeRect(Object[] s, int[] r, int i) {
        getItemRect(s, r, i, 0);
        r[0] = getScroller(s)[2][0];
        // The row spans the whole list width from the origin.
        r[2] = getWidth((Object[]) s[0]);
    }

    /** Puts the screen rectangle of item i, column col into r. */
    public static void getItemRect(Object[] s, int[] r, int i, int col) {
        int[][] g = getGrid((Object[]) s[0]);
        int[] o = getScroller(s)[2];
        r[0] = o[0] + g[2][2 * col + 1];
        r[1] = o[1] + g[3][2 * i + 1];
        r[2] = g[0][2 * col + 1];
        r[3] = g[1][2 * i + 1];
    }
}
