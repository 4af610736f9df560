package com.dorvarex.girgir.revenue.api.charge;

/** Where a charge was started from; the value goes to the wallet page and the charge reports. */
public enum IPaySource {
    ANSWERORCALLAUDIOFAIL(0),
    ANSWERORCALLVIDEOFAIL(1),
    AUDIOINCALL(2),
    CALL_CHAT_NOT_ENOUGH(3),
    CHAT_1V1_ADD(4),
    COMBO_SEND_GIFT(5),
    EMPTY(6),
    FACE_MASK_CHARGE(7),
    FAMILY_CHARGE_GIFT(8),
    FLIPPED_CHAT(9),
    H5_INVOKE(10),
    IMSENDFAIL(11),
    IMSENDGIFTFAIL(12),
    ONE_KEY_SEND_GIFT(13),
    ROOMSENDGIFTFAIL(14),
    ROOMUPMIC(15),
    ROOM_KYV_UP(16),
    ROOM_UP(17),
    SAYHELLO(18),
    STRIKE_UP(19),
    SYSTEM_OR_SCHEME(20),
    UNLOCKAUDIO(21),
    UNLOCKVIDEO(22),
    VIDEOINCALL(23),
    VIDEOMASKTIP(24),
    VIDEOSPEEDDATING(25),
    WALLETRECHARGE(26),
    ;

    private final int value;

    IPaySource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The source with this value, or EMPTY. */
    public static IPaySource fromValue(int value) {
        for (IPaySource source : values()) {
            if (source.value == value) {
                return source;
            }
        }
        return EMPTY;
    }
}
