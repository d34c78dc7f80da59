package events

/** Asks the home screen to show its selected tab (DataViewModel.selectedTabId) in its bottom bars. */
class TabSelectionEvent
