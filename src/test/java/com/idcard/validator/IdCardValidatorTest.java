/*
 * Checks IdCardValidator on two kinds of number. An 18-character number needs digits, a correct
 * final check character (X in either case) and a real date, and null is rejected. A 15-digit
 * legacy number needs digits and a real date.
 */
package com.idcard.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {
    private final IdCardValidator validator = new IdCardValidator();

    @Test
    public void eighteenDigitNumberNeedsRightCheckCodeAndRealDate() {
        assertTrue(validator.isValidIdCard("11010519491231002X"));
        assertTrue(validator.isValidIdCard("11010519491231002x"));
        // A birth year of 1880 still passes.
        assertTrue(validator.isValidIdCard("440524188001010014"));
        assertFalse(validator.isValidIdCard("110105194912310021"));   // wrong check code
        assertFalse(validator.isValidIdCard("110105194902300023"));   // 30 February
        assertFalse(validator.isValidIdCard("11010519491231002"));    // too short
        assertFalse(validator.isValidIdCard("1101051949123100AX"));   // letters in the body
        assertFalse(validator.isValidIdCard(null));
    }

    @Test
    public void fifteenDigitNumberNeedsRealDate() {
        assertTrue(validator.isValidLegacyIdCard("110105491231002"));
        assertFalse(validator.isValidLegacyIdCard("110105491331002"));  // month 13
        assertFalse(validator.isValidLegacyIdCard("11010549123100X"));
        // An 18-character number fails the legacy check.
        assertFalse(validator.isValidLegacyIdCard("11010519491231002X"));
    }
}
