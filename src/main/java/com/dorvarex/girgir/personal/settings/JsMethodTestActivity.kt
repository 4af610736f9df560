package com.dorvarex.girgir.personal.settings

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.jsapi.JsApiModuleRegistry

/**
 * The shake setting page's JS API test: calls a method of a registered JS API module the way a
 * page would (module, method, parameters) and shows what it answers, at once and through its
 * callback.
 */
class JsMethodTestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_activity_js_method_test)
        findViewById<Button>(R.id.btn_js_invoke).setOnClickListener { invoke() }
    }

    private fun invoke() {
        val result = findViewById<TextView>(R.id.tv_js_result)
        val moduleName = findViewById<EditText>(R.id.et_js_module).text.toString()
        val module = JsApiModuleRegistry.modules[moduleName]
        if (module == null) {
            result.text = "没有该模块：$moduleName"
            return
        }
        val callback = object : IJsApiModule.IJSCallback {
            override fun invokeCallback(result: String?) {
                runOnUiThread { findViewById<TextView>(R.id.tv_js_result).append("\n回调：$result") }
            }
        }
        result.text = try {
            module.invoke(
                findViewById<EditText>(R.id.et_js_method).text.toString(),
                findViewById<EditText>(R.id.et_js_params).text.toString(),
                callback,
                null
            )
        } catch (t: Throwable) {
            t.toString()
        }
    }
}
