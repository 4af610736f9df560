package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dorvarex.girgir.framework.R

/** A user's sex and age as a small badge: "♂ 23" on blue, "♀ 23" on pink. Gender 1 is male. */
class SexAgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        textSize = 10f
        setTextColor(resources.getColor(R.color.sex_age_text))
        val h = (4 * resources.displayMetrics.density).toInt()
        setPadding(h, 0, h, 0)
    }

    fun updateData(gender: Int, age: Long) {
        val male = gender == 1
        text = (if (male) "♂ " else "♀ ") + age
        setBackgroundResource(if (male) R.drawable.sex_age_male_bg else R.drawable.sex_age_female_bg)
    }
}
