// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: the user the ads are requested for.
package com.meltezo.adsdkgroup.hit;

/**
 * Kept (and, in debug mode, logged) by TaskManager; the stand-in ads do not depend on it.
 */
public class UserProperty {

    private String appid;
    private long userid;
    private String activeChannel;
    private boolean anonymous;
    private boolean filterRegion;
    private String vestPackage;
    private String product;
    private Double[] location;

    public void setUserid(long userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "appid=" + appid + " userid=" + userid + " channel=" + activeChannel + " anonymous=" + anonymous
                + " filterRegion=" + filterRegion + " package=" + vestPackage + " product=" + product
                + " location=" + java.util.Arrays.toString(location);
    }

    public static class Builder {

        private final UserProperty property = new UserProperty();

        public Builder setAppid(String appid) {
            property.appid = appid;
            return this;
        }

        public Builder setUserid(long userid) {
            property.userid = userid;
            return this;
        }

        public Builder setActiveChannel(String activeChannel) {
            property.activeChannel = activeChannel;
            return this;
        }

        public Builder setAnonymous(boolean anonymous) {
            property.anonymous = anonymous;
            return this;
        }

        public Builder setFilterRegion(boolean filterRegion) {
            property.filterRegion = filterRegion;
            return this;
        }

        public Builder setVestPackge(String vestPackage) {
            property.vestPackage = vestPackage;
            return this;
        }

        public Builder setProduct(String product) {
            property.product = product;
            return this;
        }

        /**
         * {latitude, longitude}.
         */
        public Builder setLocation(Double[] location) {
            property.location = location;
            return this;
        }

        public UserProperty build() {
            return property;
        }
    }
}
