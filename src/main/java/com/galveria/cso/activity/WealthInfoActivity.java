/*
 * Shows the bank holder name, account number and bank name of the user stored in spm under "user",
 * each on its own labelled line.
 */
package com.galveria.cso.activity;

import android.view.View;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.model.User;

public class WealthInfoActivity extends BaseActivity {
    private TextView tvAccountUser, tvAccountNumber, tvBank;

    @Override
    public int getLayoutView() {
        return R.layout.activity_wealth_info;
    }

    @Override
    protected void initView() {
        tvAccountUser = findView(R.id.tv_user);
        tvAccountNumber = findView(R.id.tv_number);
        tvBank = findView(R.id.tv_bank);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        User user = spm.get("user", User.class);
        // Each line is a fixed Chinese label followed by the value through %s, so a null field is
        // shown as the text "null".
        tvAccountUser.setText(String.format("银行户名：%s", user.getBankAccountName()));
        tvAccountNumber.setText(String.format("银行账号：%s", user.getBankAccount()));
        tvBank.setText(String.format("开户银行：%s", user.getBankName()));
    }

    @Override
    public void onClick(View view) {

    }
}
