/*
 * Represents one SQL migration file and copies its Ups part into a writer. The number comes from
 * the leading digits of the file name, and equality, hashing and ordering all use only that
 * number. writeUp keeps the lines between the first uncommented Ups marker and the next
 * uncommented Downs marker. When no Ups marker is found before that point, it falls back to
 * writeFileContent for the whole file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

public class Evolution implements Comparable<Evolution> {

    /**
     * Matched against the lowercased name as a whole, so "12.sql" and "3_create_users.SQL" pass
     * while "v3.sql" or "3-users.sql" do not.
     */
    private static final String FILE_NAME_PATTERN = "(\\d+|\\d+_+[\\d\\w_]*)\\.sql$";

    private static final String UP_PATTERN = "# --- !Ups";

    private static final String DOWN_PATTERN = "# --- !Downs";

    private static final String COMMENT_PATTERN = "--";

    public static class FilenameFilter implements java.io.FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().matches(FILE_NAME_PATTERN);
        }

    }

    public Integer number;

    public File file;

    public Evolution(File file) {
        this(file, true);
    }

    /**
     * With extractNumber false, number stays null; compareTo needs a number on both sides, so such
     * evolutions must not be sorted.
     */
    public Evolution(File file, boolean extractNumber) {
        this.file = file;
        if (extractNumber) {
            parseFileName();
        }
    }

    /**
     * For "3_create_users.sql" the text before .sql is 3_create_users, and the part before the
     * first underscore gives 3; parseInt throws for numbers beyond the int range.
     */
    private void parseFileName() {
        String fileName = file.getName();
        fileName = fileName.substring(0, fileName.toLowerCase().indexOf(".sql"));

        int underscoreIndex = fileName.indexOf("_");
        if (underscoreIndex >= 0) {
            number = Integer.parseInt(fileName.substring(0, underscoreIndex));
        } else {
            number = Integer.parseInt(fileName);
        }
    }

    public void writeUp(Writer writer, Configurations.FormatConfiguration format) throws IOException {
        BufferedReader reader = null;

        boolean upStarted = false;

        try {

            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                line = clearLine(line);

                if (!upStarted && isUpDownDelimiter(line, UP_PATTERN)) {
                    upStarted = true;
                    // The prefix is written once, right before the first line after the Ups
                    // marker.
                    if (format != null && format.prefix != null) {
                        writer.write(format.prefix);
                    }
                    continue;
                } else if (isUpDownDelimiter(line, DOWN_PATTERN)) {
                    break;
                } else {
                    // Lines before the Ups marker are dropped, and once started a second Ups
                    // marker is copied as an ordinary line.
                    if (upStarted) {
                        writer.write(line + "\n");
                    }
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        if (!upStarted) {
            writeFileContent(writer, format);
        }
    }

    private String clearLine(String line) {
        line = line.trim();
        // Char 65279 is U+FEFF, the byte order mark; trim does not remove it, so it is cut off
        // here.
        if (line.length() > 0 && line.charAt(0) == 65279) {
            return line.substring(1);
        } else {
            return line;
        }
    }

    /**
     * A marker counts only when no "--" appears before it on the line: "# --- !Ups" matches, "-- #
     * --- !Ups" does not.
     */
    private boolean isUpDownDelimiter(String line, String delimiter) {
        int index = line.indexOf(delimiter);

        if (index == -1) {
            return false;
        }

        String textBeforeDelimiter = line.substring(0, index);
        return !textBeforeDelimiter.contains(COMMENT_PATTERN);
    }

    /**
     * Also writes the prefix first; every line is trimmed and ends with a newline.
     */
    public void writeFileContent(Writer writer, Configurations.FormatConfiguration format) throws IOException {
        BufferedReader reader = null;

        try {
            if (format != null && format.prefix != null) {
                writer.write(format.prefix);
            }

            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                line = clearLine(line);
                writer.write(line + "\n");
            }

        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    public String toString() {
        return "Evolution " + number;
    }

    @Override
    public int compareTo(Evolution o) {
        return number.compareTo(o.number);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((number == null) ? 0 : number.hashCode());
        return result;
    }

    /**
     * Two files with the same number are equal even when they lie in different folders or have
     * different names.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Evolution other = (Evolution) obj;
        if (number == null) {
            if (other.number != null)
                return false;
        } else if (!number.equals(other.number))
            return false;
        return true;
    }

}
