package com.ixnotor.semsources.sources.remote.preprocessor;

import java.io.IOException;
import java.util.List;

/**
 * EventGenerators can sometimes operate on files more easily once they are
 * prepared locally, for example gzip.
 * A preprocessor implementation exists for each supported type (GZIP,TAR,TGZ, etc).
 * The preprocessor can undo operations like compressing or archiving a file.
 * The word file is generic here.  It also refers to directory.
 * When all preprocessing is complete, the preprocessor returns path
 * names (relative to the workingDir) for each file which is ready to be treated
 * as EventGenerator input.
 */
public interface IPreprocessor {

    /**
     * Output is written under workingDir. The returned paths are relative to it.
     */
    public abstract List<String> extractFiles(String workingDir, String relativeFileName)
            throws IOException;
}
