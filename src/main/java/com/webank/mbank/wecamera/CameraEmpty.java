/*
 * Final class with no fields or methods of its own.
 */
package com.webank.mbank.wecamera;

public final class CameraEmpty {
}
