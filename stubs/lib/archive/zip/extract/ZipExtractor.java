// Stand-in for the outside archive library's zip extractor: unpacks the archive through zip4j's ZipFile.
package lib.archive.zip.extract;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipExtractor {
    private final String zipPath;

    public ZipExtractor(String zipPath) {
        this.zipPath = zipPath;
    }

    public void extractTo(String dir) throws ZipException {
        new ZipFile(zipPath).extractAll(dir);
    }
}
