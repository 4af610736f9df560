/*
 * Keeps two app-wide lists of share entries in a singleton. The setters replace the contents in
 * place, and the getters return those same mutable lists, so a list taken earlier shows later
 * updates.
 */
package share.cache

import com.dorvarex.girgir.share.bean.AppShareData

object AppShareCache {

    /**
     * Both lists start non-null and no shown code sets them to null, so the safe calls always run.
     */
    private var shareList: MutableList<AppShareData>? = mutableListOf()
    private var otherShareList: MutableList<AppShareData>? = mutableListOf()

    fun setShareList(data: List<AppShareData>) {
        shareList?.clear()
        shareList?.addAll(data)
    }

    fun setOtherShareList(data: List<AppShareData>) {
        otherShareList?.clear()
        otherShareList?.addAll(data)
    }

     fun getShareList(): List<AppShareData>? {
        return shareList
    }

     fun getOtherShareList(): List<AppShareData>? {
        return otherShareList
    }
}
