/*
 * Groups a ViewGroup and an ImageView for one photo entry; both references are fixed at
 * construction.
 */
package ui.photo

import android.view.ViewGroup
import android.widget.ImageView

class PhotoItemHolder (
        val layout: ViewGroup,

        val photo: ImageView
)
