package im.dlg.core.api;

/**
 * The same struct as ApiUser, under the name some responses use.
 */
public class User extends ApiUser {

    public User() {

    }
}
