/*
 * Maps each preprocessor type name to the class that implements it, and builds that class by
 * reflection, so a configured name string picks which extraction runs.
 */
package com.ixnotor.semsources.sources.remote.preprocessor;

public enum PreprocessorType {

    NONE("NONE", "com.ixnotor.semsources.sources.remote.preprocessor.NullPreprocessor"),
    TAR("TAR","com.ixnotor.semsources.sources.remote.preprocessor.Untar"),
    GZIP("GZIP", "com.ixnotor.semsources.sources.remote.preprocessor.Ungzipper"),
    ZIP("ZIP", "com.ixnotor.semsources.sources.remote.preprocessor.Unzipper"),
    TGZ("TGZ", "com.ixnotor.semsources.sources.remote.preprocessor.Untgzipper");

    public String name;
    public String className;

    private PreprocessorType(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public static PreprocessorType getByName(String name) {
        for (PreprocessorType type : PreprocessorType.values()) {
            // Names match exactly and case-sensitively, so "gzip" or null matches nothing and
            // falls back to NONE, which passes the file through unchanged.
            if (type.name.equals(name)) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * creates a new instance of the preprocessor class named by this type.
     *
     * @return an instance of the preprocessor for this type
     */
    public IPreprocessor createInstance() throws Exception {


        Class<?> clazz = Class.forName(className);

        // Calls the no-argument constructor.
        IPreprocessor proc = (IPreprocessor) clazz.newInstance();

        return proc;
    }

}
