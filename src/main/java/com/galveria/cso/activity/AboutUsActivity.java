/*
 * Shows the app version and opens the service protocol or privacy policy page in
 * RemoteWebPageActivity, using the server address plus a fixed path from Urls. The init hooks find
 * the views, route clicks from the two rows and the submit button to this activity's onClick, and
 * fill the version label. The URL field's row is hidden in initView, but btn_submit still saves
 * the trimmed field text through spm under Keys.OTHER_BASE_URL.
 */
package com.galveria.cso.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.common.Keys;
import com.galveria.cso.common.Urls;
import com.galveria.cso.util.Quicker;
import com.galveria.cso.view.CommonItemView;

public class AboutUsActivity extends BaseActivity {

    private CommonItemView civServiceProtocol; // 服务协议
    private CommonItemView civPrivacyPolicy; // 隐私政策
    private TextView tvVersion; // 版本号

    private EditText etUrl;
    private Button btnSubmit;


    @Override
    public int getLayoutView() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        civServiceProtocol = findView(R.id.civ_service_protocol);
        civPrivacyPolicy = findView(R.id.civ_privacy_policy);
        tvVersion = findView(R.id.tv_version);

        etUrl = findView(R.id.et_url);
        btnSubmit = findView(R.id.btn_submit);

        // Hides the view returned by getParentView for the URL field rather than the field itself,
        // so the whole row disappears from the layout.
        getParentView(etUrl).setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        civPrivacyPolicy.setOnClickListener(this);
        civServiceProtocol.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The label reads "<version resource>:<version name>". For example, a resource of
        // "Version" and a version name of 1.2.0 give "Version:1.2.0".
        tvVersion.setText(String.format("%s:%s", getString(R.string.version), Quicker.getAppVersionName(getApplicationContext())));
    }

    @Override
    protected void onDestroy() {
        // 处理内存泄露问题
        Quicker.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Each click gets a fresh Bundle. Only the two web-page cases fill it, putting the page
        // address under the key "url".
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.civ_privacy_policy:
                bundle.putString("url", Urls.getServerAddress() + Urls.PRIVACYPOLICY_LINK);
                gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                break;
            case R.id.civ_service_protocol:
                bundle.putString("url", Urls.getServerAddress() + Urls.PROTOCOL_LINK);
                gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                break;

            case R.id.btn_submit:
                storeUrl();
                break;
        }
    }

    private void storeUrl() {
        // Stores the field text with surrounding whitespace trimmed. If nothing was typed, an
        // empty string is stored.
        spm.set(Keys.OTHER_BASE_URL, etUrl.getText().toString().trim());
    }
}
