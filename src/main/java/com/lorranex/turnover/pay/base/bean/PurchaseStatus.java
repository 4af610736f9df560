package com.lorranex.turnover.pay.base.bean;

/** The steps of a purchase: the order, then the pay channel's page and result. */
public enum PurchaseStatus {
    ORDER_START, ORDER_SUCCESS, ORDER_FAIL, PAY_START, PAY_PAGE_SUCCESS, PAY_SUCCESS, PAY_FAIL, PAY_CANCEL
}
