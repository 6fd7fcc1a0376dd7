// Stand-in for the outside zip library's archive: extracts every entry with java.util.zip.
package zip.lib.api.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import zip.lib.api.exception.ZipArchiveException;

public class ZipArchive {
    private final String path;

    public ZipArchive(String path) {
        this.path = path;
    }

    /** True when the file opens as a zip archive. */
    public boolean isValidZipFile() {
        try (ZipFile zip = new ZipFile(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void extractAll(String dir) throws ZipArchiveException {
        try (ZipFile zip = new ZipFile(path)) {
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new ZipArchiveException("can't extract " + path + ": " + e.getMessage(), e);
        }
    }
}
