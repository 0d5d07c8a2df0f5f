/*
 * An EditText whose typeface is set to the regular font file from assets/fonts in all three
 * constructors. Input behaviour is left to the base class, and the font is reloaded from assets on
 * each instance.
 */
package customui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText

class CNormalTextEditText : EditText {
    /**
     * Assigned only when the view is created with the one-argument constructor; inflating from XML
     * goes through the others and leaves this unset.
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
