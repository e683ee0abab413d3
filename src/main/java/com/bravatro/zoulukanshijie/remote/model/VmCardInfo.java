/*
 * Card state: remaining times, a reward, and buttonGolds as a list of strings.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.List;

public class VmCardInfo extends BaseVm {

    public int leftTimes;
    public int reward;
    public List<String> buttonGolds;
}
