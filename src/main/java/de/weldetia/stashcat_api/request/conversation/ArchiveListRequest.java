/*
 * Builds the form parameters for an archive list query, adding paging fields, the archive flag and
 * optional filters on top of the base parameters from RequestParams.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Date;
import java.util.Map;

public class ArchiveListRequest extends RequestParams {

    private int limit = 100;
    private int offset = 0;
    private int archive = 0;
    private Date timestamp;
    private boolean skipUserObjects = false;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkipUserObjects(boolean skipUserObjects) {
        this.skipUserObjects = skipUserObjects;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("limit", "" + limit);
        ret.put("offset", "" + offset);
        ret.put("archive", "" + archive);
        // The timestamp is sent in milliseconds since the epoch, and the key is left out while it
        // is null.
        if (timestamp != null)
            ret.put("timestamp", "" + timestamp.getTime());

        // The flag is only sent, as "1", when it is set; false sends no key at all.
        if(skipUserObjects)
            ret.put("skipUserObjects","1");
        return ret;
    }

}
