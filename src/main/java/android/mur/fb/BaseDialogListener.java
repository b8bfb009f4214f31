package android.mur.fb;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/** Base of the app's Facebook dialog listeners: errors are logged. */
public abstract class BaseDialogListener implements DialogListener {
	/**
	 * Errors are only logged, so the user is shown nothing when a dialog fails.
	 */
	@Override
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "Facebook error", e);
	}

	@Override
	public void onError(DialogError e) {
		Log.e("Facebook", "Dialog error", e);
	}
}
