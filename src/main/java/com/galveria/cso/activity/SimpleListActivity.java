/*
 * Shows a plain list of regions whose content depends on the "type" int in the launching bundle:
 * TYPE_PROVINCE loads provinces, and TYPE_CITY loads the cities of the "regionId" passed in. Each
 * load starts a fresh regionList, runs the request on a new thread, then fills the list and sets
 * an adapter on the main thread. Tapping a province saves its name and opens this same activity in
 * city mode for a result. Tapping a city returns its name, and the province instance then finishes
 * with both "province" and "city" extras, so the two instances work as a two-step picker.
 */
package com.galveria.cso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galveria.cso.R;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.model.Region;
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
 * 一个独立的不带其它功能的列表,通过type选择展示样式
 */
public class SimpleListActivity extends BaseActivity {

    private RefreshRecyclerView recyclerView;
    private int pageType;
    /**
     * The adapters are built on this list, and it is filled only when a request succeeds.
     */
    private List<Region> regionList; //通过请求参数设置这份数据
    /**
     * These two values are the only ones initData acts on; any other type leaves the screen with
     * no adapter.
     */
    public static final int TYPE_PROVINCE = 6;
    public static final int TYPE_CITY = 7;
    /**
     * Set when a province row is tapped, and read back in onActivityResult to pair with the
     * returned city.
     */
    private String province;
    /**
     * The request code used when this activity opens itself in city mode; onActivityResult acts
     * only on this code.
     */
    private static final int RQ_CODE_SELECT_CITY = 4;//选择城市

    @Override
    public int getLayoutView() {
        return R.layout.activity_simple_list;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recycler_view);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // With no bundle, pageType stays 0, which matches neither case, so nothing is loaded.
        Bundle bundle = getBundle();
        if (bundle != null)
            pageType = bundle.getInt("type");
        // The layout manager is set before either request so that the adapter set later can lay
        // out rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        switch (pageType) {
            case TYPE_PROVINCE:
                initProvince();
                break;
            case TYPE_CITY:
                // For example, a bundle with type 7 and regionId 12 calls initCity(12).
                int regionId = bundle.getInt("regionId");
                initCity(regionId);
                break;
            default:
                break;
        }

    }

    /**
     * Sends regionId to listCityOfProvince and adds the returned cities only when
     * Quicker.somethingHappened reports no problem. The adapter is created only after that, so the
     * list has no adapter until the data arrives.
     */
    private void initCity(int regionId) {
        regionList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("regionId", regionId);
        Observable<BaseResponse<List<Region>>> obs = apiService.listCityOfProvince(map);
        // The request runs off the main thread, and handleResponse runs on the main thread so it
        // can touch the RecyclerView.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<Region>>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<List<Region>> listBaseResponse) {
                        if (!Quicker.somethingHappened(listBaseResponse, appContext)) {
                            regionList.addAll(listBaseResponse.getData());
                            setCityAdapter();
                        }
                    }
                });
    }

    /**
     * Each row shows a region name. A tap returns that name under "city" with RESULT_OK and closes
     * the screen, which is the result the province instance reads.
     */
    private void setCityAdapter() {
        recyclerView.setAdapter(new BaseQuickAdapter<Region, BaseViewHolder>(R.layout.view_text_item, regionList) {
            @Override
            protected void convert(BaseViewHolder helper, final Region item) {
                helper.setText(R.id.tv_name, item.getRegionName());
                helper.setOnClickListener(R.id.list_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("city", item.getRegionName());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Follows the same request, check and fill steps as initCity, with no parameters, and ends by
     * installing the province adapter.
     */
    private void initProvince() {
        regionList = new ArrayList<>();
        Observable<BaseResponse<List<Region>>> obs = apiService.listProvince();
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<Region>>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<List<Region>> listBaseResponse) {
                        if (!Quicker.somethingHappened(listBaseResponse, appContext)) {
                            regionList.addAll(listBaseResponse.getData());
                            setProvinceAdapter();
                        }
                    }
                });
    }

    private void setProvinceAdapter() {
        recyclerView.setAdapter(new BaseQuickAdapter<Region, BaseViewHolder>(R.layout.view_text_item, regionList) {
            @Override
            protected void convert(BaseViewHolder helper, final Region item) {
                helper.setText(R.id.tv_name, item.getRegionName());
                helper.setOnClickListener(R.id.list_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored before the child opens so the later result can be paired with the
                        // tapped province.
                        province = item.getRegionName();
                        Bundle bundle = new Bundle();
                        // The child instance opens in city mode for the tapped province's region
                        // id.
                        bundle.putInt("type", TYPE_CITY);
                        bundle.putInt("regionId", item.getRegionId());
                        gotoActivity(SimpleListActivity.this,SimpleListActivity.class, bundle ,RQ_CODE_SELECT_CITY);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child result is ignored, leaving this instance open on the province list.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case RQ_CODE_SELECT_CITY:
                    // For example, tapping province "A" and then city "B" in the child finishes
                    // this instance with province "A" and city "B".
                    String city = data.getStringExtra("city");
                    Intent intent = new Intent();
                    intent.putExtra("province",province );
                    intent.putExtra("city", city);
                    setResult(Activity.RESULT_OK, intent );
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View view) {

    }
}
