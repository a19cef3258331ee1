/*
 * Shows a paged history of either income records or withdrawal records, chosen by the "type" int
 * in the launch bundle. TYPE_IN gives the income view, and any other value gives the withdrawal
 * view, including a missing bundle. initData sets the labels and builds one adapter with a shared
 * totals header. loadHeader then fetches the totals, and once that response is handled, loadList
 * fetches a page of records. Pull-to-refresh resets pageNum to 1 and restarts the header-then-list
 * chain, while the adapter's load-more callback calls loadList with the already advanced pageNum.
 * For withdrawals, tapping the express-number row opens an input dialog whose value is saved to
 * the server and written back into the local record.
 */
package com.galveria.cso.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.model.ExtractRecord;
import com.galveria.cso.model.IncomeRecord;
import com.galveria.cso.util.GalveriaUtil;
import com.galveria.cso.util.Quicker;
import com.galveria.cso.view.AuditProgressView;
import com.galveria.cso.view.dialog.ExpressNoInputDialog;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.widget.RefreshRecyclerView;
import com.talroro.jcommon.util.StringUtil;
import com.talroro.jcommon.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入/提现 历史记录
 */

public class AccountHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Values of the "type" bundle int read in initData; only TYPE_IN is tested, so TYPE_OUT and
     * every other value fall to the withdrawal branch.
     */
    public static final int TYPE_IN = 2, TYPE_OUT = 3;
    /**
     * Totals header inflated once in initView and added to whichever adapter initData creates, so
     * it takes adapter position 0 and shifts every record row down by one.
     */
    private View headerView;
    private SwipeRefreshLayout refreshLayout;
    private RefreshRecyclerView recyclerView;
    /**
     * Only one adapter and its matching list are created per screen, depending on pageType; the
     * other pair stays null.
     */
    private BaseQuickAdapter<IncomeRecord, BaseViewHolder> incomeAdapter;
    private BaseQuickAdapter<ExtractRecord, BaseViewHolder> extractAdapter;
    /**
     * Backing list passed to incomeAdapter; loadList clears and refills it on page 1 and appends
     * to it on later pages.
     */
    private List<IncomeRecord> incomeList;
    private List<ExtractRecord> extractList;
    /**
     * pageNum is the next page to request and starts at 1; it advances only after a full page of
     * pageSize records arrives. pageType stays 0 when no bundle is given.
     */
    private int pageSize = 10, pageNum = 1, pageType;
    private TextView tvTitle, tvLeftValue, tvLeftDes, tvRightValue, tvRightDes;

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
        // Inflated with no parent; the four header TextViews are looked up here so initData can
        // label them and loadHeader can fill in the values.
        headerView = View.inflate(getApplicationContext(), R.layout.view_acount_history_header, null);
        tvLeftValue = headerView.findViewById(R.id.tv_left_value);
        tvLeftDes = headerView.findViewById(R.id.tv_left_des);
        tvRightValue = headerView.findViewById(R.id.tv_right_value);
        tvRightDes = headerView.findViewById(R.id.tv_right_des);
    }

    @Override
    protected void initEvent() {
        // Only pull-to-refresh is wired here; the load-more listener is attached to the adapter in
        // initData.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getBundle();
        if (bundle != null) {
            pageType = bundle.getInt("type");
        }
        // The header request result is delivered through the main thread, so it is handled after
        // initData returns and the adapter fields assigned below already exist when loadList uses
        // them.
        loadHeader();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (pageType == TYPE_IN) {
            tvTitle.setText(R.string.account_in_history);
            tvLeftDes.setText(R.string.wait_2_enter_amount);
            tvRightDes.setText(R.string.have_enter_amount);
            incomeList = new ArrayList<>();
            // Each income row joins the hospital and medicine names, then shows the service fee, a
            // fee-type line and a date line coloured by status.
            incomeAdapter = new BaseQuickAdapter<IncomeRecord, BaseViewHolder>(R.layout.view_account_in_history, incomeList) {
                @Override
                protected void convert(BaseViewHolder helper, IncomeRecord item) {
                    helper.setText(R.id.tv_hospital, String.format("%s  %s", item.getHospitalName(), item.getMedicineName()));
                    helper.setText(R.id.tv_charge, String.format("服务费：%s元", StringUtil.getCurrencyStyle(item.getSvrFee())));
                    // feeType 1 shows a fixed development message; any other value shows the flow
                    // amount.
                    if (item.getFeeType() == 1) {//研发
                        helper.setText(R.id.tv_flow, getString(R.string.develop_sucess));
                    } else {//销售
                        helper.setText(R.id.tv_flow, String.format("流向：%s份", item.getFlowAmount()));
                    }
                    // Status 0 or 1 shows a red pending label. Status 3 shows the deposit date, in
                    // green when isDeposited is 1 and in orange as an expected date otherwise. Any
                    // other status clears the text.
                    if (item.getStatus() == 1 || item.getStatus() == 0) {
                        helper.setTextColor(R.id.tv_date, Color.parseColor("#F35353"));
                        helper.setText(R.id.tv_date, "费用确认中");
                    } else if (item.getStatus() == 3) {
                        if (item.getIsDeposited() == 1) {
                            helper.setTextColor(R.id.tv_date, Color.parseColor("#5BC144"));
                            helper.setText(R.id.tv_date, String.format("已入账日期：%s", item.getDepositDate()));
                        } else {
                            helper.setTextColor(R.id.tv_date, Color.parseColor("#FFA503"));
                            helper.setText(R.id.tv_date, String.format("预计入账日期：%s", item.getDepositDate()));
                        }

                    } else {
                        helper.setText(R.id.tv_date, "");
                    }
                    // Adapter positions count the header as 0, so subtracting 1 gives the list
                    // index. With 10 records, the row at adapter position 10 maps to index 9 and
                    // hides its bottom divider.
                    helper.setVisible(R.id.v_bottom_line, helper.getAdapterPosition() - 1 == (incomeList.size() - 1) ? false : true);
                }
            };
            // The empty view, load-more listener and header are set up front, but the adapter is
            // only attached to the RecyclerView later, inside loadList.
            incomeAdapter.setEmptyView(GalveriaUtil.getEmptyView(appContext));
            incomeAdapter.setOnLoadMoreListener(this);
            incomeAdapter.addHeaderView(headerView);
        } else {//TYPE_OUT
            tvTitle.setText(R.string.account_out_history);
            tvLeftDes.setText(R.string.total_extract_amount);
            tvRightDes.setText(R.string.total_received_amount);
            extractList = new ArrayList<>();
            extractAdapter = new BaseQuickAdapter<ExtractRecord, BaseViewHolder>(R.layout.view_account_out_history, extractList) {
                @Override
                protected void convert(BaseViewHolder helper, ExtractRecord item) {
                    // Index into extractList, captured as final for the click listener below; the
                    // minus one skips the header row.
                    final int position = helper.getAdapterPosition() - 1;
                    AuditProgressView apv1 = helper.getView(R.id.apv_1);
                    AuditProgressView apv2 = helper.getView(R.id.apv_2);
                    AuditProgressView apv3 = helper.getView(R.id.apv_3);
                    // All three steps are reset to grey first because rows are recycled and would
                    // otherwise keep a previous record's step state.
                    setStep(apv1, false, false, getString(R.string.checking), R.drawable.check_normal, R.color.color_ccc);
                    setStep(apv2, false, false, getString(R.string.check_passed), R.drawable.passed_normal, R.color.color_ccc);
                    apv2.setError(false);
                    setStep(apv3, false, false, getString(R.string.have_payed), R.drawable.paid_normal, R.color.color_ccc);
                    //时间
                    helper.setText(R.id.tv_date, item.getApplicationDate());
                    // Status is matched against the app's own string resources, so a status
                    // matching none of them keeps the grey reset steps.
                    String status = item.getStatus();
                    Double extract = item.getApplicationAmount();
                    helper.setText(R.id.tv_extract_amount, String.format("%s元", StringUtil.getCurrencyStyle(extract)));
                    Double payment = item.getActPayment();
                    // Pending or rejected withdrawals hide the paid-amount and balance rows. A
                    // rejection marks step one red and complete, and turns step two into a red
                    // error step labelled not passed.
                    if (getString(R.string.checking).equals(status) || getString(R.string.check_not_passed).equals(status)) {
                        helper.setVisible(R.id.ll_income, false);
                        helper.setVisible(R.id.ll_balance, false);
                        helper.setVisible(R.id.ll_balance_reason, false);
                        if (getString(R.string.checking).equals(status)) {
                            setStep(apv1, true, false, getString(R.string.checking), R.drawable.check_green, R.color.color_green);
                        } else {
                            setStep(apv1, true, true, getString(R.string.checking), R.drawable.check_red, R.color.color_red);
                            setStep(apv2, true, false, getString(R.string.check_not_passed), R.drawable.not_passed, R.color.color_red);
                            apv2.setError(true);
                        }
                    } else if (getString(R.string.have_payed).equals(status)
                            || getString(R.string.check_passed).equals(status)) {
                        // Passed or paid withdrawals show the actual payment. When it differs from
                        // the requested amount, the difference and its reason are shown; for
                        // example, 1000.0 requested and 950.0 paid shows a balance of 50.0.
                        helper.setVisible(R.id.ll_income, true);
                        helper.setText(R.id.tv_income_account, String.format("%s元", StringUtil.getCurrencyStyle(payment)));
                        if (extract.equals(payment)) {
                            helper.setVisible(R.id.ll_balance, false);
                            helper.setVisible(R.id.ll_balance_reason, false);
                        } else {
                            helper.setVisible(R.id.ll_balance, true);
                            helper.setVisible(R.id.ll_balance_reason, true);
                            helper.setText(R.id.tv_balance, String.format("%s元", StringUtil.getCurrencyStyle(extract - payment)));
                            helper.setText(R.id.tv_balance_reason, item.getBlanceReason());
                        }
                        // Paid completes all three steps in green. Passed completes step one and
                        // marks step two as current, with the step after it not yet complete.
                        if (getString(R.string.have_payed).equals(status)) {
                            setStep(apv1, true, true, getString(R.string.checking), R.drawable.check_green, R.color.color_green);
                            setStep(apv2, true, true, getString(R.string.check_passed), R.drawable.passed_green, R.color.color_green);
                            setStep(apv3, true, true, getString(R.string.have_payed), R.drawable.paid_green, R.color.color_green);
                        } else {
                            setStep(apv1, true, true, getString(R.string.checking), R.drawable.check_green, R.color.color_green);
                            setStep(apv2, true, false, getString(R.string.check_passed), R.drawable.passed_green, R.color.color_green);
                        }
                    }
                    // Only "有发票" shows the express number row; "无发票" and any other value hide it.
                    if (!"有发票".equals(item.getInvoinceInfo())) {
                        helper.setVisible(R.id.ll_express_no, false);
                    } else {
                        helper.setVisible(R.id.ll_express_no, true);
                        // An empty express number, or the literal text "null", shows an underlined
                        // orange prompt instead of a number.
                        if (TextUtils.isEmpty(item.getExpressNo()) || "null".equals(item.getExpressNo())) {
                            helper.setText(R.id.tv_express_number, getUnderLineStr(getString(R.string.complete_express_no)));
                            helper.setTextColor(R.id.tv_express_number, Color.parseColor("#FFA503"));
                        } else {
                            helper.setText(R.id.tv_express_number, item.getExpressNo());
                            helper.setTextColor(R.id.tv_express_number, getResources().getColor(R.color.color_666));
                        }
                    }
                    // Same header-offset check as the income rows: only the last record in
                    // extractList hides its divider.
                    helper.setVisible(R.id.v_bottom_line, helper.getAdapterPosition() - 1 != extractList.size() - 1);
                    // The listener is set on every bound row and opens the dialog for this row's
                    // extractList index.
                    helper.setOnClickListener(R.id.tv_express_number, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInputDialog(position);
                        }
                    });
                }
            };
            extractAdapter.setEmptyView(GalveriaUtil.getEmptyView(appContext));
            extractAdapter.setOnLoadMoreListener(this);
            extractAdapter.addHeaderView(headerView);
        }
    }

    /**
     * Applies one audit step's state: the two completion flags and the label are set before
     * initStep receives the icon and colour resources.
     */
    private void setStep(AuditProgressView auditProgressView, boolean isCurrentComplete, boolean isNextComplete, String text, int iconRes, int colorRes) {
        auditProgressView.setIsCurrentComplete(isCurrentComplete);
        auditProgressView.setIsNextComplete(isNextComplete);
        auditProgressView.setText(text);
        auditProgressView.initStep(iconRes, colorRes);
    }

    /**
     * 弹出输入快递单号对话框
     */
    private void showInputDialog(final int position) {
        // position is the header-adjusted index from convert, so it points straight into
        // extractList.
        final ExtractRecord extractRecord = extractList.get(position);
        ExpressNoInputDialog.Builder builder = new ExpressNoInputDialog.Builder(this);
        builder.setDataAndAccount(String.format("提现日期：%s", extractRecord.getApplicationDate())
                , String.format("提现金额：%s", StringUtil.getCurrencyStyle(extractRecord.getApplicationAmount())));
        // Empty input shows a toast and returns false without saving; otherwise the save request
        // starts and true is returned to the dialog.
        builder.setOnValueConfirmedListener(new ExpressNoInputDialog.OnValueConfirmedListener() {
            @Override
            public boolean onValueConfirmed(String string) {
                if (TextUtils.isEmpty(string)) {
                    ToastUtil.show(appContext, R.string.please_input_express_number);
                    return false;
                }
                saveExpressNumber(position, string);
                return true;
            }
        });
        builder.create().show();
    }

    /**
     * 保存快递单号
     */
    private void saveExpressNumber(final int position, final String expressNumber) {
        // Sends the record's applicationPid together with the entered number; the local list is
        // changed only after a successful response.
        final ExtractRecord extractRecord = extractList.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("applicationPid", extractRecord.getApplicationPid());
        map.put("expressNo", expressNumber);
        Observable<BaseResponse> obs = apiService.saveExpressNumber(map);
        // The request runs on a new thread and its result is delivered on the main thread, where
        // the toasts and adapter updates must run.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    protected void handleResponse(BaseResponse baseResponse) {
                        if (Quicker.somethingHappened(baseResponse, appContext)) {
                            ToastUtil.show(appContext, R.string.save_failed);
                        } else {
                            ToastUtil.show(appContext, R.string.save_succeed);
                            // Writing the number into the record and refreshing the adapter makes
                            // the row rebind and show the number instead of the prompt.
                            extractList.get(position).setExpressNo(expressNumber);
                            extractAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Fetches the header totals for the user id stored in spm; pageType picks between the income
     * and withdrawal total endpoints.
     */
    private void loadHeader() {
        Map<String, Object> map = new HashMap<>();
        map.put("userPid", spm.get("userid"));
        Observable<BaseResponse<Map<String, String>>> obs;
        if (pageType == TYPE_IN) {
            obs = apiService.getTotalIncomeInfo(map);
        } else {
            obs = apiService.getTotalExtractInfo(map);
        }
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map<String, String>>>(this, false) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An error stops the refresh spinner started by a pull-down.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void handleResponse(BaseResponse<Map<String, String>> mapBaseResponse) {
                        // Income shows accountingAmount on the left and accountedAmount on the
                        // right; withdrawals show applicationAmount and actPayment. Each value is
                        // formatted as currency and followed by the yuan unit.
                        if (!Quicker.somethingHappened(mapBaseResponse, appContext)) {
                            Map<String, String> data = mapBaseResponse.getData();
                            if (pageType == TYPE_IN) {
                                tvLeftValue.setText(getSpannableStr(StringUtil.getCurrencyStyle(data.get("accountingAmount")), getString(R.string.unit_yuan)));
                                tvRightValue.setText(getSpannableStr(StringUtil.getCurrencyStyle(data.get("accountedAmount")), getString(R.string.unit_yuan)));
                            } else {
                                tvLeftValue.setText(getSpannableStr(StringUtil.getCurrencyStyle(data.get("applicationAmount")), getString(R.string.unit_yuan)));
                                tvRightValue.setText(getSpannableStr(StringUtil.getCurrencyStyle(data.get("actPayment")), getString(R.string.unit_yuan)));
                            }
                        }
                        // The list is requested after the header totals load, failed or not.
                        loadList();
                    }
                });
    }

    /**
     * Requests page pageNum of pageSize records for the current user. Both branches follow the
     * same paging steps, each on its own list and adapter.
     */
    private void loadList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userPid", spm.get("userid"));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        if (pageType == TYPE_IN) {
            Observable<BaseResponse<List<IncomeRecord>>> obs = apiService.listIncomeRecord(map);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<IncomeRecord>>>(this, false) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // This override stops the spinner only; it does not attach the adapter
                            // or change pageNum.
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        protected void handleResponse(BaseResponse<List<IncomeRecord>> listBaseResponse) {
                            List<IncomeRecord> data = listBaseResponse.getData();
                            // On a failed response the refresh spinner stops, and with no data
                            // load-more is ended and the adapter attached so the empty view appears.
                            if (Quicker.somethingHappened(listBaseResponse, appContext)) {
                                refreshLayout.setRefreshing(false);
                                if (data == null || data.isEmpty()) {
                                    incomeAdapter.loadMoreEnd();
                                    recyclerView.setAdapter(incomeAdapter);
                                }
                            } else {
                                // Page 1, which is also what a refresh requests, replaces the list
                                // contents and attaches the adapter. Later pages append to the
                                // list and hand the same list back through setNewData.
                                if (pageNum == 1) {
                                    refreshLayout.setRefreshing(false);
                                    incomeList.clear();
                                    incomeList.addAll(data);
                                    recyclerView.setAdapter(incomeAdapter);
                                } else {
                                    incomeList.addAll(data);
                                    incomeAdapter.setNewData(incomeList);
                                }
                                incomeAdapter.loadMoreComplete();
                                // A short page ends load-more and a full page advances pageNum.
                                // With pageSize 10, pages of 10 and then 4 records leave 14 rows,
                                // pageNum 2 and no further load-more.
                                if (data.size() < pageSize) {
                                    incomeAdapter.loadMoreEnd();
                                } else {
                                    pageNum++;
                                }
                            }
                        }
                    });
        } else {
            Observable<BaseResponse<List<ExtractRecord>>> obs = apiService.listExtractRecord(map);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<ExtractRecord>>>(this, false) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        protected void handleResponse(BaseResponse<List<ExtractRecord>> listBaseResponse) {
                            List<ExtractRecord> data = listBaseResponse.getData();
                            // Same failure handling as the income branch: stop the spinner and,
                            // when there is no data, end load-more and attach the adapter so the
                            // empty view shows.
                            if (Quicker.somethingHappened(listBaseResponse, appContext)) {
                                refreshLayout.setRefreshing(false);
                                if (data == null || data.isEmpty()) {
                                    extractAdapter.loadMoreEnd();
                                    recyclerView.setAdapter(extractAdapter);
                                }
                            } else {
                                // As with income rows, page 1 replaces extractList and attaches
                                // the adapter, and later pages append.
                                if (pageNum == 1) {
                                    refreshLayout.setRefreshing(false);
                                    extractList.clear();
                                    extractList.addAll(data);
                                    recyclerView.setAdapter(extractAdapter);
                                } else {
                                    extractList.addAll(data);
                                    extractAdapter.setNewData(extractList);
                                }
                                extractAdapter.loadMoreComplete();
                                // Same rule as the income branch: fewer than pageSize records ends
                                // paging, and a full page moves pageNum on.
                                if (data.size() < pageSize) {
                                    extractAdapter.loadMoreEnd();
                                } else {
                                    pageNum++;
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Resetting pageNum before loadHeader makes the chained loadList fetch page 1, which
        // clears and replaces the list.
        pageNum = 1;
        loadHeader();
    }

    /**
     * Builds "value unit" text. The 12dp size and grey colour spans cover only the final
     * character, so value "35" with unit "Y" gives "35 Y" with only "Y" styled.
     */
    private SpannableString getSpannableStr(Object value, String unit) {
        SpannableString ss = new SpannableString(value + " " + unit);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_999));
        ss.setSpan(ass, ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(fcs, ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 获取带下划线的文字
     */
    private SpannableString getUnderLineStr(String text) {
        SpannableString ss = new SpannableString(text);
        // The underline covers the whole text, from index 0 to its length.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onLoadMoreRequested() {
        loadList();
    }
}
