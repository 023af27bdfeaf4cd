/*
 * Unit checks for range parsing, for Ups extraction from a single evolution file, and for
 * configuration errors raised by EvolutionsProcessor.join. Files come from MainTest's static
 * helpers and live in a temporary folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void rangeForms() {
        // Both bounds are inclusive.
        Range interval = Range.create("2-34");
        assertTrue(interval.contains(2) && interval.contains(34));
        assertFalse(interval.contains(1) || interval.contains(35));

        // An upper bound of "*" or an empty one leaves the range open-ended.
        assertTrue(Range.create("5-*").contains(Integer.MAX_VALUE));
        assertTrue(Range.create("5-").contains(Integer.MAX_VALUE));
        assertFalse(Range.create("5-").contains(4));

        // A comma list with spaces selects only the listed numbers.
        Range list = Range.create("1, 3, 7");
        assertTrue(list.contains(3) && list.contains(7));
        assertFalse(list.contains(2));
    }

    /**
     * Writes content to a temporary file and returns what writeUp produces with the prefix "P;\n".
     */
    private String writeUp(String content) throws Exception {
        File file = temp.newFile();
        MainTest.write(file, content);
        Configurations.FormatConfiguration format = new Configurations.FormatConfiguration();
        format.prefix = "P;\n";
        StringWriter writer = new StringWriter();
        new Evolution(file, false).writeUp(writer, format);
        return writer.toString();
    }

    @Test
    public void upsExtraction() throws Exception {
        // "x;" precedes the first real marker and is dropped. A marker behind "--" is kept as
        // text, while the indented marker counts. "  b;" loses its leading spaces, and "c;" after
        // the real Downs marker is dropped.
        assertEquals("P;\na;\n-- # --- !Downs\nb;\n",
                writeUp("x;\n-- # --- !Ups\n  # --- !Ups\na;\n-- # --- !Downs\n  b;\n# --- !Downs\nc;\n"));
        // Without an Ups marker, the whole file is written.
        assertEquals("P;\na;\nb;\n", writeUp("a;\n\tb;\n"));
    }

    @Test
    public void configurationErrors() throws Exception {
        File base = temp.newFolder();
        MainTest.evolution(new File(base, "users"), "1.sql", 1);

        assertConfigFails(base, "\"users1-2\"", "padrão");
        assertConfigFails(base, "\"other[1-2]\"", "\"other\" não existente");
    }

    /**
     * The valid "users[1]" entry comes first, so the failure comes from the second entry. fail()
     * throws an AssertionError, which is not a RuntimeException, so it is not swallowed here.
     */
    private void assertConfigFails(File base, String evolution, String message) throws Exception {
        File config = new File(base, "config.json");
        MainTest.write(config, "{ \"folders\": { \"users\": \"users\" },"
                + " \"generate\": [ { \"output\": \"out.sql\", \"evolutions\": [\"users[1]\", " + evolution + "] } ] }");
        try {
            new EvolutionsProcessor().join(base, Configurations.parse(config));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

}
