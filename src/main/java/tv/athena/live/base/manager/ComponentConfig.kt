/*
 * Builds an ordered, duplicate-free list of component class-name strings, exposed through the
 * components property that the live-room manager factory can receive. A Builder owns one
 * ComponentConfig and adds names to its private list through one method per component, where each
 * call appends only if the name is missing. The names come from companion fields, which are set by
 * their initializers and then set again, to the same text, in the companion init block. build
 * hands back the very instance the Builder has been filling.
 */
package tv.athena.live.base.manager

class ComponentConfig private constructor() : IComponentConfig {

    /**
     * Insertion order is kept, so the list's order is the order in which Builder methods were
     * first called for each name.
     */
    private val mComponents: ArrayList<String> = arrayListOf()

    /**
     * Returns the backing list typed as a read-only List, so later additions through the Builder
     * show up here.
     */
    override val components: List<String>
        get() = mComponents


    class Builder {
        /**
         * Created once per Builder; every add method and build act on this same object.
         */
        val config = ComponentConfig()

        fun broadcastComponent(): ComponentConfig.Builder {
            // The contains check keeps the list duplicate-free: calling broadcastComponent twice
            // leaves one entry, and the second call changes nothing.
            if (!config.mComponents.contains(BROADCASTCOMPONENT)) {
                config.mComponents.add(BROADCASTCOMPONENT)
            }
            return this
        }

        fun linkMicComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(LINKMICCOMPONENT)) {
                config.mComponents.add(LINKMICCOMPONENT)
            }
            return this
        }

        fun videoareaComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(VIDEOAREACOMPONENT)) {
                config.mComponents.add(VIDEOAREACOMPONENT)
            }
            return this
        }

        fun audienceComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(AUDIENCECOMPONENT)) {
                config.mComponents.add(AUDIENCECOMPONENT)
            }
            return this
        }

        fun reportComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(REPORTCOMPONENT)) {
                config.mComponents.add(REPORTCOMPONENT)
            }
            return this
        }

        fun activityBarComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(ACTIVITYBARCOMPONENT)) {
                config.mComponents.add(ACTIVITYBARCOMPONENT)
            }
            return this
        }

        fun channelcomponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(CHANNELCOMPONENT)) {
                config.mComponents.add(CHANNELCOMPONENT)
            }
            return this
        }

        fun adminComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(ADMINCOMPONENT)) {
                config.mComponents.add(ADMINCOMPONENT)
            }
            return this
        }

        fun chatRoomComponent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(CHATROOMCOMPONENT)) {
                config.mComponents.add(CHATROOMCOMPONENT)
            }
            return this
        }

        fun roomInfoV2component(): ComponentConfig.Builder {
            if (!config.mComponents.contains(ROOMINFOV2COMPONENT)) {
                config.mComponents.add(ROOMINFOV2COMPONENT)
            }
            return this
        }

        fun watchComonent(): ComponentConfig.Builder {
            if (!config.mComponents.contains(WATCHCOMONENT)) {
                config.mComponents.add(WATCHCOMONENT)
            }
            return this
        }

        /**
         * Chains all eleven add methods in a fixed order. Names already present keep their earlier
         * place: adminComponent() followed by allComponent() gives the admin name first, then the
         * other ten in this chain's order.
         */
        fun allComponent(): ComponentConfig.Builder {
            return broadcastComponent().linkMicComponent().videoareaComponent().audienceComponent()
                .reportComponent().activityBarComponent().channelcomponent().adminComponent()
                .chatRoomComponent().roomInfoV2component().watchComonent()
        }

        /**
         * No copy is made, so Builder calls made after build still change the returned config.
         */
        fun build(): ComponentConfig {
            return config
        }
    }

    /**
     * These fields are private vars, so only ComponentConfig and its Builder can read or change
     * them.
     */
    companion object {
        /**
         * 各个模块组件的类名
         */
        private var BROADCASTCOMPONENT = "tv.athena.live.component.business.broadcasting.BroadcastComponent"
        private var LINKMICCOMPONENT = "tv.athena.live.component.business.link_mic.LinkMicComponent"
        private var VIDEOAREACOMPONENT = "tv.athena.live.component.business.videoarea.VideoAreaComponent"
        private var AUDIENCECOMPONENT = "tv.athena.live.component.business.audience.AudienceComponent"
        private var REPORTCOMPONENT = "tv.athena.live.component.business.report.ReportComponent"
        private var ACTIVITYBARCOMPONENT = "tv.athena.live.component.business.activitybar.ActivityBarComponent"
        private var CHANNELCOMPONENT = "tv.athena.live.component.business.channel.ChannelComponent"
        private var ADMINCOMPONENT = "tv.athena.live.component.business.admin.AdminComponent"
        private var CHATROOMCOMPONENT = "tv.athena.live.component.business.chatroom.ChatRoomComponent"
        private var ROOMINFOV2COMPONENT = "tv.athena.live.component.business.roomInfov2.RoomInfoV2Component"
        private var WATCHCOMONENT = "tv.athena.live.component.business.wath.WatchComponent"

        /**
         * The companion's property initializers run before this block, so these assignments
         * replace each value with identical text and the names end up unchanged.
         */
        init {
            /**
             * 再次写入各个模块组件的类名
             */
            BROADCASTCOMPONENT = "tv.athena.live.component.business.broadcasting.BroadcastComponent"
            LINKMICCOMPONENT = "tv.athena.live.component.business.link_mic.LinkMicComponent"
            VIDEOAREACOMPONENT = "tv.athena.live.component.business.videoarea.VideoAreaComponent"
            AUDIENCECOMPONENT = "tv.athena.live.component.business.audience.AudienceComponent"
            REPORTCOMPONENT = "tv.athena.live.component.business.report.ReportComponent"
            ACTIVITYBARCOMPONENT = "tv.athena.live.component.business.activitybar.ActivityBarComponent"
            CHANNELCOMPONENT = "tv.athena.live.component.business.channel.ChannelComponent"
            ADMINCOMPONENT = "tv.athena.live.component.business.admin.AdminComponent"
            CHATROOMCOMPONENT = "tv.athena.live.component.business.chatroom.ChatRoomComponent"
            ROOMINFOV2COMPONENT = "tv.athena.live.component.business.roomInfov2.RoomInfoV2Component"
            WATCHCOMONENT = "tv.athena.live.component.business.wath.WatchComponent"
        }
    }

}
