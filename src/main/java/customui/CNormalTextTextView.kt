/*
 * Like the other custom views in this package, it loads the regular font from the app's
 * assets/fonts folder in every constructor. The TextView then uses it as its typeface, with no
 * caching between instances.
 */
package customui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * Custom Normal Text View
 */
class CNormalTextTextView : TextView {
    /**
     * Only the context-only constructor stores this field; reading it on a view inflated from
     * layout XML throws, because it was never assigned.
     */
    internal lateinit var c: Context

    constructor(context: Context) : super(context) {
        c = context
        val textviewFont = Typeface.createFromAsset(context.assets, "fonts/Sofia Pro Regular.otf")
        typeface = textviewFont
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val textviewFont = Typeface.createFromAsset(context.assets, "fonts/Sofia Pro Regular.otf")
        typeface = textviewFont
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val textviewFont = Typeface.createFromAsset(context.assets, "fonts/Sofia Pro Regular.otf")
        typeface = textviewFont
    }


}
