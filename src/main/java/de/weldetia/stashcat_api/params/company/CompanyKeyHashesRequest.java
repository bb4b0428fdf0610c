/*
 * Builds a paged request for a company's key hashes and implements
 * SplitRequestManager.SplitRequestData by exposing offset, limit and a copy of itself. Limit and
 * offset start at -1, meaning unset. toParams sends limit only when it is positive and offset only
 * when it is zero or more. The company id and the key_hashes flag are always sent.
 */
package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.utils.SplitRequestManager;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class CompanyKeyHashesRequest extends RequestParams implements SplitRequestManager.SplitRequestData {
    private final long companyId;
    /**
     * -1 stands for no limit; hasLimit treats every value of 0 or less the same way.
     */
    private int limit = -1;
    private long offset = -1;
    private boolean keyHashes = false;

    public CompanyKeyHashesRequest(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Copies every field, so getPagination returns an independent request and changing the copy's
     * offset leaves this one untouched.
     */
    private CompanyKeyHashesRequest(CompanyKeyHashesRequest other) {
        this.companyId = other.companyId;
        this.keyHashes = other.keyHashes;
        this.offset = other.offset;
        this.limit = other.limit;
    }

    public void setKeyHashes(boolean keyHashes) {
        this.keyHashes = keyHashes;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    public boolean hasLimit() {
        return limit > 0;
    }

    /**
     * @return A {@link Map} of all parameters for the request.
     */
    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("company", "" + companyId);
        if (hasLimit()) map.put("limit", "" + limit);
        // An offset of 0 is sent, so the first page can be requested explicitly, whereas a limit
        // of 0 is dropped.
        if (offset >= 0) map.put("offset", "" + offset);
        // Always present, encoded as "1" or "0" rather than true or false.
        map.put("key_hashes", keyHashes ? "1" : "0");
        return map;
    }

    @Override
    public CompanyKeyHashesRequest getPagination() {
        return new CompanyKeyHashesRequest(this);
    }
}
