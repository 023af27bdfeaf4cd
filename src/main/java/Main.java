/*
 * Parses the arguments into AppParameters and shows the bundled help text when asked or when fewer
 * than two arguments are given. Otherwise it dispatches the chosen service to EvolutionsProcessor.
 * Any exception ends the process with status 1 after the error is printed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class Main {

    private static final String LOG_PREFIX = "\nDB-EVOLUTIONS: ";

    public static void main(String... args) {
        try {
            run(args);
        } catch (Exception e) {
            exitWithError(e);
        }
    }

    public static void run(String... args) throws Exception {

        AppParameters params = new AppParameters();
        // Parsing runs before the help check, so an unknown first argument fails in parse and is
        // reported through exitWithError rather than with the help text.
        params.parse(args);

        if (args == null || args.length <= 1 || args[0].equals("help")) {
            // showUsage ends the process, so nothing below runs in that case.
            showUsage();
        }

        EvolutionsProcessor processor = new EvolutionsProcessor();

        if (params.service == AppParameters.Service.joinUps) {
            // A -c configuration file takes precedence, and -r and -o are then ignored.
            if (params.configFile != null) {
                processor.join(params.baseDir, Configurations.parse(params.configFile));
            } else {
                processor.join(params.baseDir, params.range, params.outputFile);
            }
        } else if (params.service == AppParameters.Service.list) {
            processor.list(params.baseDir, params.range);
        } else if (params.service == AppParameters.Service.help) {
            showUsage();
        }
    }

    private static void showUsage() throws IOException, URISyntaxException {
        // Read from the classpath root and decoded as UTF-8.
        InputStream is = Main.class.getResourceAsStream("/help.txt");

        List<String> lines = IOUtils.readLines(is, "UTF-8");
        for (String line : lines) {
            System.out.println(line);
        }

        System.exit(1);
    }

    private static void exitWithError(Throwable e) {
        log("Erro ocorrido ao executar operação.");
        log("Para obter ajuda execute java -jar dbEvolutions.X.X.X.jar help");
        System.out.println("");
        log("Erro ocorrido: ");
        e.printStackTrace();
        System.exit(1);
    }

    private static void log(String text) {
        System.out.println(LOG_PREFIX + text);
    }

}
