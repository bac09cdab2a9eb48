/**
 * Runs a selection screen in modes 17 to 22, with all state held in static fields. setupMode must
 * run first: it chooses which of three lists is shown, builds the cursors, layout grids and
 * optional message box, and renderFrame sizes them to the screen. handleInput and handleDrag move
 * the focused list's cursor or confirm. Confirming calls applyChoice, which writes the choice into
 * LevelController, StateFlags, SaveData or picks and sends the next id to ActionStack. update runs
 * each tick and, in mode 18, may first queue one reward event. drawScreen paints the title, lists,
 * message and arrows from the same fields.
 */
public final class SlotScreen {
   private static int[][] slotHandle;
   private static int[][] screenGrid;
   private static Object[] listHandle;
   private static Object[] selector;
   /**
    * Four arrow animations: a horizontal step starts index 0 or 1, and a vertical scroll starts 2
    * or 3.
    */
   private static int[] arrowAnim = ArrayOps.newAnim(4);
   /**
    * Scratch rectangle shared by every cell, item and bounds lookup; each caller fills it again
    * before use.
    */
   private static int[] rect = new int[4];
   private static Object[] messageText;
   private static int[][] messageBox;
   private static boolean showMessage;
   private static int tapWidth;
   private static String title;
   /**
    * Which of the three lists is shown. List 0 uses the entries cursor, 1 uses chosen and 2 uses
    * stageCursor (see cursorFor).
    */
   private static boolean[] tableBound = new boolean[3];
   /**
    * Entry count of the shown list; modes 19 and 22 lower it by one per pick once the start entry
    * exists.
    */
   private static int countValid;
   /**
    * Screen width less an eighth, e.g. 210 on a 240-wide screen; it is also the base of the list
    * width in renderFrame.
    */
   private static int textWidth;
   private static int vMode;
   /**
    * One-based number of the pick being made in mode 22, from 1 to 6; reaching 7 ends the picking.
    */
   private static int pickNumber;
   /**
    * One timer per side: handleInput sets it to 200 on a step in that direction, and update lowers
    * it by 100 a tick down to -200.
    */
   private static int[] arrowTimers;
   private static int[] entries;
   private static int[] chosen;
   private static int[] stageCursor;
   /**
    * Mode 22 fills all six slots, and mode 20 sets only picks[0]; Integer.MAX_VALUE marks a slot
    * not chosen yet.
    */
   public static int[] picks = new int[6];
   /**
    * Item ids still offered in mode 22, kept ascending because the removal loops in applyChoice
    * stop at the first larger id.
    */
   private static int[] items;
   /**
    * World ids still offered in mode 19, kept ascending for the same removal loops.
    */
   private static int[] openWorlds;
   /**
    * Worlds picked so far in mode 19; once it is at least 1, list entry 0 becomes the start entry
    * and world entries shift up by one.
    */
   private static int pickCount;
   private static int visibleLists;
   /**
    * X where the current drag was last matched, or -1 when no drag is in progress.
    */
   private static int dragStartX;
   /**
    * Whether the mode 18 list draws a second line with the stage's item name; refreshStatus sets
    * it false on bonus stages.
    */
   private static boolean showItemName;
   private static String stageLabel;
   private static String entryName;
   private static String pageLabel;
   /**
    * World of each non-bonus stage in order: 15 entries for the 15 of 20 stages that are not
    * multiples of 4.
    */
   private static int[] stageWorlds;
   /**
    * World lists for bonus stages 4, 8, 12, 16 and 20. Their lengths 3, 3, 6, 9 and 12 equal the
    * bonusEvents counts that applyChoice assigns.
    */
   private static int[] bonusGroup1;
   private static int[] bonusGroup2;
   private static int[] bonusGroup3;
   private static int[] bonusGroup4;
   private static int[] bonusGroup5;

    static {
      stageWorlds = new int[]{6, 0, 7, 3, 8, 1, 9, 4, 10, 2, 11, 5, 8, 4, 9};
      bonusGroup1 = new int[]{6, 0, 7};
      bonusGroup2 = new int[]{3, 8, 1};
      bonusGroup3 = new int[]{6, 0, 10, 7, 3, 9};
      bonusGroup4 = new int[]{10, 0, 8, 3, 7, 1, 11, 9, 5};
      bonusGroup5 = new int[]{6, 0, 7, 3, 8, 1, 9, 4, 10, 2, 11, 5};
   }

   /**
    * Rebuilds the screen for a mode with new cursors over 12 worlds, 18 items and 20 stages. The
    * switch then sets the single shown list, the title, the entry count and whether a message box
    * exists. The grids are then sized and the opening text is shown.
    */
   public static void setupMode(int mode) {
      dragStartX = -1;
      entries = ArrayOps.newCursor(12);
      chosen = ArrayOps.newCursor(18);
      stageCursor = ArrayOps.newCursor(20);
      items = new int[18];
      openWorlds = new int[12];
      vMode = mode;
      showMessage = false;
      // Both arrow timers start at the -200 floor that update uses.
      Util.fill(arrowTimers = new int[2], 0, 2, -200);

      for(int i = 0; i < 3; ++i) {
         tableBound[i] = false;
      }

      int i;
      switch(mode) {
      case 17:
         countValid = 12;
         title = ResourceCache.getName(60);
         showMessage = true;
         tableBound[0] = true;
         break;
      case 18:
         LevelController.gameMode = 2;
         countValid = 20;
         title = ResourceCache.getName(157);
         stageLabel = ResourceCache.getName(145) + " " + 1;
         showMessage = true;
         tapWidth = Renderer.getWidth();
         tableBound[2] = true;
         showItemName = false;
         StateFlags.flagBits = 0;
         break;
      case 19:
         // Mode 19 starts with all 12 worlds open as ids 0 to 11, ascending.
         for(i = 0; i < openWorlds.length; ++i) {
            openWorlds[i] = i;
         }

         SlotMenu.initOrder();
         pickCount = 0;
         countValid = 12;
         title = ResourceCache.getName(60);
         showMessage = true;
         tableBound[0] = true;
         break;
      case 20:
      case 21:
         Util.fill(picks, 0, 6, Integer.MAX_VALUE);
         countValid = 18;
         title = ResourceCache.getName(61);
         showMessage = false;
         tableBound[1] = true;
         break;
      case 22:
         // Mode 22 starts with all 18 items open as ids 0 to 17, ascending.
         for(i = 0; i < items.length; ++i) {
            items[i] = i;
         }

         Util.fill(picks, 0, 6, Integer.MAX_VALUE);
         pickNumber = 1;
         countValid = 18;
         title = ResourceCache.getName(115) + " " + pickNumber + ": " + ResourceCache.getName(61);
         showMessage = false;
         tableBound[1] = true;
      }

      // A 3 by 3 grid with every size 15 on both axes, laid out once.
      ArrayOps.setAllSizes(slotHandle = ArrayOps.newGrid(3, 3), 0, 15);
      ArrayOps.setAllSizes(slotHandle, 1, 15);
      ArrayOps.layoutGrid(slotHandle);
      int[][] listGrid;
      // One list with a row for each possible list. Axis 1 sizes start at 0, so only rows given a
      // height below take space.
      ArrayOps.setAllSizes(listGrid = ArrayOps.getGrid(listHandle = ArrayOps.newList(3, 1)), 1, 0);
      ArrayOps.initSelector(selector = ArrayOps.newSelector(listHandle));
      int[] cursor = ArrayOps.getCursor(selector);
      // Rows hold two font lines when the message box is shown and one otherwise, and never less
      // than 7 pixels.
      int rowHeight = showMessage ? 2 * Renderer.getFontHeight(2) : Renderer.getFontHeight(2);
      int placed = 0;
      rowHeight = Math.max(rowHeight, 7);

      for(int list = 0; list < 3; ++list) {
         if(tableBound[list]) {
            ArrayOps.setItemHeight(listHandle, list, rowHeight);
            // Every shown list after the first gets size 2 in grid cell list*2, e.g. list 2 writes
            // cell 4.
            if(placed != 0) {
               ArrayOps.setCell(listGrid, 1, list << 1, 2);
            }

            placed = 1;
         }

         // Hidden lists are disabled in the selector cursor.
         ArrayOps.setEnabled(cursor, list, tableBound[list]);
      }

      ArrayOps.setRange(cursor, -1, 1);
      textWidth = Renderer.getWidth() - (Renderer.getWidth() >> 3);
      ArrayOps.layoutGrid(listGrid);
      // Screen layout with one column and six rows; renderFrame uses row 0 for the title, 2 for
      // the lists, 3 for a 5-pixel gap, 4 for the message and 5 for the buttons.
      screenGrid = ArrayOps.newGrid(1, 6);
      if(showMessage) {
         messageText = ArrayOps.newText(1);
         messageBox = ArrayOps.newBox();
         // Mode 18 opens with message 152 instead of help text 62.
         if(mode != 18) {
            appendMessage(62);
         } else {
            appendMessage(152);
         }
      }

      // renderFrame reads listHandle, tableBound and the message text, so it runs after all three
      // are built.
      renderFrame();
      if(mode == 18) {
         // In mode 18 the stage cursor may move off a stage that already has a history before the
         // labels are built.
         checkSelection();
      }

      refreshStatus();
   }

   /**
    * When the stage cursor rests on a stage with history 1 to 3, moves it to the first stage whose
    * flag is set and whose history is outside 1..3, then shows that stage's message. If none
    * matches, the cursor stays where it is, or at 0 when bit 1 << 22 is missing.
    */
   public static void checkSelection() {
      int index = ArrayOps.getIndex(stageCursor);
      int placing = SaveData.history[index];
      if(placing > 0 && placing <= 3) {
         // Bit 1 << 22 is the one update sets once stage 20 has history 1 to 3.
         if(LevelController.lacksFlags(4194304)) {
            ArrayOps.setIndex(stageCursor, 0);
         }

         for(int i = 0; i < 20; ++i) {
            if(StateFlags.flags[i] && (SaveData.history[i] < 1 || SaveData.history[i] > 3)) {
               ArrayOps.setIndex(stageCursor, i);
               break;
            }
         }

         // Message ids by stage state: 153 when locked, 156, 155 or 154 for history 1, 2 or 3, and
         // 152 otherwise. handleInput uses the same table.
         if(showMessage) {
            index = ArrayOps.getIndex(stageCursor);
            if(!StateFlags.flags[index]) {
               appendMessage(153);
            } else {
               placing = SaveData.history[index];
               if(placing == 1) {
                  appendMessage(156);
               } else if(placing == 2) {
                  appendMessage(155);
               } else if(placing == 3) {
                  appendMessage(154);
               } else {
                  appendMessage(152);
               }
            }
         }
      }

      refreshStatus();
   }

   /**
    * Puts help text 62 back, but only when the message box exists.
    */
   public static void showHelpText() {
      if(showMessage) {
         appendMessage(62);
      }
   }

   /**
    * Rebuilds the soft buttons: button 0 in modes 17 to 22 and 19 in any other mode, then button
    * 5.
    */
   public static void setupButtons(int mode) {
      Effects.clearButtons();
      byte button = 19;
      switch(mode) {
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
         button = 0;
      }

      Effects.addButton(button);
      Effects.addButton(5);
   }

   /**
    * Sizes the screenGrid rows, then fits the selector into row 2 and the message box into row 4.
    * With a message, the leftover height is shared by rows 2 and 4 (weights 1 and 1). Without one,
    * the button row is set and all leftover goes to row 2, which is first limited to the screen
    * height.
    */
   private static void renderFrame() {
      visibleLists = 0;

      int i;
      for(i = 0; i < 3; ++i) {
         if(tableBound[i]) {
            ++visibleLists;
         }
      }

      ArrayOps.setCell(screenGrid, 0, 0, Renderer.getWidth());
      ArrayOps.setAllSizes(screenGrid, 1, 0);
      ArrayOps.setCell(screenGrid, 1, 0, Renderer.getFontHeight(2));
      if(showMessage) {
         ArrayOps.setCell(screenGrid, 1, 2, ArrayOps.getHeight(listHandle));
         ArrayOps.setCell(screenGrid, 1, 3, 5);
         // The button row is at least 7 pixels high.
         ArrayOps.setCell(screenGrid, 1, 5, Math.max(7, Effects.getButtonHeight()));
         int textHeight = 0;
         Object[] text = ArrayOps.newText(1);

         // Measures the wrapped height of help text 62 at the message wrap width, so row 4
         // reserves room for it, capped at the screen height.
         for(i = 0; i < 12; ++i) {
            ArrayOps.clearText(text);
            ArrayOps.getBuffer(text).append(ResourceCache.getName(62));
            ArrayOps.wrapText(text, Renderer.getWidth() - Renderer.getWidth() / 8);
            textHeight = Math.max(textHeight, ArrayOps.getTextHeight(text));
         }

         ArrayOps.setCellLimited(screenGrid, 1, 4, textHeight, Renderer.getHeight());
         ArrayOps.distribute(screenGrid, 1, new int[]{0, 0, 1, 0, 1, 0}, Renderer.getHeight());
      } else {
         ArrayOps.setCell(screenGrid, 1, 5, Effects.getButtonHeight());
         ArrayOps.layoutGrid(screenGrid);
         ArrayOps.setCellLimited(screenGrid, 1, 2, ArrayOps.getHeight(listHandle), Renderer.getHeight());
         ArrayOps.distribute(screenGrid, 1, new int[]{0, 0, 1, 0, 0, 0}, Renderer.getHeight());
      }

      // List width is textWidth + 18 but at most width - 14; on a 240-wide screen 228 is capped to
      // 226.
      ArrayOps.setWidth(listHandle, Math.min(textWidth + 14 + 4, Renderer.getWidth() - 14));
      ArrayOps.layoutGrid(ArrayOps.getGrid(listHandle));
      ArrayOps.getCellRect(screenGrid, rect, 0, 2);
      ArrayOps.setBounds(selector, rect);
      ArrayOps.refreshSelector(selector);
      // Scrolling restarts after every relayout.
      ArrayOps.resetScroller(ArrayOps.getScroller(selector));
      if(showMessage) {
         layoutMessage();
         ArrayOps.getCellRect(screenGrid, rect, 0, 4);
         ArrayOps.setBoxBounds(messageBox, rect);
      }

   }

   /**
    * On a key press, a vertical direction scrolls the message box by one font line. A horizontal
    * direction steps the focused list's cursor and rewrites the message for the new entry. The
    * confirm test (key 53 with action 0, or action 3 with key 0, 1 or 19) runs whatever the
    * action, and refreshStatus runs on every call.
    */
   public static void handleInput(int mode, int action, int key) {
      boolean firePressed = action == 0 && key == 53;
      boolean softKey = action == 3 && (key == 1 || key == 0 || key == 19);
      boolean confirm = firePressed || softKey;
      int horizontal;
      int vertical;
      if(ArrayOps.isKeyPress(action)) {
         int[] cursor = ArrayOps.getCursor(selector);
         if((vertical = ArrayOps.getVerticalDir(key)) != 0 && showMessage) {
            ArrayOps.scrollBox(messageBox, ArrayOps.getVerticalDir(key) * Renderer.getFontHeight(1));
            // (dir + 5) >> 1 turns -1 into animation 2 and +1 into 3.
            ArrayOps.startAnim(arrowAnim, vertical + 5 >> 1);
         }

         if((horizontal = ArrayOps.getHorizontalDir(key)) != 0) {
            int list = ArrayOps.getIndex(cursor);
            int[] listCursor = cursorFor(list);
            if(listCursor != null) {
               ArrayOps.moveIndex(listCursor, horizontal);
               // (dir + 1) >> 1 turns -1 into animation 0 and +1 into 1.
               ArrayOps.startAnim(arrowAnim, horizontal + 1 >> 1);
               if(horizontal < 0) {
                  arrowTimers[0] = 200;
               }

               if(horizontal > 0) {
                  arrowTimers[1] = 200;
               }

               int entry = ArrayOps.getIndex(entries);
               if(mode == 19) {
                  // In mode 19 the text is left alone on the start entry, where drawScreen hides
                  // the box.
                  if(pickCount < 1 || entry != 0) {
                     appendMessage(62);
                  }
               } else if(showMessage) {
                  if(mode == 18) {
                     int index = ArrayOps.getIndex(stageCursor);
                     if(!StateFlags.flags[index]) {
                        appendMessage(153);
                     } else {
                        int placing = SaveData.history[index];
                        if(placing == 1) {
                           appendMessage(156);
                        } else if(placing == 2) {
                           appendMessage(155);
                        } else if(placing == 3) {
                           appendMessage(154);
                        } else {
                           appendMessage(152);
                        }
                     }
                  } else {
                     appendMessage(62);
                  }
               }
            }
         }
      }

      if(confirm) {
         applyChoice(mode);
      }

      refreshStatus();
   }

   /**
    * Acts on the highlighted entry of the mode's list and chooses the next id: 66, 80, 17, 18 or
    * 19, or -1 to stay. Mode 21 replaces the top of ActionStack; all other modes push.
    */
   private static void applyChoice(int mode) {
      short next = -1;
      switch(mode) {
      case 17:
         LevelController.gameMode = 0;
         // The entry index is used directly as the world id.
         LevelController.world = ArrayOps.getIndex(cursorFor(0));
         StartRoundTask.initOrder();
         next = 66;
         break;
      case 18:
         LevelController.gameMode = 2;
         int index = ArrayOps.getIndex(cursorFor(2));
         int stage = index + 1;
         if(StateFlags.flags[index]) {
            // Every fourth stage is a bonus stage with group = stage / 4 from 1 to 5, e.g. stage
            // 12 uses bonusGroup3 with 6 events.
            if(stage % 4 == 0) {
               StateFlags.bonusStage = true;
               int group = stage / 4;
               if(group == 1) {
                  StateFlags.bonusWorlds = bonusGroup1;
                  StateFlags.bonusEvents = 3;
               } else if(group == 2) {
                  StateFlags.bonusWorlds = bonusGroup2;
                  StateFlags.bonusEvents = 3;
               } else if(group == 3) {
                  StateFlags.bonusWorlds = bonusGroup3;
                  StateFlags.bonusEvents = 6;
               } else if(group == 4) {
                  StateFlags.bonusWorlds = bonusGroup4;
                  StateFlags.bonusEvents = 9;
               } else if(group == 5) {
                  StateFlags.bonusWorlds = bonusGroup5;
                  StateFlags.bonusEvents = 12;
               }

               // Play starts on the group's first world.
               LevelController.world = StateFlags.bonusWorlds[0];
            } else {
               StateFlags.bonusStage = false;
               // Ordinal among non-bonus stages, e.g. stage 5 gives stageWorlds[3] and stage 19 gives
               // stageWorlds[14].
               LevelController.world = stageWorlds[stage - stage / 4 - 1];
            }

            // StateFlags.level keeps the zero-based stage index.
            StateFlags.level = index;
            StateFlags.initOrder();
            next = 66;
         } else {
            // A locked stage does not start. It sets bonusPoints to 42 for a bonus stage or 43
            // otherwise, and pushes 80.
            if(stage % 4 == 0) {
               LevelController.bonusPoints = 42;
            } else {
               LevelController.bonusPoints = 43;
            }

            LevelController.bonusCount = 0;
            next = 80;
         }
         break;
      case 19:
         LevelController.gameMode = 1;
         // Once a world is picked, confirming the start entry begins play at roundWorlds[0].
         if(pickCount > 0 && ArrayOps.getIndex(cursorFor(0)) == 0) {
            LevelController.world = SlotMenu.roundWorlds[0];
            next = 66;
            break;
         } else {
            // Picks are taken only while fewer than 12 exist; a start entry confirmed with index 0
            // after the first pick never reaches here.
            if(pickCount < 12) {
               if(pickCount < 1) {
                  // Before the first pick, the list maps directly onto openWorlds. Afterwards entry 0
                  // is the start entry, so the index shifts by one.
                  SlotMenu.roundWorlds[pickCount] = openWorlds[ArrayOps.getIndex(cursorFor(0))];
               } else if(ArrayOps.getIndex(cursorFor(0)) > 0) {
                  SlotMenu.roundWorlds[pickCount] = openWorlds[ArrayOps.getIndex(cursorFor(0)) - 1];
               }

               // Drops the pick from openWorlds. The first loop copies the smaller values and the
               // second skips the pick. This needs openWorlds sorted and holding the pick, e.g. 0..11
               // less 4 gives 0,1,2,3,5,...,11.
               int[] remaining = new int[openWorlds.length - 1];

               int k;
               for(k = 0; openWorlds[k] < SlotMenu.roundWorlds[pickCount]; remaining[k] = openWorlds[k++]) {
                  ;
               }

               for(; k < remaining.length; remaining[k] = openWorlds[k++ + 1]) {
                  ;
               }

               openWorlds = remaining;
               ++pickCount;
               SlotMenu.optionCount = pickCount;
               // After pick 1 the list gains the start entry and loses one world, so its count
               // stays 12 and the cursor goes to the start entry. Later picks shrink it by one,
               // e.g. 11 after pick 2.
               if(pickCount == 1) {
                  ArrayOps.setIndex(entries, 0);
               } else if(pickCount == 12) {
                  // With all 12 worlds picked, play starts at once.
                  LevelController.world = SlotMenu.roundWorlds[0];
                  next = 66;
               } else {
                  --countValid;
                  ArrayOps.setCount(entries, countValid);
               }
            }
            break;
         }
      case 20:
         // StartRoundTask copies picks[0] into competitors[0] when a round starts.
         picks[0] = ArrayOps.getIndex(cursorFor(1));
         next = 17;
         break;
      case 21:
         // The chosen entry becomes the saved country, and it is saved at once.
         SaveData.country = ArrayOps.getIndex(cursorFor(1));
         SaveData.save();
         next = 18;
         break;
      case 22:
         // From pick 3 on, entry 0 is the start entry, and confirming it ends picking early with 2
         // to 5 picks made.
         if(pickNumber > 2 && ArrayOps.getIndex(cursorFor(1)) == 0) {
            next = 19;
            break;
         }

         // Picks 1 and 2 map the entry straight onto items; from pick 3 the start entry takes
         // index 0, so the index shifts by one.
         if(pickNumber <= 6) {
            if(pickNumber <= 2) {
               picks[pickNumber - 1] = items[ArrayOps.getIndex(cursorFor(1))];
            } else if(ArrayOps.getIndex(cursorFor(1)) > 0) {
               picks[pickNumber - 1] = items[ArrayOps.getIndex(cursorFor(1)) - 1];
            }

            // Same removal as in mode 19; it needs items ascending and holding the pick.
            int[] remaining = new int[items.length - 1];

            int k;
            for(k = 0; items[k] < picks[pickNumber - 1]; remaining[k] = items[k++]) {
               ;
            }

            for(; k < remaining.length; remaining[k] = items[k++ + 1]) {
               ;
            }

            items = remaining;
            // roundCount gets the number of picks made so far, then pickNumber moves on.
            LevelController.roundCount = pickNumber++;
            // After pick 2 the start entry appears as an item goes, so the count stays. After pick
            // 6 the screen moves to 19; otherwise the count drops by one.
            if(pickNumber == 3) {
               ArrayOps.setIndex(chosen, 0);
            } else if(pickNumber == 7) {
               next = 19;
            } else {
               --countValid;
               ArrayOps.setCount(chosen, countValid);
            }
         }
      }

      if(next >= 0) {
         if(mode == 21) {
            ActionStack.replaceTop(next);
         } else {
            ActionStack.push(next);
         }
      }

   }

   /**
    * Turns touches into the key codes that handleInput already handles. Action 2 is a drag and
    * action 0 a release, and the screenGrid row under y picks the result.
    */
   public static void handleDrag(int mode, int action, int x, int y) {
      boolean released = action == 0;
      boolean dragged = action == 2;
      int cell = ArrayOps.cellAt(screenGrid, 1, y);
      int hit;
      // Drags work only in row 1 and never in mode 18; the first drag event only records its x.
      if(dragged && mode != 18 && cell == 1) {
         if(dragStartX < 0) {
            dragStartX = x;
            return;
         }

         // Each move of more than an eighth of the width fires one step and restarts from x. On a
         // 240-wide screen that is 30 pixels, so x going from 100 to 131 sends key 52.
         if(dragStartX - x < -(Renderer.getWidth() >> 3)) {
            handleInput(mode, 0, 52);
            dragStartX = x;
            return;
         }

         if(dragStartX - x > Renderer.getWidth() >> 3) {
            handleInput(mode, 0, 54);
            dragStartX = x;
            return;
         }
      } else if(released) {
         dragStartX = -1;
         // A release in row 3 replays key 50, and a release in row 5 replays key 56.
         if(cell == 3) {
            handleInput(mode, 0, 50);
            return;
         }

         if(cell == 5) {
            handleInput(mode, 0, 56);
            return;
         }

         if(cell == 1) {
            // A tap within tapWidth/2 of the centre confirms; tapWidth is only set in mode 18.
            if(Math.abs((Renderer.getWidth() >> 1) - x) < tapWidth >> 1) {
               applyChoice(mode);
               return;
            }
         } else if((hit = ArrayOps.itemAt(selector, y)) >= 0) {
            int[] cursor = ArrayOps.getCursor(selector);
            if(ArrayOps.getIndex(cursor) != hit) {
               ArrayOps.setIndex(cursor, hit);
               ArrayOps.refreshSelector(selector);
               return;
            }

            int center = Renderer.getWidth() >> 1;
            // A tap on the focused list steps toward the tapped side if the list has a cursor and
            // more than one list is shown, or if the tap is at least half the list width from the
            // centre. Otherwise it confirms.
            if(cursorFor(hit) != null && visibleLists != 1 || Math.abs(x - center) >= ArrayOps.getWidth(listHandle) >> 1) {
               handleInput(mode, 0, x < center?52:54);
               return;
            }

            applyChoice(mode);
            return;
         }
      } else {
         dragStartX = -1;
      }

   }

   /**
    * Each tick in mode 18 first checks for reward events. It queues at most one event with
    * ActionStack.push(80) and then returns: an intro once, then for each bonus stage an event for
    * unlocking it and one for a history of 1 to 3, each guarded by its own LevelController flag
    * bit, then any StateFlags.flagBits event. Otherwise it advances the selector, animations,
    * cursors, message box and arrow timers.
    */
   public static void update() {
      int i;
      int flag;
      if(vMode == 18) {
         if(LevelController.lacksFlags(4096)) {
            LevelController.addFlags(4096);
            LevelController.bonusPoints = 26;
            LevelController.bonusCount = 0;
            LevelController.bonusTime = 2;
            ActionStack.push(80);
            return;
         }

         for(i = 0; i < 20; ++i) {
            if((i + 1) % 4 == 0) {
               if(StateFlags.flags[i]) {
                  // 1 << 12 + g parses as 1 << (12 + g), so groups 1 to 5 use bits 13 to 17 and
                  // bonusPoints 16 to 20.
                  flag = 1 << 12 + (i + 1) / 4;
                  if(LevelController.lacksFlags(flag)) {
                     LevelController.addFlags(flag);
                     LevelController.bonusPoints = 16 + i / 4;
                     LevelController.bonusCount = 0;
                     ActionStack.push(80);
                     StateFlags.flagBits = 0;
                     return;
                  }
               }

               if(SaveData.history[i] > 0 && SaveData.history[i] <= 3) {
                  // History events use bits 18 to 22 and bonusPoints 21 to 25.
                  flag = 1 << 17 + (i + 1) / 4;
                  if(LevelController.lacksFlags(flag)) {
                     LevelController.addFlags(flag);
                     LevelController.bonusPoints = 21 + i / 4;
                     LevelController.bonusCount = 0;
                     // Only the history event of stage 20 sets isPaused.
                     if(i / 4 == 4) {
                        LevelController.isPaused = true;
                     }

                     ActionStack.push(80);
                     StateFlags.flagBits = 0;
                     return;
                  }
               }
            }
         }

         // A flagBits value of exactly 3 takes priority over the bit 1 and bit 4 tests below; each
         // of these cases clears flagBits.
         if(StateFlags.flagBits == 3) {
            LevelController.bonusPoints = 30;
            LevelController.bonusCount = 36 + Util.random(5);
            StateFlags.flagBits = 0;
            ActionStack.push(80);
            return;
         }

         if(1 == (StateFlags.flagBits & 1)) {
            LevelController.bonusPoints = 29;
            LevelController.bonusCount = 31 + Util.random(5);
            StateFlags.flagBits = 0;
            ActionStack.push(80);
            return;
         }

         if(4 == (StateFlags.flagBits & 4)) {
            LevelController.bonusPoints = 41;
            LevelController.bonusCount = 31 + Util.random(5);
            StateFlags.flagBits = 0;
            ActionStack.push(80);
            return;
         }
      }

      ArrayOps.updateSelector(selector, Renderer.getHeight() << 7);
      ArrayOps.tickAnim(arrowAnim);
      int focused;
      if(cursorFor(focused = ArrayOps.getFocused(selector)) != null) {
         ArrayOps.tickCursor(cursorFor(focused));
      }

      ArrayOps.tickCursor(entries);
      if(showMessage) {
         ArrayOps.updateBox(messageBox, 512, 8192);
      }

      // A timer set to 200 reaches the -200 floor after four ticks.
      for(i = 0; i < 2; ++i) {
         if(arrowTimers[i] > -200) {
            arrowTimers[i] -= 100;
         }

         if(arrowTimers[i] < -200) {
            arrowTimers[i] = -200;
         }
      }

   }

   /**
    * Rebuilds text that follows the cursor: the pick number in the mode 22 title, and in mode 18
    * the stage label plus, on non-bonus stages, the item name.
    */
   private static void refreshStatus() {
      if(vMode == 22) {
         title = ResourceCache.getName(115) + " " + pickNumber + ": " + ResourceCache.getName(61);
      } else if(vMode == 18) {
         // Stage 8 is bonus group 2 and uses name 148. Stage 6 is non-bonus number 5, with its
         // item name from stageWorlds[4].
         int stage = ArrayOps.getIndex(stageCursor) + 1;
         int number;
         if(stage % 4 == 0) {
            number = stage / 4;
            stageLabel = ResourceCache.getName(number + 147 - 1);
            showItemName = false;
         } else {
            number = stage - stage / 4;
            stageLabel = ResourceCache.getName(145) + " " + number;
            entryName = ResourceCache.getName(103 + stageWorlds[number - 1]);
            showItemName = true;
         }
      }

   }

   /**
    * Replaces the text with message id and fills %U1 and %U2 with the highlighted entry's limit
    * and stat. In mode 19 the entry goes through openWorlds, and on the start entry the placeholders
    * stay.
    */
   private static void appendMessage(int id) {
      ArrayOps.clearText(messageText);
      StringBuffer buffer = ArrayOps.getBuffer(messageText);
      buffer.append(ResourceCache.getName(id));
      int index = ArrayOps.getIndex(entries);
      String limitText;
      String statText;
      if(vMode == 19) {
         if(pickCount < 1) {
            limitText = GameScreen.formatTime(SaveData.bests[openWorlds[index]], openWorlds[index]);
            ArrayOps.replace(buffer, "%U1", limitText);
            statText = GameScreen.formatTime(SaveData.records[openWorlds[index]], openWorlds[index]);
            ArrayOps.replace(buffer, "%U2", statText);
         } else if(index != 0) {
            limitText = GameScreen.formatTime(SaveData.bests[openWorlds[index - 1]], openWorlds[index - 1]);
            ArrayOps.replace(buffer, "%U1", limitText);
            statText = GameScreen.formatTime(SaveData.records[openWorlds[index - 1]], openWorlds[index - 1]);
            ArrayOps.replace(buffer, "%U2", statText);
         }
      } else {
         limitText = GameScreen.formatTime(SaveData.bests[index], index);
         ArrayOps.replace(buffer, "%U1", limitText);
         statText = GameScreen.formatTime(SaveData.records[index], index);
         ArrayOps.replace(buffer, "%U2", statText);
      }

      ArrayOps.replace(buffer, "\\n", "\n");
      layoutMessage();
   }

   /**
    * Rewraps messageText at seven eighths of the width and gives the box the new content size, so
    * scrolling matches the text.
    */
   private static void layoutMessage() {
      ArrayOps.wrapText(messageText, Renderer.getWidth() - Renderer.getWidth() / 8);
      ArrayOps.setContentSize(messageBox, ArrayOps.getTextWidth(messageText), ArrayOps.getTextHeight(messageText));
   }

   /**
    * Paints the title in row 0, then each shown list clipped to the selector bounds, then the
    * message in row 4 clipped to the box viewport. Horizontal arrows (mask 3) are drawn beside the
    * focused list. Vertical arrows (mask 12) come from the message box in row 4 when it is shown,
    * and otherwise from the selector in row 2.
    */
   public static void drawScreen(int mode) {
      GameScreen.clearScreen();
      ArrayOps.getCellRect(screenGrid, rect, 0, 0);
      ArrayOps.drawText(2, title, rect, 0, 0, 4096, 4096, KeyHandler.stateTime);
      ArrayOps.beginClip();
      ArrayOps.getBounds(selector, rect);
      ArrayOps.setClip(rect);
      int focused = ArrayOps.getFocused(selector);

      for(int list = 0; list < 3; ++list) {
         if(tableBound[list]) {
            ArrayOps.getItemRect(selector, rect, list, 0);
            int[] cursor;
            if(list == focused && (cursor = cursorFor(list)) != null) {
               int arrows = ArrayOps.getArrowFlags(cursor) & 3;
               GameScreen.drawLayers(rect, arrows, 0, 94, arrowAnim, true);
            }

            int index = 0;
            if((cursor = cursorFor(list)) != null) {
               index = ArrayOps.getIndex(cursor);
            }

            ArrayOps.inset(rect);
            switch(mode) {
            case 17:
               entryName = ResourceCache.getName(index + 103);
               break;
            case 18:
               break;
            // Drawing switches showMessage off while the start entry is highlighted, which hides the
            // message box and its arrows below.
            case 19:
               if(pickCount < 1) {
                  entryName = ResourceCache.getName(103 + openWorlds[index]);
                  showMessage = true;
               } else if(index == 0) {
                  entryName = ResourceCache.getName(81);
                  showMessage = false;
               } else {
                  entryName = ResourceCache.getName(103 + openWorlds[index - 1]);
                  showMessage = true;
               }
               break;
            case 20:
            case 21:
               entryName = ResourceCache.getName(index + 63);
               break;
            case 22:
               // Picks 1 and 2 map directly onto items; from pick 3, entry 0 is the start entry
               // with name 81.
               if(pickNumber <= 2) {
                  entryName = ResourceCache.getName(82 + items[index]);
               } else if(index == 0) {
                  entryName = ResourceCache.getName(81);
               } else {
                  entryName = ResourceCache.getName(82 + items[index - 1]);
               }
               break;
            default:
               entryName = "";
            }

            if(mode == 17) {
               // Shows the one-based position out of 12, e.g. index 2 shows 3/12.
               pageLabel = index + 1 + "/" + 12;
               ArrayOps.drawText(2, pageLabel, rect, 0, 0, 4096, 0, KeyHandler.stateTime);
               ArrayOps.drawText(2, entryName, rect, 0, 0, 4096, 8192, KeyHandler.stateTime);
            } else if(mode == 18) {
               if(showItemName) {
                  ArrayOps.drawText(2, stageLabel, rect, 0, 0, 4096, 0, KeyHandler.stateTime);
                  ArrayOps.drawText(2, entryName, rect, 0, 0, 4096, 8192, KeyHandler.stateTime);
               } else {
                  ArrayOps.drawText(2, stageLabel, rect, 0, 0, 4096, 4096, KeyHandler.stateTime);
               }
            } else {
               ArrayOps.drawText(2, entryName, rect, 0, 0, 4096, 4096, KeyHandler.stateTime);
            }
         }
      }

      ArrayOps.endClip();
      ArrayOps.getCellRect(screenGrid, rect, 0, 4);
      if(showMessage) {
         ArrayOps.beginClip();
         int[] viewport = ArrayOps.getViewport(messageBox);
         ArrayOps.setClip(viewport);
         ArrayOps.getTextOrigin(messageBox, rect);
         ArrayOps.drawText(messageText, rect[0], rect[1]);
         ArrayOps.endClip();
      }

      int arrowFlags;
      if(showMessage) {
         arrowFlags = ArrayOps.getBoxArrowFlags(messageBox) & 12;
         ArrayOps.getCellRect(screenGrid, rect, 0, 4);
      } else {
         arrowFlags = ArrayOps.getArrowFlags(ArrayOps.getCursor(selector)) & 12;
         ArrayOps.getCellRect(screenGrid, rect, 0, 2);
      }

      GameScreen.drawLayers(rect, arrowFlags, 1, 94, arrowAnim, true);
   }

   // Selection cursor of the given list, or null if there is none.
   private static int[] cursorFor(int id) {
	   return switch (id) {
		   case 0 -> entries;
		   case 1 -> chosen;
		   case 2 -> stageCursor;
		   default -> null;
	   };
   }
}
