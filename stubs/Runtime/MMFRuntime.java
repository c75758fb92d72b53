// Stand-in for the game engine's runtime activity: it holds what the extensions read of the
// engine, and hands the activity's pause, resume and results on to the extension objects.
package Runtime;

import Application.CRunApp;
import Objects.CExtension;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MMFRuntime extends Activity
{
    public static MMFRuntime inst;
    public static boolean GPGObject;
    public static boolean isDebuggable;

    public CRunApp app;
    public final List<CExtension> objects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inst = this;
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        app = new CRunApp();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        for (CExtension ho : objects) ho.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        for (CExtension ho : objects) ho.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (CExtension ho : objects) ho.ext.onActivityResult(requestCode, resultCode, data);
    }

    public int getStringResourceByName(String name)
    {
        return getResources().getIdentifier(name, "string", getPackageName());
    }
}
