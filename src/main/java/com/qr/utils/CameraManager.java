/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.qr.utils;

public class CameraManager {
}
