/*
 * Lets a reader pick a book store and then scan a code to look up a book held there. Tapping the
 * store icon posts the reader's libcode to the store-list URL, copies the returned stores into
 * storeList and shows them in a popup. Picking a store saves its store_code under the
 * bookStoreCode key. The scan button opens CaptureActivity only once that key is set, and the
 * scanned result is posted with the rdid and store code to the book URL, whose entries fill
 * lv_book through CodeBookAdapter. bg_view is hidden when a lookup succeeds and shown again when
 * one fails.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.BibliosBean;
import com.callerix.colorcloud_zj.upgrade.bean.StoresBean;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码借书 二维码扫描 页面
 */
public class CodeBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root layout, used only as the anchor view when the store popup is shown.
     */
    private RelativeLayout codebook_main;
    /**
     * Hidden once a book lookup succeeds; every failed lookup path makes it visible again.
     */
    private ImageView bg_view;
    private ListView lv_book;
    /**
     * Stores from the latest store-list response, and the list that both the popup adapter and its
     * click handler index by position.
     */
    private List<StoresBean.Stores> storeList = new ArrayList<StoresBean.Stores>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_book);

        findViews();
    }

    /**
     * Both header icons are made visible and bound to this activity's onClick, as is tv_code,
     * which starts the scan.
     */
    private void findViews() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView iv_select_store = (ImageView) findViewById(R.id.iv_select_store);
        iv_back.setVisibility(View.VISIBLE);
        iv_select_store.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_select_store.setOnClickListener(this);

        codebook_main = (RelativeLayout) findViewById(R.id.codebook_main);

        TextView tv_bar = (TextView) findViewById(R.id.tv_bar);
        tv_bar.setText(getResources().getString(R.string.item3));

        TextView tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setOnClickListener(this);

        lv_book = (ListView) findViewById(R.id.lv_book);

        bg_view = (ImageView) findViewById(R.id.bg_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //finish
                finish();
                break;
            case R.id.iv_select_store:
                // The loading dialog is shown before the network check, so each branch must close
                // it: showNetworkErr does so when offline, and getbookStore's callbacks do so when
                // the request ends.
                dialog_loading.show();
                if (netWorkUtil.isNetworkAvailable()) {
                    getbookStore();
                } else {
                    showNetworkErr();

                }
                break;
            case R.id.tv_code:
                // "no" is the default that marks an unset store, so the scanner opens only after a
                // store has been picked from the popup and every lookup carries a chosen
                // store_code.
                if (sp.getString("bookStoreCode", "no").equals("no")) {
                    new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.app_name)).setMessage("请选择书店！").setPositiveButton("确定", null).show();
                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("type", 2);
                    // The result comes back to onActivityResult, which looks only at resultCode
                    // and not at this request code.
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; a cancelled scan leaves the current list and bg_view
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                //返回码
                String isbn = data.getStringExtra("RESULT");
                //发送网络请求
                dialog_loading.show();
                if (netWorkUtil.isNetworkAvailable()) {
                    getBookInfoByIsbn(isbn);
                } else {
                    showNetworkErr();
                }
                break;
            default:
                break;
        }
    }

    //图书查询
    private void getBookInfoByIsbn(final String isbn) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("isbn", isbn);
        params.addBodyParameter("rdid", reader.getRdid());
        params.addBodyParameter("store_code", sp.getString("bookStoreCode", "no"));
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.biblios_url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                dialog_loading.dismiss();
                //校验Json数据
                if (json != null && utility.isJson(json)) {
                    Gson gson = new Gson();
                    BibliosBean bibliosBean = gson.fromJson(json, BibliosBean.class);
                    // Only the message "success", in any letter case, counts. Any other message is
                    // shown as a toast, and the adapter already set on lv_book is not cleared.
                    if (bibliosBean.getMessage().equalsIgnoreCase("success")) {
                        bg_view.setVisibility(View.GONE);
                        List<BibliosBean.Biblios> list = bibliosBean.getBiblios();
                        // The scanned isbn is passed along because every row displays this one
                        // value.
                        CodeBookAdapter adapter = new CodeBookAdapter(CodeBookActivity.this, list, isbn);
                        lv_book.setAdapter(adapter);
                    } else {
                        bg_view.setVisibility(View.VISIBLE);
                        UIs.showToast(CodeBookActivity.this, bibliosBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    showNetworkErr();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialogDismiss();
                bg_view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 网络错误提示
     */
    private void showNetworkErr() {
        if (dialog_loading != null && dialog_loading.isShowing()) {
            dialog_loading.dismiss();
        }
        bg_view.setVisibility(View.VISIBLE);
        UIs.showToast(CodeBookActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
    }

    //获取书店信息
    private void getbookStore() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("libcode", reader.getLibcode());
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.lib_store_url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                dialog_loading.dismiss();
                //校验Json数据
                if (json != null && utility.isJson(json)) {
                    Gson gson = new Gson();
                    StoresBean stores = gson.fromJson(json, StoresBean.class);
                    if (stores.getMessage().equalsIgnoreCase("success")) {
                        List<StoresBean.Stores> storeInfos = stores.getStores();
                        // Empties the old stores before adding the new ones, so fetching again
                        // does not add duplicates to the popup.
                        storeList.removeAll(storeList);
                        storeList.addAll(storeInfos);
                        ppw_store();
                    } else {
                        UIs.showToast(CodeBookActivity.this, stores.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    UIs.showToast(CodeBookActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog_loading.dismiss();
                UIs.showToast(CodeBookActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        });
    }

    //弹出书店
    private void ppw_store() {
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_store, null);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, MyApplication.getWidth() * 2 / 3, MyApplication.getHeight() * 1 / 2, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ListView listview = (ListView) popupWindowView.findViewById(R.id.lv_store);
        listview.setAdapter(new SelectStoreAdapter(this,storeList));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor edit = sp.edit();
                // position indexes storeList, which is the same list the adapter was built from.
                // commit() writes the code synchronously, so a scan tapped right after closing the
                // popup finds it.
                edit.putString("bookStoreCode", storeList.get(position).getStore_code());
                edit.commit();
                spUtil.saveStore(storeList.get(position));
                UIs.showToast(CodeBookActivity.this, "请点击开始扫描按钮扫码！", Toast.LENGTH_SHORT);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(codebook_main, Gravity.CENTER, 0, 0);
    }
}
