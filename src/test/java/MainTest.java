/*
 * Runs the command-line entry point Main.run end to end against evolution SQL files in temporary
 * folders. Helper files each hold a Ups section that selects 'up N' and a Downs section that
 * selects 'down', so the tests check output by searching for those markers in order. Most tests
 * call Main.run in this JVM and capture System.out when printed text matters. Help and error calls
 * go through runJvm instead, where both output and exit code 1 are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static void write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, "UTF-8");
    }

    static void evolution(File folder, String name, int number) throws Exception {
        // Only the Ups body carries the number, so any "down" in the output means a Downs section
        // was copied.
        write(new File(folder, name), "# --- !Ups\nselect 'up " + number + "';\n\n# --- !Downs\nselect 'down';\n");
    }

    private File folder(String... names) throws Exception {
        File folder = temp.newFolder();
        for (String name : names) {
            // The number is the text before the first dot or underscore, so "2_add_users.sql"
            // gives 2 and "10.sql" gives 10.
            evolution(folder, name, Integer.parseInt(name.split("[._]")[0]));
        }
        return folder;
    }

    private String read(File file) throws Exception {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    /**
     * Each part must appear strictly after the previous match. A missing part gives -1, which is
     * never greater than last, so the assertion fails.
     */
    private void assertInOrder(String text, String... parts) {
        int last = -1;
        for (String part : parts) {
            // Searching from last + 1 lets a repeated part such as "SET x;" match its next
            // occurrence.
            int index = text.indexOf(part, last + 1);
            assertTrue(part + " in " + text, index > last);
            last = index;
        }
    }

    @Test
    public void joinUpsFromFolderWritesUpsOfRangeInNumberOrder() throws Exception {
        // "10.sql" checks numeric order; sorting by name would put it before "2_add_users.sql".
        File folder = folder("1.sql", "2_add_users.sql", "3.sql", "10.sql");
        // A file without a .sql extension must be skipped even though it sits in the folder.
        write(new File(folder, "notes.txt"), "select 'notes';");
        // The "out" subfolder does not exist yet, so this also checks that the output's parent
        // folder is created.
        File output = new File(temp.getRoot(), "out/ups.sql");

        Main.run("joinUps", "-d", folder.getPath(), "-r", "2-10", "-o", output.getPath());

        String sql = read(output);
        assertInOrder(sql, "'up 2'", "'up 3'", "'up 10'");
        assertFalse(sql.contains("'up 1'"));
        assertFalse(sql.contains("down"));
        assertFalse(sql.contains("notes"));
    }

    @Test
    public void joinUpsFromConfigurationWritesEachOutput() throws Exception {
        File base = temp.newFolder();
        File users = new File(base, "users$x");
        evolution(users, "1.sql", 1);
        evolution(users, "2.sql", 2);
        evolution(users, "3_x.sql", 3);
        write(new File(base, "extra.sql"), "select 'extra';\n");
        File config = new File(base, "config.json");
        // "{users}" in an output path resolves to the mapped folder, "file:" names a file relative
        // to the -d base, and the prefix precedes each evolution, so "SET x;" appears before both
        // 'up 2' and 'up 3'.
        write(config, "{ \"folders\": { \"users\": \"users$x\" },"
                + " \"generate\": ["
                + "  { \"output\": \"{users}/out/a.sql\", \"evolutions\": [\"users[2-*]\", \"file:extra.sql\"] },"
                + "  { \"output\": \"b.sql\", \"evolutions\": [\"users[1]\"] } ],"
                + " \"format\": { \"prefix\": \"SET x;\\n\" } }");

        Main.run("joinUps", "-c", config.getPath(), "-d", base.getPath());

        String a = read(new File(users, "out/a.sql"));
        assertInOrder(a, "SET x;", "'up 2'", "SET x;", "'up 3'", "extra");
        assertFalse(a.contains("'up 1'"));
        String b = read(new File(base, "b.sql"));
        assertTrue(b.contains("'up 1'"));
        assertFalse(b.contains("'up 2'"));
    }

    @Test
    public void listPrintsSelectedFileNamesInNumberOrder() throws Exception {
        File folder = folder("1.sql", "10_last.sql", "2_add_users.sql");
        String n = System.getProperty("line.separator");

        // Names print in number order, each ending with the platform line separator.
        assertEquals("2_add_users.sql" + n + "10_last.sql" + n, runCapturing("list", "-d", folder.getPath(), "-r", "2-*"));
        // A range beyond every file prints only this message.
        assertEquals("Nenhuma evolution encontrada." + n, runCapturing("list", "-d", folder.getPath(), "-r", "50-*"));
    }

    /**
     * System.out is restored in finally so a throwing run cannot leave later tests writing into
     * this buffer.
     */
    private String runCapturing(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            Main.run(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void helpPrintsUsageAndExitsWithOne() throws Exception {
        String output = runJvm("help");
        assertTrue(output, output.contains("joinUps") && output.contains("# --- !Ups"));
    }

    @Test
    public void invalidCallReportsErrorAndExitsWithOne() throws Exception {
        assertTrue(runJvm("join", "-d", "x").contains("Erro ocorrido"));
        // Here -d is followed directly by another option instead of a folder.
        assertTrue(runJvm("joinUps", "-d", "-r", "1").contains("Erro ocorrido"));
    }

    // Main ends the JVM on help and on errors, so it runs in a child JVM.
    private String runJvm(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "Main"));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout captures messages from either stream. Reading all output
        // before waitFor keeps the child from stalling on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = IOUtils.toString(process.getInputStream(), "UTF-8");
        // The output is the failure message, so a wrong exit code shows what the child printed.
        assertEquals(output, 1, process.waitFor());
        return output;
    }

}
