/*
 * Renders account-binding entries (password, account cancellation, phone, WeChat and other
 * platforms) as rows and turns row taps into calls on a host-supplied listener. Each holder reads
 * its entry from the adapter's items by position and picks a label from the platform code. It then
 * hides the optional views and clears the click handler, and finally reveals views and attaches a
 * handler based on platform and status. All callbacks go through viewClickListener, which is read
 * at tap time, so it can be set after binding; while it is null, taps do nothing.
 */
package com.dorvarex.girgir.personal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.R
import tv.athena.thirdparty.api.ThirdPartyProduct

class AccountManageAdapter : BaseRecycleAdapter<GirgirUser.UserBindInfo>() {

    /**
     * Read by every holder when a row is tapped, not when it is bound; null turns every tap into a
     * no-op.
     */
    var viewClickListener: OnViewClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The holder keeps this adapter so it can read items and viewClickListener later.
        return AccountViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.personal_item_account_manage,
                parent,
                false
            ),
            this
        )
    }

    class AccountViewHolder(itemView: View?, mAdapter: AccountManageAdapter) :
        BaseViewHolder(itemView) {

        private val adapter = mAdapter

        override fun bind(position: Int) {
            val info = adapter.items[position]
            // Assigned only for platform 5, so for every other platform it stays null and
            // handleThirdPartUnBindClick forwards nothing.
            var product: ThirdPartyProduct? = null
            // Platform -2 is the password row, -1 account cancellation, 0 phone and 5 WeChat; any
            // other code leaves tv_platform's text untouched.
            when (info.platform) {
                -2 -> itemView.findViewById<TextView>(R.id.tv_platform).text =
                    if (info.status == 1) ResourceUtils.getString(R.string.me_account_change_pw) else ResourceUtils.getString(
                        R.string.me_account_init_pw
                    )
                -1 -> itemView.findViewById<TextView>(R.id.tv_platform).text = tv.athena.util.AppContextHolder.getAppContext().getString(R.string.me_account_cancel)
                0 -> itemView.findViewById<TextView>(R.id.tv_platform).text = tv.athena.util.AppContextHolder.getAppContext().getString(R.string.me_account_phone)
                5 -> {
                    product = ThirdPartyProduct.WECHAT
                    itemView.findViewById<TextView>(R.id.tv_platform).text = tv.athena.util.AppContextHolder.getAppContext().getString(R.string.account_wechat)
                }
            }

            // Holders are recycled, so all optional views are hidden and the old click handler is
            // dropped before this row's state is applied; otherwise a previous row's phone number
            // or handler would carry over.
            itemView.findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_binding).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_disconnect).visibility = View.GONE
            itemView.setOnClickListener(null)

            when (info.platform) {
                0 -> {
                    // Status 0 shows the binding prompt, status 1 shows the masked number, and any
                    // other status shows neither.
                    when (info.status) {
                        0 -> itemView.findViewById<TextView>(R.id.tv_binding).visibility =
                            View.VISIBLE
                        1 -> {
                            itemView.findViewById<TextView>(R.id.tv_phone).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tv_phone).text =
                                maskPhone(info.content)
                        }
                        else -> {
                        }
                    }
                    // Attached for every phone status, so a bound phone row is clickable too.
                    itemView.setOnClickListener { view -> handlePhoneBindingClick(view)
                    }
                }
                -1 -> itemView.setOnClickListener { view -> handleAccountCancelClick(view)
                }
                -2 -> itemView.setOnClickListener { view -> handlePasswordClick(info, view)
                }
                else -> if (info.status == 1) {
                    // disconnect label only for the "girgir" channel
                    if ("tcqianshou" == "girgir") {
                        itemView.findViewById<TextView>(R.id.tv_disconnect).visibility =
                            View.VISIBLE
                    }
                    itemView.setOnClickListener { view ->
                        handleThirdPartUnBindClick(
                            product,
                            view
                        )
                    }
                }
            }
        }

        // replaces all but the last four characters with stars
        fun maskPhone(phone: String): String {
            var maskStr = phone
            // Example: "12345678901" has 11 characters, so 7 stars are followed by "8901", giving
            // "*******8901"; input of four or fewer characters is returned unchanged.
            if (phone.length > 4) {
                var stars = ""
                for (i in 0 until (phone.length - 4)) {
                    stars += "*"
                }
                maskStr = stars + phone.substring(phone.length - 4)
            }
            return maskStr
        }


        private fun handleThirdPartUnBindClick(product: ThirdPartyProduct?, view: View) {
            // Forwards only when bind resolved a product for the row.
            product?.let { adapter.viewClickListener?.onThirdPartUnBind(it) }
        }

        private fun handlePasswordClick(info: GirgirUser.UserBindInfo, view: View) {
            // Uses the same status test as the label chosen in bind, so the callback matches the
            // text the user saw.
            if (info.status == 1) {
                adapter.viewClickListener?.onChangePassword()
            } else {
                adapter.viewClickListener?.onInitPassword()
            }
        }

        private fun handlePhoneBindingClick(view: View) {
            adapter.viewClickListener?.onPhoneBinding()
        }

        private fun handleAccountCancelClick(view: View) {
            adapter.viewClickListener?.onAccountCancel()
        }
    }

    /**
     * Implemented by the host; each method matches one row kind, and onThirdPartUnBind receives
     * the product resolved in bind.
     */
    interface OnViewClickListener {
        fun onPhoneBinding()
        fun onChangePassword()
        fun onInitPassword()
        fun onAccountCancel()
        fun onThirdPartUnBind(thirdPartyProduct: ThirdPartyProduct)
    }
}
