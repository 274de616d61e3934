/*
 * Checks the small helpers in Utils against fixed inputs: string joining, a builder that mixes
 * strings and ints, two arithmetic helpers, a map setter and a list updater that also return
 * values, and ref holders whose element starts at its type's default.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void helpersDoWhatTheirNamesAndCommentsSay() {
        assertEquals("a1b", Utils.concat3("a", "1", "b"));
        assertEquals("x3-4y", Utils.newBuilderWithTwoInts("x", 3, "-", 4, "y").toString());
        assertEquals(11, Utils.computeScaled(7, 3, 2, 1));
        assertEquals(9f, Utils.interpolate(3, 1, 2, 5), 0f);

        // putCharAndReturn stores its first argument under the key 'k' and returns its last
        // argument, 'r', as the two asserts check.
        HashMap<Character, Character> map = new HashMap<>();
        assertEquals(Character.valueOf('r'), Utils.putCharAndReturn('v', map, 'k', 'r'));
        assertEquals(Character.valueOf('v'), map.get('k'));

        // addAndPutList appends "item" to list and puts list2 under key 5, while what it returns
        // is empty.
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        HashMap<Integer, ArrayList<String>> lists = new HashMap<>();
        assertEquals(0, Utils.addAndPutList(list, "item", 5, lists, list2, 3).size());
        assertEquals("item", list.get(0));
        assertSame(list2, lists.get(5));

        assertEquals(0, Utils.createIntRef("x").element);
        assertNull(Utils.createObjectRef("x").element);
        // A null name is not accepted: createIntRef throws NullPointerException instead of
        // returning a holder.
        assertThrows(NullPointerException.class, () -> Utils.createIntRef(null));
    }
}
