/*
 * Loads the JSON generation settings with Gson and normalizes them in two passes. formatEvolutions
 * turns each generation entry's raw evolution strings into EvolutionConfiguration objects and
 * records which folder names they reference. formatFolders then replaces every {name} placeholder
 * with that folder's path in folder paths, output paths and file entries. The order matters,
 * because the second pass walks the evolutionConfigs that the first pass builds.
 * EvolutionsProcessor later calls isFolderUsedInEvolutions so it opens only the folders that range
 * entries name.
 */
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

public class Configurations {

    private static final String EVOLUTION_FILE_PREFIX = "file:";

    public Map<String, String> folders;

    public List<GenerationConfiguration> generate;

    public FormatConfiguration format;

    /**
     * Filled by formatEvolutions with the folder of each entry; file entries add null.
     */
    private Set<String> foldersUsedInEvolutions = new HashSet<String>();

    public static Configurations parse(File file) {
        try {
            String json = FileUtils.readFileToString(file);
            Configurations config = new Gson().fromJson(json, Configurations.class);
            config.formatEvolutions();
            config.formatFolders();
            return config;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void formatFolders() {
        if (generate == null) {
            generate = new ArrayList<GenerationConfiguration>();
        }

        // With folders {"root": "db", "app": "{root}/app"} and output "{app}/all.sql", the output
        // ends as db/app/all.sql whichever folder is processed first, since each pass rewrites
        // folder values as well as outputs.
        for (Map.Entry<String, String> folder : folders.entrySet()) {
            String pattern = getFolderReplacePattern(folder.getKey());
            // Quoted so that "\" and "$" in the path are kept as they are.
            String folderPath = Matcher.quoteReplacement(folder.getValue());

            for (Map.Entry<String, String> other : folders.entrySet()) {
                // Only values change through the entry set, never keys, so rewriting them while
                // iterating is allowed.
                other.setValue(other.getValue().replaceAll(pattern, folderPath));
            }

            for (GenerationConfiguration generationConfig : generate) {
                generationConfig.output = generationConfig.output.replaceAll(pattern, folderPath);

                for (EvolutionConfiguration evolutionConfig : generationConfig.evolutionConfigs) {
                    if (evolutionConfig.filePath != null) {
                        evolutionConfig.filePath = evolutionConfig.filePath.replaceAll(pattern, folderPath);
                    }
                }
            }
        }
    }

    private String getFolderReplacePattern(String folderName) {
        // Folder name between escaped braces, so the key "root" matches the literal text {root}.
        return "\\{" + folderName + "\\}";
    }

    private void formatEvolutions() {
        if (this.generate == null || this.generate.isEmpty()) {
            return;
        }

        for (GenerationConfiguration generationConfig : generate) {
            generationConfig.evolutionConfigs = new ArrayList<Configurations.EvolutionConfiguration>();
            // Each generation entry must list at least one evolution string, else this throws.
            Validation.notNullOrEmpty(generationConfig.evolutions, "Propriedade \"evolutions.ranges\" está vazia na configuração.");

            for (String rangeText : generationConfig.evolutions) {
                EvolutionConfiguration rangeConfig = parseEvolutionConfig(rangeText);
                generationConfig.evolutionConfigs.add(rangeConfig);
                foldersUsedInEvolutions.add(rangeConfig.folder);
            }
        }
    }

    /**
     * Accepts either "file:path", kept as the path of one file, or "folder[range]". For example,
     * "core[2-34]" gives folder core and range 2-34. Any text after the first ] is ignored, and a
     * missing bracket or an empty name throws with errorMsg.
     */
    private EvolutionConfiguration parseEvolutionConfig(String text) {
        String errorMsg = "Os valores contidos na propriedade \"evolutions.ranges\" da configuração devem seguir o padrão \"nome-da-tabela[2-34]\"";

        text = text.trim();

        EvolutionConfiguration evolutionConfig = new EvolutionConfiguration();

        if (text.startsWith(EVOLUTION_FILE_PREFIX)) {
            evolutionConfig.filePath = text.substring(EVOLUTION_FILE_PREFIX.length());
        } else {
            Validation.contains(text, "[", errorMsg);
            Validation.contains(text, "]", errorMsg);

            int rangeStartIndex = text.indexOf("[");
            int rangeEndIndex = text.indexOf("]");

            evolutionConfig.folder = text.substring(0, rangeStartIndex);
            evolutionConfig.range = Range.create(text.substring(rangeStartIndex + 1, rangeEndIndex));

            Validation.notNullOrEmpty(evolutionConfig.folder, errorMsg);
        }

        return evolutionConfig;
    }

    public boolean isFolderUsedInEvolutions(String folder) {
        return foldersUsedInEvolutions.contains(folder);
    }

    public static class GenerationConfiguration {
        public String output;
        private List<String> evolutions;
        public List<EvolutionConfiguration> evolutionConfigs;
    }

    public static class EvolutionConfiguration {

        public String folder;
        public Range range;
        public String filePath;

    }

    public static class FormatConfiguration {

        public String prefix;

    }

}
