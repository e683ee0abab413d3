/*
 * Gson bean for the exchange page: the user's rate, today's exchange flag and the VmTicket
 * options, each with its ticket, gold and rate amounts.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.List;

public class VmTickets extends BaseVm {
    public int userRate;
    // 今天已兑换过
    public boolean isExchange;
    public List<VmTicket> ticketList;

    public static class VmTicket extends BaseVm {
        public String ticketId;
        public int ticketNum;
        public int goldNum;
        public int rateNum;
    }
}
