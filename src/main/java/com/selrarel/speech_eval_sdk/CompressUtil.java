/*
 * Extracts tar, gzip-compressed tar and zip archives into a directory, creating directory entries
 * and copying file entries to disk. Before anything is written, each entry's destination goes
 * through checkInsideDir, which resolves canonical paths and throws IOException if the entry would
 * land outside the destination, so a name containing ../ stops extraction. The two tar methods
 * pass IO failures on to the caller. unzip catches every exception and only prints it.
 */
package com.selrarel.speech_eval_sdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;

public class CompressUtil {
    /**
     * Reads entries one after another from an uncompressed tar stream and closes that stream at
     * the end. baseDir is joined to each entry name with a forward slash.
     */
    public static void decompressTar(InputStream inputStream, String baseDir) throws IOException {
        File baseDirFile = new File(baseDir);
        if (baseDirFile.exists()) {
            baseDirFile.delete();
        }
        TarInputStream tarInputStream = new TarInputStream(inputStream);
        TarEntry entry;
        while ((entry = tarInputStream.getNextEntry()) != null) {
            byte[] buffer = new byte[2048];

            String outPath = baseDir + "/" + entry.getName();
            // Runs before the entry is created, so a name that escapes baseDir aborts the whole
            // extraction with an IOException and nothing is written for that entry.
            checkInsideDir(baseDir, new File(outPath), entry.getName());

            if (entry.isDirectory()) {
                File directory = new File(outPath);
                directory.mkdirs();
            } else {
                FileOutputStream fos = new FileOutputStream(outPath);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int bytesRead;
                // The jtar stream returns -1 at the end of the current entry. This loop therefore
                // copies one file's bytes and stops before the next header.
                while ((bytesRead = tarInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                bos.flush();
                bos.close();
            }
        }
        tarInputStream.close();
    }

    public static void extractTarGz(final String tarGzPath, final String extractPath) throws IOException {
        FileInputStream fis = new FileInputStream(tarGzPath);
        GZIPInputStream gzis = new GZIPInputStream(fis);
        // Streams are layered as file, then gzip, then tar, so entries are decompressed as they
        // are read and no intermediate .tar file is needed.
        TarInputStream tarInputStream = new TarInputStream(gzis);

        TarEntry entry;
        while ((entry = tarInputStream.getNextEntry()) != null) {
            File target = new File(extractPath, entry.getName());
            checkInsideDir(extractPath, target, entry.getName());
            if (entry.isDirectory()) {
                File directory = target;
                directory.mkdirs();
            } else {
                int size = 0;
                final byte[] data = new byte[4096];
                FileOutputStream fos = new FileOutputStream(target);
                BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);
                while ((size = tarInputStream.read(data, 0, data.length)) != -1) {
                    dest.write(data, 0, size);
                }
                dest.flush();
                dest.close();
            }
        }
        tarInputStream.close();
        gzis.close();
        fis.close();
    }

    public static void unzip(InputStream zipInputStream, String outputDirectory) throws IOException {
        try {
            File outDir = new File(outputDirectory);
            // Creates the destination, along with any missing parents, when it is not already a
            // directory.
            if (!outDir.isDirectory()) {
                outDir.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(zipInputStream);
            try {
                while (true) {
                    ZipEntry entry;
                    if ((entry = zin.getNextEntry()) != null) {
                        String outpath = outputDirectory + File.separator + entry.getName();
                        checkInsideDir(outputDirectory, new File(outpath), entry.getName());
                        if (!entry.isDirectory()) {
                            // Opens without append, so an existing file at this path is
                            // overwritten.
                            FileOutputStream fout = new FileOutputStream(outpath, false);
                            try {
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = zin.read(buffer)) > 0) {
                                    fout.write(buffer, 0, len);
                                }
                                // Ends the current entry so that the next getNextEntry call starts
                                // at the following header.
                                zin.closeEntry();
                            } finally {
                                fout.close();
                            }
                        } else {
                            File subDir = new File(outpath);
                            if (!subDir.isDirectory()) {
                                subDir.mkdirs();
                            }
                        }
                    } else {
                        // A null entry means the archive is exhausted; the finally block below
                        // then closes the zip stream.
                        return;
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical resolution collapses .. segments and symbolic links. For example, base /data/out
     * with entry ../x resolves to /data/x, which fails the prefix test and throws.
     */
    private static void checkInsideDir(String baseDir, File target, String entryName) throws IOException {
        String basePath = new File(baseDir + File.separator).getCanonicalPath();
        // The base is compared with a trailing separator so that a sibling such as /data/outside
        // does not pass as being inside /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Archive entry is outside of the target directory: " + entryName);
        }
    }
}
