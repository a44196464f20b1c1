package im.dlg.core.api;

/**
 * The same struct as ApiGroup, under the name some responses use.
 */
public class Group extends ApiGroup {

    public Group() {

    }
}
