/**
 * Stack of screen states; routes input, updates and drawing to the state on top.
 */
public final class ActionStack {
  /** The state stack. */
  private static int[] stack = new int[8];
  /** Number of entries on the stack. */
  static int stackTop;
  /** Time accumulated while a state change is pending. */
  private static int tickCount;
  /** State whose change is still to be processed (-1 = none). */
  private static int pendingAction;
  /** Whether the pending state was reached by popping. */
  private static boolean pendingFlag;

  /**
   * Run an action.
   *
   * @param action the action code
   */
  public static final void runAction(int action) {
    // Clears any pending change first; only the push calls below set a new one, so an action that
    // pushes nothing (the default case, or 10 on an empty stack) leaves no change pending.
    pendingAction = -1;
    // Actions 10 and 11 work on the current stack; every other action drops all entries by
    // resetting the count, without calling KeyHandler.leaveState for them as pop does.
    if (action != 10 && action != 11) {
      stackTop = 0;
    }
    ArrayOps.markDirty(1);
    switch (action) {
      case 1:
        // Action 1 restores default save data before pushing state 0, which activate draws as a
        // flat 0xFFC080 fill.
        SaveData.initDefaults();
        push(0);
        return;

      case 2:
        push(1);
        return;

      case 3:
        LevelController.stopLevel();
        push(20);
        return;

      case 4:
        LevelController.stopLevel();
        SaveData.load();
        // A negative country after loading picks state 21; any other value picks 18.
        if (SaveData.country < 0) {
          push(21);
          return;
        } else {
          push(18);
          return;
        }

      case 5:
        LevelController.stopLevel();
        push(22);
        return;

      case 6:
        LevelController.stopLevel();
        push(17);
        // This case ends with break rather than return; since nothing follows the switch, the
        // effect is the same.
        break;

      case 10:
        // On an empty stack action 10 does nothing; otherwise it re-enters the top state directly,
        // with no resource loading and no pending change.
        if (stackTop <= 0) {
          break;
        }
        KeyHandler.enterState(peekAction(0));
        return;

      case 11:
        LevelController.stopLevel();
        // Action 11 removes one state, and only if there is one; the stack was not cleared above.
        if (stackTop > 0) {
          pop();
        }
        return;

      case 12:
        // Actions 12 and 13 push state 17 without stopping the level, unlike action 6.
        push(17);
        return;

      case 13:
        push(17);
        return;

      default:
        break;
    }
  }

  /**
   * Pop every state off the stack.
   */
  public static void unwindAll() {
    // Each pop calls leaveState for the state it removes. Every pop that leaves entries marks the
    // new top pending through loadTop. The final pop clears the effects instead of loading
    // anything.
    while (stackTop > 0) {
      pop();
    }
  }

  /**
   * Route a key event to the state on top of the stack.
   *
   * @param eventType the event type
   * @param keyChar the key character (not used here)
   * @param keyCode the key code
   */
  public static final void handleKey(int eventType, int keyChar, int keyCode) {
    // Input is ignored until tick has processed a pending change, so keys never reach a state
    // whose setup has not run.
    if (stackTop <= 0 || pendingAction >= 0) {
      return;
    }
    int action = stack[stackTop - 1];
    KeyHandler.stateTime = 0;
    // Confirm means event type 0 with key 53, or type 3 with key 1, 0 or 19.
    boolean confirm = (eventType == 0 && keyCode == 53)
        || (eventType == 3 && (keyCode == 1 || keyCode == 0 || keyCode == 19));
    // Keys 5 and 9 are checked before the per-state switch, so they act the same in every state: 5
    // goes back one state and 9 skips the current effect.
    if (keyCode == 5) {
      pop();
      return;
    }
    if (keyCode == 9) {
      Effects.skip();
      return;
    }
    switch (action) {
      case 1:
        if (confirm) {
          // In state 1, a confirm sets the timer's timeout to 3000.
          Timer.timeout = 3000;
        }
        break;

      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
        SlotScreen.handleInput(action, eventType, keyCode);
        break;

      case 25:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
        // States 25 and 32 to 43 only react to confirm, which returns to the state beneath.
        if (confirm) {
          pop();
        }
        break;

      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
        AnimationDriver.onKeyAction(action, eventType, keyCode);
        break;

      case 64:
      case 65:
      case 66:
      case 67:
        MenuScreen.handleKey(eventType, keyCode);
        break;

      case 80:
        Dialog.onKey(eventType, keyCode);
        break;

      default:
        break;
    }
  }

  /**
   * Handle a pointer event for the state on top of the stack.
   *
   * @param eventType the event type
   * @param penX the pen x-position
   * @param penY the pen y-position
   */
  public static final void handleEvent(int eventType, int penX, int penY) {
    if (stackTop <= 0 || pendingAction >= 0) {
      return;
    }
    int action = stack[stackTop - 1];
    // State 25 has no pointer handling here, and states 64 to 67 share MenuScreen.handlePointer
    // with 32 to 43.
    switch (action) {
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
        SlotScreen.handleDrag(action, eventType, penX, penY);
        break;

      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 64:
      case 65:
      case 66:
      case 67:
        MenuScreen.handlePointer(action, eventType, penY);
        break;

      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
        AnimationDriver.onKeyEvent(action, eventType, penX, penY);
        break;

      case 80:
        Dialog.onEvent(eventType, penY);
        break;

      default:
        break;
    }
    // Unlike handleKey, the state time is reset after the state has handled the event.
    KeyHandler.stateTime = 0;
  }

  /**
   * Process a pending state change, then update the state on top of the stack.
   */
  public static final void tick() {
    // Each call counts as 100 time units. The same step is added to the timers below, and this
    // counter restarts at 0 once a pending change is processed.
    tickCount += 100;
    if (pendingAction >= 0) {
      int action = pendingAction;
      // popped is true when the state was uncovered by a pop, and false when it was pushed or
      // placed by replaceTop.
      boolean popped = pendingFlag;
      switch (action) {
        case 1:
          // When a reset was requested, the defaults are written to the save before the timer
          // state starts.
          if (KeyHandler.resetRequested) {
            SaveData.initDefaults();
            SaveData.save();
          }
          Timer.enter();
          break;

        case 17:
          // State 17 runs its full setup only when newly entered. On return it reloads the save
          // and shows its help text instead.
          if (!popped) {
            SlotScreen.setupMode(action);
          } else {
            SaveData.load();
            SlotScreen.showHelpText();
          }
          break;

        case 18:
          SaveData.load();
          if (!popped) {
            SlotScreen.setupMode(action);
          } else {
            SlotScreen.checkSelection();
          }
          break;

        case 19:
        case 20:
        case 21:
        case 22:
          SaveData.load();
          SlotScreen.setupMode(action);
          break;

        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
          // A level is started only when its state is pushed or replaced. Returning to it after a
          // menu or dialog pops keeps the running level as it was.
          if (!popped) {
            LevelController.startLevel(action);
          }
          break;

        case 64:
        case 65:
        case 66:
        case 67:
          MenuScreen.buildLayout(action);
          break;

        case 80:
          // The dialog text is the name at bonusPoints, followed by a space and the name at
          // bonusCount when that count is positive. For example, world 2 gives bonusPoints 6 with
          // count 0, so only name 6 is shown.
          if (LevelController.bonusCount > 0) {
            Dialog.show(0, ResourceCache.getName(LevelController.bonusPoints) + " "
                + ResourceCache.getName(LevelController.bonusCount), 1);
          } else {
            Dialog.show(0, ResourceCache.getName(LevelController.bonusPoints), 1);
          }
          // With no bonus time the save is written at once; otherwise KeyHandler is told an exit
          // is pending.
          if (LevelController.bonusTime == 0) {
            SaveData.save();
          } else {
            KeyHandler.exitPending = true;
          }
          break;

        default:
          break;
      }
      KeyHandler.enterState(action);
      if (stackTop > 0) {
        int top = stack[stackTop - 1];
        // The state now on top gets its buttons or its entry sound from its family: slot screens
        // set up buttons, levels play effect 9, menus choose by state, and the rest play effect 1.
        Effects.refresh();
        switch (top) {
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 22:
            SlotScreen.setupButtons(top);
            break;

          case 25:
          case 32:
          case 33:
          case 34:
          case 35:
          case 36:
          case 37:
          case 38:
          case 39:
          case 40:
          case 41:
          case 42:
          case 43:
            Effects.play(1);
            break;

          case 48:
          case 49:
          case 50:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 56:
          case 57:
          case 58:
          case 59:
            Effects.play(9);
            break;

          case 64:
          case 65:
          case 66:
          case 67:
            MenuScreen.playMenuSound(top);
            break;

          case 80:
            Effects.play(1);
            break;

          default:
            break;
        }
      }
      // The change is now handled, so the top state is also updated within this same tick.
      pendingAction = -1;
      tickCount = 0;
    }
    if (stackTop <= 0 || pendingAction >= 0) {
      return;
    }
    int action = stack[stackTop - 1];
    KeyHandler.stateTime += 100;
    KeyHandler.keyIdleTime += 100;
    LevelController.unusedCounter += 100;
    switch (action) {
      case 1:
        Timer.update();
        return;

      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
        SlotScreen.update();
        return;

      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
        // Once levelFinished is set, the level itself is updated on each tick.
        if (LevelController.levelFinished) {
          LevelController.update();
          return;
        }
        // A newly set flag for this world shows a dialog before the level ends.
        if (LevelController.lacksFlags(1 << LevelController.world)) {
          LevelController.addFlags(1 << LevelController.world);
          // World w sets flag bit 1 << w and shows dialog name 4 + w. World 3, for example, uses
          // bit 8 and name 7. When the dialog pops, the next tick finds the bit set and falls
          // through.
          LevelController.bonusPoints = 4 + LevelController.world;
          LevelController.bonusCount = 0;
          push(80);
          return;
        }
        // Outside game mode 1 the results menu 67 is pushed over the level before it is marked
        // finished; in mode 1 the level is only marked finished.
        if (LevelController.gameMode != 1) {
          push(67);
        }
        LevelController.levelFinished = true;
        return;

      case 64:
      case 65:
      case 66:
      case 67:
        MenuScreen.update(action);
        break;

      case 80:
        Dialog.update();
        return;

      default:
        break;
    }
  }

  /**
   * Draw the state on top of the stack.
   */
  public static final void activate() {
    if (stackTop <= 0 || pendingAction >= 0) {
      return;
    }
    int action = stack[stackTop - 1];
    switch (action) {
      // State 0 draws a flat fill in colour 0xFFC080 and nothing else.
      case 0:
        Renderer.setColor(0xFFC080);
        ArrayOps.flush();
        return;

      case 1:
        Timer.draw();
        return;

      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
        SlotScreen.drawScreen(action);
        return;

      case 25:
        GameScreen.drawStageLabel(LevelController.roundIndex);
        break;

      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
        LevelController.draw(action);
        return;

      case 64:
      case 65:
      case 66:
      case 67:
        MenuScreen.drawMenu(action);
        return;

      case 80:
        Dialog.render();
        return;

      default:
        break;
    }
  }

  /**
   * Draw the loading progress.
   *
   * @param step the loading steps done
   * @param total the loading steps in all
   */
  public static void drawProgress(int step, int total) {
    // Progress is drawn even while a change is pending, because loadTop queues the resource loads
    // during that time.
    if (stackTop <= 0) {
      return;
    }
    Effects.setLayer(0);
    GameScreen.drawFrame(step, total);
  }

  /**
   * Get the action at the given stack offset.
   *
   * @param offset stack offset from the top
   * @return the action code there
   */
  public static final int peekAction(int offset) {
    // Offset 0 is the top entry. For example, with 3 entries, offset 1 reads stack[1]. The offset
    // must be below stackTop, since no bounds are checked.
    return stack[stackTop - 1 - offset];
  }

  /**
   * Push an action onto the stack.
   *
   * @param action the action code
   */
  public static void push(int action) {
    // The stack holds at most 8 states; a ninth push throws ArrayIndexOutOfBoundsException.
    stack[stackTop++] = action;
    loadTop(false);
  }

  /**
   * Pop the top action off the stack.
   */
  public static void pop() {
    // The removed state is left before the new top is prepared. Popping an empty stack reads index
    // -1 and throws.
    KeyHandler.leaveState(stack[--stackTop]);
    if (stackTop == 0) {
      Effects.clear();
      return;
    }
    loadTop(true);
  }

  /**
   * Replace the top action.
   *
   * @param action the action code
   */
  public static void replaceTop(int action) {
    // The depth stays the same. The new state is marked as not popped, so tick gives it its
    // fresh-entry setup.
    KeyHandler.leaveState(stack[stackTop - 1]);
    stack[stackTop - 1] = action;
    loadTop(false);
  }

  /**
   * Mark the top action as pending and load its resources.
   *
   * @param popped whether the top was reached by popping
   */
  private static void loadTop(boolean popped) {
    // Marking the top pending blocks input, updates and drawing until the next tick runs its
    // setup.
    pendingAction = stack[stackTop - 1];
    pendingFlag = popped;
    // Some states empty the resource cache first. State 18 then queues group 8, levels 48 to 53
    // queue 13 and 12, and levels 54 to 59 queue 13 and 14.
    switch (pendingAction) {
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
      case 66:
        ResourceCache.reset();
        break;

      case 18:
        ResourceCache.reset();
        ResourceCache.start(8);
        break;

      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
        ResourceCache.reset();
        ResourceCache.start(13);
        ResourceCache.start(12);
        break;

      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
        ResourceCache.reset();
        ResourceCache.start(13);
        ResourceCache.start(14);
        break;

      default:
        break;
    }
    // Groups 3, 1 and 4 are queued for every state, after any state-specific groups.
    ResourceCache.start(3);
    ResourceCache.start(1);
    ResourceCache.start(4);
    // The effects refresh only when some load is still queued.
    if (ResourceCache.hasMore()) {
      Effects.refresh();
    }
  }
}
