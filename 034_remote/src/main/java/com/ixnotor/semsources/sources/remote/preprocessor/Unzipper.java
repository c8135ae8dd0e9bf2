package com.ixnotor.semsources.sources.remote.preprocessor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzipper implements IPreprocessor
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
        return unZip( directory, relativePath );
    }

    /**
     * unzips a zip file into a hierarchy relative to the workingDir
     * @param workingDir the directory that all paths are relative to
     * @param relativeFileName the relative path of the zip file
     * @return a list of relative paths to each of the unzipped files.
     * @throws java.io.IOException if the zip file cannot be read or written out
     */
    public static ArrayList<String> unZip(String workingDir, String relativeFileName) throws IOException
    {

        ArrayList<String> relativePaths = new ArrayList<String>();

        File inFile = new File((workingDir + "/" + relativeFileName));
        if (!inFile.exists() || !inFile.canRead())
        {
            throw new IOException("zip file disappeared?");
        }


        // Entries are enumerated from the zip file's central directory.
        ZipFile zipFile = new ZipFile(inFile, ZipFile.OPEN_READ);
        try {
        Enumeration<ZipEntry> zipEntries = (Enumeration<ZipEntry>) zipFile.entries();


        // loop over the zip file enumerating each file
        while (zipEntries.hasMoreElements())
        {

            ZipEntry entry = zipEntries.nextElement();

            // get the relative path
            String relativePath = entry.getName();

            // create a file in a directory relatively the same way and
            // add that to the relativePaths
            File uncompFile = new File((workingDir + "/" + relativePath));
            // Every entry name is checked before anything is written for it. The zip is closed
            // before throwing, and files already extracted stay.
            if (!isWithinDirectory(workingDir, uncompFile))
            {
                zipFile.close();
                throw new IOException("zip entry outside of working directory: " + relativePath);
            }

            // make the parent directories if needed
            File container = uncompFile.getParentFile();

            // Creates the parent of every entry, so files extract even when their directory entry
            // is missing or comes later.
            container.mkdirs();

            // Directory entries are not returned. A directory with no files under it may not be
            // created.
            if( !entry.isDirectory())
            {

                // write the newly uncompressed file
                final byte readBuffer[] = new byte[4096];
                final BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                try {
                final BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream(uncompFile), 4096);
                try {
                int byteCount = 0;
                while (((byteCount = bis.read(readBuffer, 0, readBuffer.length)) != -1))
                {
                    bos.write(readBuffer, 0, byteCount);
                }
                bos.flush();
                } finally {
                bos.close();
                }
                } finally {
                bis.close();
                }
                relativePaths.add(relativePath);


            }
        }

        } finally {
        zipFile.close();
        }
        return relativePaths;

    }

    private static boolean isWithinDirectory(String workingDir, File file) throws IOException
    {
        // Same check as Untar: canonical paths, with a separator-terminated prefix so "/work2" is
        // outside "/work".
        String base = new File(workingDir + "/").getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

}
