package im.dlg.runtime.promise;

/**
 * The work of a Promise: it is run once when the Promise is made and ends it through the resolver.
 */
public interface ResolverAction<T> {

    void run(PromiseResolver<T> resolver) throws Exception;
}
