/*
 * Checks that a new phone waits in state 1 with footer 95, then opens a match in mode 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void waitsThenOpensTheFirstMatch() throws Exception {
        Phone phone = new Phone(240, 320);
        phone.tick(1);
        assertEquals(1, phone.screen.state);
        assertEquals(95, GameScreen.footerTextId);
        phone.until(2);
        assertEquals(1, phone.screen.mode);
    }
}
