/*
 * Carries an Android context and a string map of request parameters; RequestBase.encodeBody fills
 * the map, calls the empty reset hook, then signs and encodes it.
 */
package app.data;

import android.content.Context;

import java.util.Map;

public class BaseData {

    public Context context;
    public Map<String,String> data;

    public BaseData(Context context){ this.context=context; }
    public void reset(){}

    @Override
    public String toString() {
        return new StringBuilder(this.getClass().getSimpleName())
                .append("{")
                .append("mData=").append(this.data)
                .append('}')
                .toString();
    }
}
