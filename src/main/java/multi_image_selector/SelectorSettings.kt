package multi_image_selector

/**
 * Names of the extras that ImagesSelectorActivity takes and gives back.
 */
object SelectorSettings {
    const val SELECTOR_MAX_IMAGE_NUMBER = "selector_max_image_number"
    const val SELECTOR_MIN_IMAGE_SIZE = "selector_min_image_size"
    const val SELECTOR_INITIAL_SELECTED_LIST = "selector_initial_selected_list"
    const val SELECTOR_RESULTS = "selector_results"
}
