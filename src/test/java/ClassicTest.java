/*
 * Tests a classic match on a 240 x 320 phone: moving and playing rows with keys and the pointer,
 * the row sent, the result read back, the description scroller and the end of a match. Each test
 * starts from turn, which opens a mode 1 match and ticks until state 2, where this phone chooses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassicTest {
    private Phone turn() throws Exception {
        // match quits until the other phone opens a mode 1 match.
        return new Phone(240, 320).match(1).until(2);
    }

    @Test
    public void upAndDownWrapAroundThenFirePlaysTheRow() throws Exception {
        Phone phone = this.turn();
        assertEquals(5, phone.field("visibleRows"));
        // UP from row 0 wraps to row 5, the last of 6, and the five visible rows shift to 1..5.
        phone.key(1);
        assertEquals(5, phone.field("selectedRow"));
        assertEquals(1, phone.field("firstRow"));
        assertEquals(5, phone.field("lastRow"));
        phone.key(6);
        assertEquals(0, phone.field("selectedRow"));
        assertEquals(0, phone.field("firstRow"));
        assertEquals(4, phone.field("lastRow"));
        // Five DOWNs from row 0 reach row 5, the window following.
        phone.key(6).key(6).key(6).key(6).key(6);
        assertEquals(5, phone.field("selectedRow"));
        assertEquals(1, phone.field("firstRow"));
        phone.key(1).key(1).key(1).key(1).key(1);
        assertEquals(0, phone.field("selectedRow"));
        assertEquals(0, phone.field("firstRow"));
        // Three DOWNs choose row 3; FIRE sends it in outMessage[1] and waits in state 4.
        phone.key(6).key(6).key(6);
        int mine = BaseScreen.picks[0];
        int cards = phone.screen.countPicks();
        phone.key(8);
        assertEquals(4, phone.screen.state);
        assertEquals(3, BaseScreen.outMessage[1]);
        phone.until(5);
        byte[] info = BaseScreen.matchInfo;
        assertEquals(3, info[1]);
        assertEquals(mine, info[2]);
        // If this phone's value is 200 and the other 150, the difference 50 makes info[0] 0, the
        // hand grows by one and the turn stays here; a tie gives 2 and keeps both the hand and the
        // turn.
        int difference = CardData.valueOf(info[2], 3) - CardData.valueOf(info[3], 3);
        assertEquals(difference > 0 ? 0 : (difference < 0 ? 1 : 2), info[0]);
        assertEquals(cards + (difference > 0 ? 1 : (difference < 0 ? -1 : 0)), phone.screen.countPicks());
        assertEquals(difference >= 0, phone.screen.myTurn);
    }

    @Test
    public void opponentsTurnWaitsForFireThenShowsItsResult() throws Exception {
        Phone phone = new Phone(240, 320);
        // a match this phone wins without losing a round has no turn of the opponent
        do {
            phone.match(1).play(() -> phone.screen.state == 3 && GameScreen.subTextId == 120 || phone.screen.state == 7);
        } while(phone.screen.state == 7);

        assertEquals(2, phone.screen.mode);
        assertEquals(98, GameScreen.footerTextId);
        // the opponent's result waits in the link while the screen is busy
        phone.tick(30);
        assertEquals(3, phone.screen.state);
        assertFalse(GameScreen.finished);
        // FIRE sets finished, so the next tick takes the waiting message and reaches state 5.
        phone.tick(30).key(8);
        assertTrue(GameScreen.finished);
        phone.tick(1);
        assertEquals(5, phone.screen.state);
        assertEquals(3, BaseScreen.matchInfo[6]);
    }

    @Test
    public void descriptionScrollsWithinItsLinesAndFireSendsNothing() throws Exception {
        Phone phone = this.turn();
        // the elephant's description is longer than the view
        BaseScreen.picks[0] = 0;
        phone.key(5);
        assertEquals(0, phone.field("listMode"));
        assertTrue(ScrollArrows.down[0] != -1);
        int lines = phone.field("descLines");
        assertTrue(lines > 5);
        // More DOWNs than lines stop at lines - 5, the top of the last window of five lines.
        for(int i = 0; i < lines; ++i) {
            phone.key(6);
        }

        assertEquals(lines - 5, phone.field("textScroll"));
        phone.key(1);
        assertEquals(lines - 6, phone.field("textScroll"));
        for(int i = 0; i < lines; ++i) {
            phone.key(1);
        }

        assertEquals(0, phone.field("textScroll"));
        // After FIRE the screen stays in state 2; LEFT (2) returns to the row list and hides the
        // arrows.
        phone.key(8).tick(5);
        assertEquals(2, phone.screen.state);
        phone.key(2);
        assertEquals(1, phone.field("listMode"));
        assertEquals(-1, ScrollArrows.down[0]);
    }

    @Test
    public void tapSelectsARowTapOnItPlaysItAndDragScrolls() throws Exception {
        Phone phone = this.turn().tick(10);
        // rows are 15 high from y 211, the panel's left edge at 33
        phone.canvas.pointerPressed(100, 230);
        phone.tick(1);
        phone.canvas.pointerDragged(100, 247);
        phone.tick(1);
        assertEquals(1, phone.field("selectedRow"));
        phone.canvas.pointerReleased(100, 260);
        phone.tick(1);
        assertEquals(1, phone.field("selectedRow"));
        // A tap at y 248 selects row 2; a second tap on the selected row sends it.
        phone.tap(100, 248).tick(1).tick(10);
        assertEquals(2, phone.field("selectedRow"));
        assertEquals(2, phone.screen.state);
        phone.tap(100, 248);
        assertEquals(4, phone.screen.state);
        assertEquals(2, BaseScreen.outMessage[1]);
    }

    @Test
    public void releaseJustBelowTheListSelectsItsLastVisibleRow() throws Exception {
        // Two UPs from row 0 choose rows 5 then 4, with row 1 at the top.
        Phone phone = this.turn().key(1).key(1).tick(10);
        assertEquals(1, phone.field("firstRow"));
        // a press on the last visible row, released below the list's bottom at 286
        phone.canvas.pointerPressed(100, 276);
        phone.tick(1);
        phone.canvas.pointerReleased(100, 290);
        phone.tick(1);
        assertEquals(5, phone.field("selectedRow"));
        phone.tick(10).key(8);
        assertEquals(5, BaseScreen.outMessage[1]);
    }

    @Test
    public void matchEndsWhenAHandEmptiesOrAfterRoundTen() throws Exception {
        Phone phone = this.turn();
        phone.play(() -> phone.screen.state == 7);
        assertEquals(3, phone.screen.mode);
        int cards = phone.screen.countPicks();
        // Title 90 when more than 6 cards are held, 91 when fewer, 92 at exactly 6.
        assertTrue(cards == 0 || cards == 12 || BaseScreen.matchInfo[8] == 10);
        assertEquals(cards > 6 ? 90 : (cards < 6 ? 91 : 92), GameScreen.titleTextId);
        // the last result of a drawn match
        phone.match(1).screen.load(3, new byte[]{2, 0, 0, 1, 0, 0, 3, 0, 10, 1, 0}, BaseScreen.picks);
        phone.until(7);
        assertEquals(92, GameScreen.titleTextId);
    }
}
