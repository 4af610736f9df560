/*
 * Shows a paged list of recommended playlists and opens a detail screen for a tapped one. onCreate
 * builds the list and fires the first load, and each load-more gesture calls
 * loadRecommendMusicList again. That method serializes a page request, signs it with
 * TC3-HMAC-SHA256 through TencentCloudSigner, and sends it through IMusicHttpService on an IO
 * thread. Responses are parsed on the main thread. Each one advances pageIndex and is appended to
 * playlists, which is the same list the adapter reads.
 */
package com.dorvarex.girgir.txmusic

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.txmusic.data.PlaylistBaseInfoSet
import com.dorvarex.girgir.txmusic.data.PlaylistRequest
import com.dorvarex.girgir.txmusic.data.RecommendMusicListData
import com.dorvarex.girgir.txmusic.service.IMusicHttpService
import com.dorvarex.girgir.txmusic.service.LoadErrorConsumer
import com.dorvarex.girgir.txmusic.service.TencentCloudSigner
import com.google.gson.Gson
import com.jxinsurance.tcqianshou.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.Logger

class RecommendMusicListActivity : BaseActivity() {

    /**
     * 当前的页码
     */
    private var pageIndex = 0;
    /**
     * 当前页面的size
     */
    private val pageSize = 10;

    private val TAG = "RecommendMusicListActivity"
    /**
     * The adapter is given this same list instance, so new rows appear by appending here and
     * calling notifyDataSetChanged.
     */
    private val playlists: MutableList<PlaylistBaseInfoSet> = ArrayList()
    private var adapter: RecommendMusicListAdapter? = null
    /**
     * The layout must be set before initView looks up views, and initView must run before the
     * first load so the adapter exists when results arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_music_list)
        initView()
        loadRecommendMusicList()
    }

    private fun initView() {
        adapter = RecommendMusicListAdapter(this, playlists)
        findViewById<RecyclerView>(R.id.rv_music).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_music).adapter = adapter
        // Tapping a row starts RecommendMusicListDetailActivity with the row's playlistId under
        // the "playlistId" extra.
        adapter?.setOnItemClickListener { playlistId ->
            Logger.info(TAG, "displaySearchMusic playlistId id: $playlistId")
            val intent = Intent(this, RecommendMusicListDetailActivity::class.java)
            intent.putExtra("playlistId", playlistId)
            this.startActivity(intent)

        }



        //提供刷新和下推加载能力
        findViewById<SmartRefreshLayout>(R.id.srl_my_song_list)?.let { refreshLayout ->
            refreshLayout.setEnableRefresh(false)
            // Pull-to-refresh is disabled and only load-more is active, so each gesture fetches
            // the page after the ones already shown.
            refreshLayout.setEnableLoadMore(true)
            refreshLayout.setOnRefreshListener { }
            refreshLayout.setOnLoadMoreListener {
                loadRecommendMusicList()
            }
        }

    }


    private fun loadRecommendMusicList() {
        // The request is built from pageIndex and pageIndex + pageSize: 0 and 10 on the first
        // load, then 10 and 20 after one successful load.
        val playlistRequest = PlaylistRequest(pageIndex, pageIndex + pageSize)
        TencentCloudSigner.let { signer ->
            val onSuccess: (musicListData: RecommendMusicListData) -> Unit = {
                findViewById<SmartRefreshLayout>(R.id.srl_my_song_list)?.finishLoadMore()
                //计算下一页
                pageIndex += pageSize
                appendPlaylists(it)
            }
            // On failure only the load-more indicator is stopped and pageIndex stays unchanged, so
            // the next load-more asks for the same page again.
            val onFailure: (e: Throwable) -> Unit = {
                findViewById<SmartRefreshLayout>(R.id.srl_my_song_list)?.finishLoadMore()
            }
            try {
                var service = "ame"
                var host = service + ".tencentcloudapi.com"
                // The timestamp is in whole seconds, and the date is formatted in UTC from that
                // same value so the two agree. For example, 86400 gives 1970-01-02.
                var timestamp = (System.currentTimeMillis() / 1000).toString()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                val date = dateFormat.format(Date(timestamp.toLong() * 1000))

                // ************* 步骤 1：拼接规范请求串 *************
                var httpRequestMethod = "POST"
                var canonicalUri = "/"
                var canonicalQueryString = ""
                // Each header line ends with a newline, so joining the parts below leaves an empty
                // line before signedHeaders.
                var canonicalHeaders = "content-type:application/json; charset=utf-8\n" + "host:" + host + "\n"
                var signedHeaders = "content-type;host"

                // The same JSON string is hashed here and later passed as the request body, so the
                // hash in the signature covers exactly what is sent.
                val payload = Gson().toJson(playlistRequest)
                val hashedRequestPayload = signer.hashHex(payload)
                val canonicalRequest = (
                        httpRequestMethod + "\n" +
                                canonicalUri + "\n" +
                                canonicalQueryString + "\n" +
                                canonicalHeaders + "\n" +
                                signedHeaders + "\n" + hashedRequestPayload)

                //************* 步骤 2：拼接待签名字符串 *************
                var algorithm = "TC3-HMAC-SHA256"

                // Produces a scope such as 1970-01-02/ame/tc3_request. The same scope is used in
                // both stringToSign and the Credential field.
                var credentialScope = date + "/" + service + "/" + "tc3_request"
                var hashedCanonicalRequest = signer.hashHex(canonicalRequest)
                var stringToSign = algorithm + "\n" +
                        timestamp + "\n" +
                        credentialScope + "\n" +
                        hashedCanonicalRequest
                Logger.info("TencentCloudAPITC3", "TencentCloudAPITC3 stringToSign: $stringToSign")
                //************* 步骤 3：计算签名 *************

                var secretDate = signer.hmac(("TC3" + "YOUR_SECRET_KEY").toByteArray(signer.charset()), date)
                // Each HMAC is keyed by the previous result, going from the date to the service
                // and then to the fixed tc3_request. The final key signs stringToSign.
                var secretService = signer.hmac(secretDate, service)
                var secretSigning = signer.hmac(secretService, "tc3_request")


                val signature = signer.toHex(signer.hmac(secretSigning, stringToSign)).toLowerCase()

                //************* 步骤 4：拼接 Authorization *************
                var authorization = (algorithm + " " +
                        "Credential=" + "YOUR_SECRET_ID" + "/" + credentialScope + ", " +
                        "SignedHeaders=" + signedHeaders + ", " +
                        "Signature=" + signature)

                // The call runs on an IO thread and delivers results on the main thread, because
                // both callbacks touch views. If the service lookup yields null, the safe-call
                // chain stops and neither callback runs.
                Axis.getService(IHttpService::class.java)?.create(IMusicHttpService::class.java)
                    ?.searchRecommendMusicListDetail("https://ame.tencentcloudapi.com/", payload,
                        "DescribeKTVPlaylists", "2019-09-16", timestamp, "", authorization)
                    ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(Consumer<String> {
                        Logger.info("TencentCloudAPITC3", "TencentCloudAPITC3 request json: $it")
                        // The raw response string is parsed into RecommendMusicListData before
                        // onSuccess advances the page and appends the result.
                        var musicListData = Gson().fromJson(it, RecommendMusicListData::class.java)
                        Logger.info("TencentCloudAPITC3", "TencentCloudAPITC3 object $musicListData")
                        //成功响应
                        onSuccess.invoke(musicListData)
                    }, LoadErrorConsumer(onFailure))
            } catch (e: java.lang.Exception) {
            }
        }
    }

    private fun appendPlaylists(it: RecommendMusicListData) {
        val list = it.response.playlistBaseInfoSet
        // An empty page leaves the list and adapter untouched, although pageIndex has already been
        // advanced in onSuccess.
        if (list.isNotEmpty()) {
            playlists.addAll(list)
            adapter?.notifyDataSetChanged()
        }
    }

}
