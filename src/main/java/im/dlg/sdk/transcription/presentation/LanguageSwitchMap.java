/*
 * Gives RU, EN and ES the case numbers 1, 2 and 3, stored at each constant's ordinal when the
 * class loads.
 */
package im.dlg.sdk.transcription.presentation;

import im.dlg.sdk.transcription.dataLayer.Language;

// Lookup table from Language ordinals to switch case numbers.
public final class LanguageSwitchMap {
    /**
     * Any other Language constant keeps the default 0.
     */
    public static final int[] $SwitchMap$im$dlg$sdk$transcription$dataLayer$Language = new int[Language.values().length];

    static {
        $SwitchMap$im$dlg$sdk$transcription$dataLayer$Language[Language.RU.ordinal()] = 1;
        $SwitchMap$im$dlg$sdk$transcription$dataLayer$Language[Language.EN.ordinal()] = 2;
        $SwitchMap$im$dlg$sdk$transcription$dataLayer$Language[Language.ES.ordinal()] = 3;
    }
}
