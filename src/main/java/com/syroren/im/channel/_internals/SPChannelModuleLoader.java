/*
 * Registers, in initModule(), an IDFactory extension that converts between ChatTargetChannel
 * objects and strings of the form channel_<channelId>/region_<regionId>, and tags such targets as
 * CHANNEL_ID. getServices() returns an empty map and deInitModule() does nothing, so the extension
 * registration is the loader's only effect.
 */
package com.syroren.im.channel._internals;

import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.id.IDType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import chat.ChatTarget;

import chatchannel.ChatTargetChannel;

public class SPChannelModuleLoader implements ServiceProvider.ModuleLoader {
    final private static String TAG = "SPChannelModuleLoader";
    final private static String ID_PREFIX = "channel_";
    final private static String REGION_PREFIX = "region_";

    public void initModule() {
        SPChannelModuleLoader.registerIdentifiableExtension();
    }

    public void deInitModule() {
    }

    @Override
    public Map<Class, ServiceProvider.Service> getServices() {
        return new HashMap<>();
    }

    public static void registerIdentifiableExtension() {
        IDFactory.addExtension(new IDFactory.Extension() {
            @Override
            public ChatTarget makeId(String idString) {
                // The channel part allows 1–64 letters, digits, hyphens or underscores, and the
                // region part one or more word characters. For example
                // "channel_lobby-1/region_east" matches and yields channel id "lobby-1" and region
                // id "east".
                String pathPattern = String.format(Locale.US, "^%s([-a-zA-Z0-9_]{1,64})/%s(\\w+)$", ID_PREFIX, REGION_PREFIX);
                if (idString.matches(pathPattern)) {
                    String[] split = idString.split("/");
                    // Neither part can contain a slash and the pattern has exactly one, so a
                    // matching string splits into two pieces; any other count is logged and
                    // returns null.
                    if (split.length != 2) {
                        Log.e(TAG, Trace.method("IDFactory.Extension").msg("Channel")
                                .info("format error", "idString: " + idString));
                        return null;
                    }
                    String user = split[0];
                    String region = split[1];
                    // The prefixes are stripped by their lengths, leaving only the two ids.
                    return new ChatTargetChannel(user.substring(ID_PREFIX.length()), region.substring(REGION_PREFIX.length()));
                }
                return null;
            }

            @Override
            public String makeString(ChatTarget rawIdentifiable) {
                if (rawIdentifiable instanceof ChatTargetChannel) {
                    ChatTargetChannel channel = (ChatTargetChannel) rawIdentifiable;
                    // Inverse of makeId, but the ids are inserted unchecked, so a channel id
                    // outside the makeId pattern gives a string that makeId will not parse back.
                    return String.format(Locale.US, "%s%s/%s%s", ID_PREFIX, channel.getChannelId(), REGION_PREFIX, channel.getRegionId());
                }
                return null;
            }

            @Override
            public IDType makeType(ChatTarget rawStringIdentifiable) {
                if (rawStringIdentifiable instanceof ChatTargetChannel) {
                    return IDType.CHANNEL_ID;
                }
                // Any other ChatTarget type yields null here and in makeString.
                return null;
            }
        });
    }
}
