package com.ixnotor.semsources.sources.remote.preprocessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Preprocessor for type NONE: the file is used as is.
 */
public class NullPreprocessor implements IPreprocessor {
    /**
     * @param directory working directory of the file
     * @param relativePath relative path of the file; it is passed through unchanged.
     * <p/>
     * @throws java.io.IOException should something go wrong with the files in question
     * @return a list of paths (relative to workingDir) that should be
     * preprocessed by an EventGenerator.
     */
    @Override
    public List<String> extractFiles(final String directory, final String relativePath) throws IOException {
        return nullPreprocess(directory, relativePath);
    }


    /**
     * Returns a new one-element list with the name unchanged. workingDir is not used and nothing
     * is written.
     */
    public static ArrayList<String> nullPreprocess(String workingDir, String relativeFileName) {
       ArrayList<String> relativePaths = new ArrayList<String>();
       relativePaths.add(relativeFileName);
       return relativePaths;
    }


}
