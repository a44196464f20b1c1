package im.dlg.runtime.platform.components;

/**
 * Marks a class that the SDK makes and keeps as one of its components.
 */
public interface SdkComponent {
}
