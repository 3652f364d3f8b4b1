/*
 * Checks Recommended.recommendedText: known sub-categories give their message lists, and an
 * unknown key gives an empty list rather than null.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecommendedTest {

    @Test
    public void recommendedTextGivesTheTextsOfASubCategoryAndNoneForAnUnknownOne() {
        assertTrue(Recommended.recommendedText("forher").get(0).startsWith("Happy Birthday Dear Sister"));
        assertTrue(Recommended.recommendedText("getwellsoon").contains("Hope you feel better soon!"));
        assertEquals(0, Recommended.recommendedText("nosuchcategory").size());
    }
}
