/*
 * Gives a module's tab fragment the shared state it needs. onAttach turns module_data into sign
 * and the api map, and picks up the database handle, the request helper and the preferences
 * service before any view exists. A subclass sets mContentView and then calls initBaseViews to
 * find the loading and failure views inside it. Permission requests go through requestPermission,
 * which keeps the callback in permissionCallBacks under its request code until
 * onRequestPermissionsResult answers and removes it.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.util.SparseArray;
import android.view.View;

import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.SharedPreferenceService;
import com.zenbefen.android.util.rom.PermissionUtil;

import net.tsz.afinal.db.FinalDb;

import java.util.HashMap;
import java.util.Map;

/**
 * A tab inside a module's screen. The subclass is made with the module's module_data; the rest is
 * set when it is attached.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    protected String sign;
    /**
     * A subclass may set this before attach; onAttach only replaces null with an empty map.
     */
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    /**
     * Must be set by the subclass before initBaseViews is called, since that method searches
     * inside it.
     */
    protected View mContentView;
    protected LayoutInflater mLayoutInflater;
    protected FinalDb fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        if (module_data == null) {
            // An empty map keeps the get calls below from failing; sign and the api entry then
            // come back null.
            module_data = new HashMap<>();
        }
        sign = module_data.get("sign");
        api_data = ConfigureUtils.toMap(module_data.get("api"));
        mLayoutInflater = LayoutInflater.from(context);
        fdb = Util.getFinalDb();
        mDataRequestUtil = DataRequestUtil.getInstance(context);
        mSharedPreferenceService = SharedPreferenceService.getInstance(context);
    }

    protected void initBaseViews() {
        mRequestLayout = mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = mContentView.findViewById(R.id.loading_failure_layout);
    }

    protected void showToast(String msg) {
        CustomToast.showToast(mContext, msg, 0);
    }

    protected void showToast(String msg, int type) {
        CustomToast.showToast(mContext, msg, type);
    }

    protected void showToast(int resId, int type) {
        CustomToast.showToast(mContext, resId, type);
    }

    /**
     * Empty by default; subclasses override it to react to an EventBean.
     */
    public void onEventMainThread(EventBean event) {
    }

    /**
     * Keyed by request code; reusing a code overwrites the earlier callback, so only the later one
     * hears the result.
     */
    private final SparseArray<PermissionUtil.IPermissionCallBack> permissionCallBacks = new SparseArray<>();

    /**
     * Asks the permissions that are not granted yet; the callback hears the answer (at once when
     * all are granted already).
     */
    protected void requestPermission(int requestCode, String[] permissions, PermissionUtil.IPermissionCallBack callBack) {
        // With an empty array the loop ends at once, and the callback hears granted without any
        // prompt.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCallBacks.put(requestCode, callBack);
                // The whole array is passed, granted ones included, as soon as one missing
                // permission is found.
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        callBack.permissionsGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for codes that were not sent through requestPermission find no callback and are
        // ignored.
        PermissionUtil.IPermissionCallBack callBack = permissionCallBacks.get(requestCode);
        if (callBack == null) {
            return;
        }
        // Removed before the callback runs, so a callback that starts a new request with the same
        // code does not lose its new entry.
        permissionCallBacks.remove(requestCode);
        for (int result : grantResults) {
            // One denied permission is enough to report denial for the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                callBack.permissionsDenied();
                return;
            }
        }
        callBack.permissionsGranted();
    }
}
