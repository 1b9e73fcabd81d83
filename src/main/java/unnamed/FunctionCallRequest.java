/*
 * Request to return to a named anchor and hand its activity a function name, which
 * openScreenWithFunction puts in the "functionName" intent extra.
 */
package unnamed;

import android.content.Context;

public class FunctionCallRequest extends ContextValueData {

    private final String functionName;
    
    public FunctionCallRequest(Context context, String value, String functionName) {
        super(context, value);
        this.functionName=functionName;
    }

    public String getFunctionName(){
        return functionName;
    }

}
