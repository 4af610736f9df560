/*
 * Sends a badge intent as broadcasts, one copy per resolved receiver. applyBadge on Android O and
 * later first tries a copy carrying the BADGE_COUNT_UPDATE action, and uses the caller's intent
 * only when that copy resolves no receiver; broadcastToReceivers throws ShortcutBadgeException
 * when nothing resolves.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Collections;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;

public class ShortcutBadgerHelper {

    public static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> infos = packageManager.queryBroadcastReceivers(intent, 0);

        // A null result becomes an empty list, so broadcastToReceivers can test size without a
        // null check.
        return infos != null ? infos : Collections.<ResolveInfo>emptyList();
    }

    public static void broadcastToReceivers(Context context, Intent intent) throws ShortcutBadgeException {
        final List<ResolveInfo> receivers = queryReceivers(context, intent);
        if (receivers.size() == 0)
            throw new ShortcutBadgeException("unable to resolve intent: " + intent.toString());

        for (ResolveInfo info : receivers) {
            // Each receiver gets its own copy, so setting the package never changes the caller's
            // intent or the next receiver's broadcast; three resolved receivers give three
            // broadcasts.
            final Intent specificIntent = new Intent(intent);
            if (info == null) continue;
            specificIntent.setPackage(info.resolvePackageName);

            context.sendBroadcast(specificIntent);
        }
    }

    public static void applyBadge(Context context, Intent intent) throws ShortcutBadgeException {
        boolean broadcastSuccess = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Intent oreoIntent = new Intent(intent);
            oreoIntent.setAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");

            try {
                broadcastToReceivers(context, oreoIntent);
                // Reached only when the copy resolved at least one receiver, which skips the plain
                // broadcast below.
                broadcastSuccess = true;
            } catch (ShortcutBadgeException e) {
                // Fallback to regular broadcast
            }
        }

        if (broadcastSuccess) return;

        broadcastToReceivers(context, intent);
    }
}
