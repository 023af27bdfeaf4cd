/*
 * Holds either an inclusive interval or an explicit list of numbers parsed from text, and answers
 * whether an evolution number falls inside it.
 */
import java.util.ArrayList;
import java.util.List;

public class Range {

    private Integer begin;

    private Integer end;

    private List<Integer> numbers;

    /**
     * Returns null when index is past the end of args, which lets the range be optional.
     */
    public static Range create(int index, String[] args) {
        if (index >= args.length) {
            return null;
        }

        Range range = new Range();
        range.parse(args[index]);
        return range;
    }

    public static Range create(String rangeText) {
        Range range = new Range();
        range.parse(rangeText);
        return range;
    }

    private void parse(String param) {
        Validation.notNullOrEmpty(param, "Intervalo inválido: " + param);

        // "2-34" gives 2 to 34; "5-*" and "5-" give 5 to Integer.MAX_VALUE, since split drops the
        // trailing empty part of "5-".
        if (param.indexOf("-") >= 0) {
            String[] interval = param.split("-");
            this.begin = Integer.parseInt(interval[0]);
            if (interval.length > 1) {
                if (interval[1].trim().equals("*")) {
                    this.end = Integer.MAX_VALUE;
                } else {
                    this.end = Integer.parseInt(interval[1]);
                }
            }
            else {
                this.end = Integer.MAX_VALUE;
            }
        } else {
            // Without a dash the text is a comma list: "1, 3,,5" gives [1, 3, 5], with empty
            // pieces skipped.
            this.numbers = new ArrayList<Integer>();
            String[] values = param.split(",");
            for (String value : values) {
                value = value.trim();
                if (!value.isEmpty()) {
                    this.numbers.add(Integer.parseInt(value));
                }
            }
        }
    }

    public boolean contains(Integer value) {
        if (this.numbers == null) {
            // Both ends are included: 3-5 contains 5 but not 6.
            return value >= begin && value <= end;
        } else {
            return this.numbers.contains(value);
        }
    }

}
