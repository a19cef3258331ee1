/*
 * Collects a feedback text of at most 200 characters, with emoji filtered out, and submits it with
 * the stored user id when the submit text is tapped. doFeedback rejects blank input with a toast;
 * otherwise it sends the request, and on a response that Quicker.somethingHappened does not flag
 * it shows a success toast and closes the screen.
 */
package com.galveria.cso.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.interfaces.MyObservableTransformer;
import com.galveria.cso.util.Quicker;
import com.talroro.jcommon.util.StringUtil;
import com.talroro.jcommon.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    private EditText etFeedback;
    private TextView tvSubmit;

    @Override
    public int getLayoutView() {

        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {

        etFeedback = findView(R.id.et_suggestion);
        // The emoji filter runs before the length cap, so the 200 limit counts the characters left
        // after filtering.
        etFeedback.setFilters(new InputFilter[] { StringUtil.getEmojiFilter(), new InputFilter.LengthFilter(200) });
        tvSubmit = findView(R.id.tv_submit);
    }

    @Override
    protected void initEvent() {

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                doFeedback();
            }
        });
    }

    @Override
    protected void initData() {}

    private void doFeedback() {

        // Trimming first means input of only spaces counts as empty and is not sent.
        String result = etFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(result)) {
            ToastUtil.show(appContext, R.string.please_input_feed_back_content);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", spm.get("userid"));
            map.put("content", etFeedback.getText().toString().trim());
            apiService.feedback(map).compose(new MyObservableTransformer<BaseResponse>())
                    .subscribeWith(new BaseSubscriber<BaseResponse>(this) {
                        @Override
                        protected void handleResponse(BaseResponse response) {
                            // On a flagged response the screen stays open and the typed text is
                            // kept.
                            if (!Quicker.somethingHappened(response, appContext)) {
                                ToastUtil.show(appContext, R.string.submit_succeed);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Empty because the submit view has its own listener, set in initEvent.
     */
    @Override
    public void onClick(View v) {}

}
