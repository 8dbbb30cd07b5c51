/*
 * Collects a new reader's profile, validates it locally, checks an SMS code and posts the
 * registration. The verification-code view and the three picker views report to onClick, while
 * back, submit and go-to-login go through ViewClick. Both the code request and the submit first
 * copy the widgets into the str_ fields with getString(), then rebuild both RequestParams with
 * getParams_2. A code request must complete before submitting, because verifyCode compares the
 * typed code with str_validCode, which only the code reply sets. On success, the phone number and
 * password are stored under the keys NewLoginActivity reads in onStart, and the screen closes.
 */
package com.callerix.colorcloud_zj.upgrade.activity.login;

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
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.MsgCode;
import com.callerix.colorcloud_zj.upgrade.tools.CountDownButtonHelper;
import com.callerix.colorcloud_zj.upgrade.tools.IDCardValidate;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class RegisterUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both request bodies are rebuilt from scratch by getParams_2 on every code request and
     * submit, so they always match the widgets at that moment; phoneParams carries only the mobile
     * number.
     */
    RequestParams params;    // 注册所用参数
    RequestParams phoneParams;    // 验证码所用参数
    private String str_add;
    private String str_career;
    private String str_confirm_password;
    private String str_idcard;
    private String str_name;
    private String str_password;
    private String str_phone;
    private EditText et_register_name;
    private EditText et_idcard;
    private EditText et_add;
    private EditText et_phone;
    private EditText et_verification_code;
    private EditText et_password;
    private EditText et_confirm_password;
    private TextView txt_career, txt_education;
    private TextView txt_sex;
    private TextView txt_verification_code;
    private String str_education;
    private String str_sex;
    private InputMethodManager imm;
    /**
     * Set only by getValidCodedata: the server's code on success, otherwise an empty string. It
     * stays null until a code reply arrives. A null or empty value never passes verifyCode,
     * because an empty typed code is rejected first and a non-empty one cannot equal it.
     */
    private String str_validCode = null;

    /**
     * Picker entries. The option* methods only append to these lists, so each must run exactly
     * once, before onCreate reads index 0.
     */
    private ArrayList<String> sexItems = new ArrayList<String>();
    private ArrayList<String> occupationItems = new ArrayList<String>();
    private ArrayList<String> educationItems = new ArrayList<String>();

    OptionsPickerView sexOptions, occupationOptions, educationOptions;
    private String str_verification_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        findview();

        //初始化三个选项列表内容
        optionSex();
        // The lists must be filled before the get(0) defaults below; on an empty list get(0) would
        // throw.
        optionOccupation();
        optionEducation();

        //给三个选项赋默认值
        txt_career.setText(occupationItems.get(0));
        // These defaults mean the three TextViews always hold a list entry, which is why verify()
        // never checks sex, occupation or education.
        txt_education.setText(educationItems.get(0));
        txt_sex.setText(sexItems.get(0));
    }


    /**
     * 绑定View
     */

    private void findview() {
        et_register_name = (EditText) findViewById(R.id.et_register_name);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_add = (EditText) findViewById(R.id.et_add);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_career = (TextView) findViewById(R.id.txt_career);
        txt_education = (TextView) findViewById(R.id.txt_education);

        txt_verification_code = (TextView) findViewById(R.id.txt_verification_code);


        // Only these four views use onClick; back, submit and go-to-login are dispatched by
        // ViewClick.
        txt_verification_code.setOnClickListener(this);
        txt_sex.setOnClickListener(this);
        txt_career.setOnClickListener(this);
        txt_education.setOnClickListener(this);


        String text = getResources().getString(R.string.register_phone);
        SpannableString ss = new SpannableString(text);
        // The first three characters of the register_phone hint take text_style0 and the rest take
        // text_style1. The resource text must be at least three characters long, or setSpan
        // throws.
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_style0), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_style1), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_phone.setHint(new SpannedString(ss));
    }


    /**
     * 获取页面上的赋值，保存在第二套参数中
     */

    private void getParams_2() {

        // Reads the str_ fields, so getString() must run first or stale or null values are sent.
        phoneParams = new RequestParams();
        phoneParams.addBodyParameter("mobile", str_phone);

        params = new RequestParams();
        params.addBodyParameter("idCard", str_idcard);
        params.addBodyParameter("mobile", str_phone);
        params.addBodyParameter("rdName", str_name);
        // Only the exact text 男 sends M; any other picker text sends F, so the result depends on
        // the register_man resource holding that character.
        if (str_sex.equals("男")) {
            params.addBodyParameter("sex", "M");
        } else {
            params.addBodyParameter("sex", "F");
        }
        params.addBodyParameter("password", str_password);
        params.addBodyParameter("occupation", str_career);
        params.addBodyParameter("address", str_add);
        params.addBodyParameter("education", str_education);

    }

    /**
     * 从控件中获取数据，保存在成员变量中
     */

    private void getString() {
        // This no-argument overload is distinct from Context.getString(int), which optionSex uses.
        // Text is taken untrimmed, so a value made only of spaces passes the isEmpty checks.
        str_name = et_register_name.getText().toString();
        str_idcard = et_idcard.getText().toString();
        str_phone = et_phone.getText().toString();
        str_career = txt_career.getText().toString();
        str_add = et_add.getText().toString();
        str_confirm_password = et_confirm_password.getText().toString();
        str_education = txt_education.getText().toString();
        str_password = et_password.getText().toString();
        str_sex = txt_sex.getText().toString();
        str_verification_code = et_verification_code.getText().toString();


    }

    /**
     * 点击事件，校验输入后提交注册
     */

    public void ViewClick(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_register_:


                getString();
                // verify() stops at the first failing check, so only one error toast appears per
                // tap.
                if (verify()) {
                    getParams_2();    //如果验证通过，所有都没有问题，那么就开始准备开始进行注册
                    // The request bodies are built before the network check, but they are only
                    // used when a network is available.
                    if (netWorkUtil.isNetworkAvailable()) {
                        getRegisterData();
                    } else {
                        UIs.ShowNetWorkErr(this);
                    }
                }
                break;
            case R.id.tv_register_login:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 注册，需要传递参数第二套参数，下面是网络请求
     */

    private void getRegisterData() {
        // The dialog is closed at the end of getRegisterdata for any reply, and by dialogDismiss
        // when the request fails.
        dialog_loading.show();
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.register_url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        getRegisterdata(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialogDismiss();
                        UIs.showToast_bottom(RegisterUserActivity.this, "登录失败,请检查网络连接");
                    }
                });
    }

    /**
     * 获取注册返回的数据
     */

    protected void getRegisterdata(String result) {
        if (result == null || TextUtils.isEmpty(result) || !utility.isJson(result)) {
            UIs.showToast_bottom(this, "注册失败");
        } else {
            Gson gson = new Gson();
            MsgCode bean = gson.fromJson(result, MsgCode.class);
            // The code "1" means success; any other code shows the server's message and keeps the
            // form open for another attempt.
            if (bean.getCode().equals("1")) {
                UIs.showToast(RegisterUserActivity.this, bean.getMessage(), Toast.LENGTH_SHORT);
                SharedPreferences.Editor edit = sp.edit();
                // The phone number is stored as the username, which NewLoginActivity prefills and
                // sends as rdid.
                edit.putString("username", str_phone);
                edit.putString("password", SPUtil.encryptPassword(str_password));
                edit.commit();
                finish();
            } else {
                UIs.showToast(RegisterUserActivity.this, bean.getMessage(), Toast.LENGTH_SHORT);
            }
        }
        // Runs after both branches, including an empty or non-JSON reply, so the dialog never
        // stays open after a response.
        dialogDismiss();
    }

    /**
     * 获取验证码，发送短信
     */

    private void getValidCode() {

        // The countdown starts before the request is sent, so the view counts down even when the
        // request fails. The finish listener restores the original label afterwards.
        CountDownButtonHelper h = new CountDownButtonHelper(txt_verification_code, getResources().getString(R.string.register_get_verification_code), 60, 1);
        h.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                txt_verification_code.setText(R.string.register_get_verification_code);
            }
        });
        h.tvStart();

        // phoneParams must already hold the current number; onClick calls getParams_2 just before
        // this.
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.validmsg_url,
                phoneParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        getValidCodedata(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request leaves str_validCode unchanged, so a code received
                        // earlier still matches.
                        UIs.showToast_bottom(RegisterUserActivity.this, "验证码获取失败,请检查网络连接");
                    }
                });
    }

    /**
     * 解析获取的验证码，保存在str_validCode
     */

    private void getValidCodedata(String result) {
        if (result == null || TextUtils.isEmpty(result)
                || !utility.isJson(result)) {
            // An unusable reply resets the stored code to an empty string, so a code received
            // earlier no longer passes verifyCode.
            str_validCode = "";
        } else {
            Gson gson = new Gson();
            MsgCode bean = gson.fromJson(result, MsgCode.class);
            if (bean.getCode().equals("1")) {
                str_validCode = bean.getValidCode();
            } else {
                str_validCode = "";
                UIs.showToast(RegisterUserActivity.this, bean.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 验证身份证号
     */

    private boolean verifyIDCard(String idcard) {

        boolean isHasIdcard = false;

        // 是否输入为空
        if (TextUtils.isEmpty(idcard)) {
            UIs.showToast(this, R.string.idcard_error, Toast.LENGTH_SHORT);
        } else {
            // IDCardValidate.validate_effective returns the input itself when it accepts the
            // number. Any other return value is treated as an error message and shown as a toast.
            String validate = IDCardValidate.validate_effective(idcard);
            if (validate.equals(idcard)) {
                isHasIdcard = true;
            } else {
                UIs.showToast(this, validate, Toast.LENGTH_SHORT);
            }
        }

        return isHasIdcard;
    }

    /**
     * 验证手机号
     */

    private boolean verifyMobile(String mobile) {

        boolean isHasMobile = false;

        if (TextUtils.isEmpty(mobile)) {
            UIs.showToast(this, R.string.phone_error, Toast.LENGTH_SHORT);
        } else {
            // The number must be exactly 11 characters, all digits. For example, "13800138000"
            // passes, while the 10-digit "1380013800" and "1380013800a" both fail with
            // phone_error.
            if (mobile.length() == 11) {
                isHasMobile = true;
                for (int i = 0; i < mobile.length(); i++) {
                    char each = mobile.charAt(i);
                    if (!Character.isDigit(each)) {
                        isHasMobile = false;
                        break;
                    }
                }
            }
            if (!isHasMobile) {
                UIs.showToast(this, R.string.phone_error, Toast.LENGTH_SHORT);
            }
        }
        return isHasMobile;
    }

    /**
     * 验证姓名是否为空值
     */
    private boolean verifyrdName(String name) {
        boolean isHasName = false;

        // 是否输入为空
        if (TextUtils.isEmpty(name)) {
            UIs.showToast(this, R.string.name_error, Toast.LENGTH_SHORT);
        } else {
            isHasName = true;
        }

        return isHasName;
    }

    /**
     * 密码验证
     */

    private boolean verifyPassword(String password, String str_newPassword) {
        boolean isSame = false;
        // 是否输入为空
        if (TextUtils.isEmpty(password)) {
            UIs.showToast(this, R.string.one_password_error, Toast.LENGTH_SHORT);
        } else {
            if (TextUtils.isEmpty(str_newPassword)) {
                UIs.showToast(this, R.string.password_error, Toast.LENGTH_SHORT);
            } else {
                if (password.equals(str_newPassword)) {
                    isSame = true;
                } else {
                    UIs.showToast(this, R.string.password_error, Toast.LENGTH_SHORT);
                }
            }
        }
        return isSame;
    }

    /**
     * 地址验证
     */

    private boolean verifyAdd(String add) {
        boolean isHasAdd = false;
        // 是否输入为空
        if (TextUtils.isEmpty(add)) {
            UIs.showToast(this, R.string.add_error, Toast.LENGTH_SHORT);
        } else {
            isHasAdd = true;
        }
        return isHasAdd;
    }

    /**
     * 验证码验证
     */

    private boolean verifyCode(String code, String validCode) {

        boolean isHasverifyCode = false;
        // The typed code must equal the code from the last successful reply. If the server
        // returned 123456, only "123456" passes; while str_validCode is null or empty, every entry
        // fails.
        if (TextUtils.isEmpty(code) || !code.equals(validCode)) {
            UIs.showToast(this, R.string.code_error, Toast.LENGTH_SHORT);
        } else {
            isHasverifyCode = true;
        }
        return isHasverifyCode;
    }

    /**
     * 注册调用此方法
     */

    private boolean verify() {
        // The checks run in screen order: name, ID card, mobile, passwords, address, code. Each
        // check shows its own toast, and && skips the rest after the first failure.
        return verifyrdName(str_name) && verifyIDCard(str_idcard) && verifyMobile(str_phone) && verifyPassword(str_password, str_confirm_password)
                && verifyAdd(str_add) && verifyCode(str_verification_code, str_validCode);
    }

    @Override
    public void onClick(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
        switch (v.getId()) {
            case R.id.txt_sex:
                sexOptions.show();
                break;
            case R.id.txt_career:
                occupationOptions.show();
                break;
            case R.id.txt_education:
                educationOptions.show();
                break;
            case R.id.txt_verification_code:
                getString();
                // Only the phone number is validated before a code is requested; the other fields
                // may still be empty at this point.
                if (verifyMobile(str_phone)) {
                    getParams_2();
                    if (netWorkUtil.isNetworkAvailable()) {
                        getValidCode();
                    } else {
                        UIs.ShowNetWorkErr(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化性别选项
     */

    void optionSex() {
        sexItems.add(getString(R.string.register_man));
        sexItems.add(getString(R.string.register_nv));

        //选项的点击监听
        sexOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes the backing list. options2 and options3 are ignored because
                // setPicker is given a single level.
                String tx = sexItems.get(options1);
                txt_sex.setText(tx);
            }
        }).build();
        sexOptions.setPicker(sexItems);//一级选择器
        // Preselects index 0, matching the default text that onCreate puts into txt_sex.
        sexOptions.setSelectOptions(0);
    }

    /**
     * 初始化职业选项
     */

    void optionOccupation() {
        // The list order defines the picker order, and index 0 becomes the default occupation
        // shown in txt_career.
        occupationItems.add("国家机关、党群组织、企业、事业单位");
        occupationItems.add("专业技术人员");
        occupationItems.add("办事人员");
        occupationItems.add("商业、服务业人员");
        occupationItems.add("农、林、牧、渔、水利业生产人员");
        occupationItems.add("生产、运输设备");
        occupationItems.add("军人");
        occupationItems.add("其他");

        //选项的点击监听
        occupationOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = occupationItems.get(options1);
                txt_career.setText(tx);
            }
        }).build();
        occupationOptions.setPicker(occupationItems);//一级选择器
        occupationOptions.setSelectOptions(0);
    }

    /**
     * 初始化教育选项
     */

    void optionEducation() {
        // The first entry becomes the default education shown in txt_education when the screen
        // opens.
        educationItems.add("初中");
        educationItems.add("高中");
        educationItems.add("大专");
        educationItems.add("本科");
        educationItems.add("硕士");
        educationItems.add("博士");

        //选项的点击监听
        educationOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = educationItems.get(options1);
                txt_education.setText(tx);
            }
        }).build();
        educationOptions.setPicker(educationItems);//一级选择器
        educationOptions.setSelectOptions(0);
    }

}
