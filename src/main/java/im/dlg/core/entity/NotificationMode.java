package im.dlg.core.entity;

/**
 * Notification mode of the app settings.
 */
public enum NotificationMode {

    DONOTDISTURB
}
