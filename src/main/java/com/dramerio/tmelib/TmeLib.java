package com.dramerio.tmelib;

/**
 * Holds the library's configuration, set once by the Application through init().
 */
public class TmeLib {

    /**
     * One config per process; its fields stay null until init() runs, which PuzzleApplication does
     * in onCreate.
     */
    private static final Config config = new Config();

    public static void init(String buildVersion, String projectIdentifier) {

        config.buildVersion = buildVersion;
        config.projectIdentifier = projectIdentifier;
    }

    public static Config getConfig() {

        return config;
    }

    public static class Config {
        public String buildVersion;
        public String projectIdentifier;
    }
}
