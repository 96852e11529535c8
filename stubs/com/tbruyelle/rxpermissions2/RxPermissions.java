// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by any registry).
// requestEach reports each permission's current state, as ContextCompat and ActivityCompat see
// it on subscription; it asks nothing from the user (no system dialog is shown).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) { mActivity = activity; }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.fromArray(permissions).map(name -> new Permission(name,
                ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED,
                ActivityCompat.shouldShowRequestPermissionRationale(mActivity, name)));
    }
}
