/*
 * Binds one public-screen chat row for system-style messages whose sender name sits inside the
 * message text: room entrance, accompany applications, follows and gift combo hits. The four bind
 * methods each first hide the separate nickname views and tag itemView with the message they bind.
 * They then build the message string and hand it to setWidthLabel, which wraps the sender name and
 * an optional receiver name in UidClickSpan ranges, shows or hides the VIP label and sets the
 * text. Avatar and name taps go through onUidClick, which prefers componentCallback over callback.
 * The itemView tag is the shared state that lets the asynchronous gift-image callbacks in
 * bindComboHit detect that the row has since been rebound to another message.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.girgir.proto.nano.GirgirUser;
import com.dorvarex.girgir.commonresource.bean.AvatarStatus;
import com.dorvarex.girgir.components.publicscreen.RoomPublicScreenComponent;
import com.dorvarex.girgir.framework.glide.GlideUtils;
import com.dorvarex.girgir.framework.util.DensityUtil;
import com.dorvarex.girgir.framework.util.GsonUtils;
import com.dorvarex.girgir.framework.widget.AvatarSize;
import com.dorvarex.girgir.framework.widget.AvatarView;
import com.dorvarex.girgir.framework.widget.MedalContainerLayout;
import com.dorvarex.girgir.framework.widget.CenteredImageSpan;
import com.dorvarex.girgir.profile.api.IUserService;
import com.dorvarex.girgir.publicscreen.ui.PublicScreenView;
import com.dorvarex.girgir.revenue.api.gift.BoxDrawBean;
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent;
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.duowan.voice.room.chat.view.viewholder.MessageTextView;
import com.jxinsurance.tcqianshou.R;
import com.lorranex.turnover.gift.bean.GiftInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.auth.api.AuthManager;
import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;
import tv.athena.live.api.chatroom.BaseChatInfo;
import tv.athena.live.api.chatroom.ChatExtendInfo;
import tv.athena.live.component.business.chatroom.core.bean.ChatEntranceWaterInfo;
import tv.athena.util.FP;
import tv.athena.util.RuntimeInfo;

/**
 * Row holder whose bind methods are chosen by the caller per message kind; viewType is fixed at
 * construction and only affects the growth-level badge.
 */
public class NoNickNameViewHolder extends RecyclerView.ViewHolder {

    /**
     * Log tag for every log call here, including the anonymous image callback, which reaches it as
     * NoNickNameViewHolder.TAG.
     */
    private static String TAG = "ExampleViewHolder";

    public MessageTextView messageView;

    public AvatarView avatarView;

    public ImageView vipLabel;

    public View messageContainer;

    /**
     * Compared in bindGrowthLevel to decide whether the growth-level wrapper is visible.
     */
    private int viewType;

    /**
     * Fallback target for pay-level and user-card navigation, used only while componentCallback is
     * null.
     */
    private PublicScreenView.Callback callback;

    /**
     * Assigned only through createViewWithAdapter.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Preferred navigation target in jumpToPayLevel and onUidClick; if both it and callback are
     * null, taps do nothing.
     */
    private RoomPublicScreenComponent.Companion.LinkActions componentCallback;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NoNickNameViewHolder createView(Context context, int viewType) {
        // Inflated with a null root, so the row's root layout params are not resolved against the
        // RecyclerView at this point.
        View view = View.inflate(context, R.layout.nonick_name_influence_chat_item, null);
        return new NoNickNameViewHolder(view, viewType);
    }

    public static NoNickNameViewHolder createViewWithAdapter(Context context, RecyclerView.Adapter adapter, int viewType) {
        View view = View.inflate(context, R.layout.nonick_name_influence_chat_item, null);
        return new NoNickNameViewHolder(view, adapter, viewType);
    }

    public NoNickNameViewHolder(View view, int viewType) {
        super(view);
        // The bind methods use avatarView, messageView, messageContainer and vipLabel without null
        // checks, so the layout must contain these ids.
        this.avatarView = (AvatarView) view.findViewById(R.id.iv_user_header);
        this.messageView = (MessageTextView) view.findViewById(R.id.tv_message);
        this.messageContainer = view.findViewById(R.id.message_container);
        vipLabel = view.findViewById(R.id.iv_vip_label);
        this.viewType = viewType;
    }

    /**
     * Reachable only through createViewWithAdapter; delegates view lookup to the public
     * constructor and then stores the adapter.
     */
    private NoNickNameViewHolder(View view, RecyclerView.Adapter adapter, int viewType) {
        this(view, viewType);
        this.adapter = adapter;
    }

    /**
     * Returns this so the setters can be chained after a factory call.
     */
    public NoNickNameViewHolder setComponentCallback(RoomPublicScreenComponent.Companion.LinkActions callback) {
        this.componentCallback = callback;
        return this;
    }

    public NoNickNameViewHolder setCallback(PublicScreenView.Callback callback) {
        this.callback = callback;
        return this;
    }


    private void hideNickName() {
        // These messages carry the name inside messageView, so the separate nickname view and the
        // mao_hao view are hidden on every bind.
        itemView.findViewById(R.id.tv_nick_name).setVisibility(View.GONE);
        itemView.findViewById(R.id.mao_hao).setVisibility(View.GONE);
    }


    /**
     * Binds an entrance message; chatInfo must be a ChatEntranceWaterInfo, otherwise the cast
     * throws, the catch below logs it, and only the hidden nickname and the new tag have been
     * applied.
     */
    public void bindWaterInfo(BaseChatInfo chatInfo) {
        hideNickName();
        // The tag is set before the try so even a failed bind records which message the row now
        // shows.
        itemView.setTag(chatInfo);

        try {
            Context context = itemView.getContext();
            if (chatInfo != null) {
                ChatEntranceWaterInfo info = (ChatEntranceWaterInfo) chatInfo;
                String nickName = info.nikeName;
                messageContainer.setBackgroundResource(R.drawable.public_screen_influence_bg);
                Map<String, String> map = new HashMap<>();
                // extend must be a JSON object of string values; an empty extend leaves the map
                // empty so every lookup below yields null, and a parse error jumps to the catch.
                if (!TextUtils.isEmpty(((ChatEntranceWaterInfo) chatInfo).extend)) {
                    map.putAll(new Gson().fromJson(((ChatEntranceWaterInfo) chatInfo).extend, new TypeToken<Map<String, String>>() {
                    }.getType()));
                }
                String headerUrl = map.get(ChatInfoKeys.AVATAR_URL);
                if (TextUtils.isEmpty(headerUrl)) {
                    // Empty URLs are turned into null before reaching updateAvatarAndFrameUrl.
                    headerUrl = null;
                }
                String vipUrl = map.get(ChatInfoKeys.MEDAL_URL);
                String headFrameUrl = map.get(ChatInfoKeys.AVATAR_FRAME);


                boolean isVip;
                // A non-empty medal URL alone marks the sender as VIP; it picks the base text
                // color here and the name span color passed to setWidthLabel.
                if (!TextUtils.isEmpty(vipUrl)) {
                    isVip = true;
                    messageView.setTextColor(ContextCompat.getColor(RuntimeInfo.appContext, R.color.public_nickname_vip));
                } else {
                    isVip = false;
                    messageView.setTextColor(ContextCompat.getColor(RuntimeInfo.appContext, R.color.public_nickname));
                }

                // The same formatted string is passed twice to setWidthLabel; as a String it makes
                // setWidthLabel build a new SpannableStringBuilder and search it for the nickname.
                String nameSub = context.getString(R.string.entrance_water, nickName);

                // receiverUid stays 0, so setWidthLabel adds only the sender span.
                NickNameInfo nickNameInfo = new NickNameInfo();
                nickNameInfo.nickName = ((ChatEntranceWaterInfo) chatInfo).nikeName;
                nickNameInfo.uid = ((ChatEntranceWaterInfo) chatInfo).enterUid;

                setWidthLabel(vipUrl, nameSub, nameSub, context, nickNameInfo, isVip ? R.color.public_nickname_vip : R.color.public_nickname);
                bindClickUid(avatarView, info.enterUid);
                avatarView.updateAvatarAndFrameUrl(headerUrl, headFrameUrl, AvatarSize.SMALL);
                // For the signed-in user's own row the check state is whether their avatarStatus
                // equals AvatarStatus.DEFAULT; for any other user true is passed.
                if (AuthManager.getUid() == info.enterUid) {
                    int checkStatus = getCheckStatus();
                    avatarView.updateHeaderCheckState(checkStatus == AvatarStatus.DEFAULT.getValue());
                } else {
                    avatarView.updateHeaderCheckState(true);
                }
                String level = map.get(ChatInfoKeys.GROWTH_LEVEL);
                String growthLogo = map.get(ChatInfoKeys.GROWTH_LOGO);
                // Growth level is bound only here; the other bind methods leave the wrapper and
                // guide views as the layout or an earlier bind set them.
                bindGrowthLevel(itemView, level, growthLogo, info.enterUid);
                String guardMe = map.get(ChatInfoKeys.GUARD_ME_URL);
                bindGuardMe(itemView, guardMe);
                String badge = map.get(ChatInfoKeys.BADGE);
                bindMedal(itemView, badge);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "entrancewater error = " + e.toString());
        }
    }

    /**
     * A null or empty badge hides the container.
     */
    private void bindMedal(View rootView, String badge) {
        // A layout without the medal container makes this a no-op.
        MedalContainerLayout view = rootView.findViewById(R.id.medal_container);
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(badge)) {
            view.setVisibility(View.GONE);
        } else {
            ArrayList<MedalContainerLayout.DataItem> items = new ArrayList<>();
            // The badge URL is wrapped as a single DataItem with zero and null for its other
            // fields.
            items.add(new MedalContainerLayout.DataItem(0, badge, 0, 0, null));
            view.addMedal(items);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as bindMedal. Null or empty hides the container, and anything
     * else loads the image and shows it.
     */
    private void bindGuardMe(View rootView, String guardMe) {
        LinearLayout llGuardMeContainer = rootView.findViewById(R.id.ll_guard_me);
        if (llGuardMeContainer == null) {
            return;
        }
        // The image view is looked up inside the container, not from the row root.
        ImageView view = llGuardMeContainer.findViewById(R.id.iv_guard_me);
        if (TextUtils.isEmpty(guardMe)) {
            llGuardMeContainer.setVisibility(View.GONE);
        } else {
            GlideUtils.loadImage(view, guardMe);
            llGuardMeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds an accompany-application message; only a GirgirUser.UserInfo dataObject is handled,
     * any other payload leaves just the hidden nickname and the tag applied.
     */
    public void bindApplyLink(ChatExtendInfo chatInfo) {
        hideNickName();
        itemView.setTag(chatInfo);
        try {
            Context context = itemView.getContext();
            if (chatInfo != null && chatInfo.dataObject instanceof GirgirUser.UserInfo) {
                GirgirUser.UserInfo user = (GirgirUser.UserInfo) chatInfo.dataObject;
                messageContainer.setBackgroundResource(R.drawable.public_screen_influence_bg);
                // A missing vipLevelInfo yields "", which hides the VIP label and picks the plain
                // color for the name span, while the base text color stays plain either way.
                String logoUrl = user.vipLevelInfo != null ? user.vipLevelInfo.vipMedal : "";
                // Only the first avatar frame is used; an empty or null frame array gives "".
                String headFrameUrl = FP.empty(user.avatarFrames) ? "" : user.avatarFrames[0].frameUrl;
                messageView.setTextColor(ContextCompat.getColor(RuntimeInfo.appContext, R.color.public_nickname));

                // The nickname starts the string, so setWidthLabel finds it at index 0; for "Ann"
                // the clickable span covers 0 to 3.
                String nameSub = user.nickName + " " + context.getString(R.string.applying_for_accompany);

                NickNameInfo nickNameInfo = new NickNameInfo();
                nickNameInfo.nickName = user.nickName;
                nickNameInfo.uid = user.uid;

                setWidthLabel(logoUrl, nameSub, nameSub, context, nickNameInfo, !TextUtils.isEmpty(logoUrl) ? R.color.public_nickname_vip : R.color.public_nickname);
                bindClickUid(avatarView, user.uid);
                avatarView.updateAvatarAndFrameUrl(user.avatarUrl, headFrameUrl, AvatarSize.SMALL);
                if (AuthManager.getUid() == user.uid) {
                    int checkStatus = getCheckStatus();
                    avatarView.updateHeaderCheckState(checkStatus == AvatarStatus.DEFAULT.getValue());
                } else {
                    avatarView.updateHeaderCheckState(true);
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "onBindApplyLinkHolder error = " + e.toString());
        }
    }

    /**
     * Binds a follow message from string fields in mInfoMap; any exception, including bad uid
     * numbers, is caught and logged as a warning.
     */
    public void bindFollow(ChatExtendInfo chatInfo) {
        hideNickName();
        try {
            itemView.setTag(chatInfo);
            final Context context = itemView.getContext();
            // A null chatInfo ends the bind after the tag has been cleared to null.
            if (chatInfo == null) {
                return;
            }
            // "0"：关注我；"1"：关注其他人
            String action = chatInfo.mInfoMap.get(ChatInfoKeys.ACTION_TYPE);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            String followText = "";
            String userName = chatInfo.mInfoMap.get(ChatInfoKeys.NICK_NAME);
            // Action "0" needs a non-empty nickname. Otherwise followText stays empty.
            if ("0".equals(action) && !TextUtils.isEmpty(userName)) {
                followText = context.getString(R.string.public_screen_follow_me, userName);
                messageView.setText(context.getString(R.string.public_screen_follow_me, userName));
            }
            // Action "1" names a receiver; a null userName here is formatted as the text "null" by
            // the string formatting.
            if ("1".equals(action)) {
                String toOtherName = chatInfo.mInfoMap.get(ChatInfoKeys.RECEIVER_NICK_NAME);
                messageView.setText(context.getString(R.string.public_screen_follow_other, userName, toOtherName));
                followText = context.getString(R.string.public_screen_follow_other, userName, toOtherName);
            }
            messageContainer.setBackgroundResource(R.drawable.public_screen_influence_bg);
            String avatarUrl = chatInfo.mInfoMap.get(ChatInfoKeys.AVATAR_URL);
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = null;
            }
            String headFrameUrl = chatInfo.mInfoMap.get(ChatInfoKeys.AVATAR_FRAME);
            String vipUrl = chatInfo.mInfoMap.get(ChatInfoKeys.MEDAL_URL);
            messageView.setTextColor(ContextCompat.getColor(RuntimeInfo.appContext, R.color.public_nickname));

            NickNameInfo nickNameInfo = new NickNameInfo();
            // Null becomes "" because setWidthLabel calls indexOf with this value; indexOf("")
            // returns 0 and yields a zero-length span instead of throwing.
            nickNameInfo.nickName = userName == null ? "" : userName;
            // A missing or non-numeric SENDER_UID throws NumberFormatException here, which the
            // outer catch logs and which skips the rest of the bind.
            nickNameInfo.uid = Long.valueOf(chatInfo.mInfoMap.get(ChatInfoKeys.SENDER_UID));
            // Receiver fields are filled only for action "1"; setWidthLabel also needs receiverUid
            // above 0 before it adds the receiver span.
            if ("1".equals(action)) {
                nickNameInfo.receiverNickName = chatInfo.mInfoMap.get(ChatInfoKeys.RECEIVER_NICK_NAME);
                nickNameInfo.receiverUid = Long.valueOf(chatInfo.mInfoMap.get(ChatInfoKeys.RECEIVER_UID));
            }
            // For any other action, or "0" without a name, followText is "", so a non-empty
            // nickname is not found, setClickSpan gets index -1 and its setSpan failure is logged
            // there.
            setWidthLabel(vipUrl, followText, followText, context, nickNameInfo, !TextUtils.isEmpty(vipUrl) ? R.color.public_nickname_vip : R.color.public_nickname);

            bindClickUid(avatarView, Long.valueOf(chatInfo.mInfoMap.get(ChatInfoKeys.SENDER_UID)));

            avatarView.updateAvatarAndFrameUrl(avatarUrl, headFrameUrl, AvatarSize.SMALL);
            // Compares against the uid parsed above rather than parsing SENDER_UID again.
            if (AuthManager.getUid() == nickNameInfo.uid) {
                int checkStatus = getCheckStatus();
                avatarView.updateHeaderCheckState(checkStatus == AvatarStatus.DEFAULT.getValue());
            } else {
                avatarView.updateHeaderCheckState(true);
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "onBindFollowHolder error = " + e.toString());
        }
    }

    /**
     * chatExtendInfo must be non-null and its dataObject a ComboHitEvent or null; the cast runs
     * outside any try, so another type throws to the caller.
     */
    @SuppressLint("StringFormatMatches")
    public void bindComboHit(final ChatExtendInfo chatExtendInfo, int messageType) {
        hideNickName();
        final ComboHitEvent comboHitEvent = (ComboHitEvent) chatExtendInfo.dataObject;
        // The tag must be set before the asynchronous image load starts, since each callback
        // compares it with chatExtendInfo by identity.
        itemView.setTag(chatExtendInfo);
        final Context context = itemView.getContext();

        if (comboHitEvent == null) {
            return;
        }
        // Hidden up front; setWidthLabel shows it again if the sender has a medal URL.
        vipLabel.setVisibility(View.GONE);
        messageView.setTextColor(ContextCompat.getColor(RuntimeInfo.appContext, R.color.public_nickname));
        messageContainer.setBackgroundResource(R.drawable.public_screen_influence_bg);

        String senderNickname = comboHitEvent.sendernickname;
        final String propImgUrl = comboHitEvent.propsUrl;
        if (TextUtils.isEmpty(senderNickname)) {
            senderNickname = String.valueOf(comboHitEvent.senderuid);
            Logger.error(TAG, "sendNickName is null use uid sender = " + comboHitEvent.senderuid);
        }
        // After the uid fallback above, senderNickname is never empty. Only the log and this check
        // use the fallback. nickNameInfo below also uses it.
        if (!TextUtils.isEmpty(senderNickname)) {
            int sendGiftType = 0;
            try {
                // An unparseable expend keeps sendGiftType at 0, which selects buildHitMessage.
                JSONObject jsonObject = new JSONObject(comboHitEvent.expend);
                sendGiftType = jsonObject.optInt("sendGiftType", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Type 15 takes the blind-box text from buildGiftMessage; every other type uses
            // buildHitMessage.
            final String brief = sendGiftType == 15 ? buildGiftMessage(context, comboHitEvent) : buildHitMessage(context, comboHitEvent);
            final SpannableStringBuilder ssb = new SpannableStringBuilder(brief);
            final NickNameInfo nickNameInfo = new NickNameInfo();
            nickNameInfo.nickName = senderNickname;
            nickNameInfo.uid = comboHitEvent.senderuid;
            nickNameInfo.receiverNickName = comboHitEvent.recvernickname;
            nickNameInfo.receiverUid = comboHitEvent.recveruid;
            // The last "__" in the text marks where the prop image goes; if it sits at index 8,
            // the image span covers indexes 8 to 10 and replaces those two characters visually.
            final int propImgIndex = brief.lastIndexOf("__");
            // Without a marker or an image URL the text is bound at once with no image span.
            if (propImgIndex >= 0 && !FP.empty(propImgUrl)) {
                GlideUtils.loadImage(context, propImgUrl, new GlideUtils.IImageCallBack() {
                    @Override
                    public void onLoadSucceeded(Object drawable) {
                        // Assumes the loader delivers a Bitmap; any other object throws
                        // ClassCastException inside this callback.
                        onBitmapReady((Bitmap) drawable);
                    }

                    public void onBitmapReady(Bitmap bitmap) {
                        // The row may have been recycled for another message while the image
                        // loaded, so a stale result is dropped.
                        if (itemView.getTag() != chatExtendInfo) {
                            return;
                        }
                        // The drawable is bounded to a 20dp square, for example 60 by 60 pixels at
                        // a density of 3.
                        int imageSize = DensityUtil.INSTANCE.dp2px(20);
                        Drawable tmpDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        tmpDrawable.setBounds(0, 0, imageSize, imageSize);
                        CenteredImageSpan imageSpan = new CenteredImageSpan(tmpDrawable);
                        ssb.setSpan(imageSpan, propImgIndex, propImgIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // ssb is passed as a SpannableStringBuilder, so setWidthLabel adds the
                        // name spans to this same builder, next to the image span.
                        bindSenderInfo(comboHitEvent, ssb, brief, context, nickNameInfo);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        if (itemView.getTag() != chatExtendInfo) {
                            return;
                        }
                        // Removes every span, including the image and any name spans from an
                        // earlier bind, before binding again without the image, so the "__" marker
                        // shows as plain text.
                        ssb.clearSpans();
                        bindSenderInfo(comboHitEvent, ssb, brief, context, nickNameInfo);
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.warn(NoNickNameViewHolder.TAG, "onLoadFailed()");
                        // A failed load still binds the text, just without the image span.
                        if (itemView.getTag() == chatExtendInfo) {
                            bindSenderInfo(comboHitEvent, ssb, brief, context, nickNameInfo);
                        }
                    }
                });
            } else {
                bindSenderInfo(comboHitEvent, ssb, brief, context, nickNameInfo);
            }
            // The avatar click is bound right away, even while the image is still loading.
            bindClickUid(avatarView, comboHitEvent.senderuid);
        }
    }

    /**
     * 构造礼物描述
     */
    private String buildHitMessage(Context context, ComboHitEvent comboHitEvent) {
        // -1 is the sentinel for no package price; it survives when the key is missing or expend
        // fails to parse.
        long allPackagePrice = -1;
        boolean isSendAllGuest = false;
        String senderNickname = comboHitEvent.sendernickname;
        try {
            JSONObject jsonObject = new JSONObject(comboHitEvent.expend);
            allPackagePrice = jsonObject.optLong("allPackagePrice", -1L);
            // Only the value 1 counts as sending to all guests; then the all-guest string replaces
            // the receiver name.
            isSendAllGuest = jsonObject.optLong("isSendAllGuest", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any package price of 0 or more takes precedence over the combo state, including 0
        // itself.
        if (allPackagePrice > -1) {
            return String.format(Locale.ENGLISH, context.getString(R.string.hit_all_gift_format), senderNickname, allPackagePrice, comboHitEvent.recvernickname);
        }

        if (!comboHitEvent.isFinish) { // 礼物连击未完成
            return String.format(Locale.ENGLISH, context.getString(R.string.full_hit_gift_format), senderNickname, comboHitEvent.propsName,
                    isSendAllGuest ? context.getString(R.string.username_all_guest) : comboHitEvent.recvernickname);
        } else {
            // The shown quantity is comboHits times count, for example 3 hits of 10 gifts gives
            // 30.
            return String.format(Locale.ENGLISH, context.getString(R.string.finish_hit_gift_format), senderNickname, comboHitEvent.propsName, comboHitEvent.comboHits * comboHitEvent.count,
                    isSendAllGuest ? context.getString(R.string.username_all_guest) : comboHitEvent.recvernickname);
        }
    }

    /**
     * 构造单个礼物描述，盲盒特有的方法
     */
    private String buildGiftMessage(Context context, ComboHitEvent comboHitEvent) {
        // Stays "" if parsing or formatting fails, which makes bindComboHit find no image marker
        // and no sender name in the text.
        String giftInfo = "";
        String senderNickname = comboHitEvent.sendernickname;
        try {
            JSONObject expendObject = new JSONObject(comboHitEvent.expend);
            String giftName = expendObject.optString("sendGiftName", "");
            boolean isSendAllGuest = expendObject.optLong("isSendAllGuest", 0) == 1;
            if (!comboHitEvent.isFinish) { // 礼物连击未完成
                if (comboHitEvent.startSendGift) { //连击盲盒礼物第一段没有开奖信息
                    giftInfo = String.format(Locale.ENGLISH, context.getString(R.string.full_hit_gift_format), senderNickname, comboHitEvent.propsName,
                            isSendAllGuest ? context.getString(R.string.username_all_guest) : comboHitEvent.recvernickname);
                } else {
                    long price = 0L;
                    String propName = "";
                    Map<Integer, Integer> drawCounts = new HashMap<>();
                    // optString yields "" when boxDrawList is absent; the parsed list may then be
                    // empty or null, and both lead to the else branch.
                    List<BoxDrawBean> drawList = GsonUtils.parseList(expendObject.optString("boxDrawList"), BoxDrawBean.class);
                    if (!FP.empty(drawList)) {
                        //按礼物合并开奖数量
                        for (BoxDrawBean bean : drawList) {
                            // Merges draws by prop id, so draws (7,2), (7,3) and (9,1) become 7
                            // mapped to 5 and 9 mapped to 1.
                            if (drawCounts.containsKey(bean.getPropsId())) {
                                drawCounts.put(bean.getPropsId(), drawCounts.get(bean.getPropsId()) + bean.getCount());
                                continue;
                            }
                            drawCounts.put(bean.getPropsId(), bean.getCount());
                        }
                        // HashMap order is not defined, so the order of gifts in the text can
                        // vary. Each name is appended as "name*count,", so the list ends with a
                        // comma, for example "A*5,". Gifts that the gift cache does not hold are left
                        // out of both the names and the price.
                        for (Map.Entry<Integer, Integer> entry : drawCounts.entrySet()) {
                            GiftInfo gift = CachedGifts.find(entry.getKey(), comboHitEvent.usedChannel);
                            if (gift != null) {
                                propName = propName + gift.getName() + "*" + entry.getValue() + ",";
                                // Price uses the first pricing entry; an empty pricing list
                                // throws, is caught below, and the method returns "".
                                price += gift.getPricingList().get(0).getCurrencyAmount() * entry.getValue();
                            }
                        }
                    } else {
                        // Defaults to 1, so a missing count shows just the prop name; with
                        // propsName "Rose" and a count of 3 the text is "Rose*3" at three times
                        // the price.
                        int surprise = expendObject.optInt("surprisePropCount", 1);
                        //展示开奖礼物名
                        propName += comboHitEvent.propsName;
                        if (surprise > 1) {
                            propName += "*" + surprise;
                        }
                        //礼物价值
                        price += comboHitEvent.price * surprise;
                    }
                    // The total price is passed as a String, not as a number, to the format.
                    giftInfo = String.format(Locale.ENGLISH, context.getString(R.string.blindbox_gift_format), senderNickname, giftName, comboHitEvent.recvernickname, propName, String.valueOf(price));
                }
            } else { //礼物连击完成
                giftInfo = String.format(Locale.ENGLISH, context.getString(R.string.finish_hit_gift_format), senderNickname, comboHitEvent.propsName,
                        comboHitEvent.comboHits * comboHitEvent.count,
                        isSendAllGuest ? context.getString(R.string.username_all_guest) : comboHitEvent.recvernickname
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return giftInfo;
    }

    /**
     * Reads the sender's avatar, frame and medal from expend, then sets the text and avatar; if
     * expend does not parse, neither the text nor the avatar is updated.
     */
    private void bindSenderInfo(ComboHitEvent comboHitEvent, SpannableStringBuilder ssb,
                                String brief, Context context, NickNameInfo nickNameInfo) {
        try {
            final JSONObject jsonObject = new JSONObject(comboHitEvent.expend);
            // optString returns "" for missing keys, so an absent medal hides the VIP label and
            // selects the plain color.
            final String senderAvatar = jsonObject.optString("senderAvatar");
            final String senderAvatarFrame = jsonObject.optString("senderAvatarFrame");
            final String medalUrl = jsonObject.optString("senderMedalUrl");
            int color = !TextUtils.isEmpty(medalUrl) ? R.color.public_nickname_vip : R.color.public_nickname;
            setWidthLabel(medalUrl, ssb, brief, context, nickNameInfo, color);

            avatarView.updateAvatarAndFrameUrl(senderAvatar, senderAvatarFrame, AvatarSize.SMALL);
            // Same own-row check-state rule as the other bind methods, keyed on the combo sender
            // uid.
            if (AuthManager.getUid() == comboHitEvent.senderuid) {
                int checkStatus = getCheckStatus();
                avatarView.updateHeaderCheckState(checkStatus == AvatarStatus.DEFAULT.getValue());
            } else {
                avatarView.updateHeaderCheckState(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sender and optional receiver for the clickable name spans; the receiver is used only when
     * receiverNickName is non-empty and receiverUid is above 0.
     */
    class NickNameInfo {
        String nickName = null;
        long uid = 0;
        long receiverUid = 0;
        String receiverNickName = null;
    }


    /**
     * nickName is what gets displayed and context is the plain text searched for the names; a
     * String nickName is replaced by a new builder made from context, while a
     * SpannableStringBuilder is used and changed in place.
     */
    private void setWidthLabel(String labelUrl, CharSequence nickName, String context, Context appContext, NickNameInfo nickNameInfo, int color) {
        try {
            SpannableStringBuilder ssb = null;
            if (nickName instanceof String) {
                ssb = new SpannableStringBuilder(context);
            } else if (nickName instanceof SpannableStringBuilder) {
                ssb = (SpannableStringBuilder) nickName;
            }
            // The sender span goes on the first match; if the name is absent, index -1 makes
            // setClickSpan log an error and add no span.
            int index = context.indexOf(nickNameInfo.nickName);
            ssb = setClickSpan(ssb, index, nickNameInfo.nickName, nickNameInfo.uid, color);
            if (!TextUtils.isEmpty(nickNameInfo.receiverNickName) && nickNameInfo.receiverUid > 0) {
                // The receiver uses the last match, so in "Bo follows Bo" the sender span covers 0
                // to 2 and the receiver span 11 to 13.
                index = context.lastIndexOf(nickNameInfo.receiverNickName);
                ssb = setClickSpan(ssb, index, nickNameInfo.receiverNickName, nickNameInfo.receiverUid, R.color.public_nickname);
            }
            if (TextUtils.isEmpty(labelUrl)) {
                vipLabel.setVisibility(View.GONE);
            } else {
                GlideUtils.loadImage(vipLabel, labelUrl);
                vipLabel.setVisibility(View.VISIBLE);
            }
            messageView.setText(ssb);
            // LinkMovementMethod is what lets the clickable spans receive taps inside messageView.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // Returning true marks long presses on the message as handled, so they go no further.
            messageView.setOnLongClickListener((v) -> {
                    return consumeLongClick(v);
            });
        } catch (Throwable e) {
            Logger.error(TAG, "setWidthLabel error = " + e.toString());
        }
    }

    private static boolean consumeLongClick(View v) {
        return true;
    }

    /**
     * enterUid is unboxed below, so it must not be null.
     */
    private void bindGrowthLevel(View itemView, String level, String growthLogo, Long enterUid) {
        View levelContainerView = itemView.findViewById(R.id.public_screen_pay_growth_level_wrapper);
        // levelContainerView is used without a null check, so the layout must contain the wrapper
        // id.
        if (viewType == PublicScreenViewTypes.GROWTH_LEVEL_TYPE || viewType == -8707) {
            levelContainerView.setVisibility(View.VISIBLE);
            // A growth logo takes precedence over the text level; with no logo, an empty level
            // shows as "Lv0".
            if (!TextUtils.isEmpty(growthLogo)) {
                itemView.findViewById(R.id.public_screen_pay_growth_level).setVisibility(View.GONE);
                ImageView logoIconView = (ImageView) itemView.findViewById(R.id.public_screen_pay_growth_logo);
                logoIconView.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(logoIconView, growthLogo);
            } else {
                itemView.findViewById(R.id.public_screen_pay_growth_logo).setVisibility(View.GONE);
                TextView levelView = (TextView) itemView.findViewById(R.id.public_screen_pay_growth_level);
                levelView.setVisibility(View.VISIBLE);
                levelView.setText("Lv" + (TextUtils.isEmpty(level) ? "0" : level));
            }
        } else {
            levelContainerView.setVisibility(View.GONE);
        }

        View improveGuideView = itemView.findViewById(R.id.public_screen_pay_growth_level_improve_guide);
        View guideBtnView = itemView.findViewById(R.id.public_screen_pay_growth_level_guide_btn);

        // The improvement guide appears only on the signed-in user's own row; otherwise its
        // listener is cleared so a recycled row cannot keep an earlier one.
        if (AuthManager.getUid() == enterUid.longValue()) {
            improveGuideView.setVisibility(View.VISIBLE);
            guideBtnView.setOnClickListener((view) -> {
                jumpToPayLevel(view);
            });
        } else {
            improveGuideView.setVisibility(View.GONE);
            guideBtnView.setOnClickListener(null);
        }
    }

    private void jumpToPayLevel(View v) {
        // componentCallback wins when both are set, the same precedence as onUidClick.
        if (componentCallback != null) {
            componentCallback.openWebPage();
        } else if (callback != null) {
            callback.jumpToPayLevelPage();
        }
    }

    private SpannableStringBuilder setClickSpan(SpannableStringBuilder ssb, int index, String nickname, long uid, int color) {
        final int start = index;
        // The span covers the name's length from index, so "Ann" at index 4 spans 4 to 7; index -1
        // or a null builder makes setSpan throw, which is logged and the builder is returned
        // without the span.
        final int end = start + nickname.length();
        UidClickSpan clickSpan = new UidClickSpan();
        clickSpan.setUid(uid);
        clickSpan.setColor(color);
        try {
            ssb.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.error("setSpan", "setOnClickNickName" + e.toString());
        }
        return ssb;
    }

    private void bindClickUid(View view, long uid) {
        // Each bind replaces the earlier listener, so the row always opens the most recently bound
        // uid.
        view.setOnClickListener((v) -> {
            onUidClick(uid, v);
        });
    }

    private void onUidClick(long uid, View v) {
        // Uids of 0 or below are ignored, such as the default 0 in NickNameInfo.
        if (uid > 0) {
            try {
                Logger.error(TAG, "onClick uid = " + uid);
                if (componentCallback != null) {
                    // Both targets get the same second argument, 2.
                    componentCallback.showUserCard(uid, 2);
                } else if (callback != null) {
                    callback.setShowCardDialog(uid, 2);
                }

            } catch (Throwable e) {
                Logger.error(TAG, "error e= " + e.toString());
            }
        }
    }

    private int getCheckStatus() {
        // A failed user lookup keeps DEFAULT, which makes the callers' comparison with
        // AvatarStatus.DEFAULT come out true.
        int status = AvatarStatus.DEFAULT.getValue();
        try {
            status = Axis.Companion.getService(IUserService.class).getCurrentUserInfo().avatarStatus;
        } catch (Throwable e) {
            Logger.error(TAG, "getCheckStatus error = " + e.toString());
        }
        return status;
    }
}
