/*
 * Tests the program as a whole: quitting with the soft key, card pictures drawn from sprites at
 * width 240 and scaled elsewhere, the deck's parsing and word wrapping. Each test builds a Phone;
 * the loaded texts, deck and sprites are static and shared by all tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ProgramTest {
    @Test
    public void softKeyQuitsAndTheNextMatchStarts() throws Exception {
        Phone phone = new Phone(240, 320).match(1).until(2);
        // Called without a tick: the quit flag and state 1 are set at once, and the next tick
        // opens mode 11 in state 9.
        phone.canvas.keyPressed(-6);
        assertEquals(1, BaseScreen.outMessage[3]);
        assertEquals(1, phone.screen.state);
        phone.tick(1);
        assertEquals(11, phone.screen.mode);
        assertEquals(9, phone.screen.state);
    }

    @Test
    public void cardPictureIsTheSpriteAt240AndScaledFromTheDataElsewhere() throws Exception {
        Phone phone = new Phone(240, 320).match(1).until(2).tick(30);
        int card = BaseScreen.picks[0];
        assertFalse(MainCanvas.useImages);
        assertNotNull(Resources.sprites[39 + card]);
        // The picture's top-left pixel, decoded from the deck's bytes, is compared with the
        // screen.
        int color = phone.pixel(Image.createImage(CardData.imageData[card], 0, CardData.imageData[card].length), 0, 0);
        // the picture stands 10 pixels into the card panel at (33, 48)
        assertEquals(color, phone.pixel(phone.image, 43 + 150, 58 + 100));
        // another card's sprite takes the place of this one's
        BaseScreen.picks[0] = (byte)((card + 1) % 12);
        phone.tick(1);
        // One tick frees the old card's sprite and loads the new one's.
        assertNull(Resources.sprites[39 + card]);
        assertNotNull(Resources.sprites[39 + (card + 1) % 12]);
        phone = new Phone(320, 480).match(1).until(2).tick(30);
        card = BaseScreen.picks[0];
        assertTrue(MainCanvas.useImages);
        color = phone.pixel(Image.createImage(CardData.imageData[card], 0, CardData.imageData[card].length), 0, 0);
        // 151 x 122 scaled by 320 / 240 is 201 x 162, from (83, 58)
        assertEquals(color, phone.pixel(phone.image, 83 + 200, 58 + 161));
        // Two pixels past the scaled right edge stays black, so the picture is 201 wide.
        assertEquals(0, phone.pixel(phone.image, 83 + 202, 58 + 161));
    }

    @Test
    public void deckIsReadWithItsUnitsNamesDescriptionsAndPictures() throws Exception {
        new Phone(240, 320);
        assertEquals(6, CardData.rowCount());
        assertEquals(12, CardData.cardCount());
        assertEquals("Top speed", CardData.rowLabel(2));
        assertEquals(110, CardData.valueOf(1, 2));
        assertEquals("110 km/h", CardData.valueString(1, 2));
        assertEquals("Red fox", CardData.nameOf(11));
        assertTrue(CardData.description(11).startsWith("It hears a mouse"));
        // Byte 1 of every PNG file is 'P', so the picture bytes were read.
        assertEquals('P', CardData.imageData[11][1]);
    }

    @Test
    public void wrapBreaksAtSpacesIntoLinesNoWiderThanTheWidth() throws Exception {
        new Phone(240, 320);
        TextUtil font = Resources.fonts[0];
        byte[] text = font.encode("one two three");
        assertEquals(1, font.wrap(text, 1000));
        // At exactly the width of "one two" those words share a line, giving two lines; one pixel
        // less splits them.
        assertEquals(2, font.wrap(text, font.stringWidth("one two")));
        assertEquals(3, font.wrap(text, font.stringWidth("one two") - 1));
        // At width 1 each word stands alone on its line.
        assertEquals(3, font.wrap(text, 1));
    }
}
