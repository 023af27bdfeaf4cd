/*
 * Reads the numbered SQL files of one folder once, at construction, sorted by number. It then
 * hands back either all of them or those a Range accepts.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EvolutionsFolder {

    private File folder;

    private List<Evolution> evolutions;

    public EvolutionsFolder(File folder) {
        this.folder = folder;

        // Only existence is checked; for a path that is not a directory, list returns null and the
        // folder ends up with no evolutions.
        if (!folder.exists()) {
            throw new IllegalArgumentException("Pasta \"" + this.folder.getAbsolutePath() + "\" não encontrada");
        }

        loadEvolutions();
    }

    public List<Evolution> getEvolutionsByRange(Range range) {
        if (range == null) {
            // Returns the held list itself, so callers must not modify it.
            return evolutions;
        }

        List<Evolution> evolutionsInRange = new ArrayList<Evolution>();
        for (Evolution evolution : evolutions) {
            if (range.contains(evolution.number)) {
                evolutionsInRange.add(evolution);
            }
        }
        return evolutionsInRange;
    }

    private void loadEvolutions() {
        this.evolutions = new ArrayList<Evolution>();
        String[] filesNames = this.folder.list(new Evolution.FilenameFilter());
        if (filesNames == null || filesNames.length == 0) {
            return;
        }
        for (String fileName : filesNames) {
            evolutions.add(new Evolution(new File(this.folder, fileName)));
        }
        // Sorts ascending by number; files that share a number both stay.
        Collections.sort(evolutions);
    }

}
