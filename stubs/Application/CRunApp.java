// Stand-in for the game engine's application: the options the game was built with.
package Application;

public class CRunApp
{
    /** Bit 1024 ends the application automatically when it leaves the screen. */
    public int hdr2Options;
}
