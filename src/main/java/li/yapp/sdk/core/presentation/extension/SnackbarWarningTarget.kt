package li.yapp.sdk.core.presentation.extension

/** Where a network warning snackbar is shown: CHILD_FRAGMENT on the fragment's own view. */
enum class SnackbarWarningTarget {
    CHILD_FRAGMENT
}
