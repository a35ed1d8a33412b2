/*
 * Checks two URL builders: the image URL joins the session's file folder, the given folder and the
 * name, then percent-encodes the result as filePath; the static map URL, given a size of 0 by 0,
 * asks for 600x300 at zoom 16.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilTest {
    @Test
    public void urlBuildersEncodeThePathAndDefaultTheMapSize() {
        // getImageUrl reads this static folder, so it must be set first.
        app.config.SessionInfo.fileServerDir = "D:\\Files";
        assertEquals("http://127.0.0.1:8080/downloadImage?filePath=D%3A%5CFiles%5CCompanity%5Ca%20b.jpg",
                KeyboardUtil.getImageUrl("http://127.0.0.1:8080/", "a b.jpg", "\\\\Companity\\\\"));
        String map = KeyboardUtil.getStaticMapUrl(37.5, 127.0, "", "Office", 0, 0);
        assertTrue(map, map.contains("center=37.5,127.0&zoom=16&size=600x300&markers=label%3AO%7C37.5%2C127.0"));
    }
}
