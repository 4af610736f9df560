/*
 * Declares an empty final class in the order review package, with no members.
 */
package com.dorvarex.girgir.orderreview;

public final class OrderReviewConstants {
}
