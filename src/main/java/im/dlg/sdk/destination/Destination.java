/*
 * Abstract base type with no members; IntentDestination extends it to carry an Intent.
 */
package im.dlg.sdk.destination;

public abstract class Destination {

}
