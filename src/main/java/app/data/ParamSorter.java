package app.data;

import java.util.Comparator;
import java.util.Map;

/** Orders a request's parameter entries by key, so the signature does not depend on map order. */
public class ParamSorter implements Comparator<Map.Entry<String, String>> {

    public final BaseData data;

    public ParamSorter(BaseData data) { this.data = data; }

    @Override
    public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
        return a.getKey().compareTo(b.getKey());
    }
}
