package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** ms-multiLang 1: the language menu first, and the seven language files. */
public class LanguageTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start("ms-multiLang: 1");
    }

    @Test
    public void theLanguageMenuComesFirstAndLoadsTheChosenLanguage() throws Exception {
        assertEquals(150, ScreenManager.mode);
        for (int i = 0; i < 7; i++)
            assertEquals(text("en", i), StringTable.entries[i]);
        keys(DOWN, DOWN);
        choose(1);
        assertEquals(1, ScreenManager.mode);
        assertEquals(text("de", 31), StringTable.get(31));
        assertEquals(text("de", 129).split(" ")[0], StringTable.get(129).split(" ")[0]);
        assertTrue(StringTable.countLines(StringTable.get(129)) > 1);
    }

    @Test
    public void everyLanguageHasEveryTextInTheFont() throws Exception {
        for (String code : AppManager.languageCodes) {
            AppManager.loadLanguage(code);
            assertEquals(code, 159, StringTable.entries.length);
            for (int i = 0; i < 159; i++) {
                assertEquals(code + " " + i, text("en", i).isEmpty(), StringTable.entries[i].isEmpty());
                for (char c : StringTable.entries[i].toCharArray())
                    assertTrue(code + " " + c, c == ' ' || c == '~' || BitmapFont.indexOf(Character.toUpperCase(c)) != -1);
            }
            assertEquals(text("en", 3), StringTable.entries[3]);
        }
    }
}
