// What the kotlin-android-extensions plugin generated for layout ktv_activity_recommend_music_list_detail: view accessors by id.
package kotlinx.android.synthetic.main.ktv_activity_recommend_music_list_detail

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.ktv.components.player.lrc.widget.AsyncLrcView
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each getter searches the activity's content view again on every read, and the view class comes
 * from the declared property type.
 */
val Activity.et_search_ktv_keywork: EditText get() = findViewById(R.id.et_search_ktv_keywork)
val Activity.bt_search_ktv_keywork: Button get() = findViewById(R.id.bt_search_ktv_keywork)
val Activity.lrc_view: AsyncLrcView get() = findViewById(R.id.lrc_view)
/**
 * Only this getter and the next are typed nullable, so the compiler makes callers handle a missing
 * view, which the three getters above do not.
 */
val Activity.rv_music: RecyclerView? get() = findViewById(R.id.rv_music)
val Activity.srl_my_song_list: SmartRefreshLayout? get() = findViewById(R.id.srl_my_song_list)
