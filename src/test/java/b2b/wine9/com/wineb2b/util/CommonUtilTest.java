/*
 * Checks that CommonUtil escapes every character, ASCII included, as lowercase backslash-u hex and
 * reverses it, and that null gives an empty string either way.
 */
package b2b.wine9.com.wineb2b.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommonUtilTest {

    @Test
    public void unicodeEscapesGoBothWays() {
        assertEquals("\\u4e2d\\u0041", CommonUtil.escapeUnicode("中A"));
        assertEquals("中A", CommonUtil.unescapeUnicode("\\u4e2d\\u0041"));
        assertEquals("", CommonUtil.escapeUnicode(null));
        assertEquals("", CommonUtil.unescapeUnicode(null));
    }
}
