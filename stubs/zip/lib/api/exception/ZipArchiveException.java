// Stand-in for the outside zip library's exception: thrown when an archive can't be read or extracted.
package zip.lib.api.exception;

public class ZipArchiveException extends Exception {
    public ZipArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
