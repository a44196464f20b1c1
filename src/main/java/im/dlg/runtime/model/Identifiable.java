package im.dlg.runtime.model;

/**
 * Something with an id; two with the same id stand for the same thing.
 */
public interface Identifiable {

    long getId();
}
