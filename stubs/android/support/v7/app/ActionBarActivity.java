// Stand-in for appcompat-v7's ActionBarActivity, which no registry serves. MainActivity calls
// nothing of it beyond what support-v4's FragmentActivity (the real library) already gives.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
