/*
 * Drives a Phone through special matches and checks each kind of round by its screen state, text
 * ids, scores and the messages it sends. Helpers start a special match, play matches until this
 * phone reaches a turn of a given mode, or load a crafted result message so that one turn can be
 * played from known scores. Tests then step the phone with key, tick and until, and compare the
 * static BaseScreen message and match-info arrays against values worked out from the same cards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class SpecialTest {
    private Phone special() throws Exception {
        return new Phone(240, 320).match(11);
    }

    // a special match that comes to this phone's turn of that mode before it ends
    private Phone myTurn(int mode) throws Exception {
        Phone phone = new Phone(240, 320);
        // State 7 ends a match, for example when a score reaches 9. If it comes before the wanted
        // turn, a new special match is started and played again.
        do {
            phone.match(11).play(() -> phone.screen.mode == mode && phone.screen.state == 11 || phone.screen.state == 7);
        } while(phone.screen.state == 7);

        return phone;
    }

    // the other phone's result of a bonus round with these scores hands this phone a turn of that
    // mode, played until it is sent
    private static void playTurn(Phone phone, int mode, int myScore, int opponentScore) {
        // The bytes follow the info layout: winner, row, two cards, both scores, 61 as the round
        // code (the bonus round's 51 plus 10), points, round count, a winner flag and 127 for a
        // special match still running. Only the two scores vary.
        phone.screen.load(mode, new byte[]{0, 0, 0, 0, (byte)myScore, (byte)opponentScore, 61, 0, 5, 1, 127}, BaseScreen.picks);
        // Waits for the turn to open in state 11, then for the move to go out in state 4.
        phone.until(11).until(4);
    }

    @Test
    public void opensWithTheScoresThenTheWheelStopsOnTheDuel() throws Exception {
        Phone phone = this.special();
        assertEquals(9, phone.screen.state);
        assertEquals(113, GameScreen.titleTextId);
        assertEquals(112, GameScreen.subTextId);
        // The wheel spins in state 10 and stops at frame 0, the duel, whose title 70 is also the
        // first title the last test expects.
        phone.until(10).until(11);
        assertEquals(0, phone.field("frameIndex"));
        assertEquals(70, GameScreen.titleTextId);
        assertEquals(11, phone.screen.mode);
    }

    @Test
    public void duelResultGivesThePointThenShowsTheScores() throws Exception {
        Phone phone = this.myTurn(11);
        // Choosing and confirming sends row 1, so the duel compares both top cards on that row.
        phone.key(6).key(8);
        assertEquals(1, BaseScreen.outMessage[1]);
        phone.until(8);
        byte[] info = BaseScreen.matchInfo;
        assertEquals(21, info[6]);
        // For example, values 7 and 4 on row 1 give 3, a win: title 114 and a score of 1 to 0.
        int difference = CardData.valueOf(info[2], 1) - CardData.valueOf(info[3], 1);
        if (difference == 0) {
            // a draw: the same row is played again
            phone.until(11).key(6).key(8);
            assertEquals(1, BaseScreen.outMessage[1]);
            return;
        }

        phone.until(12);
        assertEquals(difference > 0 ? 114 : 115, GameScreen.titleTextId);
        assertEquals(70, GameScreen.subTextId);
        assertEquals(105, GameScreen.footerTextId);
        phone.until(9);
        assertEquals(difference > 0 ? 1 : 0, phone.screen.myScore);
        assertEquals(difference > 0 ? 0 : 1, phone.screen.opponentScore);
    }

    @Test
    public void drawInADoubleDuelIsReplayedOnTheSameRow() throws Exception {
        Phone phone = this.special();
        // A result with winner 2 (a draw) on row 4 and round code 31, the double duel's 21 plus
        // 10, leaves this phone to move again in mode 21.
        byte[] draw = new byte[]{2, 4, BaseScreen.picks[0], 0, 0, 0, 31, 0, 5, 0, 127};
        phone.screen.load(21, draw, BaseScreen.picks);
        phone.until(11);
        assertEquals(21, phone.screen.mode);
        phone.key(6).key(1).key(8);
        // Row 4 is sent, the row held in the drawn result's info[1].
        assertEquals(4, BaseScreen.outMessage[1]);
    }

    @Test
    public void higherOrLowerComparesTheNextCardsAndSendsTheCorrectCount() throws Exception {
        Phone phone = this.myTurn(31);
        phone.key(6).key(8);
        int row = phone.field("selectedRow");
        byte[] hand = BaseScreen.picks.clone();
        int before = phone.screen.myScore;
        // Ties count as right for both guesses: higher passes on an equal or greater card, and
        // lower passes on an equal or smaller one.
        boolean first = CardData.valueOf(hand[1], row) >= CardData.valueOf(hand[0], row);
        boolean second = CardData.valueOf(hand[2], row) <= CardData.valueOf(hand[1], row);
        // For example, values 3, 5 and 2 give 2, and values 3 and 1 give 0 whatever the third card
        // is.
        int correct = first ? (second ? 2 : 1) : 0;
        // Confirming steps to phase 13 or 16, and the turn goes on to the second guess in phase 14
        // only after a right first guess.
        while(phone.screen.phase != 13 && phone.screen.phase != 16) {
            phone.key(8);
        }

        if (first) {
            while(phone.screen.phase != 14) {
                phone.tick(1);
            }

            // the second guess is "lower"
            while(phone.field("choice") == 0) {
                phone.key(1);
            }

            while(phone.screen.phase == 14) {
                phone.key(8);
            }
        }

        // The count sent in outMessage[2] comes back as the round's points and is added to this
        // phone's score.
        phone.until(4);
        assertEquals(correct, BaseScreen.outMessage[2]);
        phone.until(12);
        assertEquals(correct, BaseScreen.matchInfo[7]);
        assertEquals(before + correct, BaseScreen.matchInfo[4]);
    }

    @Test
    public void stealTakesAPointOrFindsNothingToTake() throws Exception {
        Phone phone = this.special();
        // The opponent leads 3 to 2, and stealing one point turns the scores around to 3 and 2.
        playTurn(phone, 41, 2, 3);
        assertEquals(3, phone.screen.myScore);
        assertEquals(2, phone.screen.opponentScore);
        // With the opponent at 0 there is nothing to take, so footer 107 is shown and the score
        // stays 2.
        playTurn(phone, 41, 2, 0);
        assertEquals(107, GameScreen.footerTextId);
        assertEquals(2, phone.screen.myScore);
    }

    @Test
    public void bonusGivesTwoPointsStoppingAtNine() throws Exception {
        Phone phone = this.special();
        playTurn(phone, 51, 3, 0);
        assertEquals(5, phone.screen.myScore);
        // 8 plus 2 would pass 9, so only 1 point is added.
        playTurn(phone, 51, 8, 0);
        assertEquals(9, phone.screen.myScore);
    }

    @Test
    public void blindPickHidesTheValuesWhileChoosing() throws Exception {
        Phone phone = this.myTurn(61);
        // Ticking until subStep 2 reaches the choosing step of the blind pick.
        while(phone.screen.subStep < 2) {
            phone.tick(1);
        }

        assertEquals(0, phone.field("showValues"));
        phone.key(6).key(8);
        assertEquals(1, phone.field("showValues"));
        int row = phone.field("selectedRow");
        phone.until(4);
        assertEquals(row, BaseScreen.outMessage[1]);
    }

    @Test
    public void opponentsTurnsAreEachShownAndResolvedUntilGameOver() throws Exception {
        Phone phone = this.special();
        List shown = new ArrayList();
        List titles = new ArrayList();
        Set resolved = new HashSet();
        int[] last = new int[]{0};
        // Records each opponent mode and its title the first time state 3 shows it, then marks it
        // resolved when its result appears in state 8 or 12.
        phone.play(() -> {
            if (phone.screen.state == 3) {
                last[0] = phone.screen.mode;
                if (!shown.contains(last[0])) {
                    shown.add(last[0]);
                    titles.add(GameScreen.titleTextId);
                }
            } else if (last[0] != 0 && (phone.screen.state == 8 || phone.screen.state == 12)) {
                // The turn is resolved when the round code matches: mode 42 gives 40 + 11 = 51,
                // the steal's 41 plus 10. A mismatch stores the negated mode.
                resolved.add(last[0] / 10 * 10 + 11 == BaseScreen.matchInfo[6] ? last[0] : -last[0]);
                last[0] = 0;
            }

            return phone.screen.state == 7;
        });
        // full is true when neither score reached 9, so every wheel slot was played.
        boolean full = phone.screen.myScore < 9 && phone.screen.opponentScore < 9;
        assertEquals(7, phone.screen.mode);
        assertTrue(full || phone.screen.myScore == 9 || phone.screen.opponentScore == 9);
        // Title 90, 91 or 92 marks a win, a loss or an even score for this phone.
        assertEquals(phone.screen.myScore > phone.screen.opponentScore ? 90 : (phone.screen.myScore < phone.screen.opponentScore ? 91 : 92), GameScreen.titleTextId);
        // in slot order, all six unless a score reached 9 first
        int[] modes = new int[]{12, 42, 22, 62, 32, 52};
        assertTrue(!full || shown.size() == 6);
        for(int i = 0; i < shown.size(); ++i) {
            assertEquals(modes[i], shown.get(i));
            // the round's name, by its wheel slot
            assertEquals(70 + i, titles.get(i));
            assertTrue(resolved.contains(modes[i]));
        }
    }
}
