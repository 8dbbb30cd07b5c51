/*
 * Builds the fixed data the UI shows: the bottom tabs from a comma-separated module string, and
 * the rows of a menu list. Each tab is a MainTab holding a fragment class, an icon and a title,
 * and each row is a HomeBean with an icon and a title. Every title is read from string resources
 * through MyApplication.getAppContext(), so that context must be set before any of these methods
 * run. Each builder returns a new object on every call, so callers never share a tab or a row.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.bookcity.BookCityFragment;
import com.callerix.colorcloud_zj.upgrade.activity.bookshelf.BookshelfFragment;
import com.callerix.colorcloud_zj.upgrade.activity.home.HomeFragment;
import com.callerix.colorcloud_zj.upgrade.activity.nearby.NearbyFragment;
import com.callerix.colorcloud_zj.upgrade.bean.HomeBean;
import com.callerix.colorcloud_zj.upgrade.bean.MainTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:数据
 */
public class DataUtils {
    /******************* 底部 Tab ************************/
    public List<MainTab> getMainTab(String module) {
        // Tabs are added in the order their codes appear in module, so the string decides the tab
        // order.
        List<MainTab> list = new ArrayList<MainTab>();
        // For "1, 3,4" the parts are "1", " 3" and "4"; the spaces are removed below, giving Home,
        // Nearby and Bookshelf tabs.
        String[] array = module.split(",");
         for (int i = 0; i < array.length; i++) {
             String s = array[i].replaceAll(" ", "");
             // A part that is not an integer after its spaces are removed, including the empty
             // middle part of "1,,2" or an empty module, makes parseInt throw
             // NumberFormatException, which is not caught here.
             int s_module = Integer.parseInt(s);
             switch (s_module) {
                 case 1:
                     list.add(setHome());
                     break;
                 case 2:
                     list.add(setBookCity());
                     break;
                 case 3:
                     list.add(setNearby());
                     break;
                 case 4:
                     list.add(setBookshelf());
                     break;
                 // Unknown codes such as 0 or 5 add no tab, so the list can be shorter than the
                 // number of codes, or empty; a repeated code such as "1,1" adds the same kind of
                 // tab twice.
                 default:
                     break;
             }
         }
        return list;
    }

    /**
     * Home tab: shows HomeFragment with icon menu01 and the maintab_home title.
     */
    private MainTab setHome() {
        MainTab tab = new MainTab();
        tab.setFragment(HomeFragment.class);
        tab.setImgID(R.drawable.menu01);
        tab.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.maintab_home));
        return tab;
    }

    /**
     * Book city tab: shows BookCityFragment with icon menu02 and the maintab_bookcity title.
     */
    private MainTab setBookCity() {
        MainTab tab = new MainTab();
        tab.setFragment(BookCityFragment.class);
        tab.setImgID(R.drawable.menu02);
        tab.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.maintab_bookcity));
        return tab;
    }

    /**
     * Nearby tab: shows NearbyFragment with icon menu03 and the maintab_nearby title.
     */
    private MainTab setNearby() {
        MainTab tab = new MainTab();
        tab.setFragment(NearbyFragment.class);
        tab.setImgID(R.drawable.menu03);
        tab.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.maintab_nearby));
        return tab;
    }

    /**
     * Bookshelf tab: shows BookshelfFragment with icon menu04 and the maintab_bookshelf title.
     */
    private MainTab setBookshelf() {
        MainTab tab = new MainTab();
        tab.setFragment(BookshelfFragment.class);
        tab.setImgID(R.drawable.menu04);
        tab.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.maintab_bookshelf));
        return tab;
    }

    /******************* 列表内容 **************************/

    public List<HomeBean> getListData() {
        // Rows come out in this order: personal data, book review, feedback, clear cache, change
        // password, log out; the icon numbers do not follow it, since change password uses ico08
        // and comes before log out with ico07.
        List<HomeBean> list = new ArrayList<HomeBean>();
        list.add(setPersonal_data());
        list.add(setBook_review());
        list.add(setFeedback());
        list.add(setClear_cache());
        list.add(setChangePass());
        list.add(setLogout());
        return list;
    }

    private HomeBean setPersonal_data() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico01);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_personal_data));
        return bean;
    }

    private HomeBean setBook_review() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico02);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_book_review));
        return bean;
    }

    private HomeBean setMy_info() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico03);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_my_info));
        return bean;
    }

    private HomeBean setMy_attention() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico04);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_my_attention));
        return bean;
    }

    private HomeBean setFeedback() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico05);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_feedback));
        return bean;
    }

    private HomeBean setClear_cache() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico06);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_clear_cache));
        return bean;
    }

    private HomeBean setLogout() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico07);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.tv_log_out));
        return bean;
    }

    /**
     * The change password row takes its title from the modify_password string, not from a tv_
     * string like the other rows.
     */
    private HomeBean setChangePass() {
        HomeBean bean = new HomeBean();
        bean.setImgID(R.drawable.ico08);
        bean.setTitleName(MyApplication.getAppContext().getResources().getString(
                R.string.modify_password));
        return bean;
    }
}
