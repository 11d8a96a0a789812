/*
 * Runs the menu and dialog screens: a numeric mode picks what a screen shows, setupScreen fills
 * parallel item arrays and lays them out, tick reads key hits to move the cursor or change mode,
 * and paint draws the result. Mode changes never take effect at once. setMode and navigateTo only
 * record a pending mode, and tick applies it through applyPendingMode once the panel slide
 * animation has reached its target. A history stack of modes and cursor positions lets goBack
 * return to earlier screens, and enterGame hands control to the game view at the end of that same
 * tick. tick and the layout code pass needsRedraw and changedMask to paint, which clears them
 * after a full redraw.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenManager
{
  /**
   * Option string for the level selector: each character is a StringTable id for one level label,
   * and the chosen index also selects an entry of levelDepths.
   */
  public static String levelNameIds;
  /**
   * Depth passed to Game.setDifficulty, indexed by the level value chosen on mode 10.
   */
  public static int[] levelDepths = new int[5];

  /**
   * Current screen id. Within this class only applyPendingMode assigns it, right before
   * setupScreen rebuilds the items, so the item arrays always match it.
   */
  public static int mode = 0;
  /**
   * Index into the item arrays of the highlighted item, not its id.
   */
  private static int cursor = 0;
  private static int totalTicks;
  /**
   * Mode scheduled by setMode and applied later by applyPendingMode; 0 means nothing is pending.
   */
  private static int pendingMode = 0;
  /**
   * Set by enterGame; the end of tick switches to the game view once the slide has settled.
   */
  private static boolean enterGamePending;
  /**
   * Cursor to restore when the pending mode is applied; -1 makes applyPendingMode pick the first
   * selectable item.
   */
  private static int pendingCursor = -1;
  /**
   * Stack of screens to return to, with room for ten entries; historyCount is the number in use
   * and the index of the next free slot.
   */
  private static int historyCount = 0;
  private static int[] historyModes = new int[10];
  private static int[] historyCursors = new int[10];
  /**
   * Forces a full repaint; paint clears it, unless flashTimer is still counting down.
   */
  public static boolean needsRedraw;
  /**
   * Bit i asks paint to redraw item or row i; -1 sets every bit and redraws the whole list.
   */
  public static int changedMask;
  /**
   * While above zero, each full repaint decrements it and keeps needsRedraw set, so that many
   * frames are drawn in full.
   */
  public static int flashTimer;
  public static String headerText;
  private static int frameTime;
  /**
   * Slide position from 0 to 500, moved toward slideTarget by the elapsed time each tick; paint
   * turns it into the visible height of the layout 2 panel.
   */
  public static int slidePos;
  public static int slideTarget;
  /**
   * True while menus are shown over a running game; layoutTypeOf then returns 2 or 4 instead of 3.
   */
  private static boolean inGame = false;
  /**
   * 0 plain list, 1 menu over the bar image, 2 panel sliding over the game, 3 panel over tiles, 4
   * panel over the game, 5 scrolling text set by setScrollingText.
   */
  public static int layoutType;
  /**
   * itemCount counts all added items; selectableCount counts only those whose id is not -1.
   */
  private static int itemCount;
  private static int selectableCount;
  /**
   * Parallel item arrays with room for 25 items: data is a String, Image or Image[], kinds steer
   * placement in layoutItems, ids name choices (-1 for labels), and values hold the chosen option
   * index (-1 for plain items).
   */
  private static Object[] itemData = new Object[25];
  private static String[] itemLabels = new String[25];
  private static int[] itemKinds = new int[25];
  private static int[] itemIds = new int[25];
  private static int[] itemValues = new int[25];
  private static int[] itemWidths = new int[25];
  /**
   * Row each item sits in after layout; tick and applyPendingMode use it to scroll the cursor's
   * row into view.
   */
  private static int[] itemRows = new int[25];
  /**
   * rowOffsets[r] is the top of row r in pixels from row 0, including a 3-pixel gap, so row r ends
   * at rowOffsets[r+1]-3; hence one more entry than items.
   */
  private static int[] rowOffsets = new int[26];
  private static String caption;
  private static int captionWidth;
  private static String scrollText;
  /**
   * Layout results from setupScreen: listTop is the list's top edge, visibleRows and maxScroll
   * bound scrolling, firstVisible is the first row or page shown, and contentWidth and
   * contentHeight size the panel.
   */
  private static int listTop;
  private static int captionHeight;
  private static int availableHeight;
  private static int visibleRows;
  private static int firstVisible;
  private static int maxScroll;
  private static int contentWidth;
  private static int contentHeight;
  public static boolean editing;
  /**
   * Text-entry state; applyPendingMode empties the buffer and resets the flags on every mode
   * change.
   */
  public static StringBuffer inputBuffer = new StringBuffer();
  public static int inputLength;
  public static int inputWidth;
  public static boolean caretVisible;
  private static Image phoneIcon;
  public static int phoneIconWidth;
  /**
   * Soft-key commands for the current screen; setupScreen reloads them from AppManager, cases null
   * out unused ones, and bindCommands installs them.
   */
  public static Command leftCommand = AppManager.leftCommand;
  public static Command rightCommand = AppManager.rightCommand;

  /**
   * Loads the icon that the move list draws in place of one side's image, and caches its width for
   * placing it.
   */
  public static final void loadImages()
  {
    phoneIcon = Resources.getImage(32, 0);
    Resources.getImage(-1, 0);

    Resources.adjustMetric(1, -1);
    Resources.adjustMetric(1, 32);
    Resources.adjustMetric(1, -1);
    Resources.adjustMetric(1, -1);
    Resources.adjustMetric(1, -1);
    Resources.adjustMetric(1, -1);

    phoneIconWidth = phoneIcon.getWidth();
    phoneIcon.getHeight();
  }

  /** Rebuild the item list and layout for the current {@code mode}. */
  private static void setupScreen()
  {
    // Starts from AppManager's default commands; the cases below remove the ones a screen does not
    // use before bindCommands installs them.
    leftCommand = AppManager.leftCommand;
    rightCommand = AppManager.rightCommand;

    // Set by confirmation screens so the two shared buttons are appended after the switch.
    boolean askYesNo = false;
    caption = null;
    scrollText = null;
    itemCount = 0;
    selectableCount = 0;
    visibleRows = 0;
    firstVisible = 0;
    maxScroll = 0;
    availableHeight = 0;
    captionHeight = 0;
    listTop = 0;
    // Set before the cases run, because setScrollingText replaces it with 5 for text screens.
    layoutType = layoutTypeOf(mode);
    int idx = 0;

    // Clears data and labels so no slot keeps an old object; ids, kinds, values and widths are
    // overwritten by addItemWithValue for each slot used.
    do
    {
      if (idx >= 25) break;
      itemData[idx] = null;
      itemLabels[idx] = null;
      ++idx;
    } while (true);

    idx = 0;

    // layoutItems accumulates row bottoms with Math.max, so every offset must start at zero.
    do
    {
      if (idx >= 26) break;
      rowOffsets[idx] = 0;
      ++idx;
    } while (true);

    switch (mode)
    {
    // Startup prompt; the choice made here sets Options.soundEnabled in tick.
    case 1:
      addResourceItem(-1, 2, 31);
      addItem(-1, 2, "");
      askYesNo = true;
      rightCommand = null;
      break;

    case 3:
    case 4:
    case 5:
      rightCommand = null;
      leftCommand = null;
      break;

    // Main menu. tick dispatches on item ids, not positions, so optional entries such as the link
    // or more-games item can be left out without renumbering the others.
    case 6:
      if (AppManager.demoModeType == 2 && !AppManager.demoUrl.equals(""))
      {
        addItem(6, 2, StringTable.get(143));
      }

      if (!AppManager.demoMode)
      {
        addResourceItem(0, 2, 34);
      }
      else
      {
        addResourceItem(7, 2, 144);
      }

      addResourceItem(1, 2, 42);
      addResourceItem(2, 2, 44);
      addResourceItem(3, 2, 56);

      if (AppManager.moreGames > 0)
      {
        addResourceItem(8, 2, 138);
      }

      addResourceItem(4, 2, 19);
      GameScreen.hudImage = null;
      break;

    // Game-type menu; id 0 and id 1 lead to the single- and two-player paths in tick.
    case 7:
      addResourceItem(0, 2, 35);
      addResourceItem(1, 2, 36);
      break;

    case 8:
      addResourceItem(0, 2, 38);
      addResourceItem(1, 2, 39);
      break;

    case 9:
    case 12:
      addResourceItem(-1, 7, 129);
      askYesNo = true;
      break;

    case 10:
      caption = StringTable.get(71);
      addResourceItem(-1, 0, 64);
      // Selector items pair an id with an option string whose characters are StringTable ids; the
      // value is the index of the chosen character. Label rows with id -1 cannot be selected.
      addItemWithValue(0, 3, "\141\142", Options.opponent);
      addResourceItem(-1, 0, 65);
      addItemWithValue(1, 3, levelNameIds, Options.level);
      addResourceItem(-1, 0, 30);
      // On/off options store 0 for on and 1 for off, matching the == 0 tests where tick reads them
      // back.
      addItemWithValue(2, 3, "\21\24", Options.showMoves ? 0 : 1);
      break;

    case 11:
      addResourceItem(0, 2, 157);
      addResourceItem(1, 2, 158);
      break;

    case 13:
      caption = StringTable.get(71);
      addResourceItem(-1, 0, 30);
      addItemWithValue(2, 3, "\21\24", Options.showMoves ? 0 : 1);
      addResourceItem(-1, 0, 33);
      addItemWithValue(3, 3, "\21\24", Options.hintsOn ? 0 : 1);
      break;

    case 14:
      caption = StringTable.get(42);
      addResourceItem(0, 2, 43);
      addResourceItem(1, 2, 58);
      break;

    case 15:
      caption = StringTable.get(43);

      if (!AppManager.noSound)
      {
        addResourceItem(-1, 0, 31);
        addItemWithValue(0, 3, "\21\24", Options.soundEnabled ? 0 : 1);
      }

      if (!AppManager.noVibration)
      {
        addResourceItem(-1, 0, 32);
        addItemWithValue(1, 3, "\21\24", Options.vibrationEnabled ? 0 : 1);
      }

      addResourceItem(-1, 0, 29);
      addItemWithValue(2, 3, "\21\24", Options.autoSave ? 0 : 1);
      addResourceItem(-1, 0, 30);
      addItemWithValue(3, 3, "\21\24", Options.showMoves ? 0 : 1);

      // Hints are offered only outside a game or in a game of mode 3; tick repeats the same test
      // before reading value id 4, which would be missing otherwise.
      if (!inGame || Game.gameMode == 3)
      {
        addResourceItem(-1, 0, 33);
        addItemWithValue(4, 3, "\21\24", Options.hintsOn ? 0 : 1);
      }

      leftCommand = null;
      break;

    case 16:
      caption = StringTable.get(80);

      // The three board styles all have id 0, so tick tells them apart by cursor position.
      for (idx = 0; idx < 3; ++idx)
      {
        addItem(0, 6, ResourceLoader.getLabel(idx));
      }

      break;

    case 17:
      caption = StringTable.get(81);
      askYesNo = true;
      break;

    case 18:
      caption = StringTable.get(44);
      addResourceItem(0, 2, 45);
      addResourceItem(2, 2, 47);
      addResourceItem(3, 2, 49);
      addResourceItem(4, 2, 50);
      break;

    case 19:
      caption = StringTable.get(45);
      addResourceItem(0, 2, 51);
      addResourceItem(1, 2, 52);
      addResourceItem(2, 2, 53);
      addResourceItem(3, 2, 54);
      break;

    case 20:
      caption = StringTable.get(51);
      setScrollingText(StringTable.get(115));
      leftCommand = null;
      break;

    case 21:
      caption = StringTable.get(52);
      setScrollingText(StringTable.get(116));
      leftCommand = null;
      break;

    case 22:
      caption = StringTable.get(53);
      setScrollingText(StringTable.get(117));
      leftCommand = null;
      break;

    case 23:
      caption = StringTable.get(54);
      setScrollingText(StringTable.get(118));
      leftCommand = null;
      break;

    case 24:
      caption = StringTable.get(47);
      addResourceItem(0, 2, 35);
      addResourceItem(1, 2, 36);
      break;

    case 25:
      caption = StringTable.get(35);
      setScrollingText(StringTable.get(119));
      leftCommand = null;
      break;

    case 26:
      caption = StringTable.get(36);
      setScrollingText(StringTable.get(120));
      leftCommand = null;
      break;

    case 27:
    {
      caption = StringTable.get(49);
      String text = StringTable.get(121);
      String fullText;

      // Help text gets one of two endings depending on whether the soft keys are swapped.
      if (AppManager.swapSoftKeys)
      {
        fullText = text + StringTable.get(125);
      }
      else
      {
        fullText = text + StringTable.get(126);
      }

      setScrollingText(fullText);
      leftCommand = null;
      break;
    }

    case 28:
      caption = StringTable.get(50);
      setScrollingText(StringTable.get(127));
      leftCommand = null;
      break;

    case 29:
      caption = StringTable.get(56);
      setScrollingText(StringTable.get(114));
      leftCommand = null;
      break;

    case 30:
      addResourceItem(-1, 2, 89);
      askYesNo = true;
      break;

    case 31:
      caption = StringTable.get(70);
      addResourceItem(4, 2, 63);

      if (!AppManager.demoMode)
      {
        addResourceItem(1, 2, 61);
      }

      addResourceItem(5, 2, 57);
      addResourceItem(3, 2, 42);
      addResourceItem(2, 2, 44);
      addResourceItem(0, 2, 62);

      if (!Game.reviewing)
      {
        addResourceItem(6, 2, 60);
      }

      break;

    case 32:
      addResourceItem(-1, 7, 92);
      rightCommand = null;
      break;

    case 33:
      caption = StringTable.get(57);
      break;

    case 34:
    {
      int resId = -1;

      // The result screen depends on how the last game ended
      switch (GameStatus.resultType)
      {
      // Each result adds a text item and an icon item; widths are set directly, because the width
      // pass below only measures items whose width is still 0 or that carry an option value.
      case 1:
      case 5:
        addItem(-1, 7, StringTable.get(105));
        itemWidths[itemCount - 1] = BitmapFont.measureText(StringTable.get(105));
        // Kind 8 draws the icon as an animated strip in layoutItems; kind 9 draws it whole.
        addItem(-1, 8, GameStatus.resultType == 1 ? ResourceLoader.getIcon(46) : ResourceLoader.getIcon(45));
        itemWidths[itemCount - 1] = ResourceLoader.rowWidth + 2;
        break;

      case 2:
      case 6:
        addItem(-1, 7, StringTable.get(106));
        itemWidths[itemCount - 1] = BitmapFont.measureText(StringTable.get(106));
        addItem(-1, 9, ResourceLoader.getIcon(47));
        itemWidths[itemCount - 1] = ResourceLoader.rowWidth + 2;
        break;

      case 3:
      case 4:
      case 7:
      case 8:
      case 9:
        addItem(-1, 7, StringTable.get(111));
        itemWidths[itemCount - 1] = BitmapFont.measureText(StringTable.get(111));
        addItem(-1, 9, ResourceLoader.getIcon(47));
        itemWidths[itemCount - 1] = ResourceLoader.rowWidth + 2;
        break;

      case 14:
        resId = 14;
        break;

      default:
        break;
      }

      if (resId != -1)
      {
        addItem(-1, 7, StringTable.get(resId));
      }

      break;
    }

    case 35:
      addResourceItem(-1, 7, 95);
      addResourceItem(0, 2, 86);
      addResourceItem(1, 2, 87);
      addResourceItem(2, 2, 88);
      break;

    case 36:
      caption = StringTable.get(91);
      askYesNo = true;
      break;

    case 37:
      addResourceItem(-1, 7, 96);
      askYesNo = true;
      break;

    case 97:
    {
      caption = StringTable.get(145);
      String text;

      // A demo with a link lets select open it and keeps the left command; otherwise the left
      // command is removed.
      if (AppManager.demoModeType == 2 && !AppManager.demoUrl.equals(""))
      {
        text = StringTable.get(148);
      }
      else
      {
        text = StringTable.get(146);
        leftCommand = null;
      }

      AppManager.noHideNotify = false;
      setScrollingText(StringTable.format(text, StringTable.tildeWidth));
      break;
    }

    case 99:
      caption = StringTable.get(145);
      setScrollingText(StringTable.format(StringTable.get(146), StringTable.tildeWidth));
      leftCommand = null;
      break;

    case 100:
    {
      caption = StringTable.get(144);
      String text = StringTable.format(StringTable.get(149), "", "" + AppManager.demoDuration);
      setScrollingText(StringTable.format(text, StringTable.tildeWidth));
      break;
    }

    case 150:
      // Language buttons get ids 0,2,1,3,4,5,6 for entries 0 to 6; tick maps id 1 to
      // languageCodes[2] and id 2 to languageCodes[1], so each button loads the code at its
      // label's index.
      addItem(0, 2, StringTable.entries[0]);
      addItem(2, 2, StringTable.entries[1]);
      addItem(1, 2, StringTable.entries[2]);
      addItem(3, 2, StringTable.entries[3]);
      addItem(4, 2, StringTable.entries[4]);
      addItem(5, 2, StringTable.entries[5]);
      addItem(6, 2, StringTable.entries[6]);
      leftCommand = AppManager.leftCommand;
      rightCommand = null;
      break;

    case 151:
      addItem(0, 2, StringTable.get(105));
      addItem(1, 2, StringTable.get(106));
      addItem(2, 2, StringTable.get(108));
      addItem(3, 2, StringTable.get(107));
      addItem(4, 2, StringTable.get(109));
      break;

    case 152:
      caption = StringTable.get(138);
      setScrollingText(StringTable.format(StringTable.get(139), StringTable.tildeWidth));
      leftCommand = null;
      break;

    case 153:
      caption = StringTable.get(138);
      setScrollingText(StringTable.format(StringTable.get(141), StringTable.tildeWidth));
      break;

    default:
      break;
    }

    // Confirmation screens append item id 1 (string 17), then id 0 (string 20). The cursor starts
    // on id 0 because applyPendingMode copies pendingCursor after this method returns, which
    // replaces any cursor restored by goBack.
    if (askYesNo)
    {
      addResourceItem(1, 2, 17);

      if (askYesNo)
      {
        addResourceItem(0, 2, 20);
        pendingCursor = itemCount - 1;
      }

      // Outside layout 1 both buttons get the same width, twice that of string 20, so they line
      // up.
      if (layoutType != 1)
      {
        int width = BitmapFont.measureText(StringTable.get(20)) * 2;
        itemWidths[indexOfId(0)] = width;
        itemWidths[indexOfId(1)] = width;
      }
    }

    if (caption != null)
    {
      captionWidth = BitmapFont.measureText(caption);
    }

    idx = 0;

    // Width pass: option items take the widest of their choices, and other text is measured unless
    // a width was already set.
    do
    {
      if (idx >= itemCount) break;

      if (itemValues[idx] != -1 && itemData[idx] instanceof String)
      {
        // Option strings hold one string id per character; use the widest
        String str = (String)itemData[idx];
        int chIdx = 0;

        while (chIdx < str.length())
        {
          int strWidth = BitmapFont.measureText(StringTable.get(str.charAt(chIdx)));
          itemWidths[idx] = Math.max(itemWidths[idx], strWidth);
          ++chIdx;
        }
      }
      else
      {
        // Empty data becomes an empty string so layout and drawing can cast it; text containing
        // '~' takes the full StringTable.tildeWidth instead of its measured width.
        if (itemData[idx] == null)
        {
          itemData[idx] = "";
        }

        if (itemWidths[idx] == 0 && itemData[idx] instanceof String)
        {
          String itemText = (String)itemData[idx];

          if (itemText.indexOf('~') != -1)
          {
            itemWidths[idx] = StringTable.tildeWidth;
          }
          else
          {
            itemWidths[idx] = BitmapFont.measureText(itemText);
          }
        }
      }

      ++idx;
    } while (true);

    switch (layoutType)
    {
    // One item per row with a fixed pitch of lineH+3. Example: playHeight 180, lineH 12 and 5
    // items give listTop 66, room for (180-66+3)/15 = 7 rows, so visibleRows 5, maxScroll 0,
    // contentHeight 72, and the list is recentred to listTop (180+66-72)/2 = 87.
    case 1:
      int lineH = GameScreen.lineSpacing;
      listTop = GameScreen.playHeight / 3 + 6;
      visibleRows = Math.min(itemCount, (GameScreen.playHeight - listTop + 3) / (lineH + 3));
      maxScroll = Math.max(0, itemCount - visibleRows);
      contentHeight = visibleRows * (lineH + 3) - 3;
      listTop = (GameScreen.playHeight + listTop - contentHeight) / 2;
      idx = 0;

      while (idx < itemCount)
      {
        // Fills the offsets tick uses for scrolling, since this layout never calls layoutItems;
        // itemRows keeps each item's own index as its row.
        rowOffsets[idx + 1] = (idx + 1) * (lineH + 3);
        ++idx;
      }

      break;

    case 2:
      listTop = GameScreen.playHeight / GameScreen.playHeight;

      if (caption != null)
      {
        captionHeight = GameScreen.lineSpacing + 2 + 7;
      }

      // Height left for rows below the caption, after the panel's top padding and bottom edge.
      availableHeight = GameScreen.playHeight - listTop - captionHeight - 7 - 3;

      // The move list pages by visibleRows-1 rows and starts on its last page. Example:
      // visibleRows 6 and 12 rows give maxScroll (12-2)/5 = 2, so pages start at rows 0, 5 and 10,
      // and it opens at row 10.
      if (mode == 33)
      {
        visibleRows = (availableHeight - 2 - 7) / GameScreen.lineSpacing - 1;
        firstVisible = maxScroll = Math.max(0, (Game.moveRowCount() - 2) / (visibleRows - 1));
        return;
      }

      // Measuring pass: a null Graphics makes layoutItems fill itemRows, rowOffsets and the
      // content size without drawing.
      layoutItems(null, -1);
      return;

    case 3:
    case 4:
      if (caption != null)
      {
        captionHeight = GameScreen.lineSpacing + 2 + 7;
      }

      availableHeight = GameScreen.playHeight - listTop - captionHeight - 14;
      layoutItems(null, -1);
      return;

    default:
      break;
    }
  }

  /** Add one item to the screen using a {@link StringTable} id. */
  public static final void addResourceItem(int id, int type, int resId)
  {
    addItemWithValue(id, type, StringTable.get(resId), -1);
  }

  /** Add one item with no stored value. */
  public static final void addItem(int id, int type, Object label)
  {
    addItemWithValue(id, type, label, -1);
  }

  /** Add one item to the current screen. */
  public static final void addItemWithValue(int id, int type, Object label, int value)
  {
    // Appends at itemCount; the arrays hold 25 items. itemRows starts as the item's own index,
    // which layout 1 keeps and the other layouts replace in layoutItems.
    itemIds[itemCount] = id;
    itemKinds[itemCount] = type;
    itemData[itemCount] = label;
    itemValues[itemCount] = value;
    itemWidths[itemCount] = 0;
    itemRows[itemCount] = itemCount;
    ++itemCount;

    // Only items with a real id count as selectable; tick skips id -1 items when moving the
    // cursor.
    if (id != -1)
    {
      ++selectableCount;
    }
  }

  /**
   * Advance the current screen by one time step.
   *
   * @param dt elapsed time
   */
  public static final void tick(int dt)
  {
    // Each action is a bit test on GameScreen.keyHits; select accepts either of two bits.
    boolean select = (GameScreen.keyHits & 0x40010) != 0;
    boolean back = (GameScreen.keyHits & 0x80000) != 0;
    boolean decrease = (GameScreen.keyHits & 4) != 0;
    boolean increase = (GameScreen.keyHits & 8) != 0;
    boolean prev = (GameScreen.keyHits & 1) != 0;
    boolean next = (GameScreen.keyHits & 2) != 0;
    // frameTime restarts at each mode change and times animations and the pulse; totalTicks keeps
    // running.
    frameTime += dt;
    totalTicks += dt;

    // Outside a game the slide is skipped by jumping straight to the target.
    if (!inGame && slidePos != slideTarget)
    {
      slidePos = slideTarget;
    }

    // While the panel slides, input is ignored and the pending mode waits. Example: with dt 50,
    // going from 0 to 500 takes ten ticks.
    if (slidePos < slideTarget)
    {
      slidePos = Math.min(slidePos + dt, slideTarget);
      needsRedraw = true;
      return;
    }

    if (slidePos > slideTarget)
    {
      slidePos = Math.max(slideTarget, slidePos - dt);
      needsRedraw = true;
      return;
    }

    int id;

    // Cursor moves wrap around and skip label items. Example: ids [-1,0,1,2] with cursor 1 and
    // prev: (1+3)%4 = 0 is a label, so the cursor goes on to 3. Both the old and new bits are set
    // in changedMask so only those rows redraw.
    if (selectableCount > 1)
    {
      if (prev)
      {
        changedMask |= 1 << cursor;

        do
        {
          cursor = (cursor + itemCount - 1) % itemCount;
        }
        while (itemIds[cursor] == -1);

        changedMask |= 1 << cursor;
      }
      else if (next)
      {
        changedMask |= 1 << cursor;

        do
        {
          cursor = (cursor + 1) % itemCount;
        }
        while (itemIds[cursor] == -1);

        changedMask |= 1 << cursor;
      }

      // Scrolls so the cursor's row is fully inside contentHeight: up when the row is above
      // firstVisible, down one row at a time while its bottom lies past the visible height; either
      // forces a full list redraw.
      if ((id = itemRows[cursor]) != -1)
      {
        if (id < firstVisible)
        {
          firstVisible = id;
          changedMask = -1;
        }

        while (rowOffsets[id + 1] - 3 - rowOffsets[firstVisible] > contentHeight)
        {
          ++firstVisible;
          changedMask = -1;
        }
      }
    }

    // Text screens and the move list have no selectable items, so prev and next scroll pages
    // between 0 and maxScroll instead.
    if (layoutType == 5 || mode == 33)
    {
      if (prev && firstVisible > 0)
      {
        --firstVisible;
        changedMask = -1;
      }
      else if (next && firstVisible < maxScroll)
      {
        ++firstVisible;
        changedMask = -1;
      }
    }

    // Id of the highlighted item, or -1 on screens without selectable items; the cases below test
    // ids, so item order on screen does not matter.
    id = selectableCount > 0 ? itemIds[cursor] : -1;

    switch (mode)
    {
    case 1:
      if (select)
      {
        // Item id 1 is the first of the two confirmation buttons; either choice then starts the
        // loading screen.
        Options.soundEnabled = id == 1;
        setMode(3);
      }
      else if (back)
      {
        AppManager.destroy();
      }

      break;

    case 2:
      if (select || back)
      {
        AppManager.destroy();
      }

      break;

    case 3:
      // Loading screen: the bar fills over time and a key press skips it.
      ProgressBar.advance(dt);
      needsRedraw = true;

      if (ProgressBar.progress >= ProgressBar.max || select || back)
      {
        setMode(5);
      }

      break;

    case 5:
      // Game data is loaded once, guarded by Game.loaded, even though this case runs every tick.
      if (!Game.loaded)
      {
        Game.loaded = true;
        Game.load();
      }

      // The splash stays for 2500 ms of frameTime or until any key is hit.
      if (frameTime >= 2500 || GameScreen.keyHits != 0)
      {
        setMode(6);
      }

      break;

    case 6:
      if (select)
      {
        switch (id)
        {
        case 0:
          // A demo with a pending notice shows the demo-end screen instead of the game-type menu.
          if (AppManager.demoMode && AppManager.noHideNotify)
          {
            setMode(97);
          }
          else
          {
            navigateTo(7);
          }

          break;

        case 1:
          navigateTo(14);
          break;

        case 2:
          navigateTo(18);
          break;

        case 3:
          navigateTo(29);
          break;

        case 4:
          navigateTo(30);
          break;

        case 6:
          // If the link cannot be opened, the main menu is rebuilt in place.
          if (!AppManager.openUrl(AppManager.demoUrl))
          {
            setMode(6);
          }

          break;

        case 7:
          navigateTo(100);
          break;

        case 8:
        {
          int nextMode = 153;

          // A single extra game or no upsell link selects the text-only screen 152 instead of
          // screen 153.
          if (AppManager.moreGames == 1 || AppManager.upSellUrl.equals(""))
          {
            nextMode = 152;
          }

          navigateTo(nextMode);
          break;
        }

        default:
          break;
        }
      }
      else if (back)
      {
        navigateTo(30);
      }

      break;

    case 7:
      if (select)
      {
        switch (id)
        {
        case 0:
          // A saved game first leads to the continue-or-new prompt of mode 8; in a demo the saved
          // game is ignored.
          if (!AppManager.demoMode)
          {
            if (GameController.hasSavedGame())
            {
              navigateTo(8);
            }
            else
            {
              navigateTo(10);
            }
          }
          else
          {
            navigateTo(10);
          }

          break;

        case 1:
          if (!AppManager.demoMode)
          {
            if (GameController.hasSavedTwoPlayerGame())
            {
              navigateTo(11);
            }
            else
            {
              navigateTo(13);
            }
          }
          else
          {
            navigateTo(13);
          }

          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 8:
      if (select)
      {
        switch (id)
        {
        case 0:
          navigateTo(9);
          break;

        case 1:
          // Continuing unwinds modes 7 and 6 from the history: with history [6,7], two goBack
          // calls leave mode 6 pending and the history empty, so the main menu lies under the
          // game.
          goBack();
          goBack();
          Game.continueGame();
          enterGame();
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 9:
      if (select && id == 1)
      {
        // setMode rather than navigateTo, so mode 9 is not pushed and back from the setup screen
        // returns to mode 8.
        setMode(10);
      }
      else if (select || back)
      {
        goBack();
      }

      break;

    case 10:
      // Left and right change the focused selector; only without them do select and back act.
      if (!decrease && !increase)
      {
        if (select)
        {
          // Reading values by id works because setupScreen gave each selector a fixed id
          // regardless of its position.
          Options.opponent = valueOfId(0);
          Options.level = valueOfId(1);
          Options.showMoves = valueOfId(2) == 0;
          GameController.saveOptions();
          // Unwinds the menus before the game starts. Example: history [6,7,8] after 6, 7, 8 and
          // the prompt: goBack leaves 8, popIfMode(8) leaves 7, goBack leaves 6 with an empty
          // history. Without a saved game [6,7] gives 7, then no pop, then 6.
          goBack();
          popIfMode(8);
          goBack();
          // Opponent value 1 gives game mode 1; any other value gives mode 2.
          Game.gameMode = Options.opponent == 1 ? 1 : 2;
          Game.setDifficulty(levelDepths[valueOfId(1)]);
          enterGame();
        }
        else if (back)
        {
          goBack();
        }
      }
      else
      {
        adjustValue(cursor, decrease ? -1 : 1);
      }

      break;

    case 11:
      if (select)
      {
        switch (id)
        {
        case 0:
          navigateTo(12);
          break;

        case 1:
          goBack();
          goBack();
          Game.continueTwoPlayerGame();
          enterGame();
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 12:
      if (select && id == 1)
      {
        setMode(13);
      }
      else if (select || back)
      {
        goBack();
      }

      break;

    case 13:
      if (!decrease && !increase)
      {
        if (select)
        {
          // Same unwinding as mode 10 with mode 11 as the prompt, then a game of mode 3 is started
          // fresh.
          Options.showMoves = valueOfId(2) == 0;
          Options.hintsOn = valueOfId(3) == 0;
          GameController.saveOptions();
          goBack();
          popIfMode(11);
          goBack();
          Game.gameMode = 3;
          Game.startGame();
          enterGame();
        }
        else if (back)
        {
          goBack();
        }
      }
      else
      {
        adjustValue(cursor, decrease ? -1 : 1);
      }

      break;

    case 14:
      if (select)
      {
        switch (id)
        {
        case 0:
          navigateTo(15);
          break;

        case 1:
          navigateTo(16);
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 15:
      if (!decrease && !increase)
      {
        // Sound and vibration apply as soon as they are changed; the other options are stored only
        // when the screen is left with back, then pushed to a running game and saved.
        if (back)
        {
          Options.autoSave = valueOfId(2) == 0;
          Options.showMoves = valueOfId(3) == 0;

          if (!inGame || Game.gameMode == 3)
          {
            Options.hintsOn = valueOfId(4) == 0;
          }

          if (inGame)
          {
            Game.applyOptions();
          }

          goBack();
          GameController.saveOptions();
        }
      }
      else
      {
        switch (id)
        {
        case 0:
          // Toggling goes through GameController, and the displayed value is then set from the
          // resulting option so the two stay in step.
          GameController.toggleSound();
          setValueById(0, Options.soundEnabled ? 0 : 1);
          break;

        case 1:
          GameController.toggleVibration();
          setValueById(1, Options.vibrationEnabled ? 0 : 1);
          break;

        case 2:
        case 3:
        case 4:
          adjustValue(cursor, decrease ? -1 : 1);
          break;

        default:
          break;
        }
      }

      break;

    case 16:
      // Picking a different style previews it through ResourceLoader and asks for confirmation;
      // picking the current one just goes back.
      if (select && cursor != Options.boardStyle)
      {
        ResourceLoader.setSelection(cursor);
        navigateTo(17);
      }
      else if (select || back)
      {
        goBack();
      }

      break;

    case 17:
      if (select && id == 1)
      {
        // Confirming keeps the previewed style and goes back past modes 17 and 16. In a game two
        // more goBack calls follow before the game is re-entered.
        Options.boardStyle = ResourceLoader.getSelection();
        GameController.saveOptions();
        goBack();
        goBack();

        if (inGame)
        {
          goBack();
          goBack();
          enterGame();
        }
      }
      else if (select || back)
      {
        // Cancelling puts back the saved style so the preview is discarded.
        ResourceLoader.setSelection(Options.boardStyle);
        goBack();
      }

      break;

    case 18:
      if (select)
      {
        switch (id)
        {
        case 0:
          navigateTo(19);
          break;

        case 2:
          navigateTo(24);
          break;

        case 3:
          navigateTo(27);
          break;

        case 4:
          navigateTo(28);
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 19:
      if (select)
      {
        switch (id)
        {
        case 0:
          navigateTo(20);
          break;

        case 1:
          navigateTo(21);
          break;

        case 2:
          navigateTo(22);
          break;

        case 3:
          navigateTo(23);
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    // Text screens only react to back; prev and next already scrolled them above.
    case 20:
    case 21:
    case 22:
    case 23:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
      if (back)
      {
        goBack();
      }

      break;

    case 24:
      if (select)
      {
        switch (id)
        {
        case 0:
          navigateTo(25);
          break;

        case 1:
          navigateTo(26);
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 30:
      if (select && id == 1)
      {
        AppManager.destroy();
      }
      else if (select || back)
      {
        goBack();
      }

      break;

    case 31:
      // In-game menu: each id either returns to the game (hint, resume), opens a sub-menu, or
      // leaves through mode 32.
      if (select)
      {
        switch (id)
        {
        case 0:
          Game.hint();
          goBack();
          enterGame();
          break;

        case 1:
          setMode(32);
          break;

        case 2:
          navigateTo(18);
          break;

        case 3:
          navigateTo(14);
          break;

        case 4:
          goBack();
          enterGame();
          // Resuming also sets Timeouts.refresh.
          Timeouts.refresh = true;
          break;

        case 5:
          navigateTo(33);
          break;

        case 6:
          navigateTo(36);
          break;

        default:
          break;
        }
      }
      else if (back)
      {
        goBack();
        enterGame();
      }

      break;

    case 32:
      if (select || back)
      {
        // The game in progress is saved before the menus leave game mode.
        GameSaver.saveInProgress();
        goBack();
        inGame = false;
      }

      break;

    case 33:
      if (select || back)
      {
        goBack();
      }

      break;

    case 34:
      // Keeps redrawing the result screen while the icon strip is still being played out at 200 ms
      // per frame.
      if (itemCount > 1 && frameTime < 200 * "\0\1\2\3\4".length())
      {
        needsRedraw = true;
      }

      if (select || back)
      {
        setMode(35);
      }

      break;

    case 35:
      // Id 1 starts a new game of the same kind: mode 7 is pushed under the setup screen so back
      // from there reaches the game-type menu. Id 0 and back return to the game; id 2 leaves it.
      if (select && id != 2)
      {
        if (id == 1)
        {
          inGame = false;
          pushHistory(7);

          if (Game.gameMode == 3)
          {
            setMode(13);
          }
          else
          {
            setMode(10);
          }
        }
        else
        {
          goBack();
          enterGame();
        }
      }
      else if (back)
      {
        goBack();
        enterGame();
      }
      else if (select)
      {
        inGame = false;
        goBack();
      }

      break;

    case 36:
      // Confirmed quit: in a demo the demo-end screen follows; otherwise the game is saved by its
      // mode and mode 37 asks about a new game.
      if (select && id == 1)
      {
        goBack();
        inGame = false;

        if (AppManager.demoMode)
        {
          setMode(97);
          break;
        }

        if (Game.gameMode == 3)
        {
          GameController.saveTwoPlayerGame(false);
        }
        else
        {
          GameController.saveGame(false);
        }

        setMode(37);
      }
      else if (select || back)
      {
        goBack();
      }

      break;

    case 37:
      if (select && id == 1)
      {
        pushHistory(7);

        if (Game.gameMode == 3)
        {
          setMode(13);
        }
        else
        {
          setMode(10);
        }
      }
      else if (select || back)
      {
        goBack();

        // With a demo mode type set, the main menu replaces the screen restored by goBack.
        if (AppManager.demoModeType > 0)
        {
          setMode(6);
        }
      }

      break;

    case 97:
      if (select)
      {
        // Select only acts with a demo link; if opening it fails, screen 99 is shown instead.
        if (AppManager.demoModeType == 2 && !AppManager.demoUrl.equals("") && !AppManager.openUrl(AppManager.demoUrl))
        {
          setMode(99);
        }
      }
      else if (back)
      {
        hide();
      }

      break;

    case 99:
      if (back)
      {
        hide();
      }

      break;

    case 100:
      if (select)
      {
        AppManager.deadlineMs = -1L;
        navigateTo(7);
      }
      else if (back)
      {
        goBack();
      }

      break;

    case 150:
      if (select)
      {
        switch (id)
        {
        case 0:
          // Id 1 and id 2 load the codes at indexes 2 and 1, matching how setupScreen gave those
          // ids to entries 2 and 1.
          AppManager.loadLanguage(AppManager.languageCodes[0]);
          break;

        case 1:
          AppManager.loadLanguage(AppManager.languageCodes[2]);
          break;

        case 2:
          AppManager.loadLanguage(AppManager.languageCodes[1]);
          break;

        case 3:
          AppManager.loadLanguage(AppManager.languageCodes[3]);
          break;

        case 4:
          AppManager.loadLanguage(AppManager.languageCodes[4]);
          break;

        case 5:
          AppManager.loadLanguage(AppManager.languageCodes[5]);
          break;

        case 6:
          AppManager.loadLanguage(AppManager.languageCodes[6]);
          break;

        default:
          AppManager.loadLanguage("");
        }

        // Strings are reloaded for the chosen language before the next screen is built from them.
        StringTable.load();

        if (!AppManager.noSound)
        {
          setMode(1);
        }
        else
        {
          setMode(3);
        }
      }

      break;

    case 151:
      // Guarded by AppManager.cheatsEnabled: the choice picks a result code, adjusted by game mode
      // for the first two, ends the game with it and jumps to the result screen through
      // Game.exitTo.
      if (AppManager.cheatsEnabled)
      {
        if (select)
        {
          goBack();
          enterGamePending = true;
          enterGamePending = false;
          inGame = true;
          GameController.enterGameView();

          switch (id)
          {
          case 0:
            if (Game.gameMode == 2)
            {
              Game.endGame(1);
            }
            else if (Game.gameMode == 1)
            {
              Game.endGame(5);
            }

            Game.exitTo(34);
            break;

          case 1:
            if (Game.gameMode == 2)
            {
              Game.endGame(6);
            }
            else if (Game.gameMode == 1)
            {
              Game.endGame(2);
            }

            Game.exitTo(34);
            break;

          case 2:
            Game.endGame(3);
            Game.exitTo(34);
            break;

          case 3:
            Game.endGame(4);
            Game.exitTo(34);
            break;

          case 4:
            Game.endGame(9);
            Game.exitTo(34);
            break;

          default:
            goBack();
            enterGame();
          }
        }
        else if (back)
        {
          goBack();
          enterGame();
        }
      }

      break;

    case 152:
      if (back)
      {
        goBack();
      }

      break;

    case 153:
      if (select)
      {
        if (!AppManager.openUrl(AppManager.upSellUrl))
        {
          setMode(152);
        }
      }
      else if (back)
      {
        goBack();
      }

      break;

    default:
      break;
    }

    // Mode changes and the switch to the game view wait until the slide has finished, so a screen
    // is never rebuilt halfway through its animation.
    if (slidePos == slideTarget)
    {
      if (pendingMode != 0)
      {
        applyPendingMode();
      }

      if (enterGamePending)
      {
        enterGamePending = false;
        inGame = true;
        GameController.enterGameView();
      }
    }
  }

  /**
   * Leaves the demo: marks the game as left, saves it by its mode, empties the history and
   * schedules the main menu.
   */
  private static void hide()
  {
    inGame = false;

    if (Game.gameMode == 3)
    {
      GameController.saveTwoPlayerGame(false);
    }
    else
    {
      GameController.saveGame(false);
    }

    AppManager.noHideNotify = false;
    historyCount = 0;
    setMode(6);
  }

  /**
   * Paint the current screen into {@code g}.
   *
   * @param g the graphics context
   */
  public static final void paint(Graphics g)
  {
    // A full redraw repaints everything; otherwise only the items whose bits are set in
    // changedMask.
    boolean fullRedraw = needsRedraw;
    int mask = fullRedraw ? -1 : changedMask;

    if (fullRedraw)
    {
      // While flashTimer counts down, each frame stays a full redraw. Example: flashTimer 3 gives
      // three full frames before the flags clear.
      if (flashTimer > 0)
      {
        --flashTimer;
      }

      if (flashTimer <= 0)
      {
        needsRedraw = false;
        changedMask = 0;
      }
    }

    switch (layoutType)
    {
    case 0:
      if (fullRedraw)
      {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      }
      break;

    case 1:
      if (fullRedraw)
      {
        paintBackground(g);
      }
      break;

    case 2:
    case 4:
      if (fullRedraw)
      {
        GameStatus.dirty = true;
        Game.paint(g);
      }
      break;

    case 3:
    case 5:
      if (fullRedraw)
      {
        // Offsets the tile grid so equal partial tiles show at both edges. Example: tile width 16
        // and screen 180: 180%16 = 4, 2-16 = -14, so tiling starts at x = -14 and the leftmost and
        // rightmost tiles each show 2 pixels.
        int left = (GameScreen.screenWidth % ResourceLoader.tileWidth / 2 - ResourceLoader.tileWidth) % ResourceLoader.tileWidth;
        int top = (GameScreen.playHeight % ResourceLoader.tileHeight / 2 - ResourceLoader.tileHeight) % ResourceLoader.tileHeight;
        ResourceLoader.drawTiled(g, 4, left, top, GameScreen.screenWidth - left, GameScreen.playHeight - top);
      }
      break;

    default:
      break;
    }

    // Panels over the game redraw the status line every frame, after Game.paint and before the
    // panel.
    if (layoutType == 2 || layoutType == 4)
    {
      GameStatus.drawStatusLine(g, false);
    }

    switch (mode)
    {
    case 2:
      g.setColor(0xFFFFFF);
      g.drawString(headerText, 0, 0, 0);
      break;

    case 3:
      ProgressBar.paint(g);
      break;

    case 5:
      if (fullRedraw)
      {
        // Splash screen, drawn only on full redraws, since it does not change.
        g.drawImage(GameScreen.barImage, 0, 0, 0);
        g.setColor(0x381008);
        g.fillRect(0, GameScreen.barHeight, GameScreen.screenWidth, 122 - GameScreen.barHeight);

        if (GameScreen.hudImage != null)
        {
          g.drawImage(GameScreen.hudImage, 0, 0, 0);
        }

        BitmapFont.drawText(g, ResourceLoader.getFontImage(), StringTable.get(136), GameScreen.screenWidth - 1, GameScreen.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);

        if (AppManager.demoMode)
        {
          BitmapFont.drawText(g, ResourceLoader.getFontImage(), StringTable.get(142), GameScreen.screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
        }
      }
      break;

    default:
      break;
    }

    // A zero mask means nothing changed, so the panels, items and soft keys are skipped.
    if (mask != 0)
    {
      int top = listTop;

      if (layoutType == 5)
      {
        int textTop = 0;

        if (caption != null)
        {
          // Text screens reserve a top band for a caption box, centred in that band.
          textTop = 12 + GameScreen.lineSpacing;

          if (fullRedraw)
          {
            int boxHeight = GameScreen.lineSpacing + 2 + 2;
            int boxWidth = captionWidth + 2 + 6;
            drawPanel(g, GameScreen.centerX - boxWidth / 2, (textTop - boxHeight) / 2, boxWidth, boxHeight, 0, true, 1, false);
            BitmapFont.drawText(g, ResourceLoader.getFontImage(), caption, GameScreen.centerX, 6, Graphics.HCENTER | Graphics.TOP);
          }
        }

        drawPanel(g, 0, textTop, GameScreen.screenWidth, GameScreen.playHeight - textTop, 0, false, 3, !fullRedraw);
        // Text starts at line firstVisible*(visibleRows-1), so consecutive pages share one line.
        StringTable.drawWrapped(g, scrollText, 6, textTop + 6, ResourceLoader.getFontImage(), 1, firstVisible * (visibleRows - 1), visibleRows, Graphics.LEFT | Graphics.TOP);

        if (maxScroll > 0)
        {
          drawScrollbar(g, GameScreen.screenWidth - 6 - ResourceLoader.scrollbarWidth, textTop + 6, GameScreen.playHeight - textTop - 12);
        }
      }
      else
      {
        switch (layoutType)
        {
        case 2:
        {
          // Slide the panel in from the bottom while scrolling
          int avail = GameScreen.playHeight - top;
          int shown;

          // Eases the panel height with a square of slidePos. Example: avail 100 and slidePos 250
          // give 100-100*250*250/250000 = 75 while growing, but 100*250*250/250000 = 25 while
          // shrinking.
          if (slidePos > slideTarget)
          {
            shown = avail * slidePos * slidePos / 250000;
          }
          else
          {
            shown = avail - avail * (500 - slidePos) * (500 - slidePos) / 250000;
          }

          top = GameScreen.playHeight - shown;
          drawPanel(g, 0, top, GameScreen.screenWidth, GameScreen.playHeight - top, 0, false, 3, !fullRedraw);

          if (maxScroll > 0 && mode != 33)
          {
            g.drawImage(ResourceLoader.getIcon(2), GameScreen.centerX, top + 7 + captionHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(ResourceLoader.getIcon(3), GameScreen.centerX, top + 7 + captionHeight + contentHeight + 2, Graphics.HCENTER | Graphics.TOP);
          }

          break;
        }

        case 3:
        case 4:
        {
          int boxWidth;

          // On tiled screens a narrow panel is widened halfway to the screen width. Example:
          // contentWidth 100 on a 176-wide screen gives 112, widened to (176+112)/2 = 144.
          if ((boxWidth = contentWidth + 12) < GameScreen.screenWidth && layoutType == 3)
          {
            boxWidth = (GameScreen.screenWidth + boxWidth) / 2;
          }

          int boxX = (GameScreen.screenWidth - boxWidth) / 2;
          int boxHeight = contentHeight + 14;
          // The panel and caption together are centred vertically in the play area.
          top = (GameScreen.playHeight - contentHeight - 14 - captionHeight) / 2;
          drawPanel(g, boxX, top + captionHeight, boxWidth, boxHeight, 0, true, 3, !fullRedraw);

          if (maxScroll > 0)
          {
            g.drawImage(ResourceLoader.getIcon(2), GameScreen.centerX, top + 7 + captionHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(ResourceLoader.getIcon(3), GameScreen.centerX, top + 7 + captionHeight + contentHeight + 2, Graphics.HCENTER | Graphics.TOP);
          }

          break;
        }

        default:
          break;
        }

        // Layout 2 draws the caption box on every pass over the sliding panel; layout 3 only on
        // full redraws.
        if (caption != null && (layoutType == 2 || fullRedraw && layoutType == 3))
        {
          int capWidth = captionWidth + 2;
          int capX = GameScreen.centerX - capWidth / 2;
          int capY = top + (layoutType == 2 ? 7 : 0);

          if (layoutType == 2)
          {
            drawBox(g, capX, capY, capWidth, GameScreen.lineSpacing + 2, negativeIndex(0), false);
          }
          else
          {
            drawPanel(g, capX - 3, capY - 1, capWidth + 6, GameScreen.lineSpacing + 2 + 2, 0, true, 1, false);
          }

          BitmapFont.drawText(g, ResourceLoader.getFontImage(), caption, capX + capWidth / 2, capY + 1, Graphics.HCENTER | Graphics.TOP);
        }

        if (itemCount > 0)
        {
          switch (layoutType)
          {
          case 0:
          {
            int itemHeight = GameScreen.lineSpacing;
            // Layout 0 centres all items vertically with 2 pixels between them, filling each row's
            // band so the old highlight is erased.
            top = (GameScreen.playHeight - itemHeight * itemCount - 2 * (itemCount - 1)) / 2;

            for (int idx = 0; idx < itemCount; ++idx)
            {
              Image fontImage = ResourceLoader.getFontImage();

              if (idx == cursor)
              {
                fontImage = ResourceLoader.getHighlightFontImage();
                g.setColor(0xFFFF00);
              }
              else
              {
                g.setColor(0);
              }

              g.fillRect(0, top - 1, GameScreen.screenWidth, itemHeight + 2);
              BitmapFont.drawText(g, fontImage, (String)itemData[idx], GameScreen.centerX, top, Graphics.HCENTER | Graphics.TOP);
              top += itemHeight + 2;
            }

            break;
          }

          case 1:
          {
            if (AppManager.demoMode)
            {
              BitmapFont.drawText(g, ResourceLoader.getFontImage(), StringTable.get(142), GameScreen.screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
            }

            int itemHeight = ResourceLoader.getIcon(1).getHeight();
            top = listTop;

            // Items are indexed by row here, since in this layout each item is its own row. Each
            // row with its mask bit set is redrawn by clipping to its band and repainting the
            // background there.
            for (int row = firstVisible; row < firstVisible + visibleRows; ++row)
            {
              int left = GameScreen.centerX - itemWidths[row] / 2;

              if ((mask & 1 << row) != 0)
              {
                g.setClip(0, top + 1, GameScreen.screenWidth, itemHeight);
                paintBackground(g);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

                if (row == cursor)
                {
                  g.drawImage(ResourceLoader.getIcon(1), left - 1 - pulse(1, 200), top + 1, Graphics.RIGHT | Graphics.TOP);
                  g.drawImage(ResourceLoader.getIcon(0), left + itemWidths[row] + 1 + pulse(1, 200), top + 1, Graphics.LEFT | Graphics.TOP);
                  // The cursor row keeps its bit set so its pulsing arrows are redrawn on the next
                  // frame too.
                  changedMask |= 1 << row;
                }

                BitmapFont.drawText(g, ResourceLoader.getItemImage(row == cursor), (String)itemData[row], left, top, Graphics.LEFT | Graphics.TOP);
              }

              top += itemHeight + 3;
            }

            if (maxScroll > 0)
            {
              drawScrollbar(g, GameScreen.screenWidth - 6 - ResourceLoader.scrollbarWidth, listTop, top - listTop - 3);
            }

            break;
          }

          case 2:
          case 3:
          case 4:
            if (AppManager.demoMode && mode == 6)
            {
              BitmapFont.drawText(g, ResourceLoader.getFontImage(), StringTable.get(142), GameScreen.screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
            }

            layoutItems(g, top);
            break;

          default:
            break;
          }
        }
      }

      switch (mode)
      {
      case 33:
      {
        // Move list header: two boxes, one per side, with a side image and the first letter of
        // that side's string.
        Image side1 = ResourceLoader.getSideImage(true, 1);
        Image side2 = ResourceLoader.getOtherSideImage(true, 1);
        int y = top + 7 + captionHeight;
        int rowWidth = GameScreen.screenWidth - 12;
        int halfWidth = (rowWidth - 6) / 2;
        int rowHeight = GameScreen.lineSpacing + 2;
        int w1 = side1.getWidth() * 2;
        int w2 = w1;
        int imgLeftCenter = 6 + (halfWidth + w1) / 2;
        int imgRightCenter = GameScreen.screenWidth - 6 - (halfWidth + w2) / 2;

        // Game mode 1 puts the loaded icon on the left side and mode 2 on the right; widths follow
        // the images used.
        switch (Game.gameMode)
        {
        case 1:
          side1 = phoneIcon;
          w1 = phoneIconWidth;
          break;

        case 2:
          side2 = phoneIcon;
          w2 = phoneIconWidth;
          break;

        default:
          break;
        }

        drawBox(g, 6, y, halfWidth, rowHeight, 2, false);
        drawBox(g, GameScreen.screenWidth - 6 - halfWidth, y, halfWidth, rowHeight, 2, false);
        g.drawImage(side1, 6 + w1, y + rowHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(side2, GameScreen.screenWidth - 6 - w2, y + rowHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        String caption1 = StringTable.get(97);
        String caption2 = StringTable.get(98);
        caption1 = caption1.substring(0, 1) + "";
        caption2 = caption2.substring(0, 1) + "";
        BitmapFont.drawText(g, ResourceLoader.getFontImage(), caption1, imgLeftCenter, y + 1, Graphics.HCENTER | Graphics.TOP);
        BitmapFont.drawText(g, ResourceLoader.getHighlightFontImage(), caption2, imgRightCenter, y + 1, Graphics.HCENTER | Graphics.TOP);

        int rowY = y + (rowHeight + 7);

        if (maxScroll > 0)
        {
          if (firstVisible > 0)
          {
            g.drawImage(ResourceLoader.getIcon(2), GameScreen.centerX, rowY - 1, Graphics.HCENTER | Graphics.BOTTOM);
          }

          if (firstVisible < maxScroll)
          {
            g.drawImage(ResourceLoader.getIcon(3), GameScreen.centerX, rowY + visibleRows * GameScreen.lineSpacing + 1, Graphics.HCENTER | Graphics.TOP);
          }
        }

        g.setColor(ResourceLoader.getColor(0, 2));
        // Same paging as the text screens: page p starts at row p*(visibleRows-1) and stops at
        // Game.moveRowCount().
        int first = firstVisible * (visibleRows - 1);
        int count = Game.moveRowCount();

        for (int row = first; row < first + visibleRows && row < count; ++row)
        {
          String number = String.valueOf(row + 1);
          String optionLeft = Game.getMoveRow(row, true);
          String optionRight = Game.getMoveRow(row, false);
          int optionLeftWidth = BitmapFont.measureText(optionLeft);
          int optionRightWidth = BitmapFont.measureText(optionRight);
          int numberX = 0;
          // Each move is centred under its side's header but pushed right to clear the row number,
          // and the right move is pushed right to clear the left one.
          int x1 = Math.max(imgLeftCenter - optionLeftWidth / 2, 6 + BitmapFont.measureText(number) + 1);
          int x2 = Math.max(imgRightCenter - optionRightWidth / 2, x1 + optionLeftWidth + 1);

          // Even rows get a filled stripe so rows can be told apart.
          if (row % 2 == 0)
          {
            g.fillRect(6, rowY, rowWidth, GameScreen.lineSpacing);
          }

          BitmapFont.drawText(g, ResourceLoader.getHighlightFontImage(), number, 6, rowY, 0);
          BitmapFont.drawText(g, ResourceLoader.getFontImage(), optionLeft, x1, rowY, Graphics.LEFT | Graphics.TOP);
          BitmapFont.drawText(g, ResourceLoader.getHighlightFontImage(), optionRight, x2 + numberX, rowY, Graphics.LEFT | Graphics.TOP);
          rowY += GameScreen.lineSpacing;
        }

        break;
      }

      default:
        break;
      }

      // The soft-key bar is repainted on full redraws of all layouts but 0; mode 1, which uses
      // layout 0, always gets it because it has a command.
      if ((fullRedraw && layoutTypeOf(mode) != 0) || mode == 1)
      {
        g.setColor(0);
        g.fillRect(0, GameScreen.playHeight, GameScreen.screenWidth, GameScreen.textY);
        BitmapFont.drawText(g, ResourceLoader.getFontImage(), AppManager.leftLabel, 1, GameScreen.playHeight + 1, Graphics.LEFT | Graphics.TOP);
        BitmapFont.drawText(g, ResourceLoader.getFontImage(), AppManager.rightLabel, GameScreen.screenWidth - 1, GameScreen.playHeight + 1, Graphics.RIGHT | Graphics.TOP);
      }
    }
  }

  /** Draw the standard menu background. */
  public static final void paintBackground(Graphics g)
  {
    // Shared by layout 1 full redraws and by its per-row repairs, which clip to the row before
    // calling it.
    g.drawImage(GameScreen.barImage, 0, 0, 0);
    g.setColor(0x381008);
    g.fillRect(0, GameScreen.barHeight, GameScreen.screenWidth, GameScreen.playHeight - GameScreen.barHeight);
  }

  /**
   * Pushes a mode with no saved cursor, so returning to it selects its first selectable item.
   */
  public static final void pushHistory(int mode)
  {
    historyModes[historyCount] = mode;
    historyCursors[historyCount] = -1;
    ++historyCount;
  }

  public static final void navigateTo(int mode)
  {
    // Records the screen being left: the pending mode if one is scheduled in this tick, else the
    // current one, so quick chains of calls keep the right history.
    if (pendingMode == 0)
    {
      historyModes[historyCount] = ScreenManager.mode;
      historyCursors[historyCount++] = cursor;
    }
    else
    {
      historyModes[historyCount] = pendingMode;
      historyCursors[historyCount++] = pendingCursor;
    }

    setMode(mode);
  }

  /**
   * If the current top-level mode matches {@code mode}, go back
   * one screen.
   *
   * @param mode the mode to match
   */
  public static final void popIfMode(int mode)
  {
    // Checks the pending mode first, because a goBack earlier in the same tick has only scheduled
    // its screen.
    if (pendingMode == mode || (pendingMode == 0 && ScreenManager.mode == mode))
    {
      goBack();
    }
  }

  /** Return to the previous screen in the history. */
  public static final void goBack()
  {
    // setMode resets pendingCursor to -1, so the saved cursor must be restored after it. An empty
    // history leaves the screen unchanged.
    if (historyCount > 0)
    {
      --historyCount;
      setMode(historyModes[historyCount]);
      pendingCursor = historyCursors[historyCount];
    }
  }

  /**
   * Schedule a new mode without modifying the screen history. It is
   * applied once the current scroll animation has finished.
   *
   * @param mode the mode to set
   */
  public static final void setMode(int mode)
  {
    // Layout 2 screens slide to 500 so the panel opens, every other layout to 0; tick holds the
    // change until slidePos reaches the target.
    pendingMode = mode;
    pendingCursor = -1;
    slideTarget = 0;

    if (layoutTypeOf(mode) == 2)
    {
      slideTarget = 500;
    }
  }

  /**
   * Apply the mode scheduled by {@link #setMode(int)}.
   */
  public static final void applyPendingMode()
  {
    // Applies the scheduled mode: builds its items, restores or picks the cursor, binds commands
    // and resets timers and text entry. Called from tick once the slide has settled.
    if (pendingMode != 0)
    {
      mode = pendingMode;
      setupScreen();
      cursor = pendingCursor;

      // Without a saved cursor the first item whose id is not -1 is chosen; selectableCount > 0
      // ensures such an item exists.
      if (cursor == -1 && selectableCount > 0)
      {
        for (cursor = 0; itemIds[cursor] == -1; ++cursor)
        {
          ;
        }
      }

      bindCommands();
      needsRedraw = true;
      pendingMode = 0;
      frameTime = 0;
      inputBuffer.setLength(0);
      editing = false;
      caretVisible = true;

      switch (mode)
      {
      case 3:
        ProgressBar.reset();
        ProgressBar.start(3250);
        AppManager.queueSound(131073);
        break;

      case 4:
        ProgressBar.finish();
        break;

      case 5:
        AppManager.queueSound(131074);
        break;

      case 16:
        // The style list starts on the style in use unless a cursor was restored.
        if (pendingCursor == -1)
        {
          cursor = Options.boardStyle;
        }
        break;

      case 31:
        if (Game.isInProgress())
        {
          GameSaver.saveInProgress();
        }
        break;

      case 34:
        AppManager.queueSound(131075);
        AppManager.queueVibration(1000);
        break;

      default:
        break;
      }

      // Scrolls down until the cursor's row fits, as tick does for cursor moves.
      if (selectableCount > 0)
      {
        while (rowOffsets[itemRows[cursor] + 1] - 3 - rowOffsets[firstVisible] > contentHeight)
        {
          ++firstVisible;
        }
      }
    }

    // Kept up to date even when nothing was pending, since the text-input drawing reads them.
    inputLength = inputBuffer.length();
    inputWidth = BitmapFont.measureText(inputBuffer.toString());
  }

  public static final void scheduleRepaint()
  {
    needsRedraw = true;
  }

  public static final void bindCommands()
  {
    // The main menu keeps AppManager's left command and uses its default right command, ignoring
    // what setupScreen chose.
    switch (mode)
    {
    case 6:
      AppManager.setCommands(AppManager.leftCommand, AppManager.defaultRightCommand);
      return;

    default:
      AppManager.setCommands(leftCommand, rightCommand);
      return;
    }
  }

  /**
   * A negative bgId draws only an outline, with the colour set index decoded by negativeIndex;
   * otherwise a filled box with a one-pixel bevel, a black frame and an optional selection frame.
   */
  public static final void drawBox(Graphics g, int x, int y, int w, int h, int bgId, boolean selected)
  {
    if (bgId < 0)
    {
      drawOutline(g, x, y, w, h, negativeIndex(bgId));
    }
    else
    {
      g.setColor(ResourceLoader.getColor(bgId, 0));
      g.fillRect(x + 1 + 1, y + 1 + 1, w - 4, h - 4);

      for (int i = 0; i < 1; ++i)
      {
        g.setColor(ResourceLoader.getColor(bgId, 1));
        g.fillRect(x + 1 + i, y + 1 + i, w - 3 - i * 2, 1);
        g.fillRect(x + 1 + i, y + 2 + i, 1, h - 4 - i * 2);
        g.setColor(ResourceLoader.getColor(bgId, 2));
        g.fillRect(x + w - 2 - i, y + 2 + i, 1, h - 4 - i * 2);
        g.fillRect(x + 2 + i, y + h - 2 - i, w - 3 - i * 2, 1);
        g.setColor(ResourceLoader.getColor(bgId, 0));
        g.fillRect(x + w - 2 - i, y + 1 + i, 1, 1);
        g.fillRect(x + 1 + i, y + h - 2 - i, 1, 1);
      }

      g.setColor(0);
      g.drawRect(x, y, w - 1, h - 1);

      if (selected)
      {
        drawSelectionFrame(g, x, y, w, h, bgId);
      }
    }
  }

  /**
   * Draws a bevelled frame one pixel outside the box, using colour set 3 whatever bgId is passed.
   */
  public static final void drawSelectionFrame(Graphics g, int x, int y, int w, int h, int bgId)
  {
    g.setColor(ResourceLoader.getColor(3, 0));
    g.fillRect(x + w + 1 - 1, y - 1, 1, 1);
    g.fillRect(x - 1, y + h + 1 - 1, 1, 1);
    g.setColor(ResourceLoader.getColor(3, 1));
    g.fillRect(x - 1, y - 1, w + 2 - 1, 1);
    g.fillRect(x - 1, y - 1 + 1, 1, h + 2 - 2);
    g.setColor(ResourceLoader.getColor(3, 2));
    g.fillRect(x + w + 1 - 1, y - 1 + 1, 1, h + 2 - 2);
    g.fillRect(x - 1 + 1, y + h + 1 - 1, w + 2 - 1, 1);
  }

  /**
   * Two-tone outline: colour 2 on the top and left edges, colour 1 on the right and bottom.
   */
  public static final void drawOutline(Graphics g, int x, int y, int w, int h, int bgId)
  {
    g.setColor(ResourceLoader.getColor(bgId, 2));
    g.fillRect(x, y, w - 1, 1);
    g.fillRect(x, y + 1, 1, h - 2);
    g.setColor(ResourceLoader.getColor(bgId, 1));
    g.fillRect(x + w - 1, y + 1, 1, h - 2);
    g.fillRect(x + 1, y + h - 1, w - 1, 1);
  }

  /**
   * Draws a panel with a bevel border of border pixels and cut corners. An open panel has no
   * bottom edge: its fill runs down to the bottom and h grows so the side borders run past it.
   * fillOnly repaints just the fill, for partial redraws.
   */
  public static final void drawPanel(Graphics g, int x, int y, int w, int h, int bgId, boolean closed, int border, boolean fillOnly)
  {
    int innerBorder = border + 1;
    g.setColor(ResourceLoader.getColor(bgId, 0));

    if (closed)
    {
      g.fillRect(x + 1 + border, y + 1 + border, w - border * 2 - 2, h - border * 2 - 2);
    }
    else
    {
      g.fillRect(x + 1 + border, y + 1 + border, w - border * 2 - 2, h - 1 - border);
      h += innerBorder;
    }

    if (!fillOnly)
    {
      for (int i = 0; i < border; ++i)
      {
        g.setColor(ResourceLoader.getColor(bgId, 1));
        g.fillRect(x + innerBorder - i, y + 1 + i, w - innerBorder * 2, 1);

        if (closed)
        {
          g.fillRect(x + 1 + i, y + innerBorder, 1, h - innerBorder * 2 - i);
        }
        else
        {
          g.fillRect(x + 1 + i, y + innerBorder - i, 1, h - innerBorder * 2 + i);
        }

        g.setColor(ResourceLoader.getColor(bgId, 0));

        if (i > 0)
        {
          g.fillRect(x + w - innerBorder - i, y + 1 + i, i * 2, 1);

          if (closed)
          {
            g.fillRect(x + 1 + i, y + h - innerBorder - i, 1, i);
          }
        }

        g.fillRect(x + w - 2 - i, y + innerBorder, 1, i + 1);

        if (closed)
        {
          g.fillRect(x + innerBorder - i, y + h - 2 - i, i * 2 + 1, 1);
        }

        g.setColor(ResourceLoader.getColor(bgId, 2));

        if (closed)
        {
          g.fillRect(x + innerBorder + i + 1, y + h - 2 - i, w - innerBorder * 2 - 1, 1);
        }

        g.fillRect(x + w - 2 - i, y + innerBorder + 1 + i, 1, h - innerBorder * 2 - 1);
      }

      int steps = border - 1;

      for (int i = 0; i < steps; ++i)
      {
        g.setColor(ResourceLoader.getColor(bgId, 1));
        g.fillRect(x + innerBorder + i, y + innerBorder, 1, steps - i);

        if (closed)
        {
          g.setColor(ResourceLoader.getColor(bgId, 2));
          g.fillRect(x + w - 1 - innerBorder - i, y + h - innerBorder - steps + i, 1, steps - i);
        }
      }

      g.setColor(0);
      g.fillRect(x + innerBorder, y, w - innerBorder * 2, 1);
      g.fillRect(x, y + innerBorder, 1, h - innerBorder * 2);
      g.fillRect(x + w - 1, y + innerBorder, 1, h - innerBorder * 2);
      g.drawLine(x + innerBorder - 1, y + 1, x + 1, y + innerBorder - 1);
      g.drawLine(x + w - innerBorder, y + 1, x + w - 2, y + innerBorder - 1);

      if (closed)
      {
        g.fillRect(x + innerBorder, y + h - 1, w - innerBorder * 2, 1);
        g.drawLine(x + 1, y + h - innerBorder, x + innerBorder - 1, y + h - 2);
        g.drawLine(x + w - 2, y + h - innerBorder, x + w - innerBorder, y + h - 2);
      }
    }
  }

  /** Switch the current screen to display a scrolling block of text. */
  public static final void setScrollingText(String str)
  {
    // Forces layout 5, overriding the type picked by setupScreen. Example: playHeight 180 and
    // lineSpacing 12 fit (180-18-3-12+1)/13 = 11 lines; 30 lines give maxScroll (30-2)/10 = 2, so
    // three pages.
    layoutType = 5;
    int maxLines = StringTable.countLines(str);
    scrollText = str;
    visibleRows = Math.min(maxLines, (GameScreen.playHeight - 18 - 3 - GameScreen.lineSpacing + 1) / (GameScreen.lineSpacing + 1));

    // With a single line there is no paging, so maxScroll stays at the 0 set by setupScreen.
    if (visibleRows > 1)
    {
      maxScroll = Math.max(0, (maxLines - 2) / (visibleRows - 1));
    }
  }

  /**
   * Triangle wave over time. Example: amplitude 1 and interval 200 give frameTime/200%2 - 0, which
   * alternates 0 and 1 every 200 ms; amplitude 2 cycles 1,0,1,2.
   */
  public static final int pulse(int amplitude, int interval)
  {
    return Math.abs(frameTime / interval % (amplitude * 2) - (amplitude - 1));
  }

  public static final void enterGame()
  {
    // In a demo one extra screen is popped first.
    if (AppManager.demoMode)
    {
      goBack();
    }

    enterGamePending = true;
  }

  /**
   * Lay out the items, or draw them when {@code g} is not null.
   */
  public static final void layoutItems(Graphics g, int panelTop)
  {
    // Runs in two passes: with g null it places items into rows and fills itemRows, rowOffsets,
    // contentWidth, contentHeight and maxScroll; with g set it draws them using those results,
    // starting below the caption at panelTop.
    int rowHeight = GameScreen.lineSpacing + 2;
    int maxRight = 0;
    int rightEdge = GameScreen.screenWidth;

    // A scrolling list gives up room on the right for the scrollbar.
    if (maxScroll != 0)
    {
      rightEdge -= 4 + ResourceLoader.scrollbarWidth;
    }

    int startX = 6;

    // Measuring places items from x 6; drawing centres the measured content. Example: screen 176
    // and contentWidth 120 give startX 28.
    if (g != null)
    {
      startX = Math.max(6, (rightEdge - contentWidth) / 2);
    }

    int cursorX = startX;
    // rightEdge becomes the limit for item right edges, giving the same margin on both sides.
    rightEdge -= cursorX;
    int row = 0;
    int y = 0;

    if (panelTop != -1)
    {
      y = panelTop + 7 + captionHeight;
    }

    for (int idx = 0; idx < itemCount; ++idx)
    {
      int horizontalPad = itemWidths[idx] + 2;
      int bulletWidth = 0;

      // Selector items leave room for an arrow on each side.
      if (itemValues[idx] != -1)
      {
        bulletWidth = ResourceLoader.bulletWidth + 1 + 1;
        horizontalPad += bulletWidth * 2;
      }

      int kind = itemKinds[idx];
      int originalX = cursorX;

      // Kind 0 starts a row, 1 flows and wraps, 2 and 7 to 9 are centred on their own row, 3 is
      // right-aligned and only starts a new row if the cursor is already past its start, 4 fills
      // the rest of the row, and 5 and 6 span the full width.
      switch (kind)
      {
      case 0:
        if (cursorX != startX)
        {
          cursorX = startX;
          ++row;
        }
        break;

      case 1:
        if (cursorX + horizontalPad > rightEdge)
        {
          cursorX = startX;
          ++row;
        }
        break;

      case 2:
      case 7:
      case 8:
      case 9:
        if (cursorX != startX)
        {
          ++row;
        }

        cursorX = GameScreen.centerX - horizontalPad / 2;
        break;

      case 3:
      {
        int hitX = rightEdge - horizontalPad;

        if (cursorX > hitX)
        {
          ++row;
        }

        cursorX = hitX;
        break;
      }

      case 4:
        horizontalPad = rightEdge - cursorX;
        break;

      case 5:
        if (cursorX != startX)
        {
          cursorX = startX;
          ++row;
        }

        horizontalPad = rightEdge - startX;
        break;

      case 6:
        if (cursorX != startX)
        {
          cursorX = startX;
          ++row;
        }

        horizontalPad = rightEdge - startX;
        rowHeight = ResourceLoader.headerHeight;
        break;

      default:
        break;
      }

      // Row height is the text height, or the header, icon strip or image height; multi-line text
      // adds lineSpacing+1 per extra line. The row bottom plus the 3-pixel gap is kept as the
      // maximum over the row's items.
      if (g == null)
      {
        itemRows[idx] = row;
        int hitX = rowHeight;

        switch (kind)
        {
        case 6:
          hitX = ResourceLoader.headerHeight;
          break;

        case 8:
        case 9:
          hitX = ResourceLoader.rowHeight + 2;
          break;

        default:
          if (itemData[idx] instanceof Image)
          {
            hitX = ((Image)itemData[idx]).getHeight();
            break;
          }

          if (itemData[idx] instanceof Image[])
          {
            hitX = ((Image[])itemData[idx])[0].getHeight();
          }
          break;
        }

        int lines;

        if (itemData[idx] instanceof String && itemValues[idx] == -1 && (lines = StringTable.countLines((String)itemData[idx])) > 1)
        {
          hitX += (GameScreen.lineSpacing + 1) * (lines - 1);
        }

        hitX += rowOffsets[row] + 3;
        rowOffsets[row + 1] = Math.max(rowOffsets[row + 1], hitX);
      }
      else
      {
        int hitX;

        // Bottom of this row measured from the first visible row; rows past contentHeight are left
        // out, and rows above firstVisible are skipped below. Subtracting rowHeight and adding y
        // gives the top to draw at.
        if ((hitX = rowOffsets[row + 1] - 3 - rowOffsets[firstVisible]) <= contentHeight)
        {
          hitX += y - rowHeight;

          // Only the focused selector gets pulsing arrows, and its bit stays set so they keep
          // moving.
          if (itemValues[idx] != -1 && row >= firstVisible && idx == cursor)
          {
            g.drawImage(ResourceLoader.getIcon(0), cursorX - 1 + pulse(1, 200), hitX + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(ResourceLoader.getIcon(1), cursorX + horizontalPad + 1 - pulse(1, 200), hitX + rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            changedMask |= 1 << idx;
          }

          if (row >= firstVisible)
          {
            switch (kind)
            {
            // Style preview: a frame of four tiles from ResourceLoader.getFrame next to a box
            // holding the label.
            case 6:
              if (idx == cursor)
              {
                drawSelectionFrame(g, cursorX, hitX, horizontalPad, rowHeight, 1);
              }

              drawBox(g, cursorX + 1 + ResourceLoader.tileWidth * 2, hitX, horizontalPad - 1 - ResourceLoader.tileWidth * 2, rowHeight, 1, false);
              g.setColor(0);
              g.drawRect(cursorX, hitX, ResourceLoader.tileWidth * 2 + 1, ResourceLoader.tileHeight + 1);
              g.drawImage(ResourceLoader.getFrame(idx, 9), cursorX + 1, hitX + 1, 0);
              g.drawImage(ResourceLoader.getFrame(idx, 8), cursorX + 1 + ResourceLoader.tileWidth, hitX + 1, 0);
              g.drawImage(ResourceLoader.getFrame(idx, 38), cursorX + 1, hitX + 1 + ResourceLoader.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
              g.drawImage(ResourceLoader.getFrame(idx, 40), cursorX + 1 + ResourceLoader.tileWidth, hitX + 1 + ResourceLoader.tileHeight, Graphics.LEFT | Graphics.BOTTOM);
              BitmapFont.drawText(g, ResourceLoader.getItemImage(idx == cursor), (String)itemData[idx], cursorX + horizontalPad / 2 + ResourceLoader.tileWidth, hitX + (rowHeight - GameScreen.lineSpacing) / 2, Graphics.HCENTER | Graphics.TOP);
              break;

            case 8:
            case 9:
            {
              // Icon box sits at the bottom of the row with a one-pixel black frame; kind 8 plays
              // the strip at 200 ms per frame and then holds the last frame.
              int boxY = hitX + rowHeight - ResourceLoader.rowHeight - 2;
              g.setColor(0);

              for (int inset = 0; inset < 1; ++inset)
              {
                g.drawRect(cursorX + inset, boxY + inset, horizontalPad - 1 - inset * 2, ResourceLoader.rowHeight + 2 - 1 - inset * 2);
              }

              g.setColor(ResourceLoader.getColor());
              g.fillRect(cursorX + 1, boxY + 1, horizontalPad - 2, ResourceLoader.rowHeight);

              if (kind == 8)
              {
                GameScreen.drawImageAnchored((Image)itemData[idx], cursorX + horizontalPad / 2, boxY + 1, "\0\1\2\3\4".charAt(Math.min("\0\1\2\3\4".length() - 1, frameTime / 200)), 5, true, Graphics.HCENTER | Graphics.TOP, g);
                break;
              }

              g.drawImage((Image)itemData[idx], cursorX + horizontalPad / 2, boxY + 1, Graphics.HCENTER | Graphics.TOP);
              break;
            }

            default:
              if (kind != 7)
              {
                // Kind 7 is text without a box; label rows use the outline style through
                // negativeIndex(0).
                drawBox(g, cursorX + bulletWidth, hitX, horizontalPad - bulletWidth * 2, rowHeight, itemIds[idx] != -1 ? 1 : negativeIndex(0), idx == cursor);
              }

              if (isTextInput(idx))
              {
                BitmapFont.drawText(g, ResourceLoader.getFontImage(), (String)itemData[idx], cursorX + 1, hitX + 1, Graphics.LEFT | Graphics.TOP);

                if (idx == cursor)
                {
                  g.setColor(ResourceLoader.getColor(3, 0));

                  if (editing)
                  {
                    // Highlight the character just typed
                    char ch = ((String)itemData[idx]).charAt(inputLength - 1);
                    int chWidth = BitmapFont.measureChar(ch);
                    g.fillRect(cursorX + 1 + inputWidth - chWidth, hitX + 1, chWidth, rowHeight - 2);
                    BitmapFont.drawText(g, ResourceLoader.getHighlightFontImage(), String.valueOf(ch), cursorX + 1 + inputWidth - chWidth, hitX + 1, Graphics.LEFT | Graphics.TOP);
                    break;
                  }

                  if (caretVisible)
                  {
                    g.fillRect(cursorX + 1 + inputWidth, hitX + 1, 1, rowHeight - 2);
                  }
                }

                break;
              }

              if (itemData[idx] instanceof String)
              {
                int lines = 1;

                if (itemValues[idx] == -1)
                {
                  lines = StringTable.countLines((String)itemData[idx]);
                }

                // Multi-line text is drawn upward from the row's last line, matching the extra
                // height added in the measuring pass.
                if (lines > 1)
                {
                  StringTable.drawWrapped(g, (String)itemData[idx], cursorX + horizontalPad / 2, hitX + 1 - (GameScreen.lineSpacing + 1) * (lines - 1), ResourceLoader.getFontImage(), 1, 0, lines, Graphics.HCENTER | Graphics.TOP);
                  break;
                }

                // Selectors show the string whose id is the character at the chosen value; plain
                // items show their text.
                BitmapFont.drawText(g, ResourceLoader.getItemImage(idx == cursor), (itemValues[idx] == -1) ? (String)itemData[idx] : StringTable.get(((String)itemData[idx]).charAt(itemValues[idx])), cursorX + horizontalPad / 2, hitX + 1, Graphics.HCENTER | Graphics.TOP);
                break;
              }

              if (itemData[idx] instanceof Image)
              {
                g.drawImage((Image)itemData[idx], cursorX + horizontalPad / 2, hitX + rowHeight, Graphics.HCENTER | Graphics.BOTTOM);
                break;
              }

              if (itemData[idx] instanceof Image[])
              {
                Image[] images = (Image[])itemData[idx];
                int value = itemValues[idx];
                // Image[] items show the image picked by the item's value.
                g.drawImage(images[value], cursorX + horizontalPad / 2, hitX + rowHeight, Graphics.HCENTER | Graphics.BOTTOM);
              }

              break;
            }
          }
        }
      }

      // Width used for contentWidth: flowing, filling and right-aligned items also count their
      // offset from startX.
      int itemRight = horizontalPad;

      switch (kind)
      {
      case 1:
      case 4:
        itemRight += cursorX - startX;
        break;

      case 3:
        itemRight += originalX - startX;
        break;

      default:
        break;
      }

      maxRight = Math.max(maxRight, itemRight);
      cursorX += horizontalPad + 2;
    }

    if (g == null)
    {
      // contentHeight drops the last 3-pixel gap and is capped at the room available.
      contentWidth = maxRight;
      contentHeight = rowOffsets[row + 1] - 3;

      if (contentHeight > availableHeight)
      {
        contentHeight = availableHeight;

        // Only the first measuring pass sets the scroll range. maxScroll ends at the lowest first
        // row whose tail does not fit in contentHeight.
        if (panelTop == -1 && maxScroll == 0)
        {
          maxScroll = row;

          while (maxScroll > 0 && rowOffsets[row + 1] - 3 - rowOffsets[maxScroll - 1] < contentHeight)
          {
            --maxScroll;
          }

          if (maxScroll > 0)
          {
            // Lay out again with room for the scrollbar
            layoutItems(null, panelTop);
            // The second pass has maxScroll set, so it does not recurse. contentHeight becomes the
            // tallest run of whole rows that fits in availableHeight from any first row up to
            // maxScroll.
            contentHeight = 0;

            for (int first = 0; first <= maxScroll; ++first)
            {
              int last;

              for (last = first + 1; last <= row && rowOffsets[last + 1] - rowOffsets[first] - 3 <= availableHeight; ++last)
              {
              }

              contentHeight = Math.max(contentHeight, rowOffsets[last] - rowOffsets[first] - 3);
            }
          }
        }
      }
    }
  }

  /** Draw a vertical scrollbar. */
  private static void drawScrollbar(Graphics g, int x, int y, int h)
  {
    // Bar height is the track split into maxScroll+1 pages, at least 1, and its offset grows with
    // firstVisible. Example: track 60 and maxScroll 2 give bar 20; firstVisible 1 gives offset
    // 40*1/2 = 20.
    int trackHeight;

    if ((trackHeight = h - ResourceLoader.scrollPad * 2 - 4) > 0 && maxScroll != 0)
    {
      int barHeight;

      if ((barHeight = trackHeight / (maxScroll + 1)) < 1)
      {
        barHeight = 1;
      }

      int offset = (trackHeight - barHeight) * firstVisible / maxScroll;
      g.drawImage(ResourceLoader.getIcon(2), x, y, Graphics.LEFT | Graphics.TOP);
      g.drawImage(ResourceLoader.getIcon(3), x, y + h, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0);
      g.drawRect(x, y + ResourceLoader.scrollPad + 1, ResourceLoader.scrollbarWidth - 1, trackHeight + 1);
      g.setColor(ResourceLoader.getColor(0, 2));
      g.fillRect(x + 1, y + ResourceLoader.scrollPad + 2, ResourceLoader.scrollbarWidth - 2, trackHeight);
      g.setColor(ResourceLoader.getColor(0, 0));
      g.fillRect(x + 1, y + ResourceLoader.scrollPad + 2 + offset, ResourceLoader.scrollbarWidth - 2, barHeight);
    }
  }

  /**
   * Modes 0 to 5 use layout 0 and the main menus layout 1; listed sub-menus use panel 2 in a game
   * and 3 outside, every other mode 4 in a game and 3 outside. setScrollingText may later replace
   * the result with 5.
   */
  public static final int layoutTypeOf(int mode)
  {
    switch (mode)
    {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      return 0;

    case 6:
    case 7:
    case 8:
    case 11:
    case 30:
      return 1;

    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 31:
    case 33:
    case 36:
      if (inGame)
      {
        return 2;
      }

      return 3;

    default:
      if (inGame)
      {
        return 4;
      }

      return 3;
    }
  }

  public static final boolean isTextInputFocused()
  {
    return (!GameController.thinking && selectableCount > 0 && isTextInput(cursor));
  }

  public static final boolean isTextInput(int idx)
  {
    return false;
  }

  /**
   * Maps 0 to -1, 1 to -2 and so on; applying it twice gives the index back, which drawBox uses to
   * decode a negative bgId.
   */
  private static int negativeIndex(int idx)
  {
    return -(idx + 1);
  }

  /**
   * Returns the first item with this id, or -1 when none has it.
   */
  private static int indexOfId(int id)
  {
    for (int idx = 0; idx < itemCount; ++idx)
    {
      if (itemIds[idx] == id)
      {
        return idx;
      }
    }

    return -1;
  }

  /**
   * Precondition: an item with this id exists on the current screen.
   */
  private static int valueOfId(int id)
  {
    return itemValues[indexOfId(id)];
  }

  /**
   * Stores a value and marks that item for redraw; same precondition as valueOfId.
   */
  public static final void setValueById(int id, int value)
  {
    int idx = indexOfId(id);
    itemValues[idx] = value;
    changedMask |= 1 << idx;
  }

  /**
   * Steps the value through the item's choices with wrap-around. Example: two choices, value 0,
   * dir -1 gives (0-1+2)%2 = 1. Items with no choices are left alone.
   */
  private static void adjustValue(int idx, int dir)
  {
    int count = 0;

    if (itemData[idx] instanceof String)
    {
      count = ((String)itemData[idx]).length();
    }
    else if (itemData[idx] instanceof Image[])
    {
      count = ((Image[])itemData[idx]).length;
    }

    if (count != 0)
    {
      itemValues[idx] = (itemValues[idx] + dir + count) % count;
      changedMask |= 1 << idx;
    }
  }
}
