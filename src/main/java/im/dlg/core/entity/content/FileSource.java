package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserObject;

/**
 * Where a document's file is: on the server (FileRemoteSource) or still on this device, being
 * sent (FileLocalSource).
 */
public abstract class FileSource extends BserObject {

    public abstract int getSize();
}
