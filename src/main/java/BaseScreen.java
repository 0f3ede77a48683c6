// The state a match screen shares with the start and the link: the match fields, the last
// message's info and hand, and the message that goes to the other phone.
public abstract class BaseScreen {
    // info of the last message: see load in GameScreen
    public static byte[] matchInfo = new byte[11];
    // this phone's hand, top card first; 127 = no card
    public static byte[] picks = new byte[CardData.cardCount() + 1];
    // [0] playerId, [1] row, [2] correct guesses, [3] 1 = quit
    public static byte[] outMessage = new byte[4];
    // 0: this phone
    public static byte playerId = 0;
    public int mode;
    public int state;
    public int subStep;
    public int phase;
    public int turnCounter;
    public int myScore;
    public int opponentScore;
    public int winnerId;
    public int roundNumber;
    public boolean myTurn;
    public boolean transferActive;

    /**
     * Slots are 0 until a hand is loaded, so before that every slot counts. The array has one slot
     * more than the deck, so even a hand of every card ends in a 127.
     */
    public int countPicks() {
        int count = 0;

        for(int i = 0; i < picks.length; ++i) {
            if (picks[i] != 127) {
                ++count;
            }
        }

        return count;
    }

    /**
     * This zeroes all four fields, the player id and the quit flag included.
     */
    public void clearMessage() {
        for(int i = 0; i < outMessage.length; ++i) {
            outMessage[i] = 0;
        }

    }
}
