/*
 * Drives the commands that write or print evolutions. Simple mode reads one folder, filters it by
 * a range and joins the result into an output file. Configuration mode opens only the folders
 * referenced by range entries, builds one evolution list per generation entry in configuration
 * order and joins each into its own output. Every join goes through the private join, which
 * recreates the output file and writes a header plus the Ups part of each evolution.
 */
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvolutionsProcessor {

    /**
     * The output path is used as given, not resolved against baseFolder, and no format prefix is
     * applied.
     */
    public void join(File baseFolder, Range range, File outputFile) {
        EvolutionsFolder evolutionsFolder = new EvolutionsFolder(baseFolder);
        join(evolutionsFolder.getEvolutionsByRange(range), outputFile, null);
    }

    /**
     * A null range lists every evolution of the folder.
     */
    public void list(File baseFolder, Range range) {
        List<Evolution> evolutions = new EvolutionsFolder(baseFolder).getEvolutionsByRange(range);

        if (evolutions.isEmpty()) {
            System.out.println("Nenhuma evolution encontrada.");
        }

        for (Evolution evolution : evolutions) {
            System.out.println(evolution.file.getName());
        }
    }

    public void join(File baseFolder, Configurations configs) {
        Map<String, EvolutionsFolder> folders = configureFolders(baseFolder, configs);

        // Checked after configureFolders, so a missing folder on disk is reported before an empty
        // generate list.
        Validation.notNullOrEmpty(configs.generate, "Propriedade \"evolutions\" está vazia na configuração.");

        for (Configurations.GenerationConfiguration generationConfig : configs.generate) {
            File outputFile = getFile(baseFolder, generationConfig.output);
            List<Evolution> evolutions = listEvolutions(baseFolder, folders, generationConfig);
            join(evolutions, outputFile, configs);
        }
    }

    private Map<String, EvolutionsFolder> configureFolders(File baseFolder, Configurations configs) {
        Validation.notNullOrEmpty(configs.folders, "Propriedade \"folders\" está vazia na configuração.");

        Map<String, EvolutionsFolder> folders = new HashMap<String, EvolutionsFolder>();

        for (Map.Entry<String, String> folderConfig : configs.folders.entrySet()) {
            // Folders not named by any range entry are never opened, so they need not exist on
            // disk.
            if (configs.isFolderUsedInEvolutions(folderConfig.getKey())) {
                File folder = getFile(baseFolder, folderConfig.getValue());
                folders.put(folderConfig.getKey(), new EvolutionsFolder(folder));
            }
        }
        return folders;
    }

    private List<Evolution> listEvolutions(File baseFolder, Map<String, EvolutionsFolder> folders, Configurations.GenerationConfiguration config) {
        List<Evolution> evolutions = new ArrayList<Evolution>();

        // Evolutions keep the order of the entries, and an evolution matched by two entries is
        // written twice.
        for (Configurations.EvolutionConfiguration evolutionConfig : config.evolutionConfigs) {
            if (evolutionConfig.filePath != null) {
                File evolutionFile = getFile(baseFolder, evolutionConfig.filePath);
                // File entries skip the number parse, so any file name is allowed for them.
                evolutions.add(new Evolution(evolutionFile, false));
            } else {
                EvolutionsFolder folder = folders.get(evolutionConfig.folder);
                Validation.notNull(folder, "Pasta \"" + evolutionConfig.folder + "\" não existente na configuração.");
                List<Evolution> rangeEvolutions = folder.getEvolutionsByRange(evolutionConfig.range);
                evolutions.addAll(rangeEvolutions);
            }
        }

        return evolutions;
    }

    /**
     * The path text is appended after the absolute base folder and a separator; with no base
     * folder it is resolved from the working directory.
     */
    private File getFile(File baseFolder, String path) {
        if (baseFolder != null) {
            return new File(baseFolder.getAbsoluteFile() + File.separator + path);
        } else {
            return new File(path);
        }
    }

    private void join(List<Evolution> evolutions, File outputFile, Configurations config) {

        PrintWriter writer = null;

        Configurations.FormatConfiguration format = (config != null ? config.format : null);

        try {
            // Missing parent folders are created and any old output is deleted, so each run starts
            // the file from scratch; an empty evolution list still leaves an empty file.
            File parentFolder = outputFile.getAbsoluteFile().getParentFile();
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
            if (outputFile.exists()) {
                outputFile.delete();
            }

            writer = new PrintWriter(outputFile, "UTF-8");

            if (evolutions.isEmpty()) {
                System.out.println("Nenhuma evolution encontrada.");
            }

            for (Evolution evolution : evolutions) {
                // Each evolution is preceded by a header with its file name and absolute path,
                // with three newlines on each side.
                writer.write("\n\n\n --- UP " + evolution.file.getName() + "(" + evolution.file.getAbsolutePath() + ") --- \n\n\n");
                evolution.writeUp(writer, format);
            }
        } catch (Exception e) {
            System.out.print("Não foi possível ler as evolutions.");
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

}
