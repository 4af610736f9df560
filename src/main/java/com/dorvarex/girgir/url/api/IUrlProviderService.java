package com.dorvarex.girgir.url.api;

/** The addresses of the app's agreement pages that screens link to. */
public interface IUrlProviderService {

    /** The user agreement. */
    String getUserAgreement();

    /** The user terms (the user agreement). */
    String getUserTermsUrl();

    /** The privacy policy. */
    String getPrivacyPolicyUrl();

    /** The recharge agreement shown on the pay screens. */
    String getRechargeAgreement();
}
