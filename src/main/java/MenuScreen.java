/**
 * Menu screen controller.
 */
public final class MenuScreen {
  /** Menu field layout. */
  private static int[][] cellGrid;
  /** Menu widget rows. */
  private static Object[] widgetSet;
  /** List built from the widget rows. */
  private static Object[] widgetList;
  /** Press counters of the four scroll arrows. */
  private static int[] arrowAnims = ArrayOps.newAnim(4);
  /** Row index of each entry. */
  private static int[] orderIndex;
  /** Rows already assigned. */
  private static boolean[] slotTaken;
  /** Working rectangle. */
  private static int[] rect = new int[4];
  /** Number of rows. */
  private static int slotTotal;
  /** Level passed to the HUD drawing. */
  public static int hudLevel;
  /** Set once the menu has been confirmed. */
  private static boolean confirmed;
  /** Title text. */
  private static String label;
  /** Text of the cell being drawn. */
  private static String itemText;
  /** Heading text. */
  private static String iconName;
  /** Padding added to the row height. */
  private static int spacing;

  /**
   * Lay out the menu.
   *
   * @param action the action code
   */
  public static void buildLayout(int action) {
    // Each new layout waits for a fresh confirmation before update moves on.
    confirmed = false;
    // Both arrays have one entry per round. Indices taken from order or placeOrder must lie in 0 to
    // roundCount - 1.
    slotTaken = new boolean[slotTotal = LevelController.roundCount];
    orderIndex = new int[slotTotal];
    for (int s = 0; s < slotTotal; ++s) {
      int idx;
      if (action == 66) {
        idx = Ranking.order[s];
      } else {
        idx = LevelController.placeOrder[s];
      }
      if (slotTaken[s]) {
        while (slotTaken[s] && s < slotTaken.length - 1) {
          ++s;
        }
      }
      // orderIndex maps each row to its display position. For example, placeOrder {2, 0, 1} gives
      // orderIndex[2] = 0, orderIndex[0] = 1 and orderIndex[1] = 2.
      orderIndex[idx] = s;
      slotTaken[s] = true;
    }
    cellGrid = ArrayOps.newGrid(1, 5);
    // The results menu 67 shows only three rows; the other menus show one row per round.
    int rows = action == 67 ? 3 : slotTotal;
    widgetSet = ArrayOps.newList(rows, 4);
    int rowH = Renderer.getFontHeight(2);
    spacing = 1;
    rowH += spacing;
    ArrayOps.setItemHeights(widgetSet, rowH);
    ArrayOps.setColumns(widgetSet, 2);
    for (int i = 0; i < rows; ++i) {
      // Column 0 gets zero width. Only menu 65 with several stages overwrites it below, with a
      // quarter width.
      ArrayOps.setCell(widgetSet, i, 0, 0, rowH);
      // The usable width is 96 percent of the screen minus 4. For a 240-wide screen: 240 * 96 /
      // 100 = 230, minus 4 is 226, so side = 75. The default columns then get 37, 93 and 93, a
      // total of 223.
      int side = (Renderer.getWidth() * 96 / 100 - 4) / 3;
      if (action == 65 && LevelController.stageCount > 1) {
        int quarter = (Renderer.getWidth() * 96 / 100 - 4) / 4;
        ArrayOps.setCell(widgetSet, i, 0, quarter, rowH);
        ArrayOps.setCell(widgetSet, i, 1, quarter, rowH);
        ArrayOps.setCell(widgetSet, i, 2, quarter, rowH);
        ArrayOps.setCell(widgetSet, i, 3, quarter, rowH);
      } else if (action == 65) {
        // A single-stage menu 65 gives all 226 units of the example to column 1 and none to
        // columns 2 and 3.
        ArrayOps.setCell(widgetSet, i, 1, Renderer.getWidth() * 96 / 100 - 4, rowH);
        ArrayOps.setCell(widgetSet, i, 2, 0, rowH);
        ArrayOps.setCell(widgetSet, i, 3, 0, rowH);
      } else {
        ArrayOps.setCell(widgetSet, i, 1, side >> 1, rowH);
        ArrayOps.setCell(widgetSet, i, 2, side + (side >> 2), rowH);
        ArrayOps.setCell(widgetSet, i, 3, side + (side >> 2), rowH);
      }
    }
    ArrayOps.layoutGrid(ArrayOps.getGrid(widgetSet));
    ArrayOps.initSelector(widgetList = ArrayOps.newSelector(widgetSet));
    ArrayOps.setCell(cellGrid, 0, 0, Renderer.getWidth());
    ArrayOps.setAllSizes(cellGrid, 1, 0);
    int headingH;
    // The heading height matches the lines drawMenu puts there: three for menu 67, two for menu 66
    // with a clean ranking outside mode 1, and one otherwise.
    if (action == 67) {
      headingH = Renderer.getFontHeight(2) * 3;
    } else if (action == 66 && !Ranking.rankDirty && LevelController.gameMode != 1) {
      headingH = Renderer.getFontHeight(2) << 1;
    } else {
      headingH = Renderer.getFontHeight(2);
    }
    ArrayOps.setCell(cellGrid, 1, 0, headingH);
    ArrayOps.setCell(cellGrid, 1, 1, 7);
    // The button bar row is never shorter than 7.
    ArrayOps.setCell(cellGrid, 1, 4, Math.max(7, Effects.getButtonHeight()));
    ArrayOps.layoutGrid(cellGrid);
    int listH = Renderer.getHeight();
    ArrayOps.setCellLimited(cellGrid, 1, 2, listH, Renderer.getHeight() - 1);
    // Cell 2 of the outer grid becomes the area of the scrolling list.
    ArrayOps.getCellRect(cellGrid, rect, 0, 2);
    ArrayOps.setBounds(widgetList, rect);
    ArrayOps.refreshSelector(widgetList);
    ArrayOps.resetScroller(ArrayOps.getScroller(widgetList));
  }

  /**
   * Play the effect for the menu state.
   *
   * @param action the action code
   */
  public static void playMenuSound(int action) {
    // Results menu 67 plays effect 19; every other menu plays effect 1.
    if (action == 67) {
      Effects.play(19);
      return;
    }
    Effects.play(1);
  }

  /**
   * Handle a key: scroll the list, and mark the menu confirmed on select.
   *
   * @param type the event type
   * @param keyCode the key code
   */
  public static void handleKey(int type, int keyCode) {
    boolean press = ArrayOps.isKeyPress(type);
    // Besides the confirm keys ActionStack uses, type 3 with key 14 also selects here.
    boolean select = (type == 0 && keyCode == 53)
        || (type == 3 && (keyCode == 1 || keyCode == 0 || keyCode == 19))
        || (type == 3 && keyCode == 14);
    int dir;
    if (press && (dir = ArrayOps.getVerticalDir(keyCode)) != 0) {
      // One press scrolls by a font line plus 2 in the direction returned by getVerticalDir.
      ArrayOps.scrollBox(ArrayOps.getScroller(widgetList), dir * (Renderer.getFontHeight(2) + 2));
      // Addition binds tighter than the shift, so this adds (dir + 5) >> 1: 3 for dir 1, 2
      // for dir -1.
      ArrayOps.startAnim(arrowAnims, dir + 5 >> 1);
    }
    if (select) {
      confirmed = true;
    }
  }

  /**
   * Handle a pointer press on the menu.
   *
   * @param action the action code
   * @param type the event type
   * @param y the y position
   */
  public static void handlePointer(int action, int type, int y) {
    // Only event type 0 is handled; other pointer event types are ignored.
    if (type != 0) {
      return;
    }
    int[][] box = ArrayOps.getScroller(widgetList);
    // When the list fits without scrolling, a press confirms the menu.
    if (ArrayOps.getBoxArrowFlags(box) == 0) {
      handleKey(0, 53);
      return;
    }
    int cell;
    // Presses in cell 1 of the outer grid replay as key 50, and presses in cell 4 as key 56.
    if ((cell = ArrayOps.cellAt(cellGrid, 1, y)) == 1) {
      handleKey(0, 50);
      return;
    }
    if (cell == 4) {
      handleKey(0, 56);
      return;
    }
    // In menu 67 a press in cell 3 also sends key 56. It does not return, so the item under the
    // press can still be selected.
    if (action == 67 && cell == 3) {
      handleKey(0, 56);
    }
    int idx;
    // The row under the press, if any, becomes the cursor row.
    if ((idx = ArrayOps.itemAt(widgetList, y)) >= 0) {
      ArrayOps.setIndex(ArrayOps.getCursor(widgetList), idx);
      ArrayOps.refreshSelector(widgetList);
    }
  }

  /**
   * Scroll the list and, once the menu is confirmed, move on to the next state.
   *
   * @param action the action code
   */
  public static void update(int action) {
    // In mode 2, menu 66 with a dirty ranking outside a bonus stage pops itself. No return
    // follows, so the rest of this update still runs on the same call.
    if (LevelController.gameMode == 2 && action == 66 && !StateFlags.bonusStage && Ranking.rankDirty) {
      ActionStack.pop();
    }
    ArrayOps.updateSelector(widgetList, Renderer.getHeight() << 7);
    // The arrow press counters set by handleKey count down on every update.
    ArrayOps.tickAnim(arrowAnims);
    // confirmed stays set until buildLayout runs again. ActionStack.tick calls buildLayout
    // whenever menus 64 to 67 come back on top, whether pushed or popped.
    if (confirmed) {
      if (LevelController.gameMode == 2) {
        if (action == 65 || action == 67) {
          ActionStack.pop();
          return;
        }
        if (StateFlags.paused) {
          if (!StateFlags.finished) {
            if (StateFlags.bonusStage) {
              // A bonus stage moves to its next event's world until stage + 1 reaches bonusEvents,
              // then marks the run finished.
              if (Ranking.stage + 1 < StateFlags.bonusEvents) {
                LevelController.world = StateFlags.bonusWorlds[++Ranking.stage];
                ActionStack.pop();
                StateFlags.paused = false;
                return;
              }
              ActionStack.pop();
              StateFlags.finished = true;
              return;
            }
            // Find the player's place: the position that holds row 0.
            int count = 0;
            // The player's place is count + 1. For example, placeOrder {3, 0, ...} stops at count
            // 1, giving place 2, which sets flag bit 2.
            while (count < 6) {
              if (LevelController.placeOrder[count] != 0) {
                count++;
                continue;
              }
              // A place among the first three sets a flag bit. If row 0 is not among the first
              // six, nothing is set.
              if (count + 1 <= 3) {
                if (StateFlags.bonusStage) {
                  StateFlags.flagBits |= 8;
                } else {
                  StateFlags.flagBits |= 2;
                }
              }
              break;
            }
            ActionStack.pop();
            return;
          }
          ActionStack.pop();
          return;
        }
        // In mode 2, a confirm that is neither paused nor finished starts the level of the current
        // world. It sets paused and marks the ranking dirty, so the next confirm of this menu
        // takes the paused branch.
        if (!StateFlags.finished) {
          ActionStack.push(48 + LevelController.world);
          StateFlags.paused = true;
          Ranking.rankDirty = true;
          return;
        }
      } else {
        if (LevelController.gameMode == 1) {
          if (action != 65 && action != 67) {
            if (action == 66) {
              // With fewer than two rounds, the menu is replaced by the level of the current
              // round.
              if (SlotMenu.optionCount < 2) {
                SlotMenu.selectOption(false);
                return;
              }
              if (Ranking.rankDirty) {
                // Each confirm with a dirty ranking moves to the next round. For example, with
                // optionCount 3: stage 1 pushes roundWorlds[1], stage 2 pushes roundWorlds[2] and
                // sets lastOption, and stage 3 pops.
                if (++Ranking.stage < SlotMenu.optionCount) {
                  LevelController.world = SlotMenu.roundWorlds[Ranking.stage];
                  SlotMenu.lastOption = Ranking.stage == SlotMenu.optionCount - 1;
                  ActionStack.push(48 + LevelController.world);
                  return;
                }
                ActionStack.pop();
                return;
              }
              SlotMenu.selectOption(true);
              return;
            }
            // Leaving any other mode 1 menu re-scores and re-sorts a dirty ranking before popping.
            if (Ranking.rankDirty) {
              AnimationDriver.updateScores();
              Ranking.sortByValue();
            }
            ActionStack.pop();
            return;
          }
          ActionStack.pop();
          return;
        }
        // In any mode other than 0, 1 or 2, a confirmed menu stays on screen and update does
        // nothing more.
        if (LevelController.gameMode != 0) {
          return;
        }
        // In mode 0, menu 66 is replaced by the level of the current world; other menus pop.
        if (action == 66) {
          ActionStack.replaceTop(48 + LevelController.world);
          return;
        }
      }
      ActionStack.pop();
    }
  }

  /**
   * Draw the menu.
   *
   * @param action the action code
   */
  public static void drawMenu(int action) {
    // Menus 64, 65 and 67 draw over the HUD, while menu 66 clears the screen.
    if (action == 64 || action == 65 || action == 67) {
      HudRenderer.drawHud(hudLevel);
    } else {
      GameScreen.clearScreen();
    }
    label = "";
    if (action == 64) {
      label = ResourceCache.getName(103 + LevelController.world);
    } else if (action == 65) {
      if (LevelController.stageCount > 1) {
        label = ResourceCache.getName(116 + LevelController.stageIndex);
      } else {
        label = ResourceCache.getName(103 + LevelController.world);
      }
    } else if (action == 67) {
      label = ResourceCache.getName(116 + LevelController.stageIndex);
    } else if (!Ranking.rankDirty) {
      label = ResourceCache.getName(100);
    } else if (LevelController.gameMode == 2) {
      if (!StateFlags.finished) {
        label = ResourceCache.getName(101);
      } else {
        label = ResourceCache.getName(102);
      }
    } else if (LevelController.gameMode == 1) {
      if (!SlotMenu.lastOption) {
        label = ResourceCache.getName(101);
      } else {
        label = ResourceCache.getName(102);
      }
    }
    ArrayOps.getCellRect(cellGrid, rect, 0, 0);
    if (action == 67) {
      iconName = ResourceCache.getName(103 + LevelController.world);
      ArrayOps.drawText(2, iconName, rect, 0, 0, 0x1000, 0, KeyHandler.stateTime);
      if (LevelController.stageCount > 1) {
        ArrayOps.drawText(2, label, rect, 0, 0, 0x1000, 0x1000, KeyHandler.stateTime);
      }
      // Name 139 is drawn in the heading only until the menu is confirmed.
      if (!confirmed) {
        ArrayOps.drawText(2, ResourceCache.getName(139), rect, 0, 0, 0x1000, 0x2000, KeyHandler.stateTime);
      }
    } else if (action == 66 && !Ranking.rankDirty && LevelController.gameMode != 1) {
      iconName = LevelController.gameMode == 2 && StateFlags.bonusStage
          ? ResourceCache.getName(147 + StateFlags.level / 4)
          : ResourceCache.getName(103 + LevelController.world);
      ArrayOps.drawText(2, iconName, rect, 0, 2, 0x1000, 0, KeyHandler.stateTime);
      ArrayOps.drawText(2, label, rect, 0, 2, 0x1000, 0x2000, KeyHandler.stateTime);
    } else {
      ArrayOps.drawText(2, label, rect, 0, 2, 0x1000, 0x1000, KeyHandler.stateTime);
    }
    ArrayOps.getBounds(widgetList, rect);
    // The rows are drawn only when the list rectangle is in view, and are clipped to the scroller
    // box.
    if (ArrayOps.inView(1, rect[1], rect[3])) {
      int[][] box = ArrayOps.getScroller(widgetList);
      ArrayOps.clipTo(box, rect);
      ArrayOps.setOrigin(widgetSet, rect[0], rect[1]);
      // Row s is drawn at display position orderIndex[s]. Menu 67 has only three list rows, so
      // higher positions are skipped.
      for (int s = 0; s < LevelController.roundCount; ++s) {
        int idx = orderIndex[s];
        if (action != 67 || idx < 3) {
          ArrayOps.placeRect(widgetList, rect, idx);
          // Row 0, the one whose place update looks up, is highlighted in yellow except in mode 1.
          if (s == 0 && LevelController.gameMode != 1) {
            Renderer.setColor(0xFFFFAA);
          } else {
            Renderer.setColor(0xDDFFFF);
          }
          ArrayOps.fillRect(rect);
          if (action == 65 && LevelController.stageCount > 1) {
            ArrayOps.getItemRect(widgetList, rect, idx, 0);
            int q = action == 66 ? Ranking.order[idx] : LevelController.placeOrder[idx];
            ArrayOps.drawText(2, ResourceCache.getName(82 + LevelController.competitors[q]), rect, 0, spacing, 0, 0x1000, KeyHandler.stateTime);
          }
          // List cells 1 to 3 carry text columns 0 to 2.
          for (int c = 1; c < 4; ++c) {
            ArrayOps.getItemRect(widgetList, rect, idx, c);
            if (Ranking.rankDirty) {
              // With a dirty ranking, each cell is inset by 1 at the top and shortened by 2,
              // leaving a 1-unit margin above and below its fill.
              rect[1]++;
              rect[3] -= 2;
              if (s == 0 && LevelController.gameMode != 1) {
                Renderer.setColor(0xFFCC22);
              } else {
                Renderer.setColor(0x99CCEE);
              }
              ArrayOps.fillRect(rect);
            }
            int col = c - 1;
            if (col == 0) {
              if (action == 65) {
                itemText = GameScreen.formatTime(LevelController.scores[s][col], LevelController.world);
                if (LevelController.gameMode != 1) {
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                } else {
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                }
              } else if (Ranking.rankDirty || action == 67) {
                // The rank is drawn as a number followed by a period, for example "3.". Menu 66
                // takes it from firstTiedOrder, the others from firstTiedRank.
                int rank = action == 66 ? AnimationDriver.firstTiedOrder(idx) : AnimationDriver.firstTiedRank(idx);
                ArrayOps.drawText(2, rank + ".", rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
              }
            }
            if (col == 1) {
              if (action == 64) {
                itemText = ResourceCache.getName(82 + LevelController.competitors[s]);
                ArrayOps.drawText(2, itemText, rect, 0, spacing, 0, 0x1000, KeyHandler.stateTime);
              } else if (action == 65 && LevelController.stageCount > 1) {
                itemText = GameScreen.formatTime(LevelController.scores[s][col], LevelController.world);
                // In a multi-stage menu 65, the time for stage column 1 appears only once
                // stageIndex has reached it.
                if (LevelController.stageIndex >= col) {
                  if (LevelController.gameMode != 1) {
                    ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                  } else {
                    ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                  }
                }
              } else {
                itemText = ResourceCache.getName(82 + LevelController.competitors[s]);
                if (!Ranking.rankDirty) {
                  // With a clean ranking, the name is drawn in the whole row's rectangle rather
                  // than in its own cell.
                  ArrayOps.placeRect(widgetList, rect, idx);
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                } else {
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0, 0x1000, KeyHandler.stateTime);
                }
              }
            } else if (col == 2) {
              if (action == 65 && LevelController.stageCount > 1 && LevelController.stageIndex >= col) {
                itemText = GameScreen.formatTime(LevelController.scores[s][col], LevelController.world);
                if (LevelController.gameMode != 1) {
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                } else {
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                }
              } else if (action != 64 && action != 67) {
                // Standing points appear only in menu 66 with a dirty ranking in mode 1 or 2.
                if (action == 66 && (LevelController.gameMode == 2 && Ranking.rankDirty || LevelController.gameMode == 1 && Ranking.rankDirty)) {
                  itemText = String.valueOf(LevelController.standingPoints[s]);
                  ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
                }
              } else {
                // Menus 64 and 67 show a time built from AnimationDriver.rowValue for the row.
                itemText = GameScreen.formatTime(AnimationDriver.rowValue(s), LevelController.world);
                ArrayOps.drawText(2, itemText, rect, 0, spacing, 0x1000, 0x1000, KeyHandler.stateTime);
              }
            }
          }
        }
      }
      ArrayOps.endClip();
    }
    int[][] box = ArrayOps.getScroller(widgetList);
    // Only bits 4 and 8 of the scroller's arrow flags are passed on.
    int mask = ArrayOps.getBoxArrowFlags(box) & 12;
    ArrayOps.getBounds(widgetList, rect);
    // The scroll arrows, with their press counters, are drawn only until the menu is confirmed.
    if (!confirmed) {
      GameScreen.drawLayers(rect, mask, 0, 94, arrowAnims, true);
    }
  }
}
