/*
 * Sends one file checksum under the "hash" key next to the base parameters, passing the string
 * through unchanged.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FileHashRequest extends RequestParams {

    private final String hash;

    public FileHashRequest(String checksum) {
        hash = checksum;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("hash", hash);
        return ret;
    }
}
