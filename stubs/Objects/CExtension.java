// Stand-in for the game engine's extension object: it creates one extension object from its
// stored data, runs the game's actions and expressions on it, and keeps, in order, the events
// that it raises for the game to read.
package Objects;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunExtension;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Runtime.MMFRuntime;
import Services.CBinaryFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class CExtension
{
    public final CRunExtension ext;
    public final List<Integer> events = new ArrayList<>();
    public int[] images;
    private final Queue<CValue> expParams = new ArrayDeque<>();
    private boolean paused;

    public CExtension(CRunExtension ext, byte[] data)
    {
        this.ext = ext;
        ext.ho = this;
        ext.rh = new CRun();
        ext.createRunObject(new CBinaryFile(data), new CCreateObjectInfo(), 0);
        MMFRuntime.inst.objects.add(this);
    }

    /** Raises an event: the game sees it when the object's condition for it holds. */
    public void pushEvent(int code, int param)
    {
        if (ext.condition(code, new CCndExtension())) events.add(code);
    }

    /** An event raised from the activity's side; lost while the activity, and so the game, is paused. */
    public void activityEvent(int code, int param)
    {
        if (!paused) pushEvent(code, param);
    }

    public CValue getExpParam()
    {
        return expParams.remove();
    }

    public void loadImageList(int[] imageList)
    {
        images = imageList;
    }

    public void action(int num, Object... params)
    {
        ext.action(num, new CActExtension(params));
    }

    /** Evaluates an expression with its parameters, ints or strings. */
    public CValue expression(int num, Object... params)
    {
        for (Object p : params) {
            CValue v = new CValue();
            if (p instanceof Integer) v.forceInt((Integer) p); else v.forceString((String) p);
            expParams.add(v);
        }
        return ext.expression(num);
    }

    public void pause()
    {
        paused = true;
        ext.pauseRunObject();
    }

    public void resume()
    {
        paused = false;
        ext.continueRunObject();
    }
}
