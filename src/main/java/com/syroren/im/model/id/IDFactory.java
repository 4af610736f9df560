/*
 * Translates between strings, ChatTarget ids and IDType values through a shared static list of
 * pluggable extensions. Each lookup asks the extensions in the order they were added and keeps the
 * first non-null answer, so an earlier extension wins over later ones for the same input. With no
 * extension registered, or none that answers, createId and toIdString return null, while getType
 * falls back to IDType.DEFAULT.
 */
package com.syroren.im.model.id;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import chat.ChatTarget;

public class IDFactory {

    public interface Extension {
        ChatTarget makeId(String str);

        IDType makeType(ChatTarget id);

        String makeString(ChatTarget id);
    }

    public static List<Extension> extensions = new ArrayList<>();

    public static ChatTarget createId(@NonNull String str) {
        ChatTarget id = null;
        for (Extension ext : extensions) {
            id = ext.makeId(str);
            if (id != null) {
                break;
            }
        }
        return id;
    }

    public static IDType getType(@NonNull ChatTarget id) {
        IDType idType = null;
        for (Extension ext : extensions) {
            idType = ext.makeType(id);
            if (idType != null) {
                break;
            }
        }
        if (idType == null) {
            idType = IDType.DEFAULT;
        }
        return idType;
    }

    public static String toIdString(@NonNull ChatTarget targetId) {
        String str = null;

        for (Extension ext : extensions) {
            str = ext.makeString(targetId);
            if (str != null) {
                break;
            }
        }

        return str;
    }

    public static void addExtension(@NonNull Extension extension) {
        extensions.add(extension);
    }
}
