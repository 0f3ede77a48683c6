import java.util.Random;
import java.util.Vector;

// Stand-in for the other phone, which runs the match and plays the opponent; it can't be had here.
// send takes this phone's move, receive gives the other phone's next message:
// [mode, info[0..10], picks[0..cardCount]], laid out as GameScreen.load reads it. It deals,
// plays the opponent at random and works out each round from the cards and the moves.
public final class Link {
    // the special rounds in wheel-slot order
    private static final int[] SPECIAL = new int[]{11, 41, 21, 61, 31, 51};
    private static Random random = new Random();
    private static Vector queue = new Vector();
    // both hands, top card first; this phone is player 0
    private static Vector[] hands;
    private static int[] scores = new int[2];
    private static boolean running;
    private static boolean special;
    private static int matches;
    private static int mover;
    private static int rounds;
    private static int slot;

    public static void send(byte[] message) {
        if (message[3] == 1) {
            running = false;
            queue.removeAllElements();
            return;
        }

        play(message[1], message[2]);

        while(running && mover == 1) {
            play(random.nextInt(CardData.rowCount()), 0);
        }

    }

    public static byte[] receive() {
        if (!running && queue.isEmpty()) {
            deal();
        }

        if (queue.isEmpty()) {
            return null;
        } else {
            byte[] message = (byte[])queue.elementAt(0);
            queue.removeElementAt(0);
            return message;
        }
    }

    // a new match, classic and special in turn: half the shuffled deck to each hand
    private static void deal() {
        special = matches++ % 2 == 1;
        int count = CardData.cardCount();
        int[] deck = new int[count];
        for(int i = 0; i < count; ++i) {
            int j = random.nextInt(i + 1);
            deck[i] = deck[j];
            deck[j] = i;
        }

        hands = new Vector[]{new Vector(), new Vector()};
        for(int i = 0; i < count; ++i) {
            hands[i < count / 2 ? 0 : 1].addElement(new Integer(deck[i]));
        }

        scores[0] = scores[1] = 0;
        mover = rounds = slot = 0;
        running = true;
        byte[] info = new byte[11];
        info[0] = 126;
        info[8] = 1;
        info[10] = (byte)(special ? 127 : 0);
        post(special ? 11 : 1, info);
    }

    // the current mover plays a turn on a row; guesses: this phone's correct guesses in higher or lower
    private static void play(int row, int guesses) {
        int kind = special ? SPECIAL[slot] : 3;
        int first = card(0, 0);
        int second = card(1, 0);
        int winner = mover;
        int points;
        if (kind == 3 || kind == 11 || kind == 21 || kind == 61) {
            int difference = CardData.valueOf(first, row) - CardData.valueOf(second, row);
            winner = difference > 0 ? 0 : (difference < 0 ? 1 : 2);
            points = winner == 2 || kind == 3 ? 0 : (kind == 21 ? 2 : 1);
        } else if (kind == 31) {
            points = mover == 0 ? guesses : guesses(row);
        } else if (kind == 41) {
            points = scores[1 - mover] > 0 ? 1 : 0;
            scores[1 - mover] -= points;
        } else {
            points = Math.min(2, 9 - scores[mover]);
        }

        hands[0].removeElementAt(0);
        hands[1].removeElementAt(0);
        if (kind == 3 && winner != 2) {
            // the winner puts both cards under its hand, its own first
            hands[winner].addElement(new Integer(winner == 0 ? first : second));
            hands[winner].addElement(new Integer(winner == 0 ? second : first));
        } else {
            hands[0].addElement(new Integer(first));
            hands[1].addElement(new Integer(second));
        }

        // a classic winner moves next; a special round passes to the other player, then to the
        // next slot; after a draw the same mover replays
        if (winner != 2) {
            scores[winner] += points;
            if (kind == 3) {
                mover = winner;
            } else {
                slot += mover;
                mover = 1 - mover;
            }
        }

        if (kind == 3 || winner != 2) {
            ++rounds;
        }

        boolean over = special ? scores[0] >= 9 || scores[1] >= 9 || slot == SPECIAL.length : hands[0].isEmpty() || hands[1].isEmpty() || rounds == 10;
        byte[] info = new byte[]{(byte)winner, (byte)row, (byte)first, (byte)second, (byte)scores[0], (byte)scores[1],
            (byte)(kind == 3 ? 3 : kind + 10), (byte)points, (byte)(over ? rounds : rounds + 1), (byte)(winner == 2 ? 0 : 1), (byte)(special && !over ? 127 : 0)};
        if (over) {
            // the last result names the match's winner: more cards or points, 2 when even
            int difference = special ? scores[0] - scores[1] : hands[0].size() - hands[1].size();
            info[0] = (byte)(difference > 0 ? 0 : (difference < 0 ? 1 : 2));
            running = false;
            post(special ? 7 : 3, info);
        } else {
            post(special ? SPECIAL[slot] + mover : 1 + mover, info);
        }

    }

    // the opponent guesses higher or lower at random on its top three cards, up to the first miss
    private static int guesses(int row) {
        int correct = 0;
        while(correct < 2) {
            int current = CardData.valueOf(card(1, correct), row);
            int next = CardData.valueOf(card(1, correct + 1), row);
            if (random.nextInt(2) == 0 ? next < current : next > current) {
                break;
            }

            ++correct;
        }

        return correct;
    }

    private static int card(int player, int index) {
        return ((Integer)hands[player].elementAt(index)).intValue();
    }

    private static void post(int mode, byte[] info) {
        byte[] message = new byte[12 + CardData.cardCount() + 1];
        message[0] = (byte)mode;
        System.arraycopy(info, 0, message, 1, 11);
        for(int i = 0; i < CardData.cardCount() + 1; ++i) {
            message[12 + i] = (byte)(i < hands[0].size() ? card(0, i) : 127);
        }

        queue.addElement(message);
    }
}
