/*
 * Maps a level name to its LEVELS index by exact, case-sensitive match, e.g. "middle" gives 2 and
 * "Middle" gives -1.
 */
package com.talretra.androids100.core;

public class LevelIndexer {

    private static final String[] LEVELS = {
            "low", "middlelow", "middle", "middlehigh", "high"
    };

    public static int indexOfLevel(String name) {
        for (int idx = 0; idx < LEVELS.length; idx++) {
            if (name.equals(LEVELS[idx])) {
                return idx;
            }
        }
        return -1;
    }
}
