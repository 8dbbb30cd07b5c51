/*
 * Keeps app data in SharedPreferences: the reader JSON and a password pass through DesUtil
 * encryption, while a library and a store object are saved as Java-serialized, Base64-encoded
 * strings. The static methods work on preferences chosen by the caller, while the instance methods
 * open the named files "Libs", "Stores" and "Reader" through the Activity given to the
 * constructor. Each read method returns a default or null when nothing is stored.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.callerix.colorcloud_zj.upgrade.bean.ProvincesBean;
import com.callerix.colorcloud_zj.upgrade.bean.StoresBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Description:保存信息
 */
public class SPUtil {
    private Activity ctx;

    public SPUtil(Activity ctx) {
        this.ctx = ctx;
    }



    public static void saveJson(String json,SharedPreferences sp){

        try {
            json = DesUtil.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously; its boolean result is ignored.
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("loginReader", json);
        edit.commit();
    }

    public static String getJson(SharedPreferences sp){
        // With no stored value the default "no" goes to decrypt; if decrypt throws, the catch
        // leaves json as it was, so an undecryptable value comes back unchanged.
        String json = sp.getString("loginReader", "no");
        try {
            json = DesUtil.decrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The password is stored encrypted, as saveJson stores the reader. Returns it unchanged if it
     * cannot be encrypted.
     */
    public static String encryptPassword(String password) {
        try {
            return DesUtil.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * The stored password, or "no" when none is stored. A value that does not decrypt, such as a
     * password stored in plain text before, is returned unchanged.
     */
    public static String getPassword(SharedPreferences sp) {
        // encryptPassword writes nothing, so the caller stores its result under the "password" key
        // of the same preferences read here.
        String password = sp.getString("password", "no");
        try {
            password = DesUtil.decrypt(password);
        } catch (Exception e) {
        }
        return password;
    }
    /**
     * 清除信息
     */
    public void clearSP() {
        // Removes every key in the "Reader" and "Stores" files; other files, such as "Libs", keep
        // their data.
        SharedPreferences spMember = ctx.getSharedPreferences("Reader", ctx.MODE_PRIVATE);
        spMember.edit().clear().commit();

        SharedPreferences spStores= ctx.getSharedPreferences("Stores", ctx.MODE_PRIVATE);
        spStores.edit().clear().commit();
    }
    public void saveLibrary(ProvincesBean.libs mlibs){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // writeObject needs mlibs to be Serializable; otherwise a NotSerializableException,
            // which is an IOException, is caught below and nothing is stored.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(mlibs);
            SharedPreferences sp = ctx.getSharedPreferences("Libs", ctx.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Base64 turns the binary stream into text so it fits in a string preference; getLibs
            // reverses these steps in the opposite order.
            String MemberString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            edit.putString("Libs", MemberString);
            edit.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public ProvincesBean.libs getLibs() {
        ProvincesBean.libs mLibs = null;
        SharedPreferences sp = ctx.getSharedPreferences("Libs",ctx.MODE_PRIVATE);
        String ReaderString = sp.getString("Libs", "");
        // A missing or empty value skips decoding, so the result is null.
        if (!TextUtils.isEmpty(ReaderString)) {
            try {
                byte[] MemberBytes = Base64.decode(ReaderString.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(MemberBytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The cast expects the stored object to be a ProvincesBean.libs; read or
                // class-lookup failures are swallowed and leave mLibs null.
                mLibs = (ProvincesBean.libs) ois.readObject();
                ois.close();
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            }
        }
        return mLibs;
    }
    public void saveStore(StoresBean.Stores mStore){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(mStore);
            // Stores go in the "Stores" file, which clearSP empties, so getStores returns null
            // after a clear.
            SharedPreferences sp = ctx.getSharedPreferences("Stores", ctx.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            String MemberString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            edit.putString("Stores", MemberString);
            edit.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public StoresBean.Stores getStores() {
        StoresBean.Stores mStore = null;
        SharedPreferences sp = ctx.getSharedPreferences("Stores",ctx.MODE_PRIVATE);
        String ReaderString = sp.getString("Stores", "");
        if (!TextUtils.isEmpty(ReaderString)) {
            try {
                byte[] MemberBytes = Base64.decode(ReaderString.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(MemberBytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // As in getLibs, an IOException or ClassNotFoundException leaves the result null.
                mStore = (StoresBean.Stores) ois.readObject();
                ois.close();
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            }
        }
        return mStore;
    }
}
