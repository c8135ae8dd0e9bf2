package com.ixnotor.semsources.sources.remote.preprocessor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class Ungzipper implements IPreprocessor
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
        return unGzip( directory, relativePath );
    }

     /**
     * Unzips the gzip file into the working directory.
     * relative path is without the trailing .gz.  If the file doesn't
     * end in .gz, then ".ungzip" will be added to the end of the filename
     * and that will be used.
     *
     * @param workingDir    The working directory that will contain the unzipped file.
     * @param relativeFileName    The name of the gz file.
     * <p/>
     * @return a list holding the relative path of the file produced
     */
    public static ArrayList<String> unGzip(String workingDir, String relativeFileName) throws IOException {

        // For example, "logs/a.log.gz" becomes "logs/a.log" and "a.log" becomes "a.log.ungzip".
        // The output sits next to the input, and an existing file of that name is overwritten.
        String relativePath = relativeFileName.endsWith(".gz") ?
                                relativeFileName.substring(0, relativeFileName.length() - 3) :
                                relativeFileName + ".ungzip";

        // Reading through MultipleFileGzipInputStream writes all concatenated members into the one
        // output file.
        try (FileInputStream fileInput = new FileInputStream((workingDir + "/" + relativeFileName));
             GZIPInputStream input = new MultipleFileGzipInputStream(fileInput);
             OutputStream output = new FileOutputStream((workingDir + "/" + relativePath))) {
        byte[] buffer = new byte[4096];
        int len = input.read(buffer);
        while (len > 0) {
            output.write(buffer, 0, len);
            len = input.read(buffer);
        }

        input.close();
        output.flush();
        output.close();
        }

        // The input .gz file is left in place. The caller gets exactly one path.
        ArrayList<String> relativePaths = new ArrayList<String>();
        relativePaths.add(relativePath);
        return relativePaths;

    }



}
