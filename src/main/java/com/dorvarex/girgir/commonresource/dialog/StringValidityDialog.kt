/*
 * Shows a bottom sheet that formats every string resource in a chosen language and flags the keys
 * whose formatting throws. A JSON asset lists keys with their placeholder counts, and
 * onViewCreated merges these with every other R.string field into one list for the inner adapter.
 * The list then scrolls itself downward until the user touches it. Each row formats its string
 * with dummy integers, and a row that fails turns red and reports its key, which is appended once
 * to the error text view.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crash.TryCatchUtils
import log.LogUtil
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.google.gson.Gson
import tv.athena.util.AppContextHolder
import java.lang.reflect.Field
import java.util.Locale

@SuppressLint("ValidFragment")
class StringValidityDialog(private val language:String) : BaseBottomSheetDialog() {

    /**
     * Created in onViewCreated and handed to the RecyclerView through getValidityAdapter.
     */
    private var adapter: ArabStringValidityTestAdapter? = null
    var recyclerView: RecyclerView? = null
    private var tipView:TextView?=null

    private var tag: String = "StringValidityDialog"

    /**
     * Read by the idle-scroll listener; the dialog itself only clears it, from the list's touch
     * listener.
     */
    private var autoScrollEnabled = true

    var multiParams: MutableList<StringMultiParam> = mutableListOf()

    /**
     * The locale-wrapped context used for the asset read, the resource id lookups and the adapter.
     * Inflation below uses the fragment's own getContext() instead.
     */
    private var context: Context?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // getContext()!! throws if the fragment is not attached when the view is created.
        context = CivilizationHolder.wrapContext(getContext()!!,language)
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_string_validity, null)
    }

    var errorView: TextView?=null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogUtil.LogFacade.info(tag, "StringValidityDialog show")
        recyclerView = view.findViewById(R.id.rv_test)
        errorView = view.findViewById(R.id.tv_error)
        tipView = view.findViewById(R.id.tv_tip)
        tipView?.run {
            val languageCN:String = when(language){
                "ar"->"阿拉伯语"
                "zh"->"中文"
                "en"->"英语"
                "hi"->"印度语"
                else->"其他语言"
            }
            text = languageCN+"合法性检测，仅debug下第一次安装出现\n 标红的key为会崩溃的key，需要处理，长按可以复制文本，上拉可以查看更多\n自动滚动检测，滑动可以停止\n有四种语言同时检测，有可能会卡顿"
        }

        // Reflection over R.string yields one public field per string resource, named after its
        // key.
        val fields: Array<Field> = R.string::class.java.fields
        val pass: MutableList<StringMultiParam> = mutableListOf()
        val keys: MutableList<StringMultiParam> = mutableListOf()
        val multiParam = JsonUtils.readAssetText("multiParamJson.txt", context)
        val paramList = Gson().fromJson<StringMultiParamList>(multiParam, StringMultiParamList::class.java)
        // Gson returns null for empty input, so an empty or missing asset text closes the dialog
        // before any list is built.
        if (paramList == null) {
            dismiss()
            return
        }
        pass.addAll(paramList.multiParams)
        val packageName = context?.getPackageName()
        // A key found in the asset list keeps its paramCount and only gets its resource id; any
        // other key is added with paramCount 0. For example, an asset entry with key "greet" and
        // paramCount 2 gets greet's id, while an unlisted field "title" becomes
        // StringMultiParam(id, "title", 0).
        for (field in fields) {
            val first = pass.firstOrNull {
                it.key == field.name
            }
            if (first != null) {
                val identify = context?.resources?.getIdentifier(field.name, "string", context?.getPackageName())
                first.code = identify!!
                continue
            }

            // getIdentifier returns 0 when nothing matches, and the elvis also gives 0 when the
            // context is null.
            val identify = context?.resources?.getIdentifier(field.name, "string", packageName) ?:0

            keys.add(StringMultiParam(identify, field.name, 0))
        }
        // Empty keys bind as blank rows, so these four rows trail the real keys.
        keys.add(StringMultiParam(0, "", 0))
        keys.add(StringMultiParam(0, "", 0))
        keys.add(StringMultiParam(0, "", 0))
        keys.add(StringMultiParam(0, "", 0))

        // Asset-listed keys come first, then the remaining fields in reflection order.
        var adapterData = mutableListOf<StringMultiParam>()
        adapterData.addAll(pass)
        adapterData.addAll(keys)

        adapter = ArabStringValidityTestAdapter(context)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = getValidityAdapter()
            // Whenever scrolling settles while auto-scroll is on, another 500 px scroll is posted
            // 50 ms later. Each scroll ends in a new idle state, so the list keeps stepping down
            // until the flag is cleared.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isAutoScrollEnabled()) {
                            // 当 Recyclerview 停止滚动时，延迟50毫秒再次启动自动滚动
                            this@StringValidityDialog.recyclerView?.postDelayed({ smoothScrollDown(this@StringValidityDialog) }, 50)
                        }
                    }
                }

                // 自定义一个辅助函数来帮助滚动
                private fun smoothScrollDown(dialog: StringValidityDialog) {
                    dialog.recyclerView?.smoothScrollBy(0, 500)
                }
            })
            // Returning false lets the touch still reach the RecyclerView, so the user can scroll
            // by hand after the first touch has stopped auto-scroll.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    setAutoScrollEnabled(false)  // 停止自动滚动
                    return false
                }
            })
        }
        // Starts the scroll cycle; without this first scroll no idle state would occur and the
        // listener would never post again.
        recyclerView?.postDelayed({
            recyclerView?.smoothScrollBy(0, 500)  // 延迟200毫秒后启动自动滚动
        }, 200)


        adapter?.setData(adapterData)
        var errorText="错误的key："
        val reportedKeys = mutableSetOf<String>()
        // The callback fires from row binding, which runs again each time a recycled row scrolls
        // back into view, hence the key set below.
        adapter?.onErrorKeyListener(object :
            OnErrorKeyCallback {
            override fun onErrorKey(stringMultiParam: StringValidityDialog.StringMultiParam) {
                // Each failing key is added once on a new line, so the text grows as new failing
                // rows are bound.
                if (!reportedKeys.add(stringMultiParam.key)) return
                errorText += stringMultiParam.key+"\n"
                errorView?.run {
                    text = errorText
                }
            }
        })
    }
    public override fun onDestroyView() {
        super.onDestroyView()
    }


    private class CivilizationHolder(base: Context) : ContextWrapper(base) {
        companion object {

            /**
             * The locale is changed only when language is non-empty and differs from the current
             * primary locale; it is then set as the JVM default and on the configuration. For "ar"
             * on an English device, both become Locale("ar"). With "" the locale is untouched, but
             * a configuration context is still created.
             */
            fun wrapContext(context: Context, language: String): ContextWrapper {
                var context = context
                val config = context.resources.configuration
                var sysLocale: Locale? = null
                sysLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getLocaleApi24(config)
                } else {
                    getLocaleLegacy(config)
                }
                if (language != "" && sysLocale!!.language != language) {
                    val locale = Locale(language)
                    Locale.setDefault(locale)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setLocaleApi24(config, locale)
                    } else {
                        setLocaleLegacy(config, locale)
                    }
                }
                context = context.createConfigurationContext(config)
                return CivilizationHolder(context)
            }

            @TargetApi(Build.VERSION_CODES.N)
            fun getLocaleApi24(config: Configuration): Locale {
                // On API 24+ the first entry of the locale list is the primary locale.
                return config.locales[0]
            }

            fun getLocaleLegacy(config: Configuration): Locale {
                return config.locale
            }

            @TargetApi(Build.VERSION_CODES.N)
            fun setLocaleApi24(config: Configuration, locale: Locale) {
                config.setLocale(locale)
            }
            private fun setLocaleLegacy(config: Configuration, locale: Locale) {
                config.locale = locale
            }
        }
    }

    /**
     * Rows are plain TextViews filled by the nested ViewHolder, and failures are reported through
     * errorKeyCallback.
     */
    open inner class ArabStringValidityTestAdapter(context: Context?) : BaseRecycleAdapter<StringMultiParam>(context) {
        protected var errorKeyCallback: OnErrorKeyCallback? = null
        internal inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            /**
             * Formats the string with as many dummy integers as paramCount, from 111 up to 555;
             * counts above 5 append an empty value. A pattern needing other or more arguments, or
             * a code of 0, makes getString throw, and the second block then shows the key alone in
             * red and reports it.
             */
            override fun initializeData(position: Int) {
                val stringMultiParam = items[position]
                var keyAndValueStr = stringMultiParam.key + "\n"
                if (stringMultiParam.key.isEmpty()) {
                    (itemView as TextView).text = ""
                    return
                }
                TryCatchUtils.tryCatch({
                    val textView = itemView as TextView
                    textView.setTextIsSelectable(true)
                    // The colour is reset on every bind because recycled TextViews keep whatever
                    // colour a previous row gave them.
                    itemView.setTextColor(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.text_4_000000))
                    // Rows that were formatted with arguments are shown in blue, unlike plain
                    // strings.
                    if (stringMultiParam.paramCount > 0) {
                        itemView.setTextColor(ContextCompat.getColor(context, R.color.blue))
                    }
                    keyAndValueStr += when (stringMultiParam.paramCount) {
                        0 -> context.getString(stringMultiParam.code)
                        1 -> context.getString(stringMultiParam.code, 111)
                        2 -> context.getString(stringMultiParam.code, 111, 222)
                        3 -> context.getString(stringMultiParam.code, 111, 222, 333)
                        4 -> context.getString(stringMultiParam.code, 111, 222, 333, 444)
                        5 -> context.getString(stringMultiParam.code, 111, 222, 333, 444, 555)
                        else -> ""
                    }
                    val waveItemSingle = SpannableString(keyAndValueStr)
                    // The span covers only the key characters, from 0 to key.length, so the
                    // newline and the formatted value keep the row's text colour.
                    waveItemSingle.setSpan(ForegroundColorSpan(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.bg_109_1d1d1d)), 0, stringMultiParam.key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.text = waveItemSingle
                }, {
                    (itemView as TextView).setTextColor(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.text_9_ff4a6d))
                    itemView.text = stringMultiParam.key
                    if (errorKeyCallback != null) {
                        errorKeyCallback?.onErrorKey(stringMultiParam)
                    }
                })
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // A bare TextView per row, which initializeData relies on when it casts itemView.
            val textView = TextView(context)
            return ViewHolder(textView)
        }

        /**
         * Only one listener is kept, and a later call replaces it.
         */
        fun onErrorKeyListener(errorKeyCallback: OnErrorKeyCallback?) {
            this.errorKeyCallback = errorKeyCallback
        }
    }

    /**
     * code is the resolved resource id, key is the R.string field name, and paramCount is the
     * number of dummy arguments to format with. The fields are mutable so that code can be filled
     * in after JSON parsing.
     */
    open class StringMultiParam(var code: Int, var key: String, var paramCount: Int) {
    }

    interface OnErrorKeyCallback {
        fun onErrorKey(test: StringMultiParam)
    }

    class StringMultiParamList {
        /**
         * Gson fills this field by reflection. If the JSON has no multiParams, reading it in
         * onViewCreated throws UninitializedPropertyAccessException.
         */
        lateinit var multiParams:List<StringMultiParam>
    }

    fun getValidityAdapter(): ArabStringValidityTestAdapter? {
        return adapter
    }

    override fun getDialogTag(): String {
        return tag
    }

    /**
     * Checked by the scroll listener before it posts each further scroll.
     */
    fun isAutoScrollEnabled(): Boolean =autoScrollEnabled

    fun setAutoScrollEnabled(value: Boolean) {
        autoScrollEnabled =value
    }
}
