package im.dlg.runtime.files;

import java.io.File;

/**
 * A file on this device, named by its descriptor (the file's path).
 */
public class FileSystemReference {

    private final String descriptor;

    public FileSystemReference(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public String getPath() {
        return descriptor;
    }

    /**
     * The file's length in bytes, 0 if it does not exist.
     */
    public long getSize() {
        return new File(descriptor).length();
    }
}
