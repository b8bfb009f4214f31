package android.mur.fb;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/** Base of the app's Graph request listeners. */
public abstract class BaseRequestListener implements RequestListener {
}
