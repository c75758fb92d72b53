// Stand-in for the game engine's extension condition.
package Conditions;

public class CCndExtension
{
}
