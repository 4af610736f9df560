/*
 * Feed row with no data whose item type is 13.
 */
package app.feed

class EmptyItem : BaseListItem() {

    override fun getItemType(): Int {
        return 13
    }

}
