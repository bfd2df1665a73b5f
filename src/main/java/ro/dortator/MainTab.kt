package ro.dortator

/** Navigation tabs for the main screen. */
enum class MainTab {
    /**
     * Declaration order sets each tab's ordinal and entries position.
     */
    Radio,
    Likes,
    Top,
    Settings,
}
