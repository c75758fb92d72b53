// Stand-in for the game engine's reader of an object's stored data.
package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class CBinaryFile
{
    private final ByteBuffer data;

    public CBinaryFile(byte[] data)
    {
        this.data = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void skipBytes(int n)
    {
        data.position(data.position() + n);
    }

    public short readShort()
    {
        return data.getShort();
    }

    /** A fixed field of n characters; the string ends at its first NUL. */
    public String readString(int n)
    {
        byte[] field = new byte[n];
        data.get(field);
        int end = 0;
        while (end < n && field[end] != 0) end++;
        return new String(field, 0, end, StandardCharsets.ISO_8859_1);
    }
}
