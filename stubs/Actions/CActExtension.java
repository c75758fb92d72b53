// Stand-in for the game engine's extension action: the parameters the event gives it.
package Actions;

import RunLoop.CRun;

public class CActExtension
{
    private final Object[] params;

    public CActExtension(Object... params)
    {
        this.params = params;
    }

    public String getParamExpString(CRun rhPtr, int num)
    {
        return (String) params[num];
    }

    public int getParamExpression(CRun rhPtr, int num)
    {
        return (Integer) params[num];
    }
}
