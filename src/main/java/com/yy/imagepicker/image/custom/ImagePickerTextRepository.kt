/*
 * Holds the picker's display texts as mutable process-wide strings, each one empty until code
 * assigns it a value.
 */
package com.yy.imagepicker.image.custom

object ImagePickerTextRepository {

    var cancel: String = ""
    var choose: String = ""
    var allPictures: String = ""
    var complete: String = ""
    var preview: String = ""
    var crop: String = ""
    var takePhoto: String = ""
    var hasChoose: String = ""
    var sdCardPermissionToast: String = ""
    var cameraPermissionToast: String = ""
}
