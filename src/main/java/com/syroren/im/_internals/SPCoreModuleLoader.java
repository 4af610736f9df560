/*
 * Supplies core services and id handling. initModule registers an IDFactory extension, and
 * getServices returns a new instance each of the chat, channel-state, blacklist and roaming
 * services, keyed by interface. The extension turns "user_<n>" into a ChatRoomMember, "group_<n>"
 * into a Group and strings containing "app_" into an AppSession. makeString and makeType reverse
 * that by instanceof checks, and unmatched input gives null.
 */
package com.syroren.im._internals;

import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.TraceInfo;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.id.IDType;
import com.syroren.im.service.BlacklistService;
import com.syroren.im.service.ChannelStateService;
import com.syroren.im.service.ChatService;
import com.syroren.im.service.RoamingService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import identity.AppSession;
import identity.ChatRoomMember;
import identity.ChatTarget;
import identity.Group;

public final class SPCoreModuleLoader implements ServiceProvider.ModuleLoader {

  public SPCoreModuleLoader() {
  }

  @Override
  public void initModule() {
    SPCoreModuleLoader.registerIdExtension();
  }

  @Override
  public void deInitModule() {

  }

  @Override
  public Map<Class, ServiceProvider.Service> getServices() {
    // Builds a fresh map with new service instances on every call; the anonymous HashMap subclass
    // fills itself in its instance initializer.
    return new HashMap<Class, ServiceProvider.Service>() {{
      put(ChatService.class, new ChatServiceImpl());
      put(ChannelStateService.class, new ChannelStateServiceImpl());
      put(BlacklistService.class, new BlacklistServiceImpl());
      put(RoamingService.class, new RoamingServiceImpl());
    }};
  }

  private static void registerIdExtension() {

    IDFactory.addExtension(new IDFactory.Extension() {
      @Override
      public ChatTarget makeId(String idString) {

        // Whole-string regex, so "user_12" yields ChatRoomMember 12 while "user_12x" falls
        // through; a digit run too long for a long makes parseLong throw NumberFormatException.
        if (idString.matches("^user_\\d+$")) {
          return new ChatRoomMember(Long.parseLong(idString.substring(5)));
        } else if (idString.matches("^group_\\d+$")) {
          // substring(6) drops the "group_" prefix; e.g. "group_40" gives Group 40.
          return new Group(Long.parseLong(idString.substring(6)));
        } else if (idString.contains("app_")) {

          // contains() matches "app_" anywhere in the string, not only at the start. Splitting on
          // underscores turns "app_7_news" into id 7 and topic "news". A topic with its own
          // underscores is kept whole. A non-numeric second part makes parseLong
          // throw.
          String[] splits = idString.split("_", 3);
          // app ids carry three parts: app_<id>_<topic>
          if (splits.length < 3) {
            Log.error("SPCoreModuleLoader",
                TraceInfo.method("IDFactory.Extension")
                    .msg("AppSession")
                    .info("error", "[Format error]: format should be app_xxx"));
            return null;
          }

          long id = Long.parseLong(splits[1]);
          String topic = splits[2];
          // The third constructor argument is always null here.
          return new AppSession(topic, id, null);

        }

        return null;
      }

      @Override
      public String makeString(ChatTarget id) {

        if (id instanceof ChatRoomMember) {
          // Locale.US keeps the digits ASCII whatever the device locale, so makeId's patterns can
          // parse the string back.
          return String.format(Locale.US, "%s_%d", "user", id.getId());
        }

        if (id instanceof Group) {
          return String.format(Locale.US, "%s_%d", "group", id.getId());
        }

        if (id instanceof AppSession) {
          AppSession cha = (AppSession) id;
          // Example: an AppSession with id 7 and topic news becomes "app_7_news", which makeId
          // splits back into the same id and topic.
          return String.format(Locale.US, "%s_%d_%s", "app", id.getId(), cha.getTopic());
        }

        return null;
      }

      @Override
      public IDType makeType(ChatTarget id) {

        if (id instanceof ChatRoomMember) {
          return IDType.USER;
        }

        if (id instanceof Group) {
          return IDType.GROUP;
        }

        if (id instanceof AppSession) {
          return IDType.APP_SESSION;
        }

        // Any other ChatTarget kind gives null here, as it does in makeString.
        return null;
      }
    });
  }
}
