/*
 * Turns the command-line arguments into a chosen service plus an optional base folder, range,
 * configuration file and output file. The first argument names the service. parse then walks the
 * rest with a shared cursor and groups each dash-prefixed flag with the arguments that follow it.
 * Only after all groups are collected does it convert each known flag into its public field.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppParameters {

    public static enum Service {
        joinUps, list, help
    }

    private String[] params;

    /**
     * Cursor into params shared by parse, getValues, ends and isParam; parse resets it to 1 on
     * each call.
     */
    private int index = 0;

    /**
     * Each flag mapped to the arguments after it; a repeated flag keeps only its last group.
     */
    private Map<String, List<String>> paramsAndValues;

    public Service service;

    public File baseDir;

    public File configFile;

    public Range range;

    public File outputFile;

    public void parse(String... params) {

        if (params == null || params.length == 0) {
            return;
        }

        this.params = params;
        paramsAndValues = new HashMap<String, List<String>>();
        // Enum valueOf throws IllegalArgumentException for any first argument that is not exactly
        // one of the service names, case included.
        service = Service.valueOf(params[0]);

        index = 1;

        while (index < params.length) {

            // Blank arguments between groups are skipped here, but blank arguments right after a
            // flag are collected as its values.
            while (index < params.length && params[index].trim().isEmpty()) {
                index++;
            }

            if (index >= params.length) {
                break;
            }

            String param = params[index];
            index++;
            // For "joinUps -d base -r 1-5 -o out.sql" this yields -d=[base], -r=[1-5],
            // -o=[out.sql]; an argument starting with a dash is always taken as a new flag, never
            // as a value.
            List<String> values = getValues();
            paramsAndValues.put(param, values);
        }

        for (String param : paramsAndValues.keySet()) {
            parseParam(param, paramsAndValues.get(param));
        }
    }

    /**
     * Each of the four known flags needs exactly one non-empty value, else validateValuesNotNull
     * throws; any other flag is accepted and ignored.
     */
    private void parseParam(String param, List<String> values) {

        if (param.equals("-d")) {
            validateValuesNotNull(param, 1, 1, values);
            baseDir = new File(values.get(0));
        } else if (param.equals("-r")) {
            validateValuesNotNull(param, 1, 1, values);
            this.range = Range.create(values.get(0));
        } else if (param.equals("-c")) {
            validateValuesNotNull(param, 1, 1, values);
            this.configFile = new File(values.get(0));
        } else if (param.equals("-o")) {
            validateValuesNotNull(param, 1, 1, values);
            this.outputFile = new File(values.get(0));
        }

    }

    /**
     * A min or max of zero or less disables that bound.
     */
    private void validateValuesNotNull(String param, int min, int max, List<String> values) {
        String msg =  "Parametro " + param + " incorreto. Valor = " + values;

        if (min > 0 && (values == null || values.size() < min)) {
            throw new IllegalArgumentException(msg);
        }

        if (max > 0 && (values == null || values.size() > max)) {
            throw new IllegalArgumentException(msg);
        }

        if (values != null) {
            for (String value : values) {
                if (value == null || value.isEmpty()) {
                    throw new IllegalArgumentException(msg);
                }
            }
        }
    }

    private List<String> getValues() {
        List<String> values = new ArrayList<String>();

        while (!ends() && !isParam()) {
            values.add(params[index]);
            index++;
        }
        return values;
    }

    private boolean ends() {
        return index >= params.length;
    }

    private boolean isParam() {
        String param = params[index];
        return param.startsWith("-");
    }

}
