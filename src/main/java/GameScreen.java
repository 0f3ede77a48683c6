/*
 * Runs the screen for one turn of a two-player card-comparison match. load takes an 11-byte match
 * record and an optional pick list and picks a starting state. After that, update runs once per
 * tick and advances a numbered state machine, and paint draws whatever that state shows. Most
 * moving items are rows of the actors table: the startMove, slide and setMotion helpers set them
 * up, updateActor steps them, and hasWaited and isReady time transitions from each row's tick
 * count. Choices leave through outMessage and Link.send, followed by a wait in state 4.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Besides its own fields, the class works on state, mode, phase, subStep, myTurn, myScore,
 * opponentScore, winnerId, roundNumber, turnCounter, transferActive, matchInfo, picks, outMessage
 * and playerId, none of which are declared here. state selects the branch in update and paint,
 * mode the kind of turn, and phase and subStep the step inside a sub-game.
 */
public final class GameScreen extends BaseScreen {
      /**
       * Ticks loaded into timer when the intro hands over to state 6, or when a state 8 summary
       * hands over to state 11 or 3. update takes one off per call and also adds 50 to elapsedTime
       * per call, so 40 ticks match 2000 of elapsedTime.
       */
      public static int resultDelay = 40;
      /**
       * Extra pixels added to every row step (layout[23] + rowSpacing) in computeVisibleRows,
       * drawRow and the touch hit tests, so a change moves drawing and hit areas together. drawRow
       * also adds half of it to each row's text baseline.
       */
      public static int rowSpacing = 0;
      /**
       * Text ids drawn by the current state. A negative id makes drawTextIdAt draw nothing and
       * return -1, and makes textWidthOf count it as 0 wide. subTextId == -1 also marks that the
       * result text of state 3 has not appeared yet; update and drawRow's cursor both read that
       * mark.
       */
      public static int titleTextId;
      public static int subTextId;
      public static int promptTextId;
      public static int footerTextId;
      /**
       * Public flag for code outside this class. load clears it. update sets it when the player
       * confirms in modes 2, 12 and 22, after the other modes' wait in state 3, and at the end of
       * a steal or bonus on the other side's turn.
       */
      public static boolean finished;
      /**
       * Falls by one per update and stops at 0; state 6 waits for 0 before moving on to state 2 or
       * 3.
       */
      public int timer = 0;
      private long elapsedTime = 0L;
      /**
       * Zero offset passed as both base and offset when the full-screen sprite 6 is drawn.
       */
      private int[] origin = new int[]{0, 0};
      /**
       * Static update count since the last reset. drawFlyingIcons derives its scroll positions
       * from it, and drawRow derives its cursor animation frame from it.
       */
      private static int frameCounter = 0;
      /**
       * Sub-step shared by updateIntro and drawIntro (0 to 9) and by the wheel of state 10 (0 to
       * 2), which paint also reads. enterState sets it back to 0 on every state change.
       */
      private static int step;
      /**
       * Mode in force before enterState(4) switched mode to 120; paint in state 4 decides what to
       * keep on screen from it.
       */
      private int previousMode;
      /**
       * Set when load got mode 3. The intro in state 5 then ends in state 7 instead of passing
       * through the result screen of state 6.
       */
      private boolean directResult;
      /**
       * Outcome of the latest higher-or-lower guess, set on entering phase 13 or 15; phase 16
       * reads it to choose its footer text.
       */
      private boolean guessCorrect;
      /**
       * Correct guesses in the current higher-or-lower game, 0 to 2; sent with the row when phase
       * 16 ends.
       */
      private int correctCount;
      /**
       * Higher-or-lower option: 0 for the box at actor 13, 1 for the box at actor 14. pollSelect
       * toggles and sets it.
       */
      private int choice;
      /**
       * Guesses made so far in higher-or-lower; load and phase 10 set it to 0. paint uses it as
       * the index into picks for the card shown in state 4 and in phase 16.
       */
      private int round;
      /**
       * Right edge of each option box, as returned by drawTextIdAt during paint. pollSelect builds
       * its touch area from it, so it always reflects the previous paint and is 0 before the first
       * one.
       */
      private int[] optionRight = new int[2];
      /**
       * Position of the pip marker; an x of -999 hides it, which phase 10 sets and paint checks.
       */
      private int[] markerPos = new int[2];
      /**
       * Selected row's value with one space on each side, measured by centerTextX and boxed by
       * drawCenteredText.
       */
      private String valueText;
      /**
       * Set by the last step of updateIntro and cleared by enterState 5 and 8; update polls it in
       * those states to leave the intro.
       */
      private boolean introDone;
      /**
       * Rows shown at once in the list and lines shown at once in the description, 0 to 5 as
       * computed by computeVisibleRows in reset.
       */
      private int visibleRows;
      /**
       * When false, drawRow draws no row values. The blind pick clears it while the player chooses
       * and sets it again on confirm.
       */
      private boolean showValues;
      /**
       * True shows the row list, false the wrapped description. handleInput toggles it, and
       * checkConfirm only accepts a confirm in list mode.
       */
      private boolean listMode;
      /**
       * Row index into CardData, 0 to rowCount() - 1; this value is sent as outMessage[1].
       */
      private int selectedRow = 0;
      /**
       * Screen position of the cursor over the selected row. reset sets both to -1, and drawRow
       * places them when it reaches the selected row. checkConfirm uses them as the touch box for
       * a confirm.
       */
      private int cursorY;
      private int cursorX;
      /**
       * Inclusive window of rows drawn in list mode. handleInput and enterState 1 keep lastRow -
       * firstRow + 1 equal to visibleRows.
       */
      private int firstRow;
      private int lastRow;
      /**
       * Current card's description encoded by loadText, with its wrapped line count. drawRow
       * reloads both on every text-mode paint, and handleInput bounds textScroll with descLines.
       */
      private static byte[] descText;
      private static int descLines;
      /**
       * Touch drag on the list. A press inside the list box sets dragging and stores the pointer
       * position in dragStart. On release, handleInput compares that position with the current one
       * to tell a tap from a drag.
       */
      private static boolean dragging;
      private static int dragStart;
      /**
       * Pixel offset subtracted from the list's first row in drawRow; reset sets it to 0.
       */
      private static int listScroll;
      /**
       * Visible list height plus half a row step, set by computeVisibleRows.
       */
      private static int listHeight;
      /**
       * First description line shown in text mode. handleInput only raises it while it is below
       * descLines - visibleRows and only lowers it while it is above 0. drawRow multiplies it by
       * the line height to get the pixel scroll.
       */
      private int textScroll;
      /**
       * Two-entry cache of card pictures for drawIconById. imageIds holds each entry's card id or
       * -1, images holds the scaled pictures used when MainCanvas.useImages is set, and sprites
       * holds the loaded sprites otherwise. imageSlot is the entry a new id is written to.
       */
      private static Image[] images = new Image[2];
      private static Sprite[] sprites = new Sprite[2];
      private static int[] imageIds = new int[2];
      private static int imageSlot = 0;
      // per actor: 0-1 position, 2-3 target, 4-5 velocity, 6-7 acceleration, 8 ticks, 9 tick limit, 10 motion type
      private int[][] actors = new int[17][];
      /**
       * Wheel spin of state 10. countdown falls by one per update; on reaching 0 it reloads from
       * period and tick advances, so a larger period turns the wheel more slowly. frameIndex is
       * tick modulo 6, and targetIndex is the slot to stop on, or -1 before one is chosen.
       */
      private int tick;
      private int countdown;
      private int period;
      private int targetIndex;
      private int frameIndex;
      /**
       * Wait lengths in ticks of an actor's own counter, passed to hasWaited.
       */
      private int longWait = 100;
      private int shortWait = 50;
      private int midWait = 25;
      private int quickWait = 10;
      /**
       * Offset table read by index by the drawing code and by animation targets.
       * setLayoutVariant(2) points it at layoutDefaults, so a write through either name changes
       * the same array.
       */
      static short[] layout;
      /**
       * Entries are mostly read in x, y pairs. For example, 0 and 1 place the card panel drawn by
       * drawRow, 74 to 77 the two pip rows, and 23 is added to rowSpacing for each row step. Every
       * paint overwrites entries 0, 48, 74 and 76 with centred x values through centerSlotX.
       */
      static short[] layoutDefaults = {33, 48, 10, 10, 151, 122, 5, 128, 0, 130, 9, 145, 22, 146, 108, 146, 12, -2, 140, -2, 16, 163,
            0, 15, 210, 2, 225, 19, 182, 2, 2, 2, 15, 19, 34, 2, 0, 32, 0, 54, 0, 69, 0, 142, 0, 75, 0, 100, 52, 85, 9,
            6, 6, 43, 9, 97, 101, 44, 71, 7, 70, 97, 18, 76, 43, 34, 92, 32, 117, 77, 92, 120, 42, 118, 7, 242, 7, 53,
            30, 10, 18, 0, 46, 42, 148, 50, 0, 127, 91, 133, 0, 0, 0, -1, 142, 0};

      /**
       * Each actor row starts as all zeros: at (0, 0), at rest, motion type 0, no tick limit.
       */
      public GameScreen() {
        for(int i = 0; i < 17; ++i) {
            this.actors[i] = new int[11];
        }

      }

      /**
       * Returns the screen to a fresh round: list at the top, cursor unplaced, steps and scores at
       * 0, picture cache emptied, and pending keys and pointer press dropped. load calls it only
       * when winnerId is 126.
       */
      private void reset() {
        this.textScroll = this.firstRow = this.selectedRow = this.choice = frameCounter = 0;
        // Chained assignment: cursorX and cursorY become -1, and lastRow becomes visibleRows - 1,
        // the last row of the first window. With 5 visible rows lastRow is 4; with fonts not yet
        // loaded visibleRows is 0 and lastRow is -1.
        this.lastRow = (this.cursorX = this.cursorY = -1) + (this.visibleRows = computeVisibleRows());
        step = 0;
        this.turnCounter = 0;
        this.opponentScore = 0;
        this.myScore = 0;
        this.subStep = 0;
        this.introDone = false;
        images[1] = images[0] = null;
        sprites[1] = sprites[0] = null;
        imageIds[1] = imageIds[0] = -1;
        imageSlot = 0;
        dragging = false;
        dragStart = -1;
        listScroll = 0;
        this.directResult = false;
        this.previousMode = this.mode;
        App.clearKeys();
        MainCanvas.pressX = MainCanvas.pressY = -1;
    }

    /**
     * Only variant 2 changes anything. It points layout at layoutDefaults and moves the row label
     * and value text down by 2 pixels. The additions write into the shared defaults array, so each
     * further call with 2 adds another 2.
     */
    public static void setLayoutVariant(int variant) {
        switch(variant) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                layout = layoutDefaults;
                layout[17] = (short)(layout[17] + 2);
                layout[19] = (short)(layout[19] + 2);
                break;
            default:
                break;
        }

    }

    /**
     * Counts the list rows that fit. Rows are added one step at a time from the list top until the
     * next row would reach the free space above the bottom text line and margins, or the bottom of
     * the panel sprite, or until every row is counted. At least one row is counted and at most 5
     * are kept.
     */
    private static int computeVisibleRows() {
        if (Resources.fonts == null) {
            return 0;
        } else {
            int rows = 0;
            int rowY = layout[1] + layout[21];
            // The free space ends one font line, one sprite margin and one and a half row heights
            // above the screen bottom.
            int limit = MainCanvas.height - Resources.fonts[MainCanvas.fontIndex()].lineHeight() - Resources.spriteMargins[8] - layout[23] * 3 / 2;
            int panelBottom = layout[1] + Resources.sprites[8].getHeight();

            // Example with list top 60, row step 20, limit 150, panel bottom 200 and 10 rows: rowY
            // runs 80, 100, 120, 140, 160. The loop stops at 5 rows because 160 is not below 150.
            do {
                ++rows;
                rowY += layout[23] + rowSpacing;
            } while(rowY < limit && rowY < panelBottom && rows < CardData.rowCount());

            if (rows > 5) {
                rows = 5;
            }

            // Shown rows plus half a row step; the shift applies to the whole sum, so the half is
            // of the full step. With 5 rows of 20 the result is 110.
            listHeight = rows * (layout[23] + rowSpacing);
            listHeight += layout[23] + rowSpacing >> 1;
            return rows;
        }
    }

    /**
     * Starts a turn from a match record of at least 11 bytes and, when given, a pick list of
     * cardCount() + 1 bytes; both are copied into the shared matchInfo and picks. Modes ending in
     * 1 are this player's turn. Mode 3 goes straight to the intro and mode 7 to the summary;
     * otherwise winnerId chooses between a fresh round and the intro or summary.
     */
    public final void load(int gameState, byte[] info, byte[] pickData) {
        finished = false;
        this.previousMode = this.mode;
        this.mode = gameState;

        for(int i = 0; i < 11; ++i) {
            matchInfo[i] = info[i];
        }

        // Without pickData the earlier picks stay in place; picks[0] is the card whose rows fill
        // the panel.
        if (pickData != null) {
            for(int i = 0; i < CardData.cardCount() + 1; ++i) {
                picks[i] = pickData[i];
            }

            this.countPicks();
        }

        this.showValues = true;
        this.listMode = true;
        this.round = 0;
        this.winnerId = info[0];
        this.roundNumber = info[8];
        // Bytes 4 and 5 hold the players' scores in player-id order, so player 1 reads them
        // swapped.
        if (playerId == 0) {
            this.myScore = info[4];
            this.opponentScore = info[5];
        } else {
            this.myScore = info[5];
            this.opponentScore = info[4];
        }

        this.myTurn = false;
        // Modes 3 and 7 return before the winnerId check, so they never call reset; enterState
        // still clears step and subStep.
        switch(gameState) {
            case 1:
            case 11:
            case 21:
            case 31:
            case 41:
            case 51:
            case 61:
                this.myTurn = true;
                break;
            case 3:
                this.directResult = true;
                this.changeState(5);
                return;
            case 7:
                this.changeState(8);
                return;
            default:
                break;
        }

        // With winnerId 126 the round starts fresh. On this player's turn, mode 1 opens the row
        // choice of state 2 and other modes open the score board of state 9; otherwise mode 2
        // waits in state 3 and the rest show state 9. With any other winnerId, matchInfo[6] == 3
        // plays the intro and everything else the summary of state 8.
        if (this.winnerId == 126) {
            this.reset();
            if (this.myTurn) {
                if (gameState == 1) {
                    this.changeState(2);
                } else {
                    this.changeState(9);
                }
            } else if (gameState == 2) {
                this.changeState(3);
            } else {
                this.changeState(9);
            }
        } else if (matchInfo[6] == 3) {
            this.changeState(5);
        } else {
            this.changeState(8);
        }
    }

    /**
     * Steps one actor by one tick and returns true once its motion has ended. The tick count is
     * raised first, so it keeps counting for finished actors and for motion types other than 0 and
     * 2. A positive tick limit freezes the actor once the count passes it.
     */
    private boolean updateActor(int index) {
        int[] actor = this.actors[index];
        ++actor[8];
        if (actor[9] > 0 && actor[8] > actor[9]) {
            return true;
        } else {
            // Motion 0 eases toward the target and motion 2 applies velocity and acceleration; any
            // other type only counts ticks.
            switch(actor[10]) {
                case 0:
                    int targetX = actor[2];
                    int targetY = actor[3];
                    // The aim point lies one pixel past the target, on the far side from the
                    // actor, so halving the gap still moves a pixel near the end instead of
                    // stalling. Example from x 0 to target 10: aim 11, and x becomes 5, then 8,
                    // then 9, where the test below ends it.
                    int aimX = targetX + (actor[0] < actor[2] ? 1 : -1);
                    int aimY = targetY + (actor[1] < actor[3] ? 1 : -1);
                    actor[0] += (aimX - actor[0]) / 2;
                    actor[1] += (aimY - actor[1]) / 2;
                    // Arrival counts within one pixel on both axes; the actor is not snapped onto
                    // the target.
                    if (Math.abs(actor[0] - actor[2]) <= 1 && Math.abs(actor[1] - actor[3]) <= 1) {
                        return true;
                    }
                    break;
                case 2:
                    // Velocity is raised before position, so the first tick already moves by speed
                    // plus acceleration.
                    actor[4] += actor[6];
                    actor[5] += actor[7];
                    actor[0] += actor[4];
                    actor[1] += actor[5];
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Called once per tick. The first switch advances the animation and timing of the current
     * state; the second handles input and outgoing messages for the current mode. A state change
     * made in the first switch is already seen by the second in the same call.
     */
    public final void update() {
        this.elapsedTime += 50L;
        ++frameCounter;
        if (this.timer > 0) {
            --this.timer;
        }

        switch(this.state) {
            // State 0 moves on to state 1 on the first tick, which starts the waiting footer.
            case 0:
                this.changeState(1);
                break;
            case 1:
                this.updateActor(8);
                break;
            case 2:
                this.updateActor(0);
                this.updateActor(3);
                break;
            // Waiting while the other player acts: every actor the state 3 screens use is stepped,
            // and modes 42 and 52 also run the steal and bonus animations.
            case 3:
                this.updateActor(0);
                this.updateActor(16);
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(8);
                this.updateActor(9);
                this.updateActor(11);
                this.updateActor(10);
                if (this.mode == 42) {
                    this.updateSteal();
                }

                if (this.mode == 52) {
                    this.updateBonus();
                } else if ((this.mode == 2 || this.mode == 12 || this.mode == 22) && this.hasWaited(3, this.shortWait)) {
                    // The count equals the wait on one tick only, and subTextId is -1 only until
                    // this block sets it, so this runs once. It swaps the title for text 120, and
                    // brings in the frame actor 16 only when sprite 38 exists.
                    if (this.actors[3][8] == this.shortWait && subTextId == -1) {
                        this.slideDown(3);
                        this.slideDown(8);
                        subTextId = 120;
                        this.startMoveUp(4, centerX(subTextId), MainCanvas.height * 5 / 6);
                        if (Resources.sprites[38] != null) {
                            this.slideDown(0);
                            this.startMoveUp(16, 0, 0);
                        }
                    }

                    boolean confirmed = false;
                    if (App.isKeyPressed(Canvas.FIRE)) {
                        confirmed = true;
                    }

                    // Any touch on the screen confirms, as does FIRE; the keys are then cleared so
                    // the press is not read again.
                    if (Settings.touchEnabled && MainCanvas.pointerIn(0, 0, MainCanvas.width, MainCanvas.height)) {
                        confirmed = true;
                    }

                    if (confirmed) {
                        Sound.play(3);
                        App.clearKeys();
                        finished = true;
                    }
                } else if (this.hasWaited(3, this.shortWait)) {
                    finished = true;
                } else {
                    finished = false;
                }
                break;
            // After sending, the row panel (actor 0) slides away. Actor 2 only moves once the
            // panel is past the right edge, and the footer gets a second step per tick once the
            // panel is past twice the width.
            case 4:
                this.updateActor(3);
                this.updateActor(0);
                this.updateActor(8);
                if (this.actors[0][0] > MainCanvas.width) {
                    this.updateActor(2);
                }

                if (this.actors[0][0] > MainCanvas.width * 2) {
                    this.updateActor(8);
                }
                break;
            // Intro of the compared rows. directResult chooses the end state 7 over the result
            // screen of state 6, which first waits resultDelay ticks.
            case 5:
                this.updateIntro();
                if (this.introDone) {
                    if (this.directResult) {
                        this.changeState(7);
                    } else {
                        this.changeState(6);
                        this.timer = resultDelay;
                    }
                }
                break;
            // Result screen: when timer runs out, the turn moves to the row choice (state 2) if it
            // is this player's, otherwise to waiting (state 3).
            case 6:
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(8);
                this.updateActor(15);
                if (this.timer == 0) {
                    if (this.myTurn) {
                        this.changeState(2);
                    } else {
                        this.changeState(3);
                    }
                }
                break;
            case 7:
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(5);
                this.updateActor(8);
                // Once actor 4 has counted 10 ticks, the footer actor gets a second step per tick.
                if (this.hasWaited(4, this.quickWait)) {
                    this.updateActor(8);
                }
                break;
            // For round kinds 21, 31 and 71 the summary plays the intro first. Afterwards, byte 9
            // of the match record equal to 1 leads to state 12; otherwise the turn follows (state
            // 11 or 3) with timer reloaded. Kinds 41, 51 and 61 go to state 12 at once.
            case 8:
                switch(matchInfo[6]) {
                    case 21:
                    case 31:
                    case 71:
                        this.updateIntro();
                        if (this.introDone) {
                            if (matchInfo[9] == 1) {
                                this.changeState(12);
                            } else {
                                if (this.myTurn) {
                                    this.changeState(11);
                                } else {
                                    this.changeState(3);
                                }

                                this.timer = resultDelay;
                            }
                        }
                        break;
                    case 41:
                    case 51:
                    case 61:
                        this.changeState(12);
                        break;
                    default:
                        break;
                }
                break;
            // Score board: after 50 ticks, byte 10 of the match record chooses between the wheel
            // (127) and the end state 7.
            case 9:
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(10);
                this.updateActor(11);
                if (this.hasWaited(3, this.shortWait)) {
                    if (matchInfo[10] == 127) {
                        this.changeState(10);
                    } else {
                        this.changeState(7);
                    }
                }
                break;
            // Wheel: step 0 spins until it stops on the mode's slot; step 1 waits for the title
            // and text to leave, then shows the slot's text; step 2 waits and moves on to the
            // turn.
            case 10:
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(9);
                this.updateActor(10);
                switch(step) {
                    case 0:
                        // With period 1 the wheel turns one slot per update; each reload takes the
                        // period of that moment.
                        --this.countdown;
                        if (this.countdown == 0) {
                            this.countdown = this.period;
                            ++this.tick;
                        }

                        // The tick is taken modulo 6, giving the six wheel positions that
                        // drawWheel maps to sprites.
                        this.frameIndex = this.tick % 6;
                        // After actor 9 has counted 10 ticks, the stop slot is chosen once and the
                        // wheel slows to two updates per slot.
                        if (this.hasWaited(9, this.quickWait) && this.targetIndex < 0) {
                            this.period = 2;
                            this.targetIndex = this.getWheelSlot();
                        }

                        // slow the wheel each time it passes the target until it stops
                        if (this.targetIndex >= 0 && this.frameIndex == this.targetIndex) {
                            // The wheel stays on a slot for as many updates as period held when it
                            // arrived, and each of those updates adds 1 here, so period about
                            // doubles on every pass: 2, 4, 8, 16.
                            ++this.period;
                        }

                        // Once period reaches 12 the spin ends. frameIndex is no longer updated,
                        // so it stays on the target slot. The title and text actors get 30-tick
                        // slides out, which step 1 waits for.
                        if (this.period >= 12) {
                            ++step;
                            this.slideDown(3);
                            this.slideDown(4);
                        }
                        break;
                    // isReady compares actor 3's count with the 30-tick limit that slideDown gave
                    // it.
                    case 1:
                        if (this.isReady(3)) {
                            ++step;
                            // Texts 70 to 75 follow the wheel slot.
                            titleTextId = 70 + this.getWheelSlot();
                            this.startMoveRight(3, centerX(titleTextId), layout[37]);
                        }
                        break;
                    case 2:
                        if (this.hasWaited(3, this.shortWait)) {
                            if (this.myTurn) {
                                this.changeState(11);
                            } else {
                                this.changeState(3);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // This player's turn in a sub-game; the update method for the mode runs the rest.
            case 11:
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(5);
                this.updateActor(8);
                this.updateActor(9);
                this.updateActor(10);
                this.updateActor(11);
                this.updateActor(0);
                switch(this.mode) {
                    case 31:
                        this.updateHigherLower();
                        break;
                    case 41:
                        this.updateSteal();
                        break;
                    case 51:
                        this.updateBonus();
                        break;
                    case 61:
                        this.updateBlindPick();
                        break;
                    default:
                        break;
                }
                break;
            // Round summary: after 50 ticks of actor 3 the score board of state 9 follows.
            case 12:
                this.updateActor(3);
                this.updateActor(4);
                this.updateActor(8);
                if (this.hasWaited(3, this.shortWait)) {
                    this.changeState(9);
                }
                break;
            default:
                break;
        }

        switch(this.mode) {
            case 1:
                // checkConfirm runs first and clears the keys when it accepts, so handleInput sees
                // no key in the same tick. The row is only sent while the choice screen of state 2
                // is up.
                boolean confirmed = this.checkConfirm();
                this.handleInput();
                if (this.state == 2 && confirmed) {
                    this.clearMessage();
                    outMessage[0] = playerId;
                    outMessage[1] = (byte)this.selectedRow;
                    // Message byte 0 is the player id and byte 1 the chosen row; state 4 then
                    // waits.
                    Link.send(outMessage);
                    this.changeState(4);
                }
                return;
            case 2:
            case 12:
            case 22:
                this.handleInput();
                return;
            case 3:
                return;
            case 11:
            case 21:
                confirmed = this.checkConfirm();
                // When matchInfo[0] is 2, the row is taken from matchInfo[1] and input cannot move
                // it; otherwise input moves it.
                if (matchInfo[0] == 2) {
                    this.selectedRow = matchInfo[1];
                } else {
                    this.handleInput();
                }

                if (this.state == 11 && confirmed) {
                    this.clearMessage();
                    outMessage[0] = playerId;
                    outMessage[1] = (byte)this.selectedRow;
                    Link.send(outMessage);
                    this.changeState(4);
                }
                return;
            case 31:
            case 41:
            case 51:
            case 61:
                return;
            // enterState(4) sets mode 120, so while waiting after sending the player can still
            // browse the rows and the description.
            case 120:
                this.handleInput();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a message with row 0 and byte 3 set to 1, then returns to the waiting state 1.
     */
    public final void quitToMenu() {
        Sound.play(3);
        App.clearKeys();
        this.clearMessage();
        outMessage[0] = playerId;
        outMessage[1] = 0;
        outMessage[3] = 1;
        Link.send(outMessage);
        this.changeState(1);
    }

    /**
     * Shared intro for states 5 and 8, timed by actor 15's count. Each step waits some ticks,
     * resets the count to 0, starts its animation and raises step; drawIntro draws the matching
     * picture. The last step sets introDone.
     */
    private void updateIntro() {
        this.updateActor(15);
        this.updateActor(0);
        this.updateActor(1);
        this.updateActor(3);
        switch(step) {
            case 0:
                this.setPositionXY(0, 0, 0);
                // The count is 1 on the first call after it was reset, since updateActor(15)
                // already ran above.
                if (this.actors[15][8] == 1) {
                    Sound.play(7);
                }

                if (this.hasWaited(15, 15)) {
                    this.actors[15][8] = 0;
                    ++step;
                    return;
                }
                break;
            case 1:
                if (this.hasWaited(15, 30)) {
                    this.actors[15][8] = 0;
                    // The 20-tick limit on actor 15 does not stop its count, because updateActor
                    // raises the count before testing the limit, so hasWaited still sees it grow.
                    this.actors[15][9] = 20;
                    // The fixed -5 replaces slideLeft's random acceleration. With start speed 10
                    // the row moves 5 right, 5 more, then stops and speeds off left; after the
                    // 30-tick limit it has moved 300 - 2325 = -2025 pixels.
                    this.slideLeft(0);
                    this.actors[0][6] = -5;
                    ++step;
                    return;
                }
                break;
            case 2:
                if (this.hasWaited(15, 20)) {
                    this.actors[15][8] = 0;
                    ++step;
                    return;
                }
                break;
            case 3:
                if (this.hasWaited(15, 10)) {
                    this.actors[15][8] = 0;
                    ++step;
                    this.startMoveRight(1, 0, 0);
                    Sound.play(11);
                    return;
                }
                break;
            // The opponent's row, brought in from the right in step 3, stays 40 ticks and then
            // slides off to the right with a fixed acceleration of 5.
            case 4:
                if (this.hasWaited(15, 40)) {
                    this.actors[15][8] = 0;
                    ++step;
                    this.slideRight(1);
                    this.actors[1][6] = 5;
                    return;
                }
                break;
            case 5:
                if (this.hasWaited(15, 10)) {
                    this.actors[15][8] = 0;
                    ++step;
                    return;
                }
                break;
            case 6:
                if (this.hasWaited(15, 10)) {
                    // Both rows restart one and a half screen widths out on opposite sides and
                    // accelerate by 15 per tick toward each other, for at most 40 ticks.
                    int[] leftStart = new int[]{-(MainCanvas.width * 3) / 2, 0};
                    int[] rightStart = new int[]{MainCanvas.width * 3 / 2, 0};
                    this.setPosition(0, leftStart);
                    this.setPosition(1, rightStart);
                    this.setMotion(0, 15, 0, 0, 0, 40);
                    this.setMotion(1, -15, 0, 0, 0, 40);
                    // Title 90 when this player won, 92 when winnerId is 2, 91 otherwise;
                    // enterState(7) uses the same rule.
                    if (this.winnerId == playerId) {
                        titleTextId = 90;
                    } else if (this.winnerId == 2) {
                        titleTextId = 92;
                    } else {
                        titleTextId = 91;
                    }

                    this.startMoveDown(3, centerX(titleTextId), layout[43]);
                    ++step;
                    Sound.play(11);
                    return;
                }
                break;
            // Waits until the opponent's row has crossed x 0. Example at width 240: it starts at
            // 360 and after n ticks sits at 360 - 15 n (n + 1) / 2, first below 0 at n = 7 (360 -
            // 420 = -60).
            case 7:
                if (this.actors[1][0] < 0) {
                    this.actors[15][8] = 0;
                    ++step;
                    Sound.play(7);
                    return;
                }
                break;
            // After 50 ticks, the sound played depends on whether this player won.
            case 8:
                if (this.hasWaited(15, 50)) {
                    if (this.winnerId == playerId) {
                        Sound.play(9);
                    } else {
                        Sound.play(10);
                    }

                    ++step;
                    return;
                }
                break;
            case 9:
                if (this.hasWaited(15, 20)) {
                    this.introDone = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Higher-or-lower for mode 31, with phases run in order. The player chooses a row and confirms
     * (10), sees its value (11) and is offered two options (12). The first guess is judged (13),
     * options are offered again after a correct guess (14), the second guess is judged (15), and
     * the result is reported (16). enterPhase judges each guess on entry; the subSteps here only
     * animate a correct one.
     */
    private void updateHigherLower() {
        this.updateActor(13);
        this.updateActor(14);
        switch(this.phase) {
            case 10:
                boolean confirmed = this.checkConfirm();
                this.handleInput();
                if (confirmed) {
                    this.enterPhase(11);
                    return;
                }
                break;
            // The value is shown for 50 ticks of actor 5 before the options come in.
            case 11:
                if (this.hasWaited(5, this.shortWait)) {
                    this.enterPhase(12);
                    return;
                }
                break;
            // pollSelect is only asked once actor 3 has waited 25 ticks, so no choice is read
            // while the options fly in.
            case 12:
                if (this.hasWaited(3, this.midWait) && this.pollSelect()) {
                    this.enterPhase(13);
                    return;
                }
                break;
            case 13:
            case 15:
                this.updateActor(12);
                // After a correct guess the row panel returns, a pip marker travels to the next
                // pip column of actor 10's row, and then the row slides out and the next phase
                // starts.
                switch(this.subStep) {
                    case 0:
                        if (this.hasWaited(10, this.midWait)) {
                            this.startMoveLeft(0, 0, 0);
                            ++this.subStep;
                            return;
                        }
                        break;
                    case 1:
                        if (this.hasWaited(10, this.shortWait)) {
                            this.setPosition(12, this.markerPos);
                            // The marker aims at column myScore. After the first guess, phase 14
                            // raises myScore, so from 2 the marker lands on column 2 and the score
                            // becomes 3, which makes drawPips cover it.
                            this.startMove(12, this.actors[10][0] + columnX(this.myScore), this.actors[10][1] + layout[79]);
                            ++this.subStep;
                            return;
                        }
                        break;
                    case 2:
                        // markerPos follows the moving marker so paint draws it there.
                        this.markerPos[0] = this.actors[12][0];
                        this.markerPos[1] = this.actors[12][1];
                        if (this.hasWaited(12, this.shortWait)) {
                            this.slideLeft(10);
                            this.slideLeft(12);
                            this.enterPhase(this.phase + 1);
                            // subStep 3 matches no case, so nothing here runs again after the
                            // phase change.
                            ++this.subStep;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                if (this.hasWaited(3, this.midWait) && this.pollSelect()) {
                    this.enterPhase(15);
                    return;
                }
                break;
            // After 100 ticks of the footer, the row and the number of correct guesses are sent.
            case 16:
                if (this.hasWaited(8, this.longWait)) {
                    App.clearKeys();
                    this.clearMessage();
                    outMessage[0] = playerId;
                    outMessage[1] = (byte)this.selectedRow;
                    outMessage[2] = (byte)this.correctCount;
                    Link.send(outMessage);
                    this.changeState(4);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Steal (modes 41 and 42): the side whose turn it is takes one pip from the other side's row,
     * carried by marker actor 12 and timed by actor 11. The loser's score drops when the marker
     * leaves and the winner's rises when it lands. If the other side has no pips, nothing moves
     * and footer text 107 appears.
     */
    private void updateSteal() {
        switch(this.subStep) {
            case 0:
                if (this.hasWaited(11, this.midWait)) {
                    this.transferActive = false;
                    // The marker starts at column opponentScore of the opponent's row and heads
                    // for column myScore of this player's row; the other branch mirrors it.
                    if (this.myTurn && this.opponentScore > 0) {
                        this.setPositionXY(12, layout[76] + columnX(this.opponentScore), layout[77] + layout[79]);
                        this.startMove(12, layout[74] + columnX(this.myScore), layout[75] + layout[79]);
                        --this.opponentScore;
                        this.transferActive = true;
                    } else if (!this.myTurn && this.myScore > 0) {
                        this.setPositionXY(12, layout[74] + columnX(this.myScore), layout[75] + layout[79]);
                        this.startMove(12, layout[76] + columnX(this.opponentScore), layout[77] + layout[79]);
                        --this.myScore;
                        this.transferActive = true;
                    }

                    // Actor 11's count is reset by hand so each sub-step waits a fresh 25 ticks.
                    this.actors[11][8] = 0;
                    ++this.subStep;
                    return;
                }
                break;
            case 1:
                if (this.transferActive) {
                    this.updateActor(12);
                }

                if (this.hasWaited(11, this.midWait)) {
                    if (this.myTurn && this.transferActive) {
                        ++this.myScore;
                    } else if (!this.myTurn && this.transferActive) {
                        ++this.opponentScore;
                    } else {
                        footerTextId = 107;
                        this.startMoveRight(8, centerX(footerTextId), layout[43]);
                    }

                    this.slideRight(11);
                    this.actors[11][8] = 0;
                    ++this.subStep;
                    return;
                }
                break;
            // On this player's turn a message holding only the player id is sent; otherwise the
            // turn is marked finished. Both cases then wait in state 4.
            case 2:
                if (this.hasWaited(11, this.midWait)) {
                    if (this.myTurn) {
                        this.clearMessage();
                        outMessage[0] = playerId;
                        Link.send(outMessage);
                    } else {
                        finished = true;
                    }

                    this.changeState(4);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Bonus (modes 51 and 52): up to two pips are added to the side whose turn it is. Each pip is
     * carried by marker actor 12 and timed by actor 9 in 25-tick steps. The turn then ends the
     * same way as the steal.
     */
    private void updateBonus() {
        switch(this.subStep) {
            case 0:
                if (this.hasWaited(9, this.midWait)) {
                    if (this.myTurn) {
                        this.startMoveDown(12, layout[74] + columnX(this.myScore), layout[75] + layout[79]);
                    } else {
                        this.startMoveUp(12, layout[76] + columnX(this.opponentScore), layout[77] + layout[79]);
                    }

                    this.actors[9][8] = 0;
                    ++this.subStep;
                    return;
                }
                break;
            case 1:
                this.updateActor(12);
                if (this.hasWaited(9, this.midWait)) {
                    if (this.myTurn) {
                        ++this.myScore;
                        this.startMoveDown(12, layout[74] + columnX(this.myScore), layout[75] + layout[79]);
                    } else {
                        ++this.opponentScore;
                        this.startMoveUp(12, layout[76] + columnX(this.opponentScore), layout[77] + layout[79]);
                    }

                    this.actors[9][8] = 0;
                    // A score of 9 on either side skips the second pip. Example: myScore 8 becomes
                    // 9 here and subStep jumps to 3, so one pip is given; from 5 it becomes 6 here
                    // and 7 in subStep 2.
                    if (this.myScore != 9 && this.opponentScore != 9) {
                        ++this.subStep;
                    } else {
                        this.subStep = 3;
                    }

                    return;
                }
                break;
            case 2:
                this.updateActor(12);
                if (this.hasWaited(9, this.midWait)) {
                    if (this.myTurn) {
                        ++this.myScore;
                    } else {
                        ++this.opponentScore;
                    }

                    this.actors[9][8] = 0;
                    ++this.subStep;
                    return;
                }
                break;
            case 3:
                if (this.hasWaited(9, this.midWait)) {
                    if (this.myTurn) {
                        this.clearMessage();
                        outMessage[0] = playerId;
                        Link.send(outMessage);
                    } else {
                        finished = true;
                    }

                    this.changeState(4);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Blind pick for mode 61. The wheel and pips leave, the row panel returns with values hidden,
     * and the player picks a row and confirms. Values are then shown again, and after 10 ticks the
     * row is sent.
     */
    private void updateBlindPick() {
        switch(this.subStep) {
            case 0:
                if (this.hasWaited(9, this.quickWait)) {
                    this.slideLeft(9);
                    this.slideLeft(10);
                    this.slideLeft(3);
                    // The panel is parked three widths to the right with its target there too, so
                    // it stays out of view until subStep 1 moves it in.
                    this.setPositionXY(0, MainCanvas.width * 3, 0);
                    this.startMove(0, MainCanvas.width * 3, 0);
                    this.actors[9][8] = 0;
                    ++this.subStep;
                    return;
                }
                break;
            case 1:
                if (this.hasWaited(9, this.quickWait)) {
                    this.startMoveRight(0, 0, 0);
                    titleTextId = 109;
                    this.startMoveRight(3, centerX(titleTextId), layout[37]);
                    this.actors[9][8] = 0;
                    ++this.subStep;
                    this.showValues = false;
                    return;
                }
                break;
            case 2:
                boolean confirmed = this.checkConfirm();
                // As in modes 11 and 21, matchInfo[0] == 2 fixes the row to matchInfo[1].
                if (matchInfo[0] == 2) {
                    this.selectedRow = matchInfo[1];
                } else {
                    this.handleInput();
                }

                if (confirmed) {
                    this.showValues = true;
                    this.actors[9][8] = 0;
                    ++this.subStep;
                    return;
                }
                break;
            case 3:
                if (this.hasWaited(9, this.quickWait)) {
                    this.clearMessage();
                    outMessage[0] = playerId;
                    outMessage[1] = (byte)this.selectedRow;
                    Link.send(outMessage);
                    this.changeState(4);
                }
                break;
            default:
                break;
        }

    }

    private void changeState(int newState) {
        this.enterState(newState);
    }

    /**
     * Sets the new state, clears subStep and step, and starts the texts and animations that the
     * state's screens expect; update and paint then read the actor rows and text ids set here.
     */
    private void enterState(int newState) {
        this.state = newState;
        this.subStep = 0;
        step = 0;
        switch(newState) {
            case 1:
                this.firstRow = 0;
                this.lastRow = this.visibleRows - 1;
                footerTextId = 95;
                this.startMoveUp(8, centerX(footerTextId), layout[43]);
                break;
            case 2:
                this.startMoveLeft(0, 0, 0);
                titleTextId = 69;
                this.startMoveRight(3, centerX(titleTextId), layout[37]);
                Sound.play(6);
                break;
            case 3:
                this.startMoveLeft(0, 0, 0);
                // Actor 16's position and target are both far off screen, so it stays hidden until
                // update in mode 2, 12 or 22 moves it in.
                this.setPositionXY(16, -1000, -1000);
                this.startMove(16, -1000, -1000);
                // For a mode without a wheel slot, getWheelSlot gives -1, which stays -1 here and
                // draws no text; otherwise texts 70 and up follow the slot.
                titleTextId = this.getWheelSlot();
                if (titleTextId >= 0) {
                    titleTextId += 70;
                }

                this.startMoveUp(3, centerX(titleTextId), layout[37]);
                // -1 marks the result text as not yet shown; update and drawRow test for it.
                subTextId = -1;
                footerTextId = 98;
                this.startMoveUp(8, centerX(footerTextId), layout[43]);
                this.startMoveLeft(9, layout[48], layout[49]);
                this.startMoveRight(10, layout[74], layout[75]);
                this.startMoveRight(11, layout[76], layout[77]);
                // Actor 9's count restarts here; the bonus animation of mode 52 waits on it and
                // drawWheel's blink reads it.
                this.actors[9][8] = 0;
                Sound.play(11);
                break;
            case 4:
                // In modes 1, 11 and 21 the row panel stays, because paint in state 4 keeps
                // drawing it with the chosen row; other modes slide it out.
                if (this.mode != 1 && this.mode != 11 && this.mode != 21) {
                    this.slideRight(0);
                }

                this.previousMode = this.mode;
                // Mode 120 makes update's second switch only call handleInput.
                this.mode = 120;
                this.slideLeft(3);
                this.startMoveDown(2, 0, 0);
                this.startMoveDown(8, 0, 0);
                break;
            // States 5 and 8 both start the intro from step 0 with actor 15's count at 0.
            case 5:
                this.introDone = false;
                this.actors[15][8] = 0;
                break;
            // Result screen: actor 15 carries the score box, and myTurn chooses the text shown as
            // subTextId.
            case 6:
                if (this.myTurn) {
                    subTextId = 88;
                } else {
                    subTextId = 89;
                }

                titleTextId = 96;
                footerTextId = 81;
                this.startMoveRight(3, centerX(titleTextId), layout[43]);
                this.startMoveDown(4, centerX(subTextId), layout[43] + Resources.sprites[5].getHeight() * 3 / 2);
                this.startMoveUp(8, centerX(footerTextId), layout[37]);
                this.startMoveUp(15, MainCanvas.centerX, layout[39]);
                break;
            case 7:
                if (this.winnerId == playerId) {
                    titleTextId = 90;
                } else if (this.winnerId == 2) {
                    titleTextId = 92;
                } else {
                    titleTextId = 91;
                }

                this.startMoveUp(3, centerX(titleTextId), layout[37]);
                this.startMoveUp(8, MainCanvas.centerX, MainCanvas.centerY * 3 / 2);
                MainCanvas.startEffect(12);
                break;
            case 8:
                this.introDone = false;
                this.actors[15][8] = 0;
                break;
            // Score board: actors 10 and 11 bring in the two pip rows, each with its player's text
            // next to it.
            case 9:
                titleTextId = 113;
                this.startMoveRight(3, centerX(titleTextId), layout[77] + Resources.sprites[25].getHeight() * 2);
                this.startMoveRight(11, layout[76], layout[77]);
                subTextId = 112;
                this.startMoveLeft(4, centerX(subTextId), layout[75] - Resources.sprites[25].getHeight() * 1);
                this.startMoveLeft(10, layout[74], layout[75]);
                Sound.play(11);
                break;
            // Wheel start: period 1 and countdown 1 turn it one slot per update, and targetIndex
            // -1 means the stop slot is still to be chosen.
            case 10:
                titleTextId = 94;
                subTextId = this.myTurn ? 112 : 113;
                this.startMoveRight(3, centerX(titleTextId), 2);
                this.startMoveLeft(4, centerX(subTextId), Resources.sprites[5].getHeight() * 120 / 100);
                this.startMoveLeft(9, layout[48], layout[49]);
                this.startMoveRight(10, layout[74], layout[75]);
                this.tick = 0;
                this.period = 1;
                this.countdown = this.period;
                this.targetIndex = -1;
                Sound.play(8);
                break;
            // Start of this player's turn. The pick modes bring the row panel back and show the
            // slot's title; the sub-games get a clean first step.
            case 11:
                switch(this.mode) {
                    case 1:
                    case 11:
                    case 21:
                        this.slideDown(10);
                        this.slideDown(11);
                        this.startMoveRight(0, 0, 0);
                        titleTextId = this.getWheelSlot() + 70;
                        this.startMoveLeft(3, centerX(titleTextId), layout[37]);
                        break;
                    case 31:
                        this.enterPhase(10);
                        break;
                    case 41:
                        this.startMoveRight(11, layout[76], layout[77]);
                        footerTextId = -1;
                        break;
                    case 51:
                        this.actors[9][8] = 0;
                        this.subStep = 0;
                        break;
                    case 61:
                        this.subStep = 0;
                        this.actors[9][8] = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                // Entry 7 is added to 104 to pick the footer text, and entry 6 selects the round's
                // title through getRoundTitleFor.
                titleTextId = matchInfo[0] == playerId ? 114 : 115;
                subTextId = getRoundTitleFor(matchInfo[6]);
                footerTextId = 104 + matchInfo[7];
                this.startMoveDown(3, centerX(titleTextId), layout[37]);
                this.startMoveDown(4, centerX(subTextId), layout[39]);
                this.startMoveUp(8, centerX(footerTextId), layout[43]);
                if (this.winnerId == playerId) {
                    Sound.play(9);
                } else {
                    Sound.play(10);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Enters a higher-or-lower phase and starts its texts and animations; phases 13 and 15 also
     * judge the guess.
     */
    private void enterPhase(int newPhase) {
        this.phase = newPhase;
        switch(newPhase) {
            case 10:
                this.correctCount = 0;
                this.choice = 0;
                this.round = 0;
                // The marker stays hidden until a correct guess places it.
                this.markerPos[1] = this.markerPos[0] = -999;
                titleTextId = 69;
                this.slideLeft(9);
                this.slideLeft(10);
                this.startMoveRight(0, 0, 0);
                this.startMoveRight(3, centerX(titleTextId), layout[37]);
                Sound.play(11);
                break;
            case 11:
                this.slideLeft(3);
                promptTextId = 100;
                this.valueText = " " + CardData.valueString(picks[0], this.selectedRow) + " ";
                this.startMoveUp(5, centerX(promptTextId), layout[41]);
                this.startMoveDown(8, centerTextX(this.valueText), layout[43]);
                Sound.play(11);
                break;
            case 12:
                titleTextId = 101;
                subTextId = 76 + this.getWheelSlot();
                this.slideLeft(5);
                this.slideLeft(8);
                this.startMoveRight(3, centerX(titleTextId), layout[37]);
                this.startMoveRight(4, centerX(subTextId), layout[39]);
                // The option boxes, texts 102 and 103, come in at a quarter of the screen width.
                this.startMoveRight(13, MainCanvas.centerX / 2, layout[45]);
                this.startMoveRight(14, MainCanvas.centerX / 2, layout[47]);
                Sound.play(11);
                break;
            case 13:
            case 15:
                this.subStep = 0;
                // Phase 13 compares picks[1] with picks[0] on the selected row, and phase 15
                // compares picks[2] with picks[1]. Example in phase 13: picks[0] shows 7 and
                // picks[1] shows 4, so choice 1 is correct and choice 0 is not.
                int current = newPhase == 13 ? 0 : 1;
                this.guessCorrect = false;
                ++this.round;
                // choice 1 bets the next value is not higher, choice 0 that it is not lower
                if (this.choice == 1 && CardData.valueOf(picks[current + 1], this.selectedRow) <= CardData.valueOf(picks[current], this.selectedRow)) {
                    this.guessCorrect = true;
                } else if (this.choice == 0 && CardData.valueOf(picks[current + 1], this.selectedRow) >= CardData.valueOf(picks[current], this.selectedRow)) {
                    this.guessCorrect = true;
                }

                if (this.guessCorrect) {
                    ++this.correctCount;
                    footerTextId = 85;
                    this.startMoveRight(8, centerX(footerTextId), layout[43]);
                    this.slideLeft(0);
                    this.slideLeft(3);
                    this.slideLeft(4);
                    this.startMoveLeft(10, layout[74], layout[75]);
                    Sound.play(11);
                    // A correct guess leaves the phase running; updateHigherLower's subSteps then
                    // move it on to the next phase. A wrong guess goes straight to the summary
                    // phase 16.
                    return;
                }

                this.enterPhase(16);
                break;
            case 14:
                // The first correct guess earns a pip here; a second correct guess earns none in
                // this method.
                ++this.myScore;
                subTextId = 76 + this.getWheelSlot();
                this.startMoveRight(4, centerX(subTextId), layout[39]);
                this.slideRight(8);
                break;
            // Title by result: 105 for one correct guess, 106 for two, 104 for none.
            case 16:
                if (this.correctCount == 1) {
                    titleTextId = 105;
                } else if (this.correctCount == 2) {
                    titleTextId = 106;
                } else {
                    titleTextId = 104;
                }

                // guessCorrect is false only after a wrong guess, since a second correct guess
                // also ends in phase 16.
                footerTextId = this.guessCorrect ? 85 : 86;
                this.slideLeft(4);
                this.slideLeft(13);
                this.slideLeft(14);
                this.startMoveRight(3, centerX(titleTextId), layout[37]);
                this.startMoveRight(8, centerX(footerTextId), layout[43]);
                this.startMoveRight(0, 0, 0);
                Sound.play(11);
                break;
            default:
                break;
        }

    }

    /**
     * True once the actor's own tick count has reached the given number; callers reset the count
     * to start a new wait.
     */
    private boolean hasWaited(int index, int ticks) {
        return this.actors[index][8] >= ticks;
    }

    /**
     * True once the count reaches the actor's tick limit; with limit 0, as startMove sets, it is
     * true at once.
     */
    private boolean isReady(int index) {
        return this.actors[index][8] >= this.actors[index][9];
    }

    /**
     * Reads the higher-or-lower choice and returns true on a confirm. A tap on an option box
     * selects it, and a tap on the already selected box confirms. UP or DOWN toggles the choice
     * and FIRE confirms. Every call also places the marker beside the chosen option.
     */
    private boolean pollSelect() {
        if (Settings.touchEnabled) {
            for(int option = 0; option < 2; ++option) {
                int optionX = this.actors[13 + option][0];
                int optionY = this.actors[13 + option][1];
                int frameWidth = Resources.sprites[5].frameWidth(0);
                int frameHeight = Resources.sprites[5].getHeight();
                // The hit box runs from one frame cell left of the option's x to one cell past its
                // recorded right edge, and is one frame high.
                if (MainCanvas.pointerIn(optionX - frameWidth, optionY, this.optionRight[option] + frameWidth, optionY + frameHeight)) {
                    if (this.choice == option) {
                        return true;
                    }

                    this.choice = option;
                }
            }
        }

        // The keys toggle between the two options. Only FIRE confirms.
        if (App.isKeyPressed(Canvas.UP) || App.isKeyPressed(Canvas.DOWN)) {
            App.clearKeys();
            this.choice = (this.choice + 1) % 2;
            Sound.play(4);
        }

        // The marker sits two and a half marker widths left of option 14's x, centred vertically
        // on the chosen option's box.
        this.markerPos[0] = this.actors[14][0] - Resources.sprites[24].getWidth() * 5 / 2;
        if (this.choice == 0) {
            this.markerPos[1] = this.actors[13][1] + (Resources.sprites[5].getHeight() - Resources.sprites[24].getHeight()) / 2;
        } else {
            this.markerPos[1] = this.actors[14][1] + (Resources.sprites[5].getHeight() - Resources.sprites[24].getHeight()) / 2;
        }

        if (App.isKeyPressed(Canvas.FIRE)) {
            App.clearKeys();
            Sound.play(3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns keys, taps and drags into list or description actions. In list mode it moves the
     * selection with wrap-around and keeps the row window around it; in text mode it scrolls
     * lines; a toggle switches between the two. Nothing is read in the intro states 5 and 8.
     */
    private void handleInput() {
        boolean next = false;
        boolean previous = false;
        boolean showList = false;
        boolean showText = false;
        int tappedRow = -1;
        if (this.state != 5 && this.state != 8) {
            if (Settings.touchEnabled) {
                int toggleWidth = Resources.sprites[17].getWidth() / 2;
                int toggleHeight = Resources.sprites[17].getHeight();
                // In text mode the left half of the toggle sprite is hit, in list mode the right
                // half. The box runs from two sprite heights above its top down to its bottom.
                int toggleX = layout[10] + layout[0];
                int toggleY = layout[11] + layout[1];
                if (this.listMode) {
                    toggleX += toggleWidth;
                } else {
                    // Arrow positions come from the last text-mode paint in drawRow; -1 means no
                    // arrows were placed.
                    if (ScrollArrows.down[0] != -1) {
                        if (MainCanvas.pointerIn(ScrollArrows.down[0] - ScrollArrows.halfWidth, ScrollArrows.down[1] - ScrollArrows.halfHeight, ScrollArrows.down[0] + ScrollArrows.halfWidth, ScrollArrows.down[1] + ScrollArrows.halfHeight)) {
                            next = true;
                        } else {
                            next = false;
                        }
                    }

                    if (ScrollArrows.up[0] != -1) {
                        if (MainCanvas.pointerIn(ScrollArrows.up[0] - ScrollArrows.halfWidth, ScrollArrows.up[1] - ScrollArrows.halfHeight, ScrollArrows.up[0] + ScrollArrows.halfWidth, ScrollArrows.up[1] + ScrollArrows.halfHeight)) {
                            previous = true;
                        } else {
                            previous = false;
                        }
                    }
                }

                if (MainCanvas.pointerIn(toggleX, toggleY - toggleHeight * 2, toggleX + toggleWidth, toggleY + toggleHeight)) {
                    // Both flags are set, and only the one matching the current mode is used
                    // below, so a tap toggles.
                    showText = true;
                    showList = true;
                }

                if (dragging) {
                    if (!MainCanvas.pointerDown) {
                        dragging = false;
                        int listTop = layout[21] + layout[1];
                        int rowHeight = layout[23] + rowSpacing;
                        // A release within one row step of the press counts as a tap. Example:
                        // list top 200, row step 20 and release at 245 give row 2, the third
                        // visible row.
                        if (Math.abs(dragStart - App.pointerPos) < rowHeight) {
                            // The tapped row is counted from the top of the visible list; a release
                            // below it counts on its last row. It is offset by firstRow later, when
                            // the selection is set.
                            tappedRow = Math.min((App.pointerPos - listTop) / rowHeight, this.visibleRows - 1);
                        }
                    } else {
                        int rowHeight = layout[23] + rowSpacing;
                        // A drag longer than one row step gives one step, and dragDelta is then
                        // zeroed so the next step needs another row's worth. The same drag
                        // direction moves the list selection and the text in opposite ways.
                        if (MainCanvas.dragDelta > rowHeight) {
                            if (this.listMode) {
                                next = true;
                            } else {
                                previous = true;
                            }
                        } else if (MainCanvas.dragDelta < -rowHeight) {
                            if (this.listMode) {
                                previous = true;
                            } else {
                                next = true;
                            }
                        }

                        if (previous || next) {
                            MainCanvas.dragDelta = 0;
                        }
                    }
                } else {
                    // A press inside the list box, one row sprite wide and visibleRows sprites
                    // high, starts a drag.
                    int listWidth = Resources.sprites[15].getWidth();
                    int listBoxHeight = Resources.sprites[15].getHeight() * this.visibleRows;
                    int listX = layout[20] + layout[0];
                    int listY = layout[21] + layout[1];
                    if (MainCanvas.pointerIn(listX, listY, listX + listWidth, listY + listBoxHeight)) {
                        dragging = true;
                        dragStart = App.pointerPos;
                    }
                }
            }

            if (App.isKeyPressed(Canvas.DOWN)) {
                next = true;
            } else if (App.isKeyPressed(Canvas.UP)) {
                previous = true;
            }

            if (this.listMode) {
                if (App.isKeyPressed(Canvas.RIGHT)) {
                    showText = true;
                }
            } else if (App.isKeyPressed(Canvas.LEFT)) {
                showList = true;
            }

            // Keys are cleared once an action is taken so a held press is not read again on the
            // next tick.
            if (previous || next || showList || showText) {
                App.clearKeys();
            }

            if (this.listMode) {
                if (showText) {
                    this.listMode = false;
                    this.textScroll = 0;
                    Sound.play(5);
                    return;
                }

                if (previous) {
                    App.clearKeys();
                    // Moving up wraps from row 0 to the last row; adding rowCount before the
                    // modulo keeps the result non-negative. Example with 8 rows and 5 visible: row
                    // 0 becomes 7, and the window jumps to rows 3 to 7.
                    this.selectedRow = (this.selectedRow + CardData.rowCount() - 1) % CardData.rowCount();
                    if (this.selectedRow < this.firstRow) {
                        --this.firstRow;
                        --this.lastRow;
                    }

                    if (this.selectedRow > this.lastRow) {
                        this.lastRow = this.selectedRow;
                        this.firstRow = this.lastRow - this.visibleRows + 1;
                    }

                    Sound.play(4);
                }

                if (next) {
                    App.clearKeys();
                    // Moving down wraps from the last row to 0, which puts the window back at the
                    // top.
                    this.selectedRow = (this.selectedRow + 1) % CardData.rowCount();
                    if (this.selectedRow > this.lastRow) {
                        ++this.firstRow;
                        ++this.lastRow;
                    }

                    if (this.selectedRow < this.firstRow) {
                        this.firstRow = 0;
                        this.lastRow = this.visibleRows - 1;
                    }

                    Sound.play(4);
                }

                // A tapped row counts from the top of the window.
                if (tappedRow != -1) {
                    this.selectedRow = tappedRow + this.firstRow;
                    Sound.play(4);
                }
            } else {
                if (showList) {
                    this.listMode = true;
                    Sound.play(5);
                    return;
                }

                // The text scrolls one line per step and stops once the last line is shown; the
                // return keeps previous from also being applied.
                if (next) {
                    if (this.textScroll < descLines - this.visibleRows) {
                        ++this.textScroll;
                    }

                    Sound.play(4);
                    return;
                }

                if (previous) {
                    if (this.textScroll > 0) {
                        --this.textScroll;
                    }

                    Sound.play(4);
                }
            }

        }
    }

    /**
     * Maps each mode pair to a wheel slot from 0 to 5 and any other mode to -1. The slot is where
     * the wheel stops and chooses texts 70 + slot and 76 + slot.
     */
    private int getWheelSlot() {
        switch(this.mode) {
            case 11:
            case 12:
                return 0;
            case 21:
            case 22:
                return 2;
            case 31:
            case 32:
                return 4;
            case 41:
            case 42:
                return 1;
            case 51:
            case 52:
                return 5;
            case 61:
            case 62:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Text id for the round kind in byte 6 of the match record; -1 for any other kind, which draws
     * no text.
     */
    private static int getRoundTitleFor(int kind) {
        switch(kind) {
            case 3:
                return 67;
            case 21:
                return 70;
            case 31:
                return 72;
            case 41:
                return 74;
            case 51:
                return 71;
            case 61:
                return 75;
            case 71:
                return 73;
            default:
                return -1;
        }
    }

    /**
     * Confirms only in list mode, by FIRE or by a tap on the cursor's row box from the last paint.
     * cursorX -1 means the cursor has not been drawn yet. Keys are cleared when it confirms.
     */
    private boolean checkConfirm() {
        boolean confirmed = false;
        if (!this.listMode) {
            return false;
        } else {
            if (Settings.touchEnabled) {
                int rowWidth = Resources.sprites[15].getWidth();
                int rowHeight = Resources.sprites[15].getHeight();
                int rowX = this.cursorX;
                int rowY = this.cursorY;
                if (rowX != -1 && MainCanvas.pointerIn(rowX, rowY, rowX + rowWidth, rowY + rowHeight)) {
                    confirmed = true;
                }
            }

            if (App.isKeyPressed(Canvas.FIRE)) {
                confirmed = true;
            }

            if (confirmed) {
                App.clearKeys();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Moves an actor without changing its motion, target or tick count.
     */
    private void setPosition(int index, int[] position) {
        this.actors[index][0] = position[0];
        this.actors[index][1] = position[1];
    }

    private void setPositionXY(int index, int x, int y) {
        this.actors[index][0] = x;
        this.actors[index][1] = y;
    }

    /**
     * Starts motion 0 toward the target with the count at 0 and no tick limit. The position is
     * left as it is, so a caller or the variants below must set the start.
     */
    private void startMove(int index, int targetX, int targetY) {
        this.actors[index][2] = targetX;
        this.actors[index][3] = targetY;
        this.actors[index][10] = 0;
        this.actors[index][9] = this.actors[index][8] = 0;
    }

    /**
     * Starts the actor on the target's row at least two screen widths to its left, plus
     * MainCanvas.random(two widths), so items entering together arrive at different times. The
     * Right, Up and Down variants do the same from the right, from above and from below, the last
     * two by at least one screen height.
     */
    private void startMoveLeft(int index, int targetX, int targetY) {
        this.startMove(index, targetX, targetY);
        this.actors[index][0] = targetX - MainCanvas.width * 2 - MainCanvas.random(MainCanvas.width * 2);
        this.actors[index][1] = targetY;
    }

    private void startMoveRight(int index, int targetX, int targetY) {
        this.startMove(index, targetX, targetY);
        this.actors[index][0] = targetX + MainCanvas.width * 2 + MainCanvas.random(MainCanvas.width * 2);
        this.actors[index][1] = targetY;
    }

    private void startMoveUp(int index, int targetX, int targetY) {
        this.startMove(index, targetX, targetY);
        this.actors[index][0] = targetX;
        this.actors[index][1] = targetY - MainCanvas.height * 1 - MainCanvas.random(MainCanvas.height * 1);
    }

    private void startMoveDown(int index, int targetX, int targetY) {
        this.startMove(index, targetX, targetY);
        this.actors[index][0] = targetX;
        this.actors[index][1] = targetY + MainCanvas.height * 1 + MainCanvas.random(MainCanvas.height * 1);
    }

    /**
     * Switches an actor to motion 2 with the given acceleration and speed for at most the given
     * ticks, after which updateActor leaves it where it stopped.
     */
    private void setMotion(int index, int accelX, int accelY, int speedX, int speedY, int ticks) {
        int[] actor = this.actors[index];
        actor[8] = 0;
        actor[9] = ticks;
        actor[10] = 2;
        actor[4] = speedX;
        actor[5] = speedY;
        actor[6] = accelX;
        actor[7] = accelY;
    }

    /**
     * Sends an actor off screen in 30 ticks. slideLeft gives a rightward start speed with leftward
     * acceleration, so the actor moves briefly right before speeding off left; slideRight mirrors
     * it.
     */
    private void slideLeft(int index) {
        this.setMotion(index, -5 - MainCanvas.random(4), 0, 10 + MainCanvas.random(5), 0, 30);
    }

    private void slideRight(int index) {
        this.setMotion(index, 5 + MainCanvas.random(4), 0, -10 - MainCanvas.random(5), 0, 30);
    }

    /**
     * The actor rises a little, then falls off the bottom within its 30 ticks.
     */
    private void slideDown(int index) {
        this.setMotion(index, 0, 5 + MainCanvas.random(4), 0, -10 - MainCanvas.random(5), 30);
    }

    /**
     * Draws sprite 19 at the origin and two copies of sprite 20 at the top corners. The right box
     * has text 82 to its left and roundNumber inside; the left box has text 81 and cardCount.
     */
    private static void drawHud(Graphics graphics, int cardCount, int roundNumber) {
        TextUtil font = Resources.fonts[2];
        int[] base = new int[]{0, 0};
        int[] pos = new int[2];
        // Width of text 82 in font 2, used to place it 3 pixels left of the right box.
        int labelWidth = font.width(font.encode(App.getText(82)));
        drawSprite(graphics, 19, base, base);
        int rightX = pos[0] = MainCanvas.width - Resources.sprites[20].getWidth();
        pos[1] = 1;
        drawSprite(graphics, 20, base, pos);
        pos[0] = pos[0] - labelWidth - 3;
        pos[1] = layout[29];
        drawTextById(graphics, 82, 2, base, pos, 0);
        if (MainCanvas.width > 240) {
            pos[0] = MainCanvas.width - Resources.sprites[20].getWidth() / 2 - 2;
        } else {
            pos[0] = layout[26];
        }

        pos[0] = rightX + Resources.sprites[20].getWidth() / 2;
        pos[1] = layout[27];
        drawTextAt(graphics, "" + roundNumber, 2, base, pos, 3);
        pos[1] = 1;
        pos[0] = 1;
        drawSprite(graphics, 20, base, pos);
        pos[0] = layout[34];
        pos[1] = layout[35];
        drawTextById(graphics, 81, 2, base, pos, 0);
        pos[0] = layout[32];
        pos[1] = layout[33];
        drawTextAt(graphics, "" + cardCount, 2, base, pos, 3);
    }

    /**
     * Draws text in a box made of sprite 5's cells: a left cap one cell before x, middle cells
     * across the box and a right cap at its end, with the text centred inside. Returns the right
     * cap's x, which callers use as the box's right edge.
     */
    private static int drawCenteredText(Graphics graphics, String text, int x, int y) {
        Sprite frame = Resources.sprites[5];
        int halfHeight = frame.getHeight() / 2;
        int cellWidth = frame.frameWidth(0);
        int textWidth = Resources.fonts[2].width(Resources.fonts[2].encode(text));
        // The width is rounded to whole cells and always leaves room beside the text. Example with
        // 16-pixel cells: text 50 wide gives 66 / 16 * 16 = 64 and a text offset of 7; text 48
        // wide also gives 64.
        int boxWidth = (textWidth + cellWidth) / cellWidth * cellWidth;
        int textOffset = boxWidth - textWidth >> 1;
        // Example: with box 64 the middle cells go at 0, 16, 32 and 48 and the right cap at 64,
        // and x + 64 is returned.
        int cellX = -cellWidth;
        frame.drawCell(graphics, x + cellX, y + halfHeight, 0, 2);

        for(cellX += cellWidth; cellX < boxWidth; cellX += cellWidth) {
            frame.drawCell(graphics, x + cellX, y + halfHeight, 1, 2);
        }

        frame.drawCell(graphics, x + cellX, y + halfHeight, 2, 2);
        int textY = halfHeight + layout[93];
        Resources.fonts[2].drawString(graphics, text, x + textOffset, y + textY, 2);
        return x + cellX;
    }

    /**
     * Draws a text id through drawCenteredText; a negative id draws nothing and returns -1.
     */
    private static int drawTextIdAt(Graphics graphics, int textId, int x, int y) {
        if (textId < 0) {
            return -1;
        } else {
            return drawCenteredText(graphics, App.getText(textId), x, y);
        }
    }

    private static int drawTextIdCentered(Graphics graphics, int textId, int y) {
        return drawTextIdAt(graphics, textId, centerX(textId), y);
    }

    /**
     * Box width that drawCenteredText uses for the same text, so centerX and centerTextX place
     * boxes exactly as they are drawn.
     */
    private static int measureText(String text) {
        int cellWidth = Resources.sprites[5].frameWidth(0);
        return (Resources.fonts[2].width(Resources.fonts[2].encode(text)) + cellWidth) / cellWidth * cellWidth;
    }

    private static int textWidthOf(int textId) {
        if (textId < 0) {
            return 0;
        } else {
            return measureText(App.getText(textId));
        }
    }

    /**
     * x that centres a text id's box on screen; the shift halves the whole difference. Example:
     * width 240 and box 64 give 88.
     */
    private static int centerX(int textId) {
        return MainCanvas.width - textWidthOf(textId) >> 1;
    }

    private static int centerTextX(String text) {
        return MainCanvas.width - measureText(text) >> 1;
    }

    /**
     * x within sprite 8's first frame that centres the text in font 1; drawRow adds layout[8] to
     * it for the card name.
     */
    private static int centerLabelX(String text) {
        int textWidth = Resources.fonts[1].width(Resources.fonts[1].encode(text));
        return Resources.sprites[8].frameWidth(0) - textWidth >> 1;
    }

    /**
     * Draws the HUD, the row panel at actor 0 with every value shown, and a text at actor 3.
     */
    private void drawPanel(Graphics graphics, int textId) {
        drawHud(graphics, this.countPicks(), this.roundNumber);
        this.drawRow(graphics, picks[0], this.selectedRow, this.actors[0][0], this.actors[0][1], true, true, false, true);
        drawTextIdAt(graphics, textId, this.actors[3][0], this.actors[3][1]);
    }

    private void drawText(Graphics graphics) {
        this.drawPanel(graphics, titleTextId);
    }

    /**
     * An icon starting past the right edge is skipped; a missing sprite is replaced by a 30 by 5
     * filled bar.
     */
    private static void drawIconAt(Graphics graphics, int spriteId, int x, int y) {
        if (x <= MainCanvas.width) {
            if (Resources.sprites[spriteId] != null) {
                Resources.sprites[spriteId].draw(graphics, x, y, 0);
                return;
            }

            graphics.setColor(11579568);
            graphics.fillRect(x, y, 30, 5);
        }

    }

    /**
     * Three layers of icons scroll left at 31, 23 and 11 pixels per frameCounter tick, each
     * wrapping after a span of screen width plus icon widths. Java's remainder keeps the sign, so
     * x runs from the screen width down to width - span + 1 and then jumps back. Example: width
     * 240, far span 270, frameCounter 10: -310 % 270 = -40, so x is 200.
     */
    private static void drawFlyingIcons(Graphics graphics) {
        int screenWidth = MainCanvas.width;
        int farWidth = Resources.sprites[23] != null ? Resources.sprites[23].getWidth() : 30;
        int farSpan = MainCanvas.width + farWidth * 1;
        int farX = frameCounter * -31 % farSpan + screenWidth;
        drawIconAt(graphics, 23, farX, MainCanvas.centerY - MainCanvas.height / 32);
        drawIconAt(graphics, 23, farX, MainCanvas.centerY + MainCanvas.height / 32);
        int midWidth = Resources.sprites[22] != null ? Resources.sprites[22].getWidth() : 25;
        int midSpan = MainCanvas.width + midWidth * 3;
        int midX = frameCounter * -23 % midSpan + screenWidth;
        drawIconAt(graphics, 22, midX, MainCanvas.centerY - MainCanvas.height / 6);
        drawIconAt(graphics, 22, midX + midWidth * 1, MainCanvas.centerY - MainCanvas.height / 10);
        drawIconAt(graphics, 22, midX + midWidth * 2, MainCanvas.centerY - MainCanvas.height / 6);
        drawIconAt(graphics, 22, midX + midWidth * 2, MainCanvas.centerY + MainCanvas.height / 6);
        drawIconAt(graphics, 22, midX + midWidth * 1, MainCanvas.centerY + MainCanvas.height / 10);
        drawIconAt(graphics, 22, midX, MainCanvas.centerY + MainCanvas.height / 6);
        int nearWidth = Resources.sprites[21] != null ? Resources.sprites[21].getWidth() : 15;
        int nearSpan = MainCanvas.width + nearWidth * 3;
        int nearX = frameCounter * -11 % nearSpan + screenWidth;
        drawIconAt(graphics, 21, nearX, MainCanvas.centerY - MainCanvas.height / 3);
        drawIconAt(graphics, 21, nearX + nearWidth * 1, MainCanvas.centerY - MainCanvas.height / 4);
        drawIconAt(graphics, 21, nearX + nearWidth * 2, MainCanvas.centerY - MainCanvas.height / 3);
        drawIconAt(graphics, 21, nearX + nearWidth * 2, MainCanvas.centerY + MainCanvas.height / 3);
        drawIconAt(graphics, 21, nearX + nearWidth * 1, MainCanvas.centerY + MainCanvas.height / 4);
        drawIconAt(graphics, 21, nearX, MainCanvas.centerY + MainCanvas.height / 3);
    }

    /**
     * True for a point more than one screen outside the screen in any direction; drawCard skips
     * such points.
     */
    private static boolean isOffScreen(int x, int y) {
        return x < -MainCanvas.width || x > MainCanvas.width * 2 || y < -MainCanvas.height || y > MainCanvas.height * 2;
    }

    /**
     * Draws a card at base plus offset: its sprite, or a black box of layout[84] by layout[85]
     * with a grey border when the sprite is missing. With a detail line, the title sits half a
     * line down and the detail, in font 1, a line and a half down. Without one, the title is
     * centred vertically.
     */
    private static void drawCard(Graphics graphics, int spriteId, String title, String detail, int[] base, int[] offset) {
        int x = base[0] + offset[0];
        int y = base[1] + offset[1];
        if (!isOffScreen(x, y)) {
            int cardHeight;
            int cardWidth;
            if (Resources.sprites[spriteId] != null) {
                Resources.sprites[spriteId].draw(graphics, x, y, 0);
                cardWidth = Resources.sprites[spriteId].getWidth();
                cardHeight = Resources.sprites[spriteId].getHeight();
            } else {
                cardHeight = layout[85];
                cardWidth = layout[84];
                graphics.setColor(80, 80, 80);
                graphics.fillRect(x - 2, y - 2, cardWidth + 4, cardHeight + 4);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(x, y, cardWidth, cardHeight);
            }

            if (detail != null) {
                int lineHeight = Resources.fonts[2].lineHeight();
                int titleWidth = Resources.fonts[2].stringWidth(title);
                Resources.fonts[2].drawString(graphics, title, x + cardWidth / 2 - titleWidth / 2, y + lineHeight / 2, 0);
                int detailWidth = Resources.fonts[1].stringWidth(detail);
                Resources.fonts[1].drawString(graphics, detail, x + cardWidth / 2 - detailWidth / 2, y + 3 * lineHeight / 2, 0);
            } else {
                int lineHeight = Resources.fonts[2].lineHeight();
                int titleWidth = Resources.fonts[2].stringWidth(title);
                Resources.fonts[2].drawString(graphics, title, x + cardWidth / 2 - titleWidth / 2, y + cardHeight / 2 - lineHeight / 2, 0);
            }
        }

    }

    /**
     * Draws a box centred on the given x with two lines: text 112 with this player's pick count,
     * and text 113 with the rest of an even total. Example: cardCount 21 gives total 20, so 12
     * picks show 12 and 8.
     */
    private void drawScoreBox(Graphics graphics, int centerX, int y) {
        int boxWidth = Resources.sprites[26] != null ? Resources.sprites[26].getWidth() : layout[84];
        short boxHeight = layout[85];
        int total = CardData.cardCount() / 2 * 2;
        String mine = App.getText(112) + " : " + this.countPicks();
        String theirs = App.getText(113) + " : " + (total - this.countPicks());
        int boxX = centerX - boxWidth / 2;
        if (Resources.sprites[26] != null) {
            Resources.sprites[26].draw(graphics, boxX, y, 0);
        } else {
            graphics.setColor(80, 80, 80);
            graphics.fillRect(boxX - 2, y - 2, boxWidth + 4, boxHeight + 4);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(boxX, y, boxWidth, boxHeight);
        }

        int lineHeight = Resources.fonts[2].lineHeight();
        int mineWidth = Resources.fonts[2].stringWidth(mine);
        Resources.fonts[2].drawString(graphics, mine, boxX + boxWidth / 2 - mineWidth / 2, y + lineHeight / 2, 0);
        int theirsWidth = Resources.fonts[2].stringWidth(theirs);
        Resources.fonts[2].drawString(graphics, theirs, boxX + boxWidth / 2 - theirsWidth / 2, y + 3 * lineHeight / 2, 0);
    }

    /**
     * Draws a sprite at base plus offset and skips missing ones, except sprite 6, the full
     * background. On screens taller than 320, or when sprite 6 is missing, the screen is filled
     * black instead.
     */
    private static void drawSprite(Graphics graphics, int spriteId, int[] base, int[] offset) {
        if (Resources.sprites[spriteId] != null) {
            if (spriteId == 6 && MainCanvas.height > 320) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
            } else {
                Resources.sprites[spriteId].draw(graphics, base[0] + offset[0], base[1] + offset[1], 0);
            }
        } else if (spriteId == 6) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        }

    }

    /**
     * Draws text whose box may be at most 92% of sprite 8's width, scrolling it when it is longer;
     * null text draws nothing.
     */
    private static void drawTextAt(Graphics graphics, String text, int fontId, int[] base, int[] offset, int anchor) {
        if (text != null) {
            byte[] encoded = Resources.fonts[fontId].encode(text);
            int maxWidth = Resources.sprites[8].getWidth() * 92 / 100;
            drawBytes(graphics, fontId, encoded, base[0] + offset[0], base[1] + offset[1], maxWidth, anchor);
        }
    }

    private static void drawTextById(Graphics graphics, int textId, int fontId, int[] base, int[] offset, int anchor) {
        drawTextAt(graphics, App.getText(textId), fontId, base, offset, anchor);
    }

    private static void drawBytes(Graphics graphics, int fontId, byte[] text, int x, int y, int maxWidth, int anchor) {
        drawScrolling(graphics, Resources.fonts[fontId], text, x, y, maxWidth, anchor);
    }

    /**
     * Text that fits is drawn with the given anchor. Longer text is clipped to the box, starting
     * 13% of its own width in, and drawn left-anchored at x plus scrollPhase's offset. The clip is
     * then reset to the full screen.
     */
    private static void drawScrolling(Graphics graphics, TextUtil font, byte[] text, int x, int y, int maxWidth, int anchor) {
        if (font != null) {
            int textWidth;
            if ((textWidth = font.width(text)) <= maxWidth) {
                font.drawEncoded(graphics, text, x, y, anchor, false);
            } else {
                // too wide: clip to the box and slide the text back and forth
                int inset = font.width(text) * 13 / 100;
                graphics.setClip(x + inset, 0, maxWidth - inset, MainCanvas.height);
                font.drawEncoded(graphics, text, x + scrollPhase(textWidth, maxWidth, 5000), y, 0, false);
                graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
            }
        }
    }

    /**
     * Returns a horizontal offset that sweeps back and forth with MainCanvas.time, as a triangle
     * wave over the period. The time in the period is folded at its half, so it rises and then
     * falls, and a quarter period is subtracted to centre it. Example: text 300, box 200, period
     * 5000 give range 340 and 140 to spare; time 0 gives -70 and time 2500 gives 70. Narrower text
     * gets 0.
     */
    private static int scrollPhase(int textWidth, int boxWidth, int period) {
        if (textWidth >= boxWidth) {
            int range = textWidth + boxWidth / 5;
            int halfPeriod = period >> 1;
            long phaseTime;
            if ((phaseTime = MainCanvas.time % period) > halfPeriod) {
                phaseTime = halfPeriod - phaseTime % halfPeriod;
            }

            return (int)((phaseTime - (halfPeriod >> 1)) * (range - boxWidth) / halfPeriod);
        }

        return 0;
    }

    /**
     * Encodes the text and stores how many lines it wraps to at wrapWidth.
     */
    private static void loadText(String text, int wrapWidth, int fontId) {
        descText = Resources.fonts[fontId].encode(text);
        descLines = Resources.fonts[fontId].wrap(descText, wrapWidth);
    }

    /**
     * Draws a card picture through the two-entry cache keyed by card id. With images on, a new
     * id's picture is decoded from CardData.imageData and scaled once. Otherwise sprite 39 + id is
     * loaded, after unloading the sprite of the id held in entry 0.
     */
    private static void drawIconById(Graphics graphics, int iconId, int[] base, int[] offset) {
        if (MainCanvas.useImages) {
            Image image;
            if (iconId == imageIds[0]) {
                image = images[0];
            } else if (iconId == imageIds[1]) {
                image = images[1];
            } else {
                Image raw = Image.createImage(CardData.imageData[iconId], 0, CardData.imageData[iconId].length);
                image = images[imageSlot] = MainCanvas.scaleImage(raw);
                imageIds[imageSlot] = iconId;
                imageSlot = 0;
            }

            graphics.drawImage(image, base[0] + offset[0], base[1] + offset[1], Graphics.TOP | Graphics.LEFT);
        } else {
            if (iconId != imageIds[0] && iconId != imageIds[1]) {
                if (imageIds[0] != -1) {
                    Resources.unloadSprite(39 + imageIds[0]);
                }

                Resources.loadSprite(39 + iconId);
                sprites[imageSlot] = Resources.sprites[39 + iconId];
                imageIds[imageSlot] = iconId;
                imageSlot = 0;
            }

            drawSprite(graphics, 39 + iconId, base, offset);
        }

    }

    /**
     * Draws sprite 38 at the panel origin from layout[0] and layout[1], shifted by the given
     * offset.
     */
    private static void drawFrame(Graphics graphics, int x, int y) {
        int[] base = new int[2];
        int[] offset = new int[]{x, y};
        int[] zero = new int[]{0, 0};
        base[0] = layout[0] + offset[0];
        base[1] = layout[1] + offset[1];
        drawSprite(graphics, 38, base, zero);
    }

    /**
     * Draws one card panel at (x, y) from layout[0] and layout[1]: picture, name, mode toggle, two
     * labels, and either the row list with its cursor or the scrolling description. It also
     * records cursorX, cursorY and the arrow positions, which checkConfirm and handleInput
     * hit-test on later ticks. Card id 127 draws nothing.
     */
    private void drawRow(Graphics graphics, byte cardId, int selected, int x, int y, boolean withValues, boolean withSelectedValue, boolean staticCursor, boolean withIcon) {
        int[] base = new int[2];
        int[] offset = new int[]{x, y};
        int[] zero = new int[]{0, 0};
        int[] pos = new int[2];
        boolean fixedCursor = false;
        int fixedCursorX = 0;
        int fixedCursorY = 0;
        Sprite arrows = Resources.sprites[2];
        // Arrow positions are cleared on every call, so only arrows from the latest text-mode
        // paint can be tapped.
        ScrollArrows.up[1] = -1;
        ScrollArrows.up[0] = -1;
        ScrollArrows.down[1] = -1;
        ScrollArrows.down[0] = -1;
        if (cardId != 127) {
            base[0] = layout[0] + offset[0];
            base[1] = layout[1] + offset[1];
            drawSprite(graphics, 8, base, zero);
            pos[0] = layout[2];
            pos[1] = layout[3];
            if (withIcon) {
                drawIconById(graphics, cardId, base, pos);
            }

            pos[0] = layout[6];
            pos[1] = layout[7];
            drawSprite(graphics, 9, base, pos);
            String name = CardData.nameOf(cardId);
            int[] namePos = new int[2];
            namePos[0] = centerLabelX(name) + layout[8];
            namePos[1] = layout[9];
            drawTextAt(graphics, name, 1, base, namePos, 0);
            pos[0] = layout[10];
            pos[1] = layout[11];
            // Sprite 17 in list mode, 18 in text mode.
            drawSprite(graphics, this.listMode ? 17 : 18, base, pos);
            pos[0] = layout[12];
            pos[1] = layout[13];
            drawTextById(graphics, 83, 0, base, pos, 0);
            pos[0] = layout[14];
            pos[1] = layout[15];
            drawTextById(graphics, 84, 0, base, pos, 0);
            if (this.listMode) {
                int selectedX = -1;
                int[] cell = new int[2];
                cell[0] = layout[20];
                cell[1] = layout[21] - listScroll;

                for(int row = this.firstRow; row < this.lastRow + 1; ++row) {
                    int background;
                    if (row % 2 == 0) {
                        background = 15;
                    } else {
                        background = 16;
                    }

                    drawSprite(graphics, background, base, cell);
                    pos[0] = cell[0] + layout[16];
                    pos[1] = cell[1] + layout[17] + rowSpacing / 2;
                    drawTextAt(graphics, CardData.rowLabel(row), 0, base, pos, 0);
                    pos[0] = cell[0] + layout[18];
                    pos[1] = cell[1] + layout[19] + rowSpacing / 2;
                    // Values are drawn only when withValues is set. The selected row's value also
                    // needs withSelectedValue, which callers switch on and off to blink it.
                    if ((withSelectedValue || row != selected) && withValues) {
                        drawTextAt(graphics, CardData.valueString(cardId, row), 0, base, pos, 8);
                    }

                    if (row == selected) {
                        selectedX = base[0] + cell[0];
                        int targetY = base[1] + cell[1];
                        // The cursor jumps to its row the first time. In state 3, while the screen
                        // is not frozen, it follows the row exactly, or moves 10000 down, out of
                        // view, once the result text is up.
                        if (this.cursorY == -1) {
                            this.cursorY = targetY;
                        } else {
                            if (this.state == 3 && !MainCanvas.frozen) {
                                if (subTextId != -1) {
                                    this.cursorY = 10000;
                                } else {
                                    this.cursorY = targetY;
                                }
                            } else if (this.cursorY < targetY) {
                                targetY += 3;
                            } else if (this.cursorY > targetY) {
                                targetY -= 3;
                            }

                            this.cursorY += (targetY - this.cursorY) / 3;
                        }
                    }

                    // Each row steps down by the row step and across by layout[22].
                    cell[0] += layout[22];
                    cell[1] += layout[23] + rowSpacing;
                }

                // With a live cursor, sprite 10 is drawn on the row and changes frame every 4
                // ticks over 4 frames. Otherwise sprite 11 is drawn last, over the rest of the
                // panel.
                if (!staticCursor && Resources.sprites[10] != null) {
                    if (selectedX != -1) {
                        this.cursorX = selectedX;
                        Resources.sprites[10].drawCell(graphics, selectedX, this.cursorY, (frameCounter >> 2) % 4, 0);
                        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                    }
                } else if (selectedX != -1) {
                    fixedCursor = true;
                    fixedCursorX = selectedX + Resources.sprites[11].getWidth() / 4;
                    fixedCursorX -= 5;
                    graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                    fixedCursorY = this.cursorY + Resources.sprites[11].getHeight() / 4;
                }
            } else {
                // Text mode: the description area is visibleRows lines high and is scrolled by
                // textScroll lines.
                int lineHeight = Resources.fonts[0].lineHeight();
                int boxHeight = lineHeight * this.visibleRows;
                int scrollY = lineHeight * this.textScroll;
                // the arrows blink between two frame sets
                int arrowFrame = MainCanvas.frameCount % 23 > 16 ? 0 : 2;
                int arrowWidth = arrows.frameWidth(0);
                int arrowHeight = arrows.frameHeight(0);
                int wrapWidth;
                int boxWidth;
                // Wrap width is 80% of the cursor sprite's width, or 70% of the panel's when that
                // sprite is missing.
                if (Resources.sprites[10] != null) {
                    wrapWidth = Resources.sprites[10].getWidth() * 80 / 100;
                    boxWidth = Resources.sprites[10].getWidth();
                } else {
                    wrapWidth = Resources.sprites[8].getWidth() * 70 / 100;
                    boxWidth = layout[94];
                }

                loadText(CardData.description(cardId), wrapWidth, 0);
                pos[0] = layout[20];
                pos[1] = layout[21];
                int textX = pos[0] + base[0] + MainCanvas.width / 32;
                int textY = pos[1] + base[1];
                int boxX = base[0] + layout[20];
                int boxY = base[1] + layout[21];
                ScrollArrows.up[0] = boxX + boxWidth - arrowWidth / 2;
                ScrollArrows.up[1] = boxY + arrowHeight / 2;
                ScrollArrows.down[0] = boxX + boxWidth - arrowWidth / 2;
                ScrollArrows.down[1] = boxY + boxHeight - arrowHeight / 2;
                // Arrows appear only when the description has more lines than fit. With frame set
                // 2 they are drawn under the text, with frame set 0 over it.
                if (arrowFrame != 0 && descLines > this.visibleRows) {
                    arrows.drawCell(graphics, ScrollArrows.up[0], ScrollArrows.up[1], 4 + arrowFrame, 0);
                    arrows.drawCell(graphics, ScrollArrows.down[0], ScrollArrows.down[1], 5 + arrowFrame, 0);
                }

                Resources.fonts[0].drawWrapped(graphics, descText, textX, textY, 0, boxHeight, scrollY, 0);
                graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
                if (arrowFrame == 0 && descLines > this.visibleRows) {
                    arrows.drawCell(graphics, ScrollArrows.up[0], ScrollArrows.up[1], 4 + arrowFrame, 0);
                    arrows.drawCell(graphics, ScrollArrows.down[0], ScrollArrows.down[1], 5 + arrowFrame, 0);
                }
            }

            if (fixedCursor) {
                Resources.sprites[11].draw(graphics, fixedCursorX, fixedCursorY, 3);
            }

        }
    }

    /**
     * x of pip column n: start layout[78] plus n steps of layout[80].
     */
    private static int columnX(int column) {
        return column * layout[80] + layout[78];
    }

    /**
     * Draws the pip row background at the actor, then count pips from column 0.
     */
    private void drawPips(Graphics graphics, int index, int count) {
        Resources.sprites[25].draw(graphics, this.actors[index][0], this.actors[index][1], 0);

        for(int pip = 0; pip < count; ++pip) {
            Resources.sprites[24].draw(graphics, this.actors[index][0] + columnX(pip), this.actors[index][1] + layout[79], 0);
        }

    }

    /**
     * Draws the wheel at actor 9 and lights the frameIndex slot with that slot's sprite. When that
     * sprite is missing, it uses sprite 11 at layout[62 + 2 * slot]. With blink set, the light is
     * hidden for 2 of every 4 ticks of actor 9.
     */
    private void drawWheel(Graphics graphics, boolean blink) {
        int[] offset = new int[2];
        int spriteId = -1;
        boolean visible = true;
        int anchor = 0;
        int wheelX = this.actors[9][0];
        int wheelY = this.actors[9][1];
        Resources.sprites[34].draw(graphics, wheelX, wheelY, 0);
        if (blink && this.actors[9][8] % 4 > 1) {
            visible = false;
        }

        if (visible) {
            if (this.frameIndex == 0) {
                spriteId = 28;
                offset[0] = layout[52];
                offset[1] = layout[53];
            } else if (this.frameIndex == 1) {
                spriteId = 32;
                offset[0] = layout[50];
                offset[1] = layout[51];
            } else if (this.frameIndex == 2) {
                spriteId = 31;
                offset[0] = layout[58];
                offset[1] = layout[59];
            } else if (this.frameIndex == 3) {
                spriteId = 30;
                offset[0] = layout[56];
                offset[1] = layout[57];
            } else if (this.frameIndex == 4) {
                spriteId = 29;
                offset[0] = layout[60];
                offset[1] = layout[61];
            } else if (this.frameIndex == 5) {
                spriteId = 33;
                offset[0] = layout[54];
                offset[1] = layout[55];
            }

            if (Resources.sprites[spriteId] == null) {
                spriteId = 11;
                offset[0] = layout[62 + this.frameIndex * 2 + 0];
                offset[1] = layout[62 + this.frameIndex * 2 + 1];
                anchor = 3;
            }

            Resources.sprites[spriteId].draw(graphics, wheelX + offset[0], wheelY + offset[1], anchor);
        }
    }

    /**
     * Draws the intro that updateIntro sequences, using the same step: this player's row and
     * value, then the other's, both rows racing past, and the winning row with a blinking title
     * card. Byte 1 of the match record is the compared row, and bytes 2 and 3 are the cards of
     * players 0 and 1.
     */
    private void drawIntro(Graphics graphics) {
        byte myCard;
        byte otherCard;
        if (playerId == 0) {
            myCard = matchInfo[2];
            otherCard = matchInfo[3];
        } else {
            myCard = matchInfo[3];
            otherCard = matchInfo[2];
        }

        String myLine = CardData.rowLabel(matchInfo[1]) + " " + CardData.valueString(myCard, matchInfo[1]);
        String otherLine = CardData.rowLabel(matchInfo[1]) + " " + CardData.valueString(otherCard, matchInfo[1]);
        int[] base = new int[]{0, 0};
        int[] offset = new int[]{0, 0};
        drawSprite(graphics, 6, this.origin, this.origin);
        int ticks = this.actors[15][8];
        this.selectedRow = matchInfo[1];
        switch(step) {
            case 0:
            case 1:
            case 2:
                // This player's value blinks, shown for 2 of every 4 ticks.
                this.drawRow(graphics, myCard, matchInfo[1], this.actors[0][0], this.actors[0][1], true, ticks % 4 < 2, true, true);
                if (step > 0) {
                    int cardWidth = Resources.sprites[26] != null ? Resources.sprites[26].getWidth() : layout[84];
                    base[0] = this.actors[0][0];
                    base[1] = this.actors[0][1];
                    offset[0] = layout[0] + (Resources.sprites[8].getWidth() - cardWidth) / 2;
                    offset[1] = layout[1] + layout[21];
                    offset[1] += layout[91];
                    drawCard(graphics, 26, App.getText(112), myLine, base, offset);
                }
                break;
            case 3:
                int frame = -1;
                if (Resources.sprites[35] != null) {
                    Resources.sprites[35].draw(graphics, layout[86], layout[87], 0);
                }

                drawFlyingIcons(graphics);
                // A four-frame animation starts at tick 5, changes every 2 ticks and holds its
                // last frame from tick 11.
                if (ticks > 10) {
                    frame = 3;
                } else if (ticks > 8) {
                    frame = 2;
                } else if (ticks > 6) {
                    frame = 1;
                } else if (ticks > 4) {
                    frame = 0;
                }

                if (frame >= 0 && Resources.sprites[36] != null) {
                    Resources.sprites[36].drawCell(graphics, layout[88], layout[89], frame, 0);
                }
                break;
            case 4:
            case 5:
                int cardWidth = Resources.sprites[27] != null ? Resources.sprites[27].getWidth() : layout[84];
                base[0] = this.actors[1][0];
                base[1] = this.actors[1][1];
                offset[0] = layout[0] + (Resources.sprites[8].getWidth() - cardWidth) / 2;
                offset[1] = layout[1] + layout[21];
                offset[1] += layout[91];
                drawFlyingIcons(graphics);
                if (Resources.sprites[35] != null) {
                    Resources.sprites[35].draw(graphics, layout[86], layout[87], 0);
                }

                this.drawRow(graphics, otherCard, matchInfo[1], this.actors[1][0], this.actors[1][1], false, false, true, true);
                drawCard(graphics, 27, App.getText(113), otherLine, base, offset);
                break;
            case 6:
            case 7:
                drawFlyingIcons(graphics);
                if (Resources.sprites[35] != null) {
                    Resources.sprites[35].draw(graphics, layout[86], layout[87], 0);
                }

                // The row drawn second lies on top, so the winner's row covers the other.
                if (this.winnerId == playerId) {
                    this.drawRow(graphics, otherCard, matchInfo[1], this.actors[1][0], this.actors[1][1], false, false, false, false);
                    this.drawRow(graphics, myCard, matchInfo[1], this.actors[0][0], this.actors[0][1], false, false, false, false);
                } else {
                    this.drawRow(graphics, myCard, matchInfo[1], this.actors[0][0], this.actors[0][1], false, false, false, false);
                    this.drawRow(graphics, otherCard, matchInfo[1], this.actors[1][0], this.actors[1][1], false, false, false, false);
                }
                break;
            case 8:
            case 9:
                // Nothing is drawn during the first 3 ticks of steps 8 and 9.
                if (ticks < 3) {
                    return;
                }

                if (Resources.sprites[35] != null) {
                    Resources.sprites[35].draw(graphics, layout[86], layout[87], 0);
                }

                if (this.winnerId == playerId) {
                    this.drawRow(graphics, myCard, matchInfo[1], 0, 0, true, true, true, true);
                } else {
                    this.drawRow(graphics, otherCard, matchInfo[1], 0, 0, true, true, true, true);
                }

                // The banner is shown for 15 of every 20 ticks of actor 3.
                if (this.actors[3][8] % 20 > 4) {
                    int bannerWidth = Resources.sprites[27] != null ? Resources.sprites[27].getWidth() : layout[84];
                    base[1] = 0;
                    base[0] = 0;
                    offset[0] = MainCanvas.centerX - bannerWidth / 2;
                    offset[1] = this.actors[3][1];
                    drawCard(graphics, 27, App.getText(titleTextId), null, base, offset);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes into layout the x that centres the sprite on screen; a missing sprite leaves the
     * entry unchanged.
     */
    private static void centerSlotX(int spriteId, int slot) {
        if (Resources.sprites[spriteId] != null) {
            layout[slot] = (short)(MainCanvas.width - Resources.sprites[spriteId].getWidth() >> 1);
        }

    }

    /**
     * Draws the screen for the current state from the actor positions and text ids that update
     * set. First it recentres a few layout entries so they follow the widths of the loaded
     * sprites.
     */
    public final void paint(Graphics graphics) {
        centerSlotX(8, 0);
        centerSlotX(25, 74);
        centerSlotX(25, 76);
        centerSlotX(34, 48);
        switch(this.state) {
            case 0:
                drawSprite(graphics, 6, this.origin, this.origin);
                break;
            case 1:
                drawSprite(graphics, 6, this.origin, this.origin);
                drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                break;
            case 2:
                drawSprite(graphics, 6, this.origin, this.origin);
                this.drawText(graphics);
                break;
            case 3:
                drawSprite(graphics, 6, this.origin, this.origin);
                // While waiting, modes 2, 12, 22 and 62 show the row panel with its frame and
                // texts, mode 32 an animation, and modes 42 and 52 the wheel and pips of the steal
                // or bonus.
                switch(this.mode) {
                    case 2:
                    case 12:
                    case 22:
                    case 62:
                        drawHud(graphics, this.countPicks(), this.roundNumber);
                        // rows keep shuffling until the result is shown
                        if (!MainCanvas.frozen && subTextId == -1) {
                            this.selectedRow = MainCanvas.random(CardData.rowCount());
                        }

                        this.drawRow(graphics, picks[0], this.selectedRow, this.actors[0][0], this.actors[0][1], true, true, true, true);
                        drawFrame(graphics, this.actors[16][0], this.actors[16][1]);
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        if (this.actors[4][8] % 20 < 15) {
                            drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                        }
                        break;
                    case 32:
                        if (Resources.sprites[37] != null) {
                            Resources.sprites[37].drawCell(graphics, MainCanvas.centerX, this.actors[8][1] + MainCanvas.centerY / 2, this.actors[8][8] % 12, 0);
                        }

                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        break;
                    case 42:
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        this.drawWheel(graphics, true);
                        this.drawPips(graphics, 10, this.myScore);
                        this.drawPips(graphics, 11, this.opponentScore);
                        if (this.transferActive && this.subStep == 1) {
                            Resources.sprites[24].draw(graphics, this.actors[12][0], this.actors[12][1], 0);
                        }
                        break;
                    case 52:
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        this.drawWheel(graphics, true);
                        this.drawPips(graphics, 11, this.opponentScore);
                        if (this.subStep > 0) {
                            Resources.sprites[24].draw(graphics, this.actors[12][0], this.actors[12][1], 0);
                        }
                        break;
                    default:
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                }

                // The footer is shown for 14 of every 20 ticks of actor 8.
                if (this.actors[8][8] % 20 > 5) {
                    drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                }
                break;
            case 4:
                drawSprite(graphics, 6, this.origin, this.origin);
                // After sending from a pick mode, the row stays and a card carried by actor 2
                // shows the chosen row and value; text 99 is shown for 17 of every 23 ticks.
                switch(this.previousMode) {
                    case 1:
                    case 11:
                    case 21:
                        String choiceLine = CardData.rowLabel(this.selectedRow) + " : " + CardData.valueString(picks[0], this.selectedRow);
                        int[] cardOffset = new int[]{0, this.actors[2][1]};
                        this.drawRow(graphics, picks[this.round], this.selectedRow, this.actors[0][0], this.actors[0][1], true, true, false, true);
                        int[] cardBase = new int[2];
                        cardBase[0] = layout[82];
                        cardBase[1] = layout[83];
                        drawCard(graphics, 26, App.getText(110), choiceLine, cardBase, cardOffset);
                        break;
                    case 31:
                        this.drawRow(graphics, picks[this.round], this.selectedRow, this.actors[0][0], this.actors[0][1], true, true, false, true);
                        break;
                    default:
                        break;
                }

                if (this.actors[8][8] % 23 > 5) {
                    drawTextIdCentered(graphics, 99, layout[43] + this.actors[8][1]);
                }
                break;
            case 5:
                this.drawIntro(graphics);
                break;
            case 6:
                drawSprite(graphics, 6, this.origin, this.origin);
                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                if (this.actors[4][8] % 20 > 3) {
                    drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                }

                drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                this.drawScoreBox(graphics, this.actors[15][0], this.actors[15][1]);
                break;
            case 7:
                // State 7 also steps actors 3 and 8 here, on top of update, so they move twice per
                // tick. When the title is 90 and sprite 37 exists, an effect is spawned on every
                // 7th tick of actor 3.
                this.updateActor(3);
                this.updateActor(8);
                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                if (titleTextId == 90) {
                    if (this.actors[3][8] % 7 == 0 && Resources.sprites[37] != null) {
                        Effects.spawn(1, MainCanvas.centerX, -20);
                    }
                } else if (Resources.sprites[37] != null) {
                    Resources.sprites[37].drawCell(graphics, this.actors[8][0], this.actors[8][1], this.actors[8][8] % 12, 0);
                }
                break;
            case 8:
                switch(matchInfo[6]) {
                    case 21:
                    case 31:
                    case 71:
                        this.drawIntro(graphics);
                        break;
                    case 41:
                    case 51:
                    case 61:
                        drawSprite(graphics, 6, this.origin, this.origin);
                        drawFlyingIcons(graphics);
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                        drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                boolean blinkOn = this.actors[3][8] % 20 > 3;
                drawSprite(graphics, 6, this.origin, this.origin);
                // Scores drawn on the board. With myTurn the title is steady and the text blinks;
                // otherwise the title blinks and the text is steady.
                int shownOpponent = this.opponentScore;
                int shownMine = this.myScore;
                // flash the scores as they were before this round's points
                if (this.actors[3][8] % 4 > 1) {
                    if (matchInfo[0] == playerId) {
                        shownMine -= matchInfo[7];
                    } else {
                        shownOpponent -= matchInfo[7];
                    }
                }

                this.drawPips(graphics, 10, shownMine);
                this.drawPips(graphics, 11, shownOpponent);
                if (this.myTurn) {
                    drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                    if (blinkOn) {
                        drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                    }
                } else {
                    if (blinkOn) {
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                    }

                    drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                }
                break;
            // Wheel screen: the light is steady while spinning (step 0) and blinks once the wheel
            // has stopped.
            case 10:
                drawSprite(graphics, 6, this.origin, this.origin);
                this.drawPips(graphics, 10, this.myScore);
                if (step >= 1) {
                    drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                    this.drawWheel(graphics, true);
                } else {
                    this.drawWheel(graphics, false);
                }

                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                if (this.actors[4][8] % 20 > 3) {
                    drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                }
                break;
            case 11:
                drawSprite(graphics, 6, this.origin, this.origin);
                switch(this.mode) {
                    case 11:
                    case 21:
                        this.drawText(graphics);
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        break;
                    case 31:
                        // The selected value blinks, hidden for 2 of every 16 ticks of actor 3.
                        boolean showSelected = false;
                        if (this.actors[3][8] % 16 > 1) {
                            showSelected = true;
                        }

                        switch(this.phase) {
                            case 10:
                                this.drawRow(graphics, picks[0], this.selectedRow, this.actors[0][0], this.actors[0][1], true, true, false, true);
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                this.drawWheel(graphics, true);
                                this.drawPips(graphics, 10, this.myScore);
                                break;
                            case 11:
                                this.drawRow(graphics, picks[0], this.selectedRow, this.actors[0][0], this.actors[0][1], true, true, true, true);
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                promptTextId = 100;
                                this.valueText = " " + CardData.valueString(picks[0], this.selectedRow) + " ";
                                drawTextIdAt(graphics, promptTextId, this.actors[5][0], this.actors[5][1]);
                                drawCenteredText(graphics, this.valueText, this.actors[8][0], this.actors[8][1]);
                                break;
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                // Card in view: picks[0] in phase 12 and in phase 13 until a
                                // correct guess animates, then picks[1] until phase 15's correct
                                // guess, then picks[2].
                                byte shownCard = picks[0];
                                if (this.phase == 13 && this.subStep > 0) {
                                    shownCard = picks[1];
                                } else if (this.phase == 12 || this.phase == 13) {
                                    shownCard = picks[0];
                                }

                                if (this.phase == 15 && this.subStep > 0) {
                                    shownCard = picks[2];
                                } else if (this.phase == 14 || this.phase == 15) {
                                    shownCard = picks[1];
                                }

                                this.drawRow(graphics, shownCard, this.selectedRow, this.actors[0][0], this.actors[0][1], true, showSelected, true, true);
                                // The right edges of the two option boxes are kept for
                                // pollSelect's touch test.
                                this.optionRight[0] = drawTextIdAt(graphics, 102, this.actors[13][0], this.actors[13][1]);
                                this.optionRight[1] = drawTextIdAt(graphics, 103, this.actors[14][0], this.actors[14][1]);
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                                if (this.phase == 13 || this.phase == 15) {
                                    this.drawPips(graphics, 10, this.myScore);
                                }

                                if (this.markerPos[0] != -999) {
                                    Resources.sprites[24].draw(graphics, this.markerPos[0], this.markerPos[1], 0);
                                }
                                break;
                            // The summary shows picks[round], the card the last guess was about.
                            case 16:
                                this.drawRow(graphics, picks[this.round], this.selectedRow, this.actors[0][0], this.actors[0][1], true, showSelected, true, true);
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                                if (this.actors[8][8] % 20 > 3) {
                                    drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                                }

                                drawTextIdAt(graphics, 102, this.actors[13][0], this.actors[13][1]);
                                drawTextIdAt(graphics, 103, this.actors[14][0], this.actors[14][1]);
                                break;
                            default:
                                break;
                        }

                        drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                        break;
                    case 41:
                        this.drawWheel(graphics, true);
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                        drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                        this.drawPips(graphics, 10, this.myScore);
                        this.drawPips(graphics, 11, this.opponentScore);
                        if (this.transferActive && this.subStep == 1) {
                            Resources.sprites[24].draw(graphics, this.actors[12][0], this.actors[12][1], 0);
                        }
                        break;
                    case 51:
                        drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                        drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                        this.drawWheel(graphics, true);
                        this.drawPips(graphics, 10, this.myScore);
                        if (this.subStep > 0) {
                            Resources.sprites[24].draw(graphics, this.actors[12][0], this.actors[12][1], 0);
                        }
                        break;
                    // Blind pick: what is drawn follows updateBlindPick's subStep, and whether
                    // values appear follows showValues.
                    case 61:
                        switch(this.subStep) {
                            case 0:
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                                this.drawWheel(graphics, true);
                                this.drawPips(graphics, 10, this.myScore);
                                break;
                            case 1:
                                this.drawWheel(graphics, true);
                                this.drawPips(graphics, 10, this.myScore);
                                this.drawRow(graphics, picks[0], this.selectedRow, this.actors[0][0], this.actors[0][1], this.showValues, true, true, true);
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                                break;
                            case 2:
                            case 3:
                                this.drawRow(graphics, picks[0], this.selectedRow, this.actors[0][0], this.actors[0][1], this.showValues, true, false, true);
                                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                                drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                drawSprite(graphics, 6, this.origin, this.origin);
                drawTextIdAt(graphics, titleTextId, this.actors[3][0], this.actors[3][1]);
                drawTextIdAt(graphics, subTextId, this.actors[4][0], this.actors[4][1]);
                drawTextIdAt(graphics, footerTextId, this.actors[8][0], this.actors[8][1]);
                break;
            default:
                break;
        }

    }
}
