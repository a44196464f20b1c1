/*
 * Turns one value of source type S into a value of type D.
 */
package im.dlg.runtime.function;

public interface Converter<S, D> {

    D convert(S src);
}
