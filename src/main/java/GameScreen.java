/**
 * In-game HUD rendering.
 * Handles the moving target, the countdown, slot markers and overlay text.
 */
public final class GameScreen {
    
    // Moving target position: [x, y]
    public static int[] positions;
    // Marker state per slot
    public static int[] slotStates;
    // Current level ID being played
    private static int level;
    // Slot reported by AnimationDriver, -1 if none
    private static int selectedIndex;
    // Scratch rectangle for clearing and text layout
    private static int[] rect;
    // Target movement speed for levels 54 and above
    public static int scrollSpeed;
    // Movement bounds: [half width, half extent]
    public static int[] sizes;
    // Accumulator that throttles target movement
    private static int scrollTimer;
    // Number of 100-unit steps between target moves
    private static int scrollLimit;
    // Set when the target moved this frame
    public static boolean scrolled;
    // Half of the projected vertical extent
    private static int halfExtent;
    // Scratch strings for time formatting
    private static String timeText;
    private static String secondsText;
    
    static {
        ArrayOps.initAnim(3, 3);
        ArrayOps.initAnim(3, 1);
        rect = new int[4];
    }
    
    /**
     * Initializes HUD state for a new level.
     * Levels 54 and above also set up the moving target.
     * @param lvl Level ID to initialize
     */
    public static void initLevel(int lvl) {
        // Every HUD field below is static, so this must run before updateScroll and drawScreen for
        // a new level.
        level = lvl;
        selectedIndex = -1;  // No slot selected by default
        // Indexed by slot 0 or 1 in both updateScroll and drawScreen.
        slotStates = new int[2];  // Two slots

        // positions, sizes and halfExtent are set only here. The code that reads them runs only
        // when level is 54 or above.
        if (lvl >= 54) {
            // Levels 55 and 57 use a smaller projected extent
            halfExtent = (lvl == 55 || lvl == 57)
                ? ViewProjector.projectScreenY(1310720, -12288)
                : ViewProjector.projectScreenY(1310720, -24576);
            // Start at a spread offset inside the bounds
            positions = new int[] { -(Renderer.getWidth() >> 1) + Util.random(Renderer.getWidth()), -halfExtent
                + Util.random(halfExtent << 1) };
            // positions are relative to the bounds' centre, and drawScreen adds sizes back to get
            // screen coordinates. For example, with width 240, sizes[0] is 120, so x runs from
            // -120 to 120 and the screen x from 0 to 240.
            sizes = new int[] { Renderer.getWidth() >> 1, halfExtent };
            // Gives a move step of 20 * 5 / 100 = 1. Because of integer division, any speed below
            // 5 gives a step of 0.
            scrollSpeed = 5;
            // Move the target every second update
            scrollLimit = 2;
        }
    }
    
    /**
     * Per-frame update: below level 54 tracks the selected slot,
     * otherwise moves the target and keeps it inside its bounds.
     */
    public static void updateScroll() {
        // Only the slot branch reads AnimationDriver's slots; level 54 and above only moves the
        // target.
        if (level < 54 && AnimationDriver.running) {
            selectedIndex = AnimationDriver.findPositiveSlot();
            if (selectedIndex > -1 && !AnimationDriver.slotActive[selectedIndex]) {
                // A slot that is reported but not active has its marker state cleared to 0, so no
                // overlay is drawn for it.
                slotStates[selectedIndex] = 0;
                return;
            }
        } else if (level >= 54) {
            // Adds 100 per call and moves once the total reaches scrollLimit * 100. With
            // scrollLimit 2 that is every second call.
            scrollTimer += 100;
            if (scrollTimer >= scrollLimit * 100) {
                AnimationDriver.moveTarget(positions, Renderer.getWidth(), halfExtent << 1, 20 * scrollSpeed / 100);
                scrollTimer = 0;
                scrolled = true;  // Signal that the target moved this frame
            } else {
                // Cleared on every call without a move, so it reads true for exactly one update
                // after each move.
                scrolled = false;
            }
            // Clamp the position to [-size, size] on both axes
            for (int i = 0; i < 2; i++) {
                // pos + size < 0 means pos < -size, and size - pos < 0 means pos > size.
                if (positions[i] + sizes[i] < 0) {
                    positions[i] = -sizes[i];
                }
                if (sizes[i] - positions[i] < 0) {
                    positions[i] = sizes[i];
                }
            }
            // Keep the target above the bottom margin
            int limit = Renderer.getHeight() - Effects.getButtonHeight() - Renderer.imageHeight(493) / 2 - sizes[1];
            // The bottom limit is applied after the clamp and wins over it. It keeps the image's
            // lower edge at least margin() above the screen bottom, since screen centre y =
            // sizes[1] + positions[1].
            if (positions[1] > limit) {
                positions[1] = limit;
            }
        }
    }
    
    /**
     * Renders all HUD elements for the current level.
     * Handles the time display, countdown, slot markers, target and record messages.
     */
    public static void drawScreen() {
        // Elapsed time centered near the top
        if (level == ActionStack.peekAction(0) && !LevelController.inPlay && LevelController.stageCount == 1) {
            // 1/32 of screen height from top
            int y = Renderer.getHeight() >> 5;
            // The text is centred using the width of a zero time, so its left edge stays fixed as
            // the digits change.
            int elapsedTime = LevelController.elapsedTime;
            // Center using the width of a zero time
            int width = Renderer.stringWidth(2, formatTime(0, LevelController.world));
            // Subtraction binds tighter than >>, so this is (width - textWidth) / 2. The same
            // holds in every centring expression here.
            Renderer.drawString(2, formatTime(elapsedTime, LevelController.world), Renderer.getWidth() - width >> 1, y);
        }
        
        // Countdown before the stage starts
        if (LevelController.spawnTimer < 3000 && LevelController.stageIndex < LevelController.stageCount) {
            int timer = LevelController.spawnTimer;
            // "3" below 500, "2" between 1000 and 1500, "1" between 2000 and 2500, blank otherwise
            if (timer > 0 && timer < 2500) {
                // The bounds are strict, so 500 to 1000, exactly 1000 or 1500, 1500 to 2000, and
                // exactly 2000 leave the text empty. An empty string is still drawn.
                String text = "";
                if (timer < 500) {
                    text = "3";
                } else if (timer > 1000 && timer < 1500) {
                    text = "2";
                } else if (timer > 2000 && timer < 2500) {
                    text = "1";
                }
                // Center text on screen
                Renderer.drawString(2, text, Renderer.getWidth() - Renderer.stringWidth(2, text) >> 1, Renderer.getHeight() - Renderer.getFontHeight(2) >> 1);
            }
        }
        // Slot markers below level 54
        else if (level < 54 && AnimationDriver.running && LevelController.sideFlipped && LevelController.initialized && !LevelController.inPlay) {
            if (!LevelController.inCooldown && !LevelController.inPlay) {
                int index = AnimationDriver.findPositiveSlot();
                if (index > -1) {
                    for (int i = 0; i < 2; i++) {
                        // Vertical position for the slot markers
                        int y = (Renderer.getHeight() >> 1) + (Renderer.getHeight() >> 3);
                        // Horizontal center for this slot (0 or 1)
                        int x;
                        // Both slots sit at 5/8 of the screen height. For example, height 320
                        // gives 160 + 40 = 200.
                        if (i == 0) {
                            // Left slot: 1/8 of screen width, kept fully on screen
                            x = Math.max(Renderer.getWidth() >> 3, Renderer.imageWidth(484) >> 1);
                        } else {
                            // Right slot: 7/8 of screen width, kept fully on screen
                            x = Math.min(Renderer.getWidth() - (Renderer.getWidth() >> 3), Renderer.getWidth() - (Renderer.imageWidth(485) >> 1));
                        }
                        // Highlight the selected slot when it is ready and not active
                        if (i == index && !AnimationDriver.slotActive[i] && AnimationDriver.slotReady[i]) {
                            // Image index: 484 for left slot, 485 for right slot
                            int imageIndex = (i == 0) ? 484 : 485;
                            // Center image at calculated position
                            Renderer.drawImage(imageIndex, x - (Renderer.imageWidth(imageIndex) >> 1), y - (Renderer.imageHeight(imageIndex) >> 1));
                        }
                        // State 2 or more shows 487, state 1 shows 488, and -1 to -3 show 489.
                        // State 0 and -4 or below draw no overlay.
                        int overlayImage = 0;
                        if (slotStates[i] >= 2) {
                            overlayImage = 487;
                        } else if (slotStates[i] > 0) {
                            overlayImage = 488;
                        }
                        if (overlayImage > 0) {
                            Renderer.drawImage(overlayImage, x - (Renderer.imageWidth(overlayImage) >> 1), y - (Renderer.imageHeight(overlayImage) >> 1));
                        }
                        if (slotStates[i] < 0 && slotStates[i] > -4) {
                            Renderer.drawImage(489, x - (Renderer.imageWidth(489) >> 1), y - (Renderer.imageHeight(489) >> 1));
                        }
                    }
                }
            }
            // Drawn only when both hit flags are set: centred horizontally, with its top at a
            // quarter of the screen height.
            if (LevelController.hitFlags[0] && LevelController.hitFlags[1]) {
                int width = Renderer.imageWidth(486);
                Renderer.drawImage(486, Renderer.getWidth() - width >> 1, Renderer.getHeight() >> 2);
            }
        }
        // Moving target for levels 54 and above
        else if (level >= 54) {
            // Set clipping to full screen
            Renderer.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
            // Striped indicator with the offset value
            if (level == 56 || level == 57 || level == 59) {
                // The indicator is anchored 1/32 of the screen in from the top-right corner. A
                // zero offset draws nothing.
                int x = Renderer.getWidth() - (Renderer.getWidth() >> 5);
                int y = Renderer.getHeight() >> 5;
                int currIndex;
                if (LevelController.wind > 0) {
                    // Five bars 3 pixels wide, alternating red and white, with heights 10, 8, 6,
                    // 4, 2. Each bar is one pixel lower than the last, and they step right from x
                    // - 15.
                    int barX = x - 15;
                    int barY = y;
                    // Initial bar size
                    int barSize = 10;
                    for (int i = 0; i < 5; i++) {
                        if (i % 2 == 0) {
                            Renderer.setColor(0xFF0000);
                        } else {
                            Renderer.setColor(0xFFFFFF);
                        }
                        Renderer.fillRect(barX, barY, 3, barSize);
                        barY++;
                        barX += 3;
                        barSize -= 2;
                    }
                    Renderer.drawString(2, LevelController.wind + "", x - 15, y + 10);
                } else if (LevelController.wind < 0) {
                    // The negative case steps left from x instead and prints the value through
                    // formatScore.
                    int barX = x;
                    int barY = y;
                    int barSize = 10;
                    for (currIndex = 0; currIndex < 5; currIndex++) {
                        if (currIndex % 2 == 0) {
                            Renderer.setColor(0xFF0000);
                        } else {
                            Renderer.setColor(0xFFFFFF);
                        }
                        Renderer.fillRect(barX, barY, 3, barSize);
                        barY++;
                        barX -= 3;
                        barSize -= 2;
                    }
                    Renderer.drawString(2, ArrayOps.formatScore(LevelController.wind) + "", x - 15, y + 10);
                }
            }
            // Draw the target unless airborne
            if (!LevelController.airborne) {
                if (level != 55 && level != 57) {
                    drawTimer(level);
                }
                int width_player = Renderer.imageWidth(493);
                int height_player = Renderer.imageHeight(493);
                // sizes are added back to turn the centre-relative position into screen
                // coordinates, with the image centred on it.
                Renderer.drawImage(493, sizes[0] + positions[0] - (width_player >> 1), sizes[1] + positions[1] - (height_player >> 1));
                Renderer.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
            } else {
                // While airborne, the timer shows only once timeLeft has reached zero or below.
                if (level != 55 && level != 57 && AnimationDriver.timeLeft <= 0) {
                    drawTimer(level);
                }
            }
            if (AnimationDriver.finished && !LevelController.launched) {
                // Center of screen
                int x = Renderer.getWidth() >> 1;
                // 3/4 down the screen
                int y = Renderer.getHeight() - (Renderer.getHeight() >> 2);
                // Four cell images around the point
                Renderer.drawImage(98 - (4 * AnimationDriver.cells[0]), x - 10, y - 3);
                // Each cell value lowers the image id by 4; for example, cells[1] = 1 draws image
                // 95. The four images sit at fixed offsets around the point.
                Renderer.drawImage(99 - (4 * AnimationDriver.cells[1]), x + 3, y - 3);
                Renderer.drawImage(100 - (4 * AnimationDriver.cells[2]), x - 3, y - 9);
                Renderer.drawImage(101 - (4 * AnimationDriver.cells[3]), x - 3, y + 3);
            }
        }
        if (LevelController.canAdvance) {
            drawStatus();
        }
        // The new-record text takes precedence over the new-best text. Both wait until idleTime
        // exceeds 3500.
        if (LevelController.hasNewRecord && LevelController.recordStage == LevelController.stageIndex && LevelController.recordLap == LevelController.roundIndex && LevelController.idleTime > 3500) {
            String text = ResourceCache.getName(133);
            rect[0] = 0;
            // A full-width strip one font high, vertically centred.
            rect[1] = Renderer.getHeight() - Renderer.getFontHeight(2) >> 1;
            rect[2] = Renderer.getWidth();
            rect[3] = Renderer.getFontHeight(2);
            ArrayOps.drawText(2, text, rect, 0, 0, 4096, 4096, KeyHandler.stateTime);
        } else if (LevelController.hasNewBest && LevelController.bestStage == LevelController.stageIndex && LevelController.bestRound == LevelController.roundIndex && LevelController.idleTime > 3500) {
            String text = ResourceCache.getName(134);
            rect[0] = 0;
            rect[1] = Renderer.getHeight() - Renderer.getFontHeight(2) >> 1;
            rect[2] = Renderer.getWidth();
            rect[3] = Renderer.getFontHeight(2);
            ArrayOps.drawText(2, text, rect, 0, 0, 4096, 4096, KeyHandler.stateTime);
        }
    }
    
    /**
     * Draws a label followed by the stage number, centered on screen
     */
    public static void drawStageLabel(int currentStage) {
        clearScreen();
        String text = ResourceCache.getName(115) + " " + currentStage;
        int width = Renderer.stringWidth(2, text);
        Renderer.drawString(2, text, Renderer.getWidth() - width >> 1, Renderer.getHeight() - Renderer.getFontHeight(2) >> 1);
    }
    
    /**
     * Formats a time value with the pattern chosen by format; negative values give "-"
     */
    public static String formatTime(int ms, int format) {
        // timeText and hoursText are shared static scratch, so only one formatTime call may be in
        // progress at a time.
        timeText = "";
        if (format >= 6 && format != 7 && format != 9) {
            // For example, ms = 1234 fills %U0 with 123 and %U1 with 4. Any negative ms gives "-".
            int points = ms / 10;
            if (ms >= 0) {
                StringBuffer buffer = new StringBuffer(ResourceCache.getName(127));
                ArrayOps.replace(buffer, "%U0", "" + points);
                ArrayOps.replace(buffer, "%U1", "" + ms % 10);
                timeText = buffer.toString();
            } else {
                timeText = timeText + "-";
            }
        } else {
            // The components are taken from ms / 10. For example, ms = 754321 gives 75432, which
            // splits into 12, "34" and "32".
            int centiseconds = ms / 10;
            int minutes = centiseconds / 6000;
            int tenSeconds = centiseconds % 6000 / 1000;
            int seconds = centiseconds % 6000 % 1000 / 100;
            int tenths = centiseconds % 6000 % 1000 % 100 / 10;
            int hundredths = centiseconds % 6000 % 1000 % 100 % 10;
            if (ms >= 0) {
                if (minutes > 0) {
                    StringBuffer buffer = new StringBuffer(ResourceCache.getName(126));
                    ArrayOps.replace(buffer, "%U0", "" + minutes);
                    ArrayOps.replace(buffer, "%U1", tenSeconds + "" + seconds);
                    ArrayOps.replace(buffer, "%U2", tenths + "" + hundredths);
                    timeText = buffer.toString();
                } else {
                    secondsText = "";
                    // A zero leading digit is omitted. ms = 23450 gives "23" and "45", while ms =
                    // 3450 gives "3" and "45".
                    if (tenSeconds > 0) {
                        secondsText = secondsText + tenSeconds;
                    }
                    secondsText = secondsText + seconds;
                    StringBuffer buffer = new StringBuffer(ResourceCache.getName(125));
                    ArrayOps.replace(buffer, "%U0", secondsText);
                    ArrayOps.replace(buffer, "%U1", tenths + "" + hundredths);
                    timeText = buffer.toString();
                }
            } else {
                timeText = timeText + "-";
            }
        }
        return timeText;
    }
    
    /**
     * Resets the scratch rectangle and fills the background
     */
    public static void clearScreen() {
        ArrayOps.setToScreen(rect);
        ArrayOps.fillScreenGradient(0x089DF7, 0xB5F4FF);
    }
    
    /**
     * Draws the remaining time centered at the top of the screen
     */
    private static void drawTimer(int currentLevel) {
        if (currentLevel == ActionStack.peekAction(0)) {
            String text = "";
            String timeStr;
            if (AnimationDriver.timeLeft >= 0) {
                // For example, timeLeft = 12345 gives "12'34". A negative value shows the text of
                // name 142 instead.
                int totalCentiseconds = AnimationDriver.timeLeft / 10;
                int seconds = totalCentiseconds / 100;
                int tenths = totalCentiseconds % 100 / 10;
                int hundredths = totalCentiseconds % 100 % 10;
                timeStr = text + seconds + "'" + tenths + "" + hundredths;
            } else {
                timeStr = ResourceCache.getName(142);
            }
            Renderer.drawString(2, timeStr, Renderer.getWidth() - Renderer.stringWidth(2, timeStr) >> 1, 0);
        }
    }
    
    /**
     * Draws the round label and the formatted time in the middle of the screen
     */
    private static void drawStatus() {
        String text = "";
        if (LevelController.gameMode != 1 && LevelController.stageCount == 1) {
            int counter = 0;
            // Counts the leading non-zero placeOrder and stops at the first zero or at roundCount.
            for (int i = 0; i < LevelController.roundCount && LevelController.placeOrder[i] != 0; i++) {
                counter++;
            }
            text = text + ResourceCache.getName(counter + 119);
        }
        // The label sits one font height above the centre line and the time sits on it. The label
        // is drawn even when empty.
        Renderer.drawString(2, text, Renderer.getWidth() - Renderer.stringWidth(2, text) >> 1, (Renderer.getHeight() >> 1) - Renderer.getFontHeight(2));
        text = formatTime(LevelController.currentScore, LevelController.world);
        Renderer.drawString(2, text, Renderer.getWidth() - Renderer.stringWidth(2, text) >> 1, Renderer.getHeight() >> 1);
    }
    
    /**
     * Draws up to four directional sprites around a position, one for each set bit in flags
     */
    public static void drawLayers(int[] positions, int flags, int spacing, int baseImage, int[] flipMap, boolean forceFlip) {
        for (int i = 0; i < 4; i++) {
            if ((flags & (1 << i)) != 0) {
                int col = 0;
                int row;
                // Bits 0 to 3 map to (col, row) offsets of (-1, 0), (1, 0), (0, -1) and (0, 1).
                if ((i & ~1) == 0) {
                    col = (i << 1) - 1;
                }
                if ((i & ~1) != 2) {
                    row = 0;
                } else {
                    row = (i << 1) - 5;
                }
                // A slot flagged in flipMap uses the sprite 4 ids further on.
                int sprite = baseImage;
                if (flipMap != null && ArrayOps.isAnimating(flipMap, i)) {
                    sprite += i + 4;
                } else {
                    sprite += i;
                }
                // Both axes step by the base image's width plus spacing. The last two arguments
                // become 0, 4096 or 8192 for an offset of -1, 0 or 1.
                ArrayOps.drawSprite(sprite, positions, col * (Renderer.imageWidth(baseImage) + spacing), row * (Renderer.imageWidth(baseImage) + spacing), 4096 + (col << 12), 4096 + (row << 12));
            }
        }
    }
    
    /**
     * Draws a framed progress bar filled to currentFrame / totalFrames
     */
    public static void drawFrame(int currentFrame, int totalFrames) {
        clearScreen();
        int col = 0;
        int row = 0;
        int width = Renderer.getWidth();
        int height = Renderer.getHeight();
        // For example, at 240x320 the step is 3. The three rectangles are 30,140 180x40, then
        // 33,143 174x34, then 36,146 168x28; the last is cut to 84 wide at frame 1 of 2.
        int step = Math.max(width >> 6, 1);
        for (int i = 0; i < 3; i++) {
            int dx;
            int dy;
            if (i > 0) {
                dx = step;
                dy = step;
            } else {
                dx = width >> 3;
                // The outer bar is 2 * max(h/16, 3 * step) tall, centred vertically.
                dy = (height >> 1) - Math.max(height >> 4, step * 3);
            }
            col += dx;
            row += dy;
            // Each inset shrinks both sides, so width and height lose twice the offset.
            width -= dx << 1;
            height -= dy << 1;
            int color = 16763938;
            if ((i & 1) == 1) {
                color = 6211835;
            }
            Renderer.setColor(color);
            if (i == 2) {
                // Only the innermost rectangle shows progress. totalFrames must not be 0, or the
                // division throws ArithmeticException.
                width = width * currentFrame / totalFrames;
            }
            Renderer.fillRect(col, row, width, height);
        }
    }
}
