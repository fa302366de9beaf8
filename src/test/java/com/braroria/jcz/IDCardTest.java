/*
 * Unit tests of MyIDCard. check() is probed at levels 1 to 3 with numbers each level should accept
 * or refuse, and parser() is checked for the sex, birthday and region it reads from an 18-digit
 * and a 15-digit number.
 */
package com.braroria.jcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braroria.utils.MyIDCard;

import org.junit.Test;

public class IDCardTest {
    private static final String VALID = "11010519491231002X";
    private static final String WRONG_CHECK_DIGIT = "110105194912310021";

    @Test
    public void eachCheckLevelAcceptsAndRefusesWhatItShould() {
        // Level 1 passes eighteen letters but not sixteen digits.
        assertTrue(MyIDCard.check("ABCDEFGHIJKLMNOPQR", 1));
        assertFalse(MyIDCard.check("1101051949123100", 1));

        // Level 2 takes a wrong check digit and a 15-digit number, yet refuses a birthday that
        // cannot exist, letters and a leading 000 region.
        assertTrue(MyIDCard.check(WRONG_CHECK_DIGIT, 2));
        assertTrue(MyIDCard.check("110105491231002", 2));
        assertFalse(MyIDCard.check("110105194902300021", 2));
        assertFalse(MyIDCard.check("ABCDEFGHIJKLMNOPQR", 2));
        assertFalse(MyIDCard.check("00010519491231002X", 2));

        // Level 3 tests the check digit, and a lower-case x passes.
        assertTrue(MyIDCard.check(VALID, 3));
        assertTrue(MyIDCard.check(VALID.toLowerCase(), 3));
        assertFalse(MyIDCard.check(WRONG_CHECK_DIGIT, 3));
    }

    @Test
    public void parserReadsSexBirthdayAndRegion() {
        MyIDCard.ParseResult woman = MyIDCard.parser(VALID);
        assertEquals("2", woman.sex);
        assertEquals("19491231", woman.birthday);
        assertEquals("110105", woman.region);
        MyIDCard.ParseResult man = MyIDCard.parser("440106850101001");
        assertEquals("1", man.sex);
        assertEquals("19850101", man.birthday);
        assertEquals("", MyIDCard.parser("123").region);
    }
}
