package extension

/** True only when the value is true (null counts as false), as the app's CommonExt has it. */
fun Boolean?.isTrue(): Boolean = this == true
