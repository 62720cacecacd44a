/*
 * Holds optional string filters for a suggest request, all null by default. Callers set only the
 * ones they need, then call getQuery. It returns a map in which each non-null filter appears under
 * a key equal to its field name. getQuery leaves out ctrycISO2.
 */
package com.obteria.suggest.model;

import java.util.HashMap;
import java.util.Map;

public class SuggestParams {

    private String ctc;
    private String pcode;
    private String stc;
    private String stnum;
    private String subregc;
    private String munc;
    private String rsc;
    private String rscp;
    private String ctryc;
    private String ctrycISO2;
    private String regc;
    private String getype;
    private String poicat;

    /**
     * Every filter starts null and stays out of the query until it is set.
     */
    public SuggestParams() {
    }

    public void setCtc(String ctc) {
        this.ctc = ctc;
    }

    public String getCtc() {
        return ctc;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getPcode() {
        return pcode;
    }

    public void setStc(String stc) {
        this.stc = stc;
    }

    public String getStc() {
        return stc;
    }

    public void setStnum(String stnum) {
        this.stnum = stnum;
    }

    public String getStnum() {
        return stnum;
    }

    public String getPoicat() {
        return poicat;
    }

    public void setPoicat(String poicat) {
        this.poicat = poicat;
    }

    public void setSubregc(String subregc) {
        this.subregc = subregc;
    }

    public String getSubregc() {
        return subregc;
    }

    public void setMunc(String munc) {
        this.munc = munc;
    }

    public String getMunc() {
        return munc;
    }

    public void setRsc(String rsc) {
        this.rsc = rsc;
    }

    public String getRsc() {
        return rsc;
    }

    public void setRscp(String rscp) {
        this.rscp = rscp;
    }

    public String getRscp() {
        return rscp;
    }

    public void setCtryc(String ctryc) {
        this.ctryc = ctryc;
    }

    public String getCtryc() {
        return ctryc;
    }

    public void setCtrycISO2(String ctrycISO2) {
        this.ctrycISO2 = ctrycISO2;
    }

    public String getCtrycISO2() {
        return ctrycISO2;
    }

    public void setRegc(String regc) {
        this.regc = regc;
    }

    public String getRegc() {
        return regc;
    }

    public void setGetype(String getype) {
        this.getype = getype;
    }

    public String getGetype() {
        return getype;
    }


    /**
     * Builds a new HashMap on each call, so changing the returned map does not affect this object,
     * and iteration does not follow the order of the puts. Example: with only ctryc and poicat
     * set, the map holds exactly those two keys. Setting a field back to null drops it from later
     * queries. Empty strings are still included, since only null is checked.
     */
    public Map<String, String> getQuery() {
        Map<String, String> query = new HashMap<>();
        if (ctryc != null) {
            query.put("ctryc", ctryc);
        }
        if (regc != null) {
            query.put("regc", regc);
        }
        if (ctc != null) {
            query.put("ctc", ctc);
        }
        if (pcode != null) {
            query.put("pcode", pcode);
        }
        if (stc != null) {
            query.put("stc", stc);
        }
        if (stnum != null) {
            query.put("stnum", stnum);
        }
        if (subregc != null) {
            query.put("subregc", subregc);
        }
        if (munc != null) {
            query.put("munc", munc);
        }
        if (rsc != null) {
            query.put("rsc", rsc);
        }
        if (rscp != null) {
            query.put("rscp", rscp);
        }

        if (poicat != null) {
            query.put("poicat", poicat);
        }

        if (getype != null) {
            query.put("getype", getype);
        }

        return query;
    }
}
