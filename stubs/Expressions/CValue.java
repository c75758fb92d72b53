// Stand-in for the game engine's value: one int, double or string.
package Expressions;

public class CValue
{
    private Object value = 0;

    public void forceInt(int value) { this.value = value; }
    public void forceDouble(double value) { this.value = value; }
    public void forceString(String value) { this.value = value; }

    public int getInt() { return ((Number) value).intValue(); }
    public double getDouble() { return ((Number) value).doubleValue(); }
    public String getString() { return String.valueOf(value); }
}
