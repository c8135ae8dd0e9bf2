package com.ixnotor.semsources.sources.remote.preprocessor;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Untar implements IPreprocessor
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
        return unTar( directory, relativePath );
    }


    /**
     * Untars a tar file into the working directory.
     * Each entry gets its own file
     *
     * @param workingDir    The working directory that will contain the extracted files.
     * @param relativeFileName    The name of the tarred file.
     * <p/>
     * @throws java.io.IOException
     * @return a list of relative paths to each of the extracted files.
     */
    public static ArrayList<String> unTar(String workingDir, String relativeFileName) throws IOException {


        ArrayList<String> relativePaths = new ArrayList<String>();

        File inFile = new File((workingDir + "/" + relativeFileName));
        if (!inFile.exists() || !inFile.canRead())
        {
            throw new IOException("tar file dissappeared?");
        }

        // Reads go through bis. It returns -1 at each entry's end with its buffer drained, so the
        // next entry starts fresh.
        TarInputStream tarInput = new TarInputStream(new FileInputStream(inFile));

        BufferedInputStream bis  = new BufferedInputStream(tarInput);


        // loop over the tar file enumerating each entry
        TarEntry currentEntry = null;
        try {
        while ((currentEntry = tarInput.getNextEntry()) != null)
        {

                // get the relative path
                String relativePath = currentEntry.getName();
                File uncompFile = new File((workingDir + "/" + relativePath));
                // Canonical paths catch entries such as "../x" or absolute names. The input is
                // closed before throwing, and files already extracted stay.
                if (!isWithinDirectory(workingDir, uncompFile))
                {
                    bis.close();
                    throw new IOException("tar entry outside of working directory: " + relativePath);
                }

                // Directory entries are created but not returned. Only regular files are listed.
                if( currentEntry.isDirectory())
                {
                    uncompFile.mkdirs();
                }
                else
                {
                    // write the newly uncompressed file, making its folders when the tar has no entry for them
                    uncompFile.getParentFile().mkdirs();
                    byte readBuffer[] = new byte[4096];
                    BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream(uncompFile), 4096);
                    int byteCount = 0;

                    try {
                    while (((byteCount = bis.read(readBuffer, 0, readBuffer.length)) != -1)) {
                        bos.write(readBuffer, 0, byteCount);
                    }
                    bos.flush();
                    } finally {
                    bos.close();
                    }
                    relativePaths.add(relativePath);
                }
        }

        } finally {
        bis.close();
        }
        return relativePaths;

    }

    private static boolean isWithinDirectory(String workingDir, File file) throws IOException
    {
        // Canonical paths resolve "." and ".." segments and symbolic links before comparing.
        String base = new File(workingDir + "/").getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator suffix stops base "/work" from matching "/work2/x".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    

}
