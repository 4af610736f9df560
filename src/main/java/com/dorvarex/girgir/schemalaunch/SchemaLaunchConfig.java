/*
 * Empty final class with no fields or methods.
 */
package com.dorvarex.girgir.schemalaunch;

public final class SchemaLaunchConfig {
}
