/*
 * Signs a reader in with an account and password, then fetches the module setting for the reader's
 * library before opening MainActivity. A login tap runs doLogin, which checks the fields and, when
 * a network is available, shows the inherited loading dialog and posts the credentials. getdata
 * parses the reply; on success it stores the raw JSON, the account and the SPUtil-processed
 * password in the inherited preferences sp, then getTwoLogin posts the libcode. The loading dialog
 * stays up across both requests and is dismissed on every ending path. onStart prefills the fields
 * from the same preference keys that login and registration write.
 */
package com.callerix.colorcloud_zj.upgrade.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.bean.ModuleBean;
import com.callerix.colorcloud_zj.upgrade.bean.ReaderBean;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewLoginActivity extends BaseActivity {
    private EditText et_user;
    private EditText et_password;
    /**
     * Snapshot taken in doLogin. The asynchronous callbacks save these values, not the live
     * EditText contents, so edits made while a request is pending do not change what gets stored.
     */
    private String username;
    private String password;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newlogin);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        et_user = (EditText) findViewById(R.id.et_user);
        et_password = (EditText) findViewById(R.id.et_password);

        String text = "帐号（手机号）";
        SpannableString ss = new SpannableString(text);
        // The end index is exclusive, so 0–2 styles the first two characters with text_style0 and
        // the remainder with text_style1.
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_style0), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_style1), 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_user.setHint(new SpannedString(ss));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, including the return from
        // RegisterUserActivity, so credentials that registration just committed are loaded here.
        // "no" is the default for a missing key and works as the nothing-saved marker; the
        // SPUtil.getPassword result is checked against the same marker.
        String sp_username = sp.getString("username", "no");
        String sp_password = SPUtil.getPassword(sp);
        if (!sp_username.equals("no")) {
            et_user.setText(sp_username);
        }
        if (!sp_password.equals("no")) {
            et_password.setText(sp_password);
        }
    }

    public void ViewClick(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
        // Any other view id does nothing beyond hiding the keyboard.
        switch (v.getId()) {
            case R.id.tv_login:
                doLogin();
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterUserActivity.class);
                startActivity(intent);
                break;
        }
    }


    private void doLogin() {
        username = et_user.getText().toString();
        password = et_password.getText().toString();
        // Nothing is sent unless both fields are non-empty; checkLogin shows its own dialog when
        // they are not.
        if (checkLogin()) {
            if (netWorkUtil.isNetworkAvailable()) {
                ((TextView) dialog_loading.findViewById(R.id.tv_content))
                        .setText(R.string.login_loading);
                // The dialog is shown before the first request and is only closed by a failure
                // branch or by the end of the module step.
                dialog_loading.show();
                getLoginData();
            } else {
                UIs.ShowNetWorkErr(this);
            }
        }
    }

    private void getLoginData() {
        RequestParams params = new RequestParams();
        // The account typed by the user is sent as rdid.
        params.addBodyParameter("rdid", username);
        params.addBodyParameter("password", password);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.reader_url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        getdata(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialogDismiss();
                        UIs.showToast_bottom(NewLoginActivity.this, "登录失败,请检查网络连接");
                    }
                });
    }

    protected void getdata(String result) {
        System.out.println(result);
        if (result == null || TextUtils.isEmpty(result) || !utility.isJson(result)) {
            dialog_loading.dismiss();
            UIs.showToast_bottom(this, "登录失败！");
        } else {
            Gson gson = new Gson();
            ReaderBean bean = gson.fromJson(result, ReaderBean.class);
            // This match is exact and case-sensitive, unlike the module reply, which uses
            // equalsIgnoreCase. For example, "Success" fails here but would pass there.
            if (bean.getMessage().equals("success")) {
                // Credentials are committed before the module request. If that second step fails,
                // the account and password are still prefilled next time, but isLogin stays unset.
                SPUtil.saveJson(result, sp);

                SharedPreferences.Editor edit = sp.edit();
                edit.putString("username", username);
                edit.putString("password", SPUtil.encryptPassword(password));
                edit.commit();

                getTwoLogin(bean);
            } else {
                // When the server refuses the login, its own message text is shown.
                dialog_loading.dismiss();
                UIs.showToast_bottom(this, bean.getMessage());
            }
        }
    }

    private void getTwoLogin(ReaderBean bean) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("libcode", bean.getLibcode());
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.module_url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Dismissing before any check means every branch below ends with the dialog
                // closed.
                dialog_loading.dismiss();
                if (result == null || !utility.isJson(result)) {
                    UIs.showToast_bottom(NewLoginActivity.this, "功能模块选择失败！");
                } else {
                    Gson gson = new Gson();
                    ModuleBean bean = gson.fromJson(result, ModuleBean.class);
                    if (bean.getMessage().equalsIgnoreCase("success")) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("module", bean.getModule());
                        // isLogin is set only after both requests succeed. finish() removes the
                        // login screen, so Back from MainActivity does not return here.
                        edit.putBoolean("isLogin", true);
                        edit.commit();
                        Intent intent = new Intent(NewLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        NewLoginActivity.this.finish();
                    } else {
                        UIs.showToast(NewLoginActivity.this, bean.getMessage(), 0);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog_loading.dismiss();
                UIs.showToast_bottom(NewLoginActivity.this, "功能模块选择失败！");
            }
        });
    }

    /**
     * Checks the username before the password so that at most one dialog appears, and the dialog's
     * button moves focus to the empty field. Returns true only when both values are non-empty.
     */
    private boolean checkLogin() {
        // 用户名是否为空
        if (TextUtils.isEmpty(username)) {
            UIs.callDialogMsgPositiveButton(NewLoginActivity.this,
                    R.string.name_not_null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_user.requestFocus();
                        }
                    });
            return false;
        } else if (TextUtils.isEmpty(password)) {
            UIs.callDialogMsgPositiveButton(NewLoginActivity.this,
                    R.string.name_not_null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_password.requestFocus();
                        }
                    });
            return false;
        }
        return true;
    }

}
