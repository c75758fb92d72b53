// Stand-in for the game engine's run loop, handed to an extension as rh.
package RunLoop;

public class CRun
{
}
