/*
 * Sends a company id together with the text form of a visibility value as the "type" parameter.
 */
package de.weldetia.stashcat_api.request.group;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class CompanyTypeRequest extends RequestParams {

    private long companyId;
    private String type;

    public CompanyTypeRequest(final long companyId, final de.weldetia.stashcat_api.visibility.Visibility visibility) {
        this.companyId = companyId;
        // Only the visibility's text is kept, read once here, so a null visibility fails at
        // construction.
        this.type = visibility.getText();
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("company", "" + companyId);
        ret.put("type", type);
        return ret;
    }
}
