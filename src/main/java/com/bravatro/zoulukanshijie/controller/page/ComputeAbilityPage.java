/*
 * Shows the user's rate value and a list of tickets that can be exchanged for gold, fetched from
 * UserApi.getTickets. onInit wires the title bar, whose right action opens ComputeAbilityIndex,
 * and the compute button, then calls loadTickets. loadTickets rebuilds ticketContainer with one
 * inflated view per ticket. Each ticket's button checks the exchange rules, and when they pass,
 * showExchangeOverlay asks for confirmation. The confirmed exchange is sent through
 * UserApi.exchangeTicket with an ExchangeHandler that shares this page's disposables.
 */
package com.bravatro.zoulukanshijie.controller.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.app.main.callback.page.ExchangeHandler;
import app.remote.api.UserApi;
import app.presenter.BaseObserver;
import app.share.media.EventDispatcher;
import app.share.media.stat.EventTracker;
import app.ui.dialog.DialogHelper;
import lib.base.core.tools.ListUtils;
import base.util.DimenUtil;
import lib.common.base.util.MoneyFormat;
import app.base.lib.helper.SpanBuilder;
import common.base.core.util.TitleBar;
import lib.base.core.util.ToastUtil;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmTickets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComputeAbilityPage extends BaseFragment implements View.OnClickListener {

    public TextView rateText;
    public LinearLayout ticketContainer;

    @Override
    public int layoutId() {
        return R.layout.page_compute_ability;
    }


    public static ComputeAbilityPage newInstance() {
        ComputeAbilityPage computeAbilityPage = new ComputeAbilityPage();
        // The page is built through initArguments rather than a bare constructor.
        computeAbilityPage.initArguments();
        return computeAbilityPage;
    }


    @Override
    public void onInit() {
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("");
        titleBar.setSubtitle("");
        titleBar.setBackClick(v -> close());
        titleBar.setRightClick(v -> {
            open(ComputeAbilityIndex.newInstance());
            EventTracker.trackClick("", "");
        });

        findView(R.id.tv_compute_btn).setOnClickListener(this);
        rateText = findView(R.id.tv_abilities);
        ticketContainer = findView(R.id.ll_container);
        loadTickets();

        EventTracker.trackShow("");
    }


    @Override
    public void onClick(View v) {
        // The compute button closes this page first and then posts an open-task event through
        // EventDispatcher.
        if (v.getId() == R.id.tv_compute_btn) {
            EventTracker.trackClick("", "");
            close();
            EventDispatcher.postOpenTask();
        }
    }

    public final void loadTickets() {
        UserApi.getInstance().getTickets().subscribe(new BaseObserver<VmTickets>(disposables) {
            @Override
            public void onSuccess(VmTickets tickets) {
                // The rate text is set before the empty check, so it still updates when there are
                // no tickets.
                rateText.setText(String.valueOf(tickets.userRate));

                if (!ListUtils.isNotEmpty(tickets.ticketList)) {
                    return;
                }

                // 已兑完的券移到列表末尾
                List<VmTickets.VmTicket> zeroTicketList = new ArrayList<>();
                // Moves tickets whose ticketNum is zero or less to the end, keeping the order
                // inside each group; ticket counts [2, 0, 1] become [2, 1, 0]. Removing through
                // the iterator avoids the ConcurrentModificationException that list.remove would
                // raise inside this loop.
                Iterator<VmTickets.VmTicket> ticketIterator = tickets.ticketList.iterator();

                while (ticketIterator.hasNext()) {
                    VmTickets.VmTicket ticket = ticketIterator.next();
                    if (ticket.ticketNum <= 0) {
                        zeroTicketList.add(ticket);
                        ticketIterator.remove();
                    }
                }
                // Re-appends the sold-out tickets after the available ones.
                if (ListUtils.isNotEmpty(zeroTicketList)) {
                    tickets.ticketList.addAll(zeroTicketList);
                }


                // Clears the previous ticket views so a reload does not stack duplicates.
                ticketContainer.removeAllViews();
                for (VmTickets.VmTicket ticket : tickets.ticketList) {
                    View ticketView = DimenUtil.inflate(R.layout.view_compute_ticket, ticketContainer);
                    ticketContainer.addView(ticketView);

                    ImageView bgImage = ticketView.findViewById(R.id.iv_bg_image);
                    ImageView iconImage = ticketView.findViewById(R.id.iv_icon);
                    TextView goldText = ticketView.findViewById(R.id.tv_gold_num);
                    TextView rateNumText = ticketView.findViewById(R.id.tv_rate_num);
                    TextView ticketNumText = ticketView.findViewById(R.id.tv_ticket_num);
                    TextView exchangeBtn = ticketView.findViewById(R.id.tv_btn);

                    // Sold-out tickets switch to the greyed background, icon, count colour and
                    // button style; other tickets keep the layout defaults.
                    if (ticket.ticketNum <= 0) {
                        bgImage.setImageResource(R.mipmap.ic_compute_shop_ticket_03);
                        iconImage.setImageResource(R.mipmap.ic_compute_ticket_icon_03);
                        ticketNumText.setTextColor(getColor(R.color.colorAccentD));
                        exchangeBtn.setBackgroundResource(R.drawable.selector_btn_round_orange_gray);
                    }

                    // The span enlarges only the last character of the formatted gold text to size
                    // 16; for a five-character string it covers range 4 to 5.
                    String goldTextHint = MoneyFormat.format(ticket.goldNum) + "";
                    goldText.setText(SpanBuilder
                            .of(goldTextHint)
                            .size(16, goldTextHint.length() - 1, goldTextHint.length())
                            .build());

                    rateNumText.setText("" + ticket.rateNum + "");
                    ticketNumText.setText("" + ticket.ticketNum);

                    // The guards are checked in order. A set tickets.isExchange wins over a
                    // sold-out ticket, which wins over a user rate below ticket.rateNum (e.g.
                    // userRate 3 against rateNum 5). The confirmation overlay opens only when none
                    // of them apply, and the click is tracked in every case.
                    exchangeBtn.setOnClickListener(v -> {
                        if (tickets.isExchange) {
                            ToastUtil.show("");
                        } else if (ticket.ticketNum <= 0) {
                            ToastUtil.show("");
                        } else if (tickets.userRate < ticket.rateNum) {
                            ToastUtil.show("");
                        } else {
                            showExchangeOverlay(ticket);
                        }

                        EventTracker.trackClick("", "", ticket.ticketId);
                    });
                }
            }
        });
    }


    public final void showExchangeOverlay(VmTickets.VmTicket ticket) {
        Overlay exchangeOverlay = Overlay.create(R.layout.overlay_exchange_compute_ticket);
        // The binder runs when the overlay builds its content: it reports the show event, fills
        // the text and hooks both buttons to one listener.
        exchangeOverlay.setViewBinder((overlay, contentView) -> {
            EventTracker.trackShow("", ticket.ticketId);

            TextView exchangeText = contentView.findViewById(R.id.tv_exchange_compute_ticket);
            exchangeText.setText("" + ticket.rateNum + "" + MoneyFormat.format(ticket.goldNum) + "");

            View.OnClickListener clickListener = v -> {
                // Both buttons dismiss the overlay first. Only the exchange button then submits
                // the request, whose result is handled by ExchangeHandler using this page's
                // disposables.
                switch (v.getId()) {
                    case R.id.bt_exchange:
                        DialogHelper.dismiss(overlay);
                        UserApi.getInstance().exchangeTicket(ticket.ticketId).subscribe(new ExchangeHandler(this, disposables));
                        EventTracker.trackClick("", "", ticket.ticketId);
                        break;

                    case R.id.bt_cancel:
                        DialogHelper.dismiss(overlay);
                        EventTracker.trackClick("", "", ticket.ticketId);
                        break;
                }

            };

            contentView.findViewById(R.id.bt_cancel).setOnClickListener(clickListener);
            contentView.findViewById(R.id.bt_exchange).setOnClickListener(clickListener);
        });

        // The overlay is attached to the host activity, not to this fragment's view.
        exchangeOverlay.show(getHostActivity());
    }
}
