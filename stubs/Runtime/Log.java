// Stand-in for the game engine's log.
package Runtime;

public class Log
{
    public static void Log(String s)
    {
        android.util.Log.d("MMFRuntime", String.valueOf(s));
    }
}
