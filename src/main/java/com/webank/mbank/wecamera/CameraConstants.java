/*
 * Final class with no fields, methods or constants of its own.
 */
package com.webank.mbank.wecamera;

public final class CameraConstants {
}
