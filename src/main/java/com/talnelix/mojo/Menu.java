package com.talnelix.mojo;

import android.app.Activity;

/** Target of the screens' tabs and buttons. */
public class Menu extends Activity {
}
