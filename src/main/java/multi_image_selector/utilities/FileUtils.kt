package multi_image_selector.utilities

import android.net.Uri

import com.facebook.common.util.UriUtil

object FileUtils {

    /**
     * A res: uri of a drawable, which Fresco loads like a file.
     */
    fun getUriByResId(resId: Int): Uri {
        return UriUtil.getUriForResourceId(resId)
    }
}
