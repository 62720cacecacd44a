package com.obteria.suggest;

/**
 * Similarity score in the range 0 to 1 with a bonus for a shared prefix of up to 4 characters.
 */
public class JaroWinklerScore {

    /**
     * Compute JaWi score between 2 strings. Better use lower cases
     * @param s One string
     * @param t Other string
     * @return 0 if different, 1 if equals, any value in between
     */
    public static double compute(String s, String t) {
        if ((s == null || t == null) || (s.isEmpty() || t.isEmpty())) {
            return 0;
        }

        if (s.equals(t)) {
            return 1;
        }

        double ys = 0;
        final int maxlen = (int) Math.max(s.length(), t.length());
        // Search window for out-of-place matches; for a longest length of 6 it is 2, and never
        // below 0.
        final int matchRange = Math.max((int) Math.floor(maxlen / 2.0) - 1, 0);
        int matches = 0;
        int transpositions = 0;
        int prefix = 0;

        // a is the shorter string, b the longer one
        String a = t;
        String b = s;

        if (s.length() < t.length()) {
            a = s;
            b = t;
        }

        // Only positions of the shorter string are scanned, so b.charAt(i) stays in range.
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) == b.charAt(i)) {
                if (i < 4) { // prefix count
                    prefix++;
                }
                matches++;
                continue;
            }
            // The upper bound is exclusive, so the window covers i - matchRange up to i +
            // matchRange - 1.
            for (int bi = Math.max(i - matchRange, 0); bi < Math.min(i + matchRange, b.length()); bi++) {
                if (i != bi && (a.charAt(i) == b.charAt(bi))) {
                    transpositions++;
                    break;
                }
            }
        }

        if (matches == 0) {
            return 0;
        }

        // Jaro
        ys = ((matches / (double) b.length()) + (matches / (double) a.length()) + ((matches - ((int)(transpositions / 2.0))) / (double) matches)) * 0.3334;

        // Jaro-Winkler score
        if (ys < 0.7) {
            // Below 0.7 the prefix bonus is not applied.
            return ys;
        } else {
            double scale = 0.1;
            // E.g. 0.9335 with a prefix of 3 gives 0.9335 + 0.3 * 0.0665 = 0.9535.
            return ys + prefix * scale * (1 - ys);
        }
    }

}
