/*
 * Stand-in for the Facebook Android SDK's DialogError: the stand-in's sign-in never fails, so
 * nothing raises it.
 */
package com.facebook.android;

/**
 * Unlike the SDK class, no message, error code or URL constructor.
 */
public class DialogError extends Throwable {
}
