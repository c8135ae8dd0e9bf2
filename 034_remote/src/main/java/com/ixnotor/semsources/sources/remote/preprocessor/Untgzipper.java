package com.ixnotor.semsources.sources.remote.preprocessor;

import com.ixnotor.frameworks.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles gzip-compressed tar files by running Ungzipper, then Untar, then deleting the
 * intermediate tar.
 */
public class Untgzipper implements IPreprocessor
{
       /**
     * @param directory working directory for file writing.
     * no business being given any relative dir outside of the workingDir!
     * @param relativePath relative path of zip file or whatever to be preprocessed.
     * <p/>
     * @throws java.io.IOException should something go wrong with the files in question
     * @return a list of paths (relative to workingDir) that should be
     * preprocessed by an EventGenerator.
     */
    @Override
    public List<String> extractFiles(final String directory, final String relativePath) throws IOException {
        return unTGzip( directory, relativePath );
    }

    public static ArrayList<String> unTGzip(String workingDir, String relativeFileName) throws IOException
    {

        String relativePath = "";

        ArrayList<String> relativePaths = null;

        //ungzip
        relativePaths = Ungzipper.unGzip(workingDir, relativeFileName);
        relativePath  = relativePaths.get(0);

        // untar
        relativePaths = Untar.unTar(workingDir, relativePath);

        // delete the tar file
        try
        {
            File tempfile = new File(workingDir + "/" + relativePath);
            if (tempfile.exists())
            {
                // delete reports failure by returning false, so only a thrown exception triggers
                // the warning. The original archive is kept.
                tempfile.delete();
            }
        }
        catch (Exception e)
        {
            LoggerFactory.getLogger(Untgzipper.class).warn("unable to delete file: " + relativePath);
        }

        

        return relativePaths;
    }
}
