/*
 * Gives a multi-type list three item classes and the integer codes that route them, with
 * predicates that test an entity's itemType against those codes. LeafItem reports leafType,
 * ChildItem reports headerType and GroupItem reports groupType, so isLeaf, isHeader and isGroup
 * sort an entity by the code its class returns. All three extend BaseItem, whose equality and hash
 * depend on itemId alone.
 */
package adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemTypes {
    companion object TypeMatcher {
        val leafType: Int = 1
        val headerType: Int = 2
        val childType: Int = 3
        val groupType: Int = 3
        val pageSize: Int = 20

        /** The matcher itself: callers name it `ItemTypes.matcher`. */
        val matcher: TypeMatcher get() = TypeMatcher

        fun isLeaf(item: MultiItemEntity): Boolean =
            item.itemType == leafType

        fun isHeader(item: MultiItemEntity): Boolean =
            item.itemType == headerType

        /**
         * True for either code; a GroupItem, whose code is 3, gives false.
         */
        fun isHeaderOrLeaf(item: MultiItemEntity): Boolean =
            item.itemType == headerType || item.itemType == leafType

        fun isGroup(item: MultiItemEntity): Boolean =
            item.itemType == groupType
    }


    abstract class BaseItem : MultiItemEntity {
        var itemId: Long = 0 //评论Id
        var status: Int? = 2
        var title: CharSequence = ""
        var updateCount: Long = 0
        var timestamp: Long = 0
        var name: String = ""
        var avatar: String = ""
        var url: String = ""
        var desc: String? = ""

        var content: String = ""

        /**
         * Only itemId counts, so a LeafItem and a GroupItem that both have itemId 5 are equal, and
         * hashCode uses the same field so hashed collections treat them as one key.
         */
        override fun equals(other: Any?): Boolean {
            val that = other as? BaseItem ?: return false
            return this.itemId == that.itemId
        }

        override fun hashCode(): Int = itemId.hashCode()
    }

    class LeafItem : BaseItem() {
        override fun getItemType(): Int = TypeMatcher.leafType
    }

    class ChildItem : BaseItem() {
        var groupId: Long = 0
        var tag: String = ""
        var label: String = ""

        var extra: Long? = 0L

        // the type that isHeader matches
        override fun getItemType(): Int = TypeMatcher.headerType
    }

    class GroupItem : BaseItem() {
        val children: MutableList<ChildItem> = ArrayList()
        var expanded: Boolean = false
        var leader: LeafItem? = null

        override fun getItemType(): Int = TypeMatcher.groupType
    }
}
