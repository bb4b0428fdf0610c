/*
 * Sends a push registration id as "push_id" together with the fixed type "android", on top of the
 * base parameters.
 */
package de.weldetia.stashcat_api.params.push;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class PushRegisterRequest extends RequestParams {
    private final String pushId;

    public PushRegisterRequest(String registrationId){
        this.pushId = registrationId;
    }

    @Override
    public Map<String, String> toParams(){
        Map<String, String> map = super.toParams();
        map.put("push_id", pushId);
        map.put("type", "android");
        return map;
    }
}
