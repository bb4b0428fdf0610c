/*
 * Sends a push registration id as "push_id" on top of the base parameters, without the type field
 * the register request adds.
 */
package de.weldetia.stashcat_api.params.push;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class PushUnregisterRequest extends RequestParams {
    private final String pushId;

    public PushUnregisterRequest(String registrationId){
        this.pushId = registrationId;
    }

    @Override
    public Map<String, String> toParams(){
        Map<String, String> map = super.toParams();
        map.put("push_id", pushId);
        return map;
    }
}
