/*
 * Fluent builder that collects Cercalia filter values into one SuggestParams object, then hands it
 * to a new SuggestService in build. Each setter returns the builder, so calls chain. ctrycISO2
 * also fills the three-letter country code when it can derive one.
 */
package com.obteria.suggest;

import android.content.Context;

import com.obteria.suggest.model.SuggestParams;

import java.util.Locale;

public class SuggestServiceBuilder {

    /**
     * build passes this same instance to every service it creates, so setter calls made after
     * build also change services already built.
     */
    final SuggestParams params = new SuggestParams();

    protected SuggestServiceBuilder() {}

    //______________________________________________________________________________________________
    //Setters
    public SuggestService build(Context context) {
        SuggestService suggestService = new SuggestService(context, params);
        return suggestService;
    }

    public SuggestServiceBuilder ctryc(String ctryc) {
        params.setCtryc(ctryc);
        return this;
    }

    public SuggestServiceBuilder getype(String getype) {
        params.setGetype(getype);
        return this;
    }

    public SuggestServiceBuilder ctrycISO2(String country2) {
        // For example, "ES" gives Locale("en","ES"), whose getISO3Country is "ESP", stored as
        // ctryc. A code with no three-letter form makes getISO3Country throw; the exception is
        // swallowed and ctryc keeps its earlier value. A later ctryc call overrides the derived
        // value.
        if (country2 != null) { //Also set ctryc of iso2 expresed in 3 letters
            try {
                Locale loc = new Locale("en", country2);
                String countryISO3 = loc.getISO3Country();
                if (countryISO3 != null) {
                    params.setCtryc(countryISO3);
                }
            } catch (Exception e) {}
        }
        // The two-letter value is stored even when the conversion fails; SuggestService uses it as
        // the country restriction for Places requests.
        params.setCtrycISO2(country2);
        return this;
    }

    public SuggestServiceBuilder regc(String regc) {
        params.setRegc(regc);
        return this;
    }

    public SuggestServiceBuilder ctc(String ctc) {
        params.setCtc(ctc);
        return this;
    }

    public SuggestServiceBuilder subregc(String subregc) {
        params.setSubregc(subregc);
        return this;
    }

    public SuggestServiceBuilder munc(String munc) {
        params.setMunc(munc);
        return this;
    }

    public SuggestServiceBuilder rsc(String rsc) {
        params.setRsc(rsc);
        return this;
    }

    public SuggestServiceBuilder rscp(String rscp) {
        params.setRscp(rscp);
        return this;
    }

    public SuggestServiceBuilder pcode(String pcode) {
        params.setPcode(pcode);
        return this;
    }

    public SuggestServiceBuilder stc(String stc) {
        params.setStc(stc);
        return this;
    }

    public SuggestServiceBuilder stnum(String stnum) {
        params.setStnum(stnum);
        return this;
    }

    public SuggestServiceBuilder poicat(String poicat) {
        params.setPoicat(poicat);
        return this;
    }

    /**
     * Joins the categories with commas, so {"a","b"} becomes "a,b".
     */
    public SuggestServiceBuilder poicat(String[] poicats) {
        StringBuilder builder = new StringBuilder();
            for(String val : poicats) {
            builder.append(val);
            builder.append(",");
        }
            String poicat = builder.toString();
        // The trailing comma is removed only when something was appended, so an empty array stores
        // "".
        if (!poicat.isEmpty()) {
            poicat = poicat.substring(0, poicat.length() - 1); //remove last ","
        }
        params.setPoicat(poicat);
        return this;
    }



}
