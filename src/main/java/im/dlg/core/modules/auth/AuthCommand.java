package im.dlg.core.modules.auth;

import im.dlg.core.callback.CommandCallback;
import im.dlg.runtime.function.ResultCallback;
import im.dlg.runtime.promise.Promise;

/**
 * An auth step's result as a promise that callers can also start with a CommandCallback or
 * subscribe to with a CommandCallback or ResultCallback.
 */
public class AuthCommand<T> extends Promise<T> {

    public AuthCommand(Promise<T> source) {
        super(resolver -> source.then(resolver::resolve).failure(resolver::error));
    }

    public void start(CommandCallback<T> callback) {
        then(callback::onResult);
        failure(callback::onError);
    }

    public void subscribe(CommandCallback<T> callback) {
        start(callback);
    }

    public void subscribe(ResultCallback<T> callback) {
        then(callback);
    }
}
