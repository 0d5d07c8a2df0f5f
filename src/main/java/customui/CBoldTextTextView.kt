/*
 * A TextView that replaces its typeface with the bold font file in the app's assets/fonts folder.
 * Each constructor loads the file again, so a missing asset fails as soon as the view is built.
 */
package customui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class CBoldTextTextView : TextView
{

    // Only the one-argument constructor assigns this field; views inflated from layout XML leave
    // it unset, and reading it then throws.
    internal lateinit var c: Context

    constructor(context: Context) : super(context) {
        c = context
        val textviewFont = Typeface.createFromAsset(context.assets, "fonts/Sofia Pro Bold.otf")
        typeface = textviewFont
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val textviewFont = Typeface.createFromAsset(context.assets, "fonts/Sofia Pro Bold.otf")
        typeface = textviewFont
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val textviewFont = Typeface.createFromAsset(context.assets, "fonts/Sofia Pro Bold.otf")
        typeface = textviewFont
    }


}
