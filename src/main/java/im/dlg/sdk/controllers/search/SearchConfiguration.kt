/*
 * Immutable search settings: which search kinds are on (discover off by default) and a
 * character-count threshold.
 */
package im.dlg.sdk.controllers.search

data class SearchConfiguration(
    val isEnableContactsSearch: Boolean = true,
    val isEnableCallsSearch: Boolean = true,
    val isEnableDialogsSearch: Boolean = true,
    val isEnableDiscoverSearch: Boolean = false,
    val countCharConditionForGlobalSearch: Int = 5
)
