// Stand-in for the game engine's object creation info.
package RunLoop;

public class CCreateObjectInfo
{
}
