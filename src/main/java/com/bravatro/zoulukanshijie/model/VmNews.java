/*
 * Holder for the NewsKH item type, a Gson bean whose accessor methods return its public fields
 * unchanged.
 */
package com.bravatro.zoulukanshijie.model;

import java.util.List;

public class VmNews extends BaseVm {

    /**
     * 一条新闻。showType: 1 多图，2 单图另一种布局，3 图集，其它 单图。
     * imgUrls needs at least one entry, three for showType 1 and 3.
     */
    public static class NewsKH extends BaseVm {
        public String title;
        public String pubTime;
        public List<String> imgUrls;
        public String url;
        /**
         * Chooses the item layout as the class comment describes; any value other than 1, 2 or 3
         * falls back to the single-image layout.
         */
        public int showType;
        public String uperName;

        public String title() {
            return title;
        }

        public String pubTime() {
            return pubTime;
        }

        public List<String> imgUrls() {
            return imgUrls;
        }

        public String url() {
            return url;
        }

        public int showType() {
            return showType;
        }
    }
}
