/*
 * Form for applying for academic promotion material. The user picks a promotion type, a count up
 * to that type's maximum, a served hospital, a medicine from that hospital and a delivery city,
 * then types an address. initData prefills city and address from the "user" object in spm and
 * loads AcademicInit, which supplies the types and hospitals. Picking a hospital triggers
 * loadMedicineList for that hospital. Every pick or edit calls checkInfoComplete, which enables
 * submit only when all inputs have values. save builds a PromotionApply from the picked beans; on
 * success it sets RESULT_OK and finishes, and the list page uses that result to reload.
 */
package com.galveria.cso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.common.AndroidBug5497Workaround;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.model.AcademicInit;
import com.galveria.cso.model.Medicine;
import com.galveria.cso.model.PromotionApply;
import com.galveria.cso.model.User;
import com.galveria.cso.util.Quicker;
import com.galveria.cso.view.CommonItemView;
import com.galveria.cso.view.dialog.SingleSelectDialog;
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
 * 学术推广申请页面
 */
public class AcademicPromotionActivity extends BaseActivity {


    /**
     * Request code for the province/city picker. onActivityResult matches it to read the
     * "province" and "city" extras.
     */
    private static final int RQ_SELECT_PROVINCE = 3;
    private CommonItemView civPromotionType; // 推广类型
    private CommonItemView civCount; // 申请量
    private CommonItemView civHospital; // 推广医院
    private CommonItemView civMedicine; // 推广药品
    private CommonItemView civCity; // 配送城市
    private EditText etAddressDetail; // 地址详情
    private TextView tvSubmit; // 提交


    private User user;
    /**
     * Null until loadAcademicInitInfo succeeds. The type, hospital and medicine dialogs check it
     * first and show promotion_info_init_failed while it is null.
     */
    private AcademicInit academicInit; // 页面数据
    /**
     * Medicines of the currently selected hospital. It is set to null on each hospital pick and
     * replaced when loadMedicineList returns, so it can briefly lag behind the chosen hospital.
     */
    private List<Medicine> medicineList; // 药品列表数据


    // 订单信息
    private AcademicInit.SpreadListBean selectPromotion; // 推广类型
    /**
     * checkInfoComplete tests selectHospital and selectMedicine for null, whereas it checks the
     * type and count through their row text.
     */
    private AcademicInit.SucHospitalsBean selectHospital; // 进院医院
    private Medicine selectMedicine; // 进院药品

    /**
     * province, city and address start from the stored user. save joins them with no separator,
     * e.g. "P" + "C" + "A" gives "PCA".
     */
    private String province;
    private String city;
    private String address;

    @Override
    public int getLayoutView() {
        return R.layout.activity_academic_promotion;
    }

    @Override
    protected void initView() {
        civPromotionType = findView(R.id.civ_promotion_type);
        civCount = findView(R.id.civ_count);
        civHospital = findView(R.id.civ_hospital);
        civMedicine = findView(R.id.civ_medicine);
        civCity = findView(R.id.civ_city);
        etAddressDetail = findView(R.id.et_address_detail);
        tvSubmit = findView(R.id.tv_submit);
    }

    @Override
    protected void initEvent() {
        civPromotionType.setOnClickListener(this);
        civCount.setOnClickListener(this);
        civHospital.setOnClickListener(this);
        civMedicine.setOnClickListener(this);
        civCity.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        etAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit stores the trimmed text, so save sends the address without surrounding
                // spaces. checkInfoComplete reads the field itself, not this value.
                address = s.toString().trim();
                checkInfoComplete();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        AndroidBug5497Workaround.assistActivity(this);

        // Reads the User stored under "user". The next lines use it without a null check, so it
        // must already be stored before this page opens.
        user = spm.get("user", User.class);

        province = user.getProvince();
        city = user.getCity();
        address = user.getAddress();

        // The row shows province and city separated by one space, e.g. "P C". Because the format
        // always inserts that space, the row text is never empty after this point.
        civCity.setRightText(String.format("%s %s", province, city));
        etAddressDetail.setText(address);

        loadAcademicInitInfo();
    }

    // 加载页面初始化
    private void loadAcademicInitInfo() {
        Map<String, String> map = new HashMap<>();
        // userPid is the id stored under "userid"; every request on this page sends it.
        map.put("userPid", spm.get("userid"));

        Observable<BaseResponse<AcademicInit>> obs = apiService.getAcademicInitInfo(map);

        // The request runs on a new thread and the result is handled on the main thread, so
        // handleResponse can touch views and fields.
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<AcademicInit>>(this) {
            @Override
            protected void handleResponse(BaseResponse<AcademicInit> academicInitBaseResponse) {
                // On an error response academicInit stays null, and the three selection dialogs
                // keep refusing to open.
                if (!Quicker.somethingHappened(academicInitBaseResponse, appContext)) {
                    academicInit = academicInitBaseResponse.getData();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 处理内存泄露问题
        Quicker.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK, so it changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RQ_SELECT_PROVINCE:
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    civCity.setRightText(String.format("%s %s", province, city));
                    checkInfoComplete();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_promotion_type: // 推广类型
                showPromotionTypeDialog();
                break;
            case R.id.civ_count: // 申请量
                showDocumentCountDialog();
                break;
            case R.id.civ_hospital: // 推广医院
                showHospitalDialog();
                break;
            case R.id.civ_medicine: // 药品
                showMedicineDialog();
                break;
            case R.id.civ_city: // 配送城市
                Bundle bundle = new Bundle();
                // Opens SimpleListActivity with the province list. The pick comes back through
                // RQ_SELECT_PROVINCE.
                bundle.putInt("type", SimpleListActivity.TYPE_PROVINCE);
                gotoActivity(this, SimpleListActivity.class, bundle, RQ_SELECT_PROVINCE);
                break;
            case R.id.tv_submit: // 提交
                save();
                break;
        }
    }

    // 提交申请
    private void save() {
        PromotionApply apply = new PromotionApply();
        apply.setAcdDocName(selectPromotion.getName());
        apply.setAcdDocPid(selectPromotion.getPid());
        // The count text comes from the count dialog's choices and is parsed back to an int. save
        // depends on submit being enabled only after checkInfoComplete found every pick present.
        apply.setApplicationNumber(Integer.parseInt(civCount.getRightText()));
        apply.setSrvHospitalPid(selectHospital.getHospitalPid());
        apply.setSrvHospitalName(selectHospital.getHospitalName());
        apply.setMedicinePid(selectMedicine.getMedicinePid());
        apply.setMedicineName(selectMedicine.getMedicineName());
        apply.setRecAddress(province + city + address);
        apply.setUserPid(spm.get("userid"));

        Observable<BaseResponse> obs = apiService.saveAcademicApply(apply);

        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse>(this) {
            @Override
            protected void handleResponse(BaseResponse baseResponse) {
                // On failure it shows submit_failed and stays on the page. On success it shows
                // submit_succeed, returns RESULT_OK and closes, which makes the list reload from
                // page 1.
                if (Quicker.somethingHappened(baseResponse, appContext)) {
                    ToastUtil.show(appContext, R.string.submit_failed);
                } else {
                    ToastUtil.show(appContext, R.string.submit_succeed);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    // 选择推广药品
    private void showMedicineDialog() {

        if (academicInit == null) {
            ToastUtil.show(appContext, R.string.promotion_info_init_failed);
            return;
        }

        // Medicine picking needs served hospitals and a non-empty medicine list. This check also
        // covers the gap after a hospital pick, before loadMedicineList has returned and while
        // medicineList is still null.
        if (academicInit.getSucHospitals() == null || academicInit.getSucHospitals().isEmpty()
                || medicineList == null || medicineList.isEmpty()) {
            ToastUtil.show(appContext, R.string.not_have_serve_hospital);
            return;
        }

        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);

        builder.setTitleText(getString(R.string.select_promotion_medicine));

        // getMedicineStrList returns null rather than an empty list when there are no medicines,
        // hence the null check.
        final List<String> medicineNameList = getMedicineStrList();
        if (medicineNameList == null || medicineNameList.isEmpty()) {
            ToastUtil.show(appContext, R.string.not_have_serve_hospital);
            return;
        }

        builder.setDatas(medicineNameList);

        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String medicineName = tv.getText().toString();

                civMedicine.setRightText(medicineName);

                // The index is found by name in a list built from medicineList in the same order,
                // so positions match. With duplicate names, indexOf returns the first match.
                int selectIndex = medicineNameList.indexOf(medicineName);

                selectMedicine = medicineList.get(selectIndex);

                checkInfoComplete();
            }
        });
        builder.create().show();
    }

    // 选择推广医院
    private void showHospitalDialog() {

        if (academicInit == null) {
            ToastUtil.show(appContext, R.string.promotion_info_init_failed);
            return;
        }

        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);

        builder.setTitleText(getString(R.string.select_promotion_hospital));

        final List<String> hospitalList = getHospitalList();

        if (hospitalList == null || hospitalList.isEmpty()) {
            ToastUtil.show(appContext, R.string.not_have_serve_hospital);
            return;
        }

        builder.setDatas(hospitalList);

        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String hospitalName = tv.getText().toString();

                civHospital.setRightText(hospitalName);

                List<AcademicInit.SucHospitalsBean> hospitals = academicInit.getSucHospitals();
                // Maps the picked name back to its bean by position. It returns early if the index
                // lies past the end of the current getSucHospitals() list.
                int selectIndex = hospitalList.indexOf(hospitalName);
                if (hospitals == null || hospitals.size() - 1 < selectIndex) {
                    return;
                }

                selectHospital = hospitals.get(selectIndex);
                // Picking a hospital drops the medicine picked for the previous one and triggers a
                // fresh medicine load for the new hospital.
                selectMedicine = null;
                civMedicine.setRightText("");
                medicineList = null;
                loadMedicineList(selectHospital.getHospitalPid()); // 加载医院中药品信息

                checkInfoComplete();
            }
        });
        builder.create().show();
    }

    private void loadMedicineList(String hospitalPid) {

        Map<String, String> params = new HashMap<>();
        params.put("userPid", spm.get("userid"));
        params.put("hospitalPid", hospitalPid);

        // Medicines are requested per user and per hospital.
        Observable<BaseResponse<List<Medicine>>> obs = apiService.listMedicine(params);

        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<List<Medicine>>>(this) {
            @Override
            protected void handleResponse(BaseResponse<List<Medicine>> listBaseResponse) {
                // On an error response medicineList stays empty, so no medicine can be picked.
                if (!Quicker.somethingHappened(listBaseResponse, appContext)) {
                    medicineList = listBaseResponse.getData();
                }
            }
        });
    }

    // 选择申请文献量
    private void showDocumentCountDialog() {
        // The count choices depend on the promotion type's maximum, so a type must be chosen
        // first.
        if (selectPromotion == null) {
            ToastUtil.show(appContext, R.string.please_select_promotion_doc_type);
            return;
        }
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setTitleText(getString(R.string.apply_count));
        // The count choices are built from the selected type's maximum application number.
        List<String> countList = StringUtil.getNumberList(selectPromotion.getMaxAppliationNum());
        builder.setDatas(countList);
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String count = tv.getText().toString();

                civCount.setRightText(count);
                checkInfoComplete();
            }
        });
        builder.create().show();
    }

    // 选择推广类型
    private void showPromotionTypeDialog() {

        if (academicInit == null) {
            ToastUtil.show(appContext, R.string.promotion_info_init_failed);
            return;
        }
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);

        builder.setTitleText(getString(R.string.select_promotion_type));

        // Names are listed in spreadList order, so the picked name's index maps back to its
        // SpreadListBean. With duplicate names, indexOf finds the first.
        final List<String> typeList = getPromotionTypeList();
        builder.setDatas(typeList);

        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String typeName = tv.getText().toString();

                civPromotionType.setRightText(typeName);

                List<AcademicInit.SpreadListBean> spreadList = academicInit.getSpreadList();
                int selectIndex = typeList.indexOf(typeName);
                if (spreadList == null || spreadList.size() - 1 < selectIndex) {
                    return;
                }

                selectPromotion = spreadList.get(selectIndex);
                // A count above the new type's maximum has to be picked again.
                if (!TextUtils.isEmpty(civCount.getRightText())
                        && Integer.parseInt(civCount.getRightText()) > selectPromotion.getMaxAppliationNum()) {
                    civCount.setRightText("");
                }

                checkInfoComplete();
            }
        });
        builder.create().show();
    }

    // 推广类型列表
    private List<String> getPromotionTypeList() {
        List<String> list = new ArrayList<>();
        for (AcademicInit.SpreadListBean bean : academicInit.getSpreadList()) {
            list.add(bean.getName());
        }
        return list;
    }

    // 进院医院列表
    private List<String> getHospitalList() {
        List<String> list = new ArrayList<>();
        // A null hospital list yields an empty list, which showHospitalDialog reports as
        // not_have_serve_hospital.
        if (academicInit.getSucHospitals() == null) {
            return list;
        }
        for (AcademicInit.SucHospitalsBean bean : academicInit.getSucHospitals()) {
            list.add(bean.getHospitalName());
        }
        return list;
    }

    // 药品列表
    private List<String> getMedicineStrList() {
        // Stays null when medicineList is null or empty, which showMedicineDialog checks for.
        List<String> list = null;
        if (medicineList != null && !medicineList.isEmpty()) {
            list = new ArrayList<>();
            for (Medicine bean : medicineList) {
                list.add(bean.getMedicineName());
            }
        }
        return list;
    }

    // 检查是否有空的选项
    public void checkInfoComplete() {
        // Any missing value disables submit. The values checked are the type text, count text,
        // hospital, medicine, city text and address field.
        if (TextUtils.isEmpty(civPromotionType.getRightText())
                || TextUtils.isEmpty(civCount.getRightText())
                || selectHospital == null
                || selectMedicine == null
                || TextUtils.isEmpty(civCity.getRightText())
                || TextUtils.isEmpty(etAddressDetail.getText())) {
            tvSubmit.setEnabled(false);
        } else {
            tvSubmit.setEnabled(true);
        }
    }

}
