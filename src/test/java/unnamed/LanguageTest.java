/*
 * With ms-multiLang 1 the game opens on a language menu, mode 150, whose string table holds only
 * the seven names of the languages file. Choosing one loads that file and moves on to mode 1. The
 * second test loads every code in AppManager.languageCodes. Each file must have 159 entries, each
 * empty exactly where English is empty, and every character must be drawable by the bitmap font.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** ms-multiLang 1: the language menu first with the seven names, and the seven language files. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start("ms-multiLang: 1");
    }

    @Test
    public void a_theLanguageMenuComesFirstAndLoadsTheChosenLanguage() throws Exception {
        assertEquals(150, ScreenManager.mode);
        assertEquals(7, StringTable.entries.length);
        for (int i = 0; i < 7; i++) {
            assertEquals(text("languages", i), StringTable.entries[i]);
            assertInFont("languages", StringTable.entries[i]);
        }
        // choose only presses DOWN, at most 25 times, until the item id is 1, the German entry
        // that the next checks expect.
        keys(DOWN, DOWN);
        choose(1);
        assertEquals(1, ScreenManager.mode);
        assertEquals(text("de", 31), StringTable.get(31));
        // Only the first word is compared because the table holds text 129 wrapped into several
        // lines, while text() returns the raw line.
        assertEquals(text("de", 129).split(" ")[0], StringTable.get(129).split(" ")[0]);
        assertTrue(StringTable.countLines(StringTable.get(129)) > 1);
    }

    @Test
    public void b_everyLanguageHasEveryTextInTheFont() throws Exception {
        for (String code : AppManager.languageCodes) {
            AppManager.loadLanguage(code);
            assertEquals(code, 159, StringTable.entries.length);
            for (int i = 0; i < 159; i++) {
                // Only emptiness is compared, so a translation may differ freely but must be empty
                // exactly where the English text is.
                assertEquals(code + " " + i, text("en", i).isEmpty(), StringTable.entries[i].isEmpty());
                assertInFont(code, StringTable.entries[i]);
            }
            for (int i = 0; i < 7; i++) // text 1, the loading text, is no language's name
                assertNotEquals(code, text("languages", i), StringTable.entries[1]);
        }
    }

    /**
     * Space and '~', the line break, need no glyph. Letters are upper-cased first, so the font
     * needs only one case, and -1 from indexOf means the glyph is missing.
     */
    private static void assertInFont(String file, String text) {
        for (char c : text.toCharArray())
            assertTrue(file + " " + c, c == ' ' || c == '~' || BitmapFont.indexOf(Character.toUpperCase(c)) != -1);
    }
}
