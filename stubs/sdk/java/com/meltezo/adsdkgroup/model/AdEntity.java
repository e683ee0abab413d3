// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: the SDK's own ad entity.
package com.meltezo.adsdkgroup.model;

public class AdEntity {

    /**
     * Extra data of the SDK's own (ad type 1055) ads.
     */
    public static class AdExt {
        public String appPkgName;
    }
}
