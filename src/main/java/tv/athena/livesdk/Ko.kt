package tv.athena.livesdk

/**
 * Result of a suspending live platform request.
 */
sealed class Ko<out T> {
    data class Success<out T>(val value: T) : Ko<T>()

    data class Failure(
        val errorCode: Int,
        val errorMessage: String,
        val error: Throwable?,
        val showMessage: String?
    ) : Ko<Nothing>()
}
