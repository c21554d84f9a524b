/*
 * Asks Android for runtime permissions on behalf of a fragment that is passed in. Each request
 * method checks the grant through ContextCompat against mActivity. When something is missing, it
 * calls that fragment's requestPermissions and returns false, so the caller waits for the
 * fragment's result callback, which carries the matching request code. It returns true whenever no
 * request was made.
 */
package net.caldetra.mea.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.view.fragments.MeaFragment;

public class PermissionHelper extends MeaFragment {

    /**
     * Request codes passed to requestPermissions; the fragment gets the same code back in
     * onRequestPermissionsResult and uses it to tell which request is being answered.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 4;

    String TAG = "PermissionHelper";

    /**
     * frgmnt is dereferenced only when camera access is missing, so it must be non-null in that
     * case; if the fragment is not added, no request is made and true is returned.
     */
    public boolean requestCameraPermission(Fragment frgmnt) {
        boolean isAllGranted = false;
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED && frgmnt.isAdded()) {
            frgmnt.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        } else {
            isAllGranted = true;
        }
        return isAllGranted;
    }

    /**
     * Requests only when fine and coarse location are both denied, and then asks for fine location
     * alone; with coarse granted but fine denied, nothing is requested and true is returned.
     */
    public boolean requestLocationPermission(Fragment fragment) {
        boolean isAllGranted = false;
        if (fragment != null
                && ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && fragment.isAdded()) {
            fragment.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            isAllGranted = true;
        }
        return isAllGranted;
    }

    public boolean requestWriteExternalStoragePermission(Fragment fragment) {
        boolean isAllGranted = false;
        if (fragment != null
                && ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && fragment.isAdded()) {
            fragment.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            isAllGranted = true;
        }
        return isAllGranted;
    }

    public boolean requestExternalStorageAndCamera(Fragment fragment) {
        boolean isAllGranted = false;
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        // addPermission collects each missing permission into permissionsList; for example, with
        // camera granted and storage denied the list holds only the storage permission, so one
        // request with code 4 is issued and false is returned.
        if (fragment != null && !addPermission(permissionsList, Manifest.permission.CAMERA, fragment))
            permissionsNeeded.add("Camera");
        if (fragment != null && !addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE, fragment))
            permissionsNeeded.add("Write external storage");
        if (fragment != null && permissionsList.size() > 0 && fragment.isAdded()) {
            fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            isAllGranted = true;
        }
        return isAllGranted;
    }

    /**
     * Adds permission to permissionsList when it is not granted, and returns false only in that
     * case when the fragment reports that no rationale should be shown; a granted permission or a
     * null fragment gives true.
     */
    private boolean addPermission(List<String> permissionsList, String permission, Fragment fragment) {
        if (fragment != null && ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!fragment.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }
}
