// Stand-in for common.data.DataObject: a JSON object (org.json), as the Share(JSONObject) constructor takes it.
package common.data;

import org.json.JSONObject;

public class DataObject extends JSONObject {

    public DataObject() {
        super();
    }
}
