/*
 * Shows the user's history statistics: a header with total fee, total flow and a column chart of
 * per-month flow counts, above a paged list of per-hospital records grouped under month headings.
 * initData builds the adapter around recordList and requests the header, and the header callback
 * then starts the first list load. loadList fetches page pageNum of pageSize records, replacing
 * recordList on page 1 and appending otherwise, and advances pageNum only after a full page.
 * Pull-to-refresh resets pageNum to 1 and reloads, while load-more requests the current pageNum
 * without the wait animation.
 */
package com.galveria.cso.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.model.HospitalStatisticsRecord;
import com.galveria.cso.model.MonthFlows;
import com.galveria.cso.util.Quicker;
import com.galveria.cso.view.ColumnChartView;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.widget.RefreshRecyclerView;
import com.talroro.jcommon.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryStatisticsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private TextView                                                    tvTitle;
    private SwipeRefreshLayout                                          refreshLayout;
    private RefreshRecyclerView                                         recyclerView;
    private BaseQuickAdapter<HospitalStatisticsRecord, BaseViewHolder>  mAdapter;
    /**
     * Records per request; a response shorter than this marks the end of the list.
     */
    private int                                                         pageSize = 10;
    /**
     * 1-based page to request next; onRefresh resets it to 1 and loadList increments it after each
     * full page.
     */
    private int                                                         pageNum  = 1;

    private View                                                        headerView;
    private ColumnChartView columnChartView;
    private TextView                                                    tvChargeTotal;
    private TextView                                                    tvFlowTotal;
    /**
     * Backing list shared by the adapter and loadList; convert also reads it to compare
     * neighbouring months.
     */
    private List<HospitalStatisticsRecord>                              recordList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_account_history;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        refreshLayout = findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_50BFB4));
        recyclerView = findView(R.id.recycler_view);

        // The header is inflated here and added to the adapter in initData, where it takes adapter
        // position 0.
        headerView = View.inflate(getApplicationContext(), R.layout.view_history_statistics_header, null);
        columnChartView = headerView.findViewById(R.id.column_view);
        tvChargeTotal = headerView.findViewById(R.id.tv_charge_total);
        tvFlowTotal = headerView.findViewById(R.id.tv_flow_total);
    }

    @Override
    protected void initEvent() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.history_statistics);
        initHeader();

        recordList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<HospitalStatisticsRecord, BaseViewHolder>(
                R.layout.view_history_statistics_item, recordList) {
            @Override
            protected void convert(BaseViewHolder helper, HospitalStatisticsRecord item) {
                // Subtracting one undoes the header offset: the first record sits at adapter
                // position 1 and maps to recordList index 0.
                int position = helper.getAdapterPosition() - 1;
                // The month heading is shown only when the month differs from the previous
                // record's. The first record always shows it.
                if (position > 0) {
                    HospitalStatisticsRecord preItem = recordList.get(position - 1);
                    if (item.getYearMonth().equals(preItem.getYearMonth())) {
                        helper.setVisible(R.id.rl_top, false);
                    } else {
                        helper.setVisible(R.id.rl_top, true);
                    }
                } else {
                    helper.setVisible(R.id.rl_top, true);
                }

                helper.setText(R.id.tv_date, item.getYearMonth());

                helper.setText(R.id.tv_month_fee, String.format("月服务费：%s元",
                        StringUtil.getCurrencyStyle(item.getMonthTotalFee())));
                helper.setText(R.id.tv_month_flow, String.format("月流向：%s份", item.getMonthTotalFlowAmount()));

                helper.setText(R.id.tv_hospital, item.getHospitalName());
                helper.setText(R.id.tv_charge, String.format("服务费：%s元", StringUtil.getCurrencyStyle(item.getFee())));

                // A fee type of "1" shows the fixed success text in place of the flow count.
                if ("1".equals(item.getFeeType())) {
                    helper.setText(R.id.tv_flow, getResources().getString(R.string.develop_sucess));
                } else {
                    helper.setText(R.id.tv_flow, String.format("流向：%s份", item.getFlowAmount()));
                }
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.addHeaderView(headerView);
    }

    private void loadList(boolean showWaitAnim) {
        Map<String, Object> map = new HashMap<>();
        map.put("userPid", spm.get("userid"));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        // The request carries the stored user id and the current page, so pageNum must already be
        // set when this is called.
        Observable<BaseResponse<List<HospitalStatisticsRecord>>> obs = apiService.listStatisticsRecord(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<HospitalStatisticsRecord>>>(this, showWaitAnim) {
                    @Override
                    public void onError(Throwable e) {
                        // Keeps the base error handling and also stops the pull-to-refresh
                        // spinner, which would otherwise stay on.
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void handleResponse(BaseResponse<List<HospitalStatisticsRecord>> listBaseResponse) {

                        List<HospitalStatisticsRecord> data = listBaseResponse.getData();
                        if (!Quicker.somethingHappened(listBaseResponse, appContext)) {
                            // Page 1 replaces the list, which covers both the first load and a
                            // refresh, and stops the refresh spinner; setting the adapter here
                            // attaches it to the RecyclerView.
                            if (pageNum == 1) {
                                refreshLayout.setRefreshing(false);
                                recordList.clear();
                                recordList.addAll(data);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                recordList.addAll(data);
                                mAdapter.setNewData(recordList);
                            }
                            mAdapter.loadMoreComplete();

                            // Example with pageSize 10: 10 records advance pageNum from 1 to 2 for
                            // the next load-more, while 7 records end load-more and leave pageNum
                            // unchanged.
                            if (data.size() < pageSize) {
                                mAdapter.loadMoreEnd();
                            } else {
                                pageNum++;
                            }
                        } else {
                            // On a failed response the refresh spinner stops, and with no data
                            // load-more is ended and the adapter attached so the header still shows.
                            refreshLayout.setRefreshing(false);
                            if (data == null || data.isEmpty()) {
                                //无数据
                                mAdapter.loadMoreEnd();
                                recyclerView.setAdapter(mAdapter);
                            }
                        }

                    }
                });
    }

    private void initHeader() {
        Map<String, Object> map = new HashMap<>();
        map.put("userPid", spm.get("userid"));

        Observable<BaseResponse<MonthFlows>> obs = apiService.getMonthFlows(map);
        // Both requests subscribe on a new thread and observe on the main thread, so their
        // callbacks may update views directly.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<MonthFlows>>(this, false) {
                    @Override
                    protected void handleResponse(BaseResponse<MonthFlows> monthFlowsBaseResponse) {
                        if (!Quicker.somethingHappened(monthFlowsBaseResponse, appContext)) {
                            MonthFlows flows = monthFlowsBaseResponse.getData();
                            // Each total gets its unit appended through getSpannableStr, and the
                            // fee is first formatted by StringUtil.getCurrencyStyle.
                            tvChargeTotal.setText(getSpannableStr(StringUtil.getCurrencyStyle(flows.getAllTotalFee()), getString(R.string.unit_yuan)));
                            tvFlowTotal.setText(getSpannableStr(flows.getAllTotalFlowAmount(), getString(R.string.unit_portion)));

                            List<MonthFlows.MonthFlow> monthFlows = flows.getList();
                            List<Integer> list = new ArrayList<>();
                            List<String> months = new ArrayList<>();
                            // The chart takes one value per month in the order the server sends
                            // them. Month labels are the last two characters of yearMonth, so a
                            // value ending in "07" is labelled "07月"; a null yearMonth adds a
                            // value but no label.
                            for (MonthFlows.MonthFlow flow : monthFlows) {
                                list.add(flow.getFlowDataAmount());

                                String yearMonth = flow.getYearMonth();
                                if (yearMonth != null) {
                                    months.add(String.format("%s月", yearMonth.substring(yearMonth.length() - 2, yearMonth.length())));
                                }
                            }

                            columnChartView.setDatSize(6);
                            columnChartView.setList(list);
                            columnChartView.setXValues(months);
                        }
                        // Chained here so the list request follows the header load, failed or not.
                        loadList(true);

                    }
                });
    }

    @Override
    public void onClick(View view) {}

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes loadList replace recordList instead of appending to it.
        pageNum = 1;
        loadList(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more uses the pageNum left by the last full page and hides the wait animation.
        loadList(false);
    }

    /**
     * Builds "str unit" and styles only its last character at 12 dp in the grey color, which
     * covers the whole unit only when the unit is one character. Example: "35" with "份" gives "35
     * 份", length 4, styled from 3 to 4.
     */
    private SpannableString getSpannableStr(Object str, String unit) { //增加unit属性，并设置样式
        SpannableString ss = new SpannableString(str + " " + unit);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_999));

        ss.setSpan(ass, ss.length() - 1,//设置字体大小
                ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(fcs,ss.length() - 1,//设置字体颜色
                ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
