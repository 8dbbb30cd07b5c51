/*
 * Shows the home screen for a logged-in reader: a header with avatar, two borrowing counts and a
 * masked card number, four shortcut images, and a settings list. Each time the fragment starts
 * with the network up, it posts the reader id to fetch the avatar and contact details, and
 * re-posts the stored credentials to refresh the reader record held by MainActivity. Both the
 * header and the borrowing popup read that shared record. The header is resized once, just before
 * its first draw. Tapping the avatar opens a picture picker; the chosen file is uploaded and the
 * avatar is then fetched again.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseFragment;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.data.FeedbackActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.data.PersonalDataActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.CaiyunShopActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.CodeBookActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.PassBookActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.PersonalMunActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.ReceptionBookActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.SelectClipPicActivity;
import com.callerix.colorcloud_zj.upgrade.activity.login.NewLoginActivity;
import com.callerix.colorcloud_zj.upgrade.bean.HomeBean;
import com.callerix.colorcloud_zj.upgrade.bean.JsonMessage;
import com.callerix.colorcloud_zj.upgrade.bean.PersonalResultBean;
import com.callerix.colorcloud_zj.upgrade.bean.ReaderBean;
import com.callerix.colorcloud_zj.upgrade.bean.ReaderInfo;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.callerix.colorcloud_zj.upgrade.tools.DataUtils;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.callerix.colorcloud_zj.upgrade.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Host activity captured in onAttach, used to build intents, toasts and dialogs.
     */
    private Activity ctx;
    private CircleImageView iv_avatar;
    private TextView tv_maylendcount, tv_debit_amount, tv_card_no;
    private ListView lv_sy;
    /**
     * Replaced by the list from DataUtils in setBottomList; the item click handler relies on its
     * order by position.
     */
    private List<HomeBean> listData = new ArrayList<>();
    private RelativeLayout rl_title;

    private LinearLayout ll_debit_amount, ll_maylendcount;
    private LinearLayout home_main;
    /**
     * The same host cast to MainActivity; it owns the shared reader record and loading dialog used
     * below, so a host of any other type makes onAttach throw ClassCastException.
     */
    private MainActivity parentCtx;


    @Override
    public void onAttach(Activity activity) {
        // Both references are set here, before onCreateView, so every later callback can use them.
        super.onAttach(activity);
        ctx = activity;
        parentCtx = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_home, null);

        // findViews must run first, because goCalculateHeight and setBottomList read the fields it
        // assigns.
        findViews(view);
        goCalculateHeight();
        setBottomList();

        return view;
    }

    /**
     * Fills the settings list and maps each tapped position to an action, so the order of
     * DataUtils' list must match cases 0 to 5.
     */
    private void setBottomList() {
        DataUtils dataUtils = new DataUtils();
        listData = dataUtils.getListData();

        SyListAdapter syListAdapter = new SyListAdapter(ctx, listData);
        lv_sy.setAdapter(syListAdapter);

        lv_sy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(ctx, PersonalDataActivity.class);
                        // phone and postaddr hold whatever the last successful getJson stored, and
                        // stay null until that response arrives.
                        intent.putExtra("phone", phone);
                        intent.putExtra("postaddr", postaddr);
                        ctx.startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(ctx, PersonalMunActivity.class);
                        ctx.startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(ctx, FeedbackActivity.class);
                        ctx.startActivity(intent);
                        break;
                    case 3:
                        // Empties the memory, general and disk caches of the BitmapUtils returned
                        // by BitmapHelp, then confirms with a toast.
                        BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
                        bitmapUtils.clearMemoryCache();
                        bitmapUtils.clearCache();
                        bitmapUtils.clearDiskCache();

                        UIs.showToast(ctx, "缓存清除完毕!", Toast.LENGTH_SHORT);
                        break;
                    case 4:
                        intent = new Intent(ctx, ChangePassActivity.class);
                        ctx.startActivity(intent);
                        break;
                    case 5:
                        // Logout clears SPUtil's stored data, then writes logged-out markers into
                        // the inherited preferences; "no" matches the default that getLoginData
                        // reads for a missing username.
                        SPUtil spUtil = new SPUtil(ctx);
                        spUtil.clearSP();
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("isLogin", false);
                        edit.putString("bookStoreCode", "no");
                        edit.putString("loginReader", "no");
                        // commit writes synchronously, so the flags are saved before the login
                        // screen starts.
                        edit.commit();

                        intent = new Intent(ctx, NewLoginActivity.class);
                        // CLEAR_TOP together with finishing the host keeps Back from returning to
                        // the logged-in screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ctx.finish();
                        break;

                    default:
                        break;
                }
            }
        });

    }

    /**
     * Binds the header and list views and registers this fragment as the click listener for the
     * avatar, both count blocks and the four shortcuts; onClick tells them apart by id.
     */
    private void findViews(View view) {
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);

        iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
        home_main = (LinearLayout) view.findViewById(R.id.home_main);
        ll_maylendcount = (LinearLayout) view.findViewById(R.id.ll_maylendcount);
        ll_debit_amount = (LinearLayout) view.findViewById(R.id.ll_debit_amount);
        tv_maylendcount = (TextView) view.findViewById(R.id.tv_maylendcount);
        tv_debit_amount = (TextView) view.findViewById(R.id.tv_debit_amount);
        tv_card_no = (TextView) view.findViewById(R.id.tv_card_no);
        lv_sy = (ListView) view.findViewById(R.id.lv_sy);


        iv_avatar.setOnClickListener(this);
        ll_debit_amount.setOnClickListener(this);
        ll_maylendcount.setOnClickListener(this);

        ImageView fn01 = (ImageView) view.findViewById(R.id.fn_01);
        ImageView fn02 = (ImageView) view.findViewById(R.id.fn_02);
        ImageView fn03 = (ImageView) view.findViewById(R.id.fn_03);
        ImageView fn04 = (ImageView) view.findViewById(R.id.fn_04);
        fn01.setOnClickListener(this);
        fn02.setOnClickListener(this);
        fn03.setOnClickListener(this);
        fn04.setOnClickListener(this);
    }

    /**
     * Sizes the avatar and pads the header from measured sizes, which exist only after layout,
     * hence the pre-draw hook.
     */
    private void goCalculateHeight() {
        final ViewTreeObserver vto = rl_title.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed before anything else, because setLayoutParams below triggers another
                // layout and draw, and a listener left attached would run again on every frame.
                rl_title.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = rl_title.getMeasuredHeight();
                int width = rl_title.getMeasuredWidth();
                int mylendWidth = ll_maylendcount.getMeasuredWidth();
                int mydebitWidth = ll_debit_amount.getMeasuredWidth();
                int card_no_height = tv_card_no.getMeasuredHeight();
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) iv_avatar.getLayoutParams();
                // The avatar becomes a square of 11/20 of the header height; for a header 200 px
                // tall that is 2200 / 20 = 110 px.
                rp.height = height * 11 / 20;
                rp.width = height * 11 / 20;
                iv_avatar.setLayoutParams(rp);
                // Splits the width left over by the avatar and both count blocks into quarters;
                // with width 1080 and blocks of 300 each, (1080 - 110 - 600) / 4 = 92 after
                // integer division, and marginRight uses the same formula.
                int marginLeft = (width - height * 11 / 20 - mylendWidth - mydebitWidth) / 4;
                int marginRight = (width - height * 11 / 20 - mydebitWidth - mylendWidth) / 4;
                // Half the avatar height minus the card number height, halved again; with an
                // avatar of 110 and text 40 px tall, (55 - 40) / 2 = 7.
                int marginbottom = (height * 11 / 20 / 2 - card_no_height) / 2;

                ll_maylendcount.setPadding(marginLeft, 0, 0, 0);
                ll_debit_amount.setPadding(0, 0, marginRight, 0);
                tv_card_no.setPadding(0, 0, 0, marginbottom);

                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                Intent intent = new Intent(ctx, SelectClipPicActivity.class);
                // Request code 3 is what onActivityResult checks; calling the fragment's own
                // startActivityForResult routes the result back to this fragment.
                startActivityForResult(intent, 3);
                break;
            case R.id.ll_maylendcount:
            case R.id.ll_debit_amount:
                // Both count blocks open the same borrowing popup.
                ppw_zy();
                break;
            case R.id.fn_01:
                intent = new Intent(ctx, ReceptionBookActivity.class);
                ctx.startActivity(intent);
                break;
            case R.id.fn_02:
                intent = new Intent(ctx, PassBookActivity.class);
                ctx.startActivity(intent);
                break;
            case R.id.fn_03:
                intent = new Intent(ctx, CaiyunShopActivity.class);
                ctx.startActivity(intent);
                break;
            case R.id.fn_04:
                intent = new Intent(ctx, CodeBookActivity.class);
                ctx.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Filled by getJson on success and passed on to PersonalDataActivity.
     */
    protected String postaddr, phone;

    /**
     * Posts the given JSON under the form field "data" and dismisses the host's loading dialog
     * whether the request succeeds or fails.
     */
    private void getJson(String json) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("data", json);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.READER_INFO_PERSONAL_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        parentCtx.dialog_loading.dismiss();
                        String resultJSON = responseInfo.result;
                        // A body that does not both start with "{" and end with "}" is treated as
                        // not JSON and ignored.
                        if (!resultJSON.startsWith("{") || !resultJSON.endsWith("}")) {
                            parentCtx.dialog_loading.dismiss();
                            return;
                        }
                        Gson gson = new Gson();
                        PersonalResultBean mBean = gson.fromJson(resultJSON,
                                PersonalResultBean.class);

                        // Any message other than "success" keeps the earlier address, phone and
                        // avatar.
                        if (mBean.getMessage().equals("success")) {
                            PersonalResultBean.PersonalResult readers = mBean.getReader();
                            postaddr = readers.getPostaddr();
                            phone = readers.getPhone();
                            bitmapUtils.configDefaultLoadFailedImage(R.drawable.iv_a);
                            bitmapUtils.configDefaultLoadingImage(R.drawable.iv_a);
                            // The avatar path from the response is relative and is joined to
                            // HttpUrls.http; iv_a shows while it loads and if it fails.
                            bitmapUtils.display(iv_avatar, HttpUrls.http + readers.getAvatar());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        parentCtx.dialog_loading.dismiss();
                    }
                });
    }

    @Override
    public void onStart() {
        // The header is first filled from the reader record MainActivity already holds; both
        // requests are asynchronous, and getdata refreshes the header when the login response
        // arrives.
        super.onStart();
        if (netWorkUtil.isNetworkAvailable()) {
            getIv_avatar();
            getLoginData();
        }
        tv_maylendcount.setText(parentCtx.reader.getBrrownum());
        tv_debit_amount.setText(parentCtx.reader.getLendnum());
        String rdid = parentCtx.reader.getRdid();
        // Keeps only the last four characters, so rdid must have at least four or substring
        // throws; for example "A000012345" gives "2345" and shows "****2345".
        rdid = rdid.substring(rdid.length() - 4, rdid.length());
        tv_card_no.setText("****" + rdid);
    }

    /**
     * Wraps the reader id in a ReaderInfo, serializes it with Gson and sends it through getJson.
     */
    private void getIv_avatar() {
        ReaderInfo readerInfo = new ReaderInfo();
        readerInfo.setReader(parentCtx.reader.getRdid());
        Gson gson = new Gson();
        String readerInfojson = gson.toJson(readerInfo);
        getJson(readerInfojson);
    }

    //借阅情况
    private void ppw_zy() {
        // A new popup is built on every tap, so it always shows the reader record current at that
        // moment.
        View popupWindowView = LayoutInflater.from(ctx).inflate(R.layout.popup_zy, null);
        // Sized from the screen dimensions held by MyApplication: two thirds of the width and half
        // the height, so 1080 by 1920 gives 720 by 960.
        PopupWindow popupWindow = new PopupWindow(popupWindowView,
                MyApplication.getWidth() * 2 / 3,
                MyApplication.getHeight() * 1 / 2, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        // With outside touch enabled, a non-null background lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView tv_ppw1 = (TextView) popupWindowView.findViewById(R.id.tv_ppw1);
        TextView tv_ppw2 = (TextView) popupWindowView.findViewById(R.id.tv_ppw2);
        TextView tv_ppw3 = (TextView) popupWindowView.findViewById(R.id.tv_ppw3);
        TextView tv_ppw4 = (TextView) popupWindowView.findViewById(R.id.tv_ppw4);
        TextView tv_ppw5 = (TextView) popupWindowView.findViewById(R.id.tv_ppw5);
        TextView tv_ppw6 = (TextView) popupWindowView.findViewById(R.id.tv_ppw6);
        TextView tv_ppw7 = (TextView) popupWindowView.findViewById(R.id.tv_ppw7);

        LinearLayout ll_ppw5 = (LinearLayout) popupWindowView.findViewById(R.id.ll_ppw5);
        LinearLayout ll_ppw6 = (LinearLayout) popupWindowView.findViewById(R.id.ll_ppw6);
        LinearLayout ll_ppw7 = (LinearLayout) popupWindowView.findViewById(R.id.ll_ppw7);

        tv_ppw1.setText(parentCtx.reader.getMaxmBorrownum());
        tv_ppw2.setText(parentCtx.reader.getBrrownum());
        tv_ppw3.setText(parentCtx.reader.getLendnum());
        tv_ppw4.setText(parentCtx.reader.getMaxDay());

        String yearnum = parentCtx.reader.getYearnum();
        String monthnum = parentCtx.reader.getMonthnum();
        String daynum = parentCtx.reader.getDaynum();

        // Each period row is hidden when its value is null or "0"; with yearnum "0", monthnum "6"
        // and daynum null, only the month row stays visible.
        if (yearnum != null && !yearnum.equals("0")) {
            tv_ppw5.setText(parentCtx.reader.getYearnum());
        } else {
            ll_ppw5.setVisibility(View.GONE);
        }
        if (monthnum != null && !monthnum.equals("0")) {
            tv_ppw6.setText(parentCtx.reader.getMonthnum());
        } else {
            ll_ppw6.setVisibility(View.GONE);
        }
        if (daynum != null && !daynum.equals("0")) {
            tv_ppw7.setText(parentCtx.reader.getDaynum());
        } else {
            ll_ppw7.setVisibility(View.GONE);
        }

        // home_main only supplies the window to attach to; the popup is centered with no offset.
        popupWindow.showAtLocation(home_main, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the picker started with code 3 is handled, and its intent
        // must carry "photo_path".
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            String picPath = data.getStringExtra("photo_path");
            // The dialog is indeterminate and cancelable, so the user can dismiss it while the
            // upload continues.
            final ProgressDialog m_Dialog = ProgressDialog.show(ctx, "请等待...",
                    "正在上传中...", true, true);
            m_Dialog.show();

            RequestParams params = new RequestParams();
            // Sent as a multipart body: the reader id under "code" and the picked image file under
            // "avatar".
            params.addBodyParameter("code", parentCtx.reader.getRdid());
            params.addBodyParameter("avatar", new File(picPath));
            netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.UP_AVATAR_URL,
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            String result = responseInfo.result;
                            m_Dialog.dismiss();

                            Gson gson = new Gson();
                            JsonMessage fromJson = gson.fromJson(result, JsonMessage.class);

                            // On success the avatar is fetched again through getIv_avatar so the
                            // new image appears; otherwise the server's own message is shown.
                            if (fromJson.getMessage().equals("success")) {
                                UIs.showToast(ctx, "上传成功", Toast.LENGTH_SHORT);

                                getIv_avatar();
                            } else {
                                UIs.showToast(ctx, fromJson.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            m_Dialog.dismiss();
                            UIs.showToast(ctx, "上传失败", Toast.LENGTH_SHORT);
                        }
                    });
        }
        // super runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs in again with the saved username, or "no" if none is stored, and the password from
     * SPUtil, then hands the raw response to getdata; a failure only closes the loading dialog.
     */
    private void getLoginData() {

        String username = sp.getString("username", "no");
        String password = SPUtil.getPassword(sp);

        RequestParams params = new RequestParams();
        params.addBodyParameter("rdid", username);
        params.addBodyParameter("password", password);

        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.reader_url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        getdata(result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialogDismiss();
                    }

                });
    }

    /**
     * Ignores null, empty or non-JSON responses, as judged by the inherited utility's isJson
     * check.
     */
    protected void getdata(String result) {
        if (result != null && !TextUtils.isEmpty(result) && utility.isJson(result)) {
            Gson gson = new Gson();
            ReaderBean bean = gson.fromJson(result, ReaderBean.class);
            if (bean.getMessage().equals("success")) {
                // The raw JSON is saved first, then the bean replaces MainActivity's reader
                // record, so the popup and the next onStart read the fresh values.
                SPUtil.saveJson(result, sp);
                parentCtx.reader = bean;
                tv_maylendcount.setText(parentCtx.reader.getBrrownum());
                tv_debit_amount.setText(parentCtx.reader.getLendnum());
                String rdid = parentCtx.reader.getRdid();
                // Same last-four masking as in onStart, with the same need for at least four
                // characters.
                rdid = rdid.substring(rdid.length() - 4, rdid.length());
                tv_card_no.setText("****" + rdid);
            }
        }
    }

    /**
     * Closes the host's loading dialog only if it exists and is showing, so calling this a second
     * time does nothing.
     */
    public void dialogDismiss() {
        if (parentCtx.dialog_loading != null && parentCtx.dialog_loading.isShowing()) {
            parentCtx.dialog_loading.dismiss();
        }
    }

}
