/*
 * Paged list of the user's promotion applications, with pull-to-refresh, load-more and a header
 * view. loadData requests page pageNum with pageSize 10. Page 1 replaces applyList and reattaches
 * the adapter, while later pages append to it. A short page ends paging; a full page advances
 * pageNum. Pull-to-refresh and a RESULT_OK return from AcademicPromotionActivity (RQ_ADD_APPLY)
 * both reset pageNum to 1 before reloading. clickRight opens the apply form.
 */
package com.galveria.cso.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.model.PromotionApply;
import com.galveria.cso.util.GalveriaUtil;
import com.galveria.cso.util.Quicker;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.widget.RefreshRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学术推广列表页
 */
public class AcademicPromotionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Request code for the apply form. A RESULT_OK return reloads the list from page 1.
     */
    private static final int RQ_ADD_APPLY = 9;
    private TextView tvTitle; // 标题
    private TextView tvRight; // 右边标题
    private SwipeRefreshLayout refreshLayout; // 下拉刷新
    private RefreshRecyclerView recyclerView; // 列表

    private View headerView; // 列表头部

    /**
     * The adapter is backed by applyList itself, so the rows it shows are whatever that list
     * holds.
     */
    private BaseQuickAdapter<PromotionApply, BaseViewHolder> mAdapter;
    private List<PromotionApply> applyList; // 申请数据

    /**
     * Also serves as the end-of-data threshold: a page with fewer than 10 items is treated as the
     * last.
     */
    private int pageSize = 10;
    /**
     * Next page to request, 1-based. It advances only after a full page arrives.
     */
    private int pageNum = 1;

    @Override
    public int getLayoutView() {
        return R.layout.activity_account_history;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvRight = findView(R.id.tv_right);
        refreshLayout = findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_50BFB4));
        recyclerView = findView(R.id.recycler_view);

        headerView = View.inflate(getApplicationContext(), R.layout.view_acdemic_promotion_list_header, null);
    }

    @Override
    protected void initEvent() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void clickRight() {
        super.clickRight();
        // A null bundle opens the form with no extras; the result comes back through RQ_ADD_APPLY.
        gotoActivity(this, AcademicPromotionActivity.class, null, RQ_ADD_APPLY);
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.academic_promotion);
        tvRight.setText(R.string.apply);
        applyList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new BaseQuickAdapter<PromotionApply, BaseViewHolder>(R.layout.view_promotion_apply, applyList) {
            @Override
            protected void convert(BaseViewHolder helper, PromotionApply item) {
                helper.setText(R.id.tv_type, item.getAcdDocName());

                String status = item.getStatus();

                helper.setText(R.id.tv_state, status);

                helper.setText(R.id.tv_medicine, String.format("%s  %s", item.getSrvHospitalName(), item.getMedicineName()));
                helper.setText(R.id.tv_count, String.format("%s套", item.getApplicationNumber()));
                helper.setText(R.id.tv_date, item.getApplicationDate());

                // The status text is compared with string resources to pick a color. Each of three
                // known statuses gets its own color, and any other status keeps the layout's
                // default.
                if (getString(R.string.checking).equals(status)) {
                    helper.setTextColor(R.id.tv_state, Color.parseColor("#FFA503"));
                } else if (getString(R.string.check_passed).equals(status)) {
                    helper.setTextColor(R.id.tv_state, Color.parseColor("#5BC144"));
                } else if (getString(R.string.check_not_passed).equals(status)) {
                    helper.setTextColor(R.id.tv_state, Color.parseColor("#F35353"));
                }

                // Adapter positions include the header at 0, so position minus 1 is the item
                // index. The divider is hidden on the last item, e.g. with 3 items, adapter
                // position 3 (index 2) has no line.
                helper.setVisible(R.id.v_bottom_line, helper.getAdapterPosition() - 1 == applyList.size() - 1 ? false : true);
            }
        };

        mAdapter.setEmptyView(GalveriaUtil.getEmptyView(appContext));
        mAdapter.setOnLoadMoreListener(this);
        // The header is added once here. The adapter is only set on recyclerView when a response
        // arrives.
        mAdapter.addHeaderView(headerView);

        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RQ_ADD_APPLY: // 添加申请
                    pageNum = 1;
                    loadData();
                    break;
            }
        }
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("userPid", spm.get("userid"));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        Observable<BaseResponse<List<PromotionApply>>> obs = apiService.listPromotionApply(map);

        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<List<PromotionApply>>>(this, false) {
            @Override
            public void onError(Throwable e) {
                // Also stops the refresh spinner on network errors.
                super.onError(e);
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void handleResponse(BaseResponse<List<PromotionApply>> listBaseResponse) {
                List<PromotionApply> data = listBaseResponse.getData();
                // On failure the refresh spinner stops, and with no data the adapter is still
                // attached so the empty view shows, and paging stops.
                if (Quicker.somethingHappened(listBaseResponse, appContext)) {
                    refreshLayout.setRefreshing(false);
                    if (data == null || data.isEmpty()) {
                        mAdapter.loadMoreEnd();
                        recyclerView.setAdapter(mAdapter);
                    }
                } else {

                    // The first page clears old rows so a refresh does not duplicate them, then
                    // re-binds the adapter.
                    if (pageNum == 1) {
                        refreshLayout.setRefreshing(false);
                        applyList.clear();
                        applyList.addAll(data);
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        applyList.addAll(data);
                        // After appending, setNewData is passed the same list so the new rows
                        // show.
                        mAdapter.setNewData(applyList);
                    }

                    mAdapter.loadMoreComplete();

                    // Example with 25 records: pages of 10, 10 and 5 arrive. After page 2, pageNum
                    // is 3; the 5-item page ends loading and pageNum stays 3.
                    if (data.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    } else {
                        pageNum++;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Resetting makes the reload replace rows instead of appending them.
        pageNum = 1;
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses the current pageNum, which loadData already advanced after the last full page.
        loadData();
    }
}
