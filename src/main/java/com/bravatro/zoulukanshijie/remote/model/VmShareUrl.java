/*
 * Gson bean carrying a single share link returned by the server.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmShareUrl extends BaseVm {
    public String url;
}
