/*
 * Adds one link id to the base parameters as the decimal string "link_id". The login requirement
 * is inherited unchanged.
 */
package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class LinkRequest extends RequestParams {
    private long linkId;

    public LinkRequest(long linkId) {
        super();
        this.linkId = linkId;
    }
    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("link_id", String.valueOf(linkId));
        return map;
    }
}
