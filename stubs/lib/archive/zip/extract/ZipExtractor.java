// Stand-in for the outside archive library's zip extractor: unpacks the archive through the zip stand-in, ZipArchive.
package lib.archive.zip.extract;

import zip.lib.api.core.ZipArchive;
import zip.lib.api.exception.ZipArchiveException;

public class ZipExtractor {
    private final String zipPath;

    public ZipExtractor(String zipPath) {
        this.zipPath = zipPath;
    }

    public void extractTo(String dir) throws ZipArchiveException {
        new ZipArchive(zipPath).extractAll(dir);
    }
}
