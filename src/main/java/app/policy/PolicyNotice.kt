/*
 * Supplies the policy-change notice as a JSON string, chosen by the environment from EnvManager
 * and by a fixed app key. The private constants are app keys, and each branch compares tcQianShou
 * against them. Each notice has an HTML changeContent, exitIfDisagree set to false and a
 * releaseTime number. Branches without a notice yield an empty string, and the getter rebuilds its
 * result on every read.
 */
package app.policy

import app.env.EnvManager
import com.dorvarex.girgir.framework.setting.Env

object PolicyNotice {

    /**
     * App keys. tcQianShou is always the left-hand side of each comparison, and the others are
     * compared against it.
     */
    private const val findYouApp = "findyou"
    private const val aiQianShou = "aiqianshou"
    private const val tcQianShou = "tcqianshou"
    private const val honeyLove = "honeylove"
    private const val tcDuiAi = "tcduiai"

    val content: String
        get() {
            // Env.TEST takes the test-host notice, and every other environment falls through to
            // the per-app chain.
            return when (EnvManager.getEnv()) {
                // The condition includes tcQianShou == tcQianShou, so with the key fixed as here
                // it holds and test builds get the JSON notice.
                Env.TEST ->
                    if (tcQianShou == findYouApp || tcQianShou == aiQianShou || tcQianShou == tcQianShou || tcQianShou == honeyLove || tcQianShou == tcDuiAi)
                        "{\"changeContent\":\"<p>范例企业（以下简称&ldquo;我们&rdquo;）是轻语App（以下简称&ldquo;我们平台&rdquo;）的开发运营者，非常重视用户的隐私和个人信息保护。我们深知个人信息对您的重要性，并会尽全力保护您个人信息的安全。您在使用我们的产品或服务时，我们可能会收集和使用您的相关信息。我们希望通过《轻语隐私权保护政策》（以下简称&ldquo;<a href=\\\"https://m-test.policy-host.example/voiceweb-app-pages/privacyPolicy\\\">本隐私政策</a>&rdquo;）向您说明我们在您使用我们的产品或服务时如何收集、使用、保护这些信息</p>\",\"exitIfDisagree\":false,\"releaseTime\":1645104713810}"
                    else
                        ""
                else -> {
                    // Checked in order: with key tcQianShou, the findYouApp test fails and the
                    // next branch matches, so non-test builds get an empty string.
                    if (tcQianShou == findYouApp) {
                        "{\"changeContent\":\"<p><strong>版本更新提示：</strong></p>\\n" +
                                "<p>为更好的保障您的权益，我们于近日更新了<a title=\\\"《寻你隐私政策》\\\" href=\\\"https://m.policy-host.example/voiceweb-app-pages/privacyPolicy\\\">《寻你隐私政策》</a>。</p>\\n" +
                                "<p>本次更新的内容主要包括：</p>\\n" +
                                "<p>1、细化了关于我们如何收集和使用您的个人信息的披露；</p>\\n" +
                                "<p>2、我们的个人信息保护制度、安全提示及安全事件响应；</p>\\n" +
                                "<p>3、《个人信息收集清单》及《共享个人信息清单》；</p>\\n" +
                                "<p>4、查询、修改、删除您的个人信息、获取个人信息副本，撤回同意、注销账号的操作路径；</p>\\n" +
                                "<p>5、我们的联系方式。</p>\\n" +
                                "<p>请您在使用/继续使用寻你的产品与/或服务前仔细阅读、充分理解全文，并在同意全部内容后使用/继续使用。</p>\",\"exitIfDisagree\":false,\"releaseTime\":1646660172965}"
                    } else if (tcQianShou == aiQianShou || tcQianShou == tcQianShou) {
                        ""
                    } else if (tcQianShou == honeyLove) {
                        "{\"changeContent\":\"<p>为更好地保障您的权益，我们于近日更新了《追爱隐私政策》。</p>\\n" +
                                "<p>本次更新的内容主要包括：</p>\\n" +
                                "<p><span lang=\\\"EN-US\\\">1. </span>细化了关于我们如何收集、使用、共享您的个人信息的披露；</p>\\n" +
                                "<p><span lang=\\\"EN-US\\\">2. </span>优化了《个人信息收集清单》、《第三方信息共享清单》及《设备权限清单》。</p>\\n" +
                                "<p>请您在使用<span lang=\\\"EN-US\\\">/</span>继续使用追爱的产品与<span lang=\\\"EN-US\\\">/</span>或服务前仔细阅读、充分理解全文，并在同意全部内容后使用<span lang=\\\"EN-US\\\">/</span>继续使用。</p>\\n" +
                                "<p><span lang=\\\"EN-US\\\">3. </span>变更追爱平台的运营主体为样板企业。</p>\",\"exitIfDisagree\":false,\"releaseTime\":1663589142625}"
                    } else {
                        // Both outcomes are empty, so tcDuiAi and any unlisted key get no notice.
                        if (tcQianShou == tcDuiAi) {
                            ""
                        } else {
                            ""
                        }
                    }
                }
            }
        }
}
