package im.dlg.core.viewmodel;

/**
 * The messages module's hub for update listeners; it is only created and handed out.
 */
public class UpdateHub {

}
