/*
 * A mutable record of a URL, its status codes, success flag, progress, message and JSON text.
 */
package filetransfer.model

data class Contact(
        var url:String,
        var status:Int,
        var isSuccessful:Boolean,
        var oldStatus: Int?,
        var progress: Int?,
        var msg: String?,
        var jsonString: String?
)
