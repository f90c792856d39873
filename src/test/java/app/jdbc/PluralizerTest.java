/*
 * Checks Pluralizer.pluralize on suffix rules (box, city, day), irregular words (knife, person,
 * sheep), a phrase where only the last word changes, a word that is already plural and kept as is,
 * and null returned as null.
 */
package app.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PluralizerTest {
    @Test
    void pluralizesRegularIrregularAndLastWord() {
        assertEquals("boxes", Pluralizer.pluralize("box"));
        assertEquals("cities", Pluralizer.pluralize("city"));
        assertEquals("days", Pluralizer.pluralize("day"));
        assertEquals("knives", Pluralizer.pluralize("knife"));
        assertEquals("people", Pluralizer.pluralize("person"));
        assertEquals("sheep", Pluralizer.pluralize("sheep"));
        assertEquals("exit criteria", Pluralizer.pluralize("exit criterion"));
        assertEquals("children", Pluralizer.pluralize("children"));
        assertNull(Pluralizer.pluralize(null));
    }
}
