// Stand-in for AndroidX's FragmentActivity, which play-services-tasks looks for at run time.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
}
