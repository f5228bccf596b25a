package de.cytelin.secom;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.syvolio.callback.BatchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity that requests runtime permissions and reports the result to a {@link BatchListener}.
 * The request code of a request is the absolute hash code of its listener.
 */
public abstract class APermissionActivity extends AppCompatActivity {

    /** listeners of pending permission requests, by request code */
    private final Map<Integer, BatchListener> permissionCallbacks = new HashMap<>();

    /**
     * Only PERMISSION_GRANTED counts; any other result means the permission is missing.
     */
    private static boolean hasPermission(Context ctx, String permissionName) {
        return  ContextCompat.checkSelfPermission(ctx, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty array counts as all granted.
     */
    public static boolean hasAllPermissions(Context ctx, String[] permissions) {
        for(String perm: permissions)
            if(!hasPermission(ctx, perm))
                return false;

        return true;
    }

    // request a single permission
    public void requestPermission(String permission, BatchListener listener) {
        requestPermissionBatch(new String[]{permission}, listener);
    }

    // request several permissions at once; reports at once if all are already granted
    public void requestPermissionBatch(String[] permissions, BatchListener listener) {
        // When all are already granted, the listener gets onUpdated with isPreviousInfo true and
        // no request is made.
        if(hasAllPermissions(this, permissions)) {
            listener.onUpdated(permissions, true);
        } else {
            // Listeners with equal hash codes share a request code, so a later request replaces
            // the earlier listener in the map. Request codes may use only the lower 16 bits.
            int permCode = listener.hashCode() & 0xffff;

            permissionCallbacks.put(permCode, listener);

            ActivityCompat.requestPermissions(this, permissions, permCode);
        }
    }

    // sorts the results into granted, denied (rationale may be shown) and permanently denied permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes not in the map, such as requests not made through this class, are ignored.
        BatchListener permissionListener = permissionCallbacks.get(requestCode);

        if(null == permissionListener) return;

        // Empty results for a non-empty request go to onAdded, and the listener stays in the map.
        if(grantResults.length == 0 && permissions.length > 0) {
            permissionListener.onAdded(permissions);
            return;
        }

        int permResultId = 0;

        List<String> pGranted       = new ArrayList<>(),
                     pDeniedFinally = new ArrayList<>(),
                     pRejected      = new ArrayList<>();

        for(String p: permissions) {

            List<String> handle;

            // grantResults is read in the same order as permissions. A denial with no rationale to
            // show is taken as permanent.
            if(grantResults[permResultId++] == PackageManager.PERMISSION_GRANTED)
                handle = pGranted;
            else if(!ActivityCompat.shouldShowRequestPermissionRationale(this, p))
                handle = pDeniedFinally;
            else
                handle = pRejected;
            handle.add(p);
        }

        // Each group is reported only when it is non-empty; granted results pass isPreviousInfo
        // false.
        if(pGranted.size() > 0)
            permissionListener.onUpdated(pGranted.toArray(new String[]{}), false);

        if(pRejected.size() > 0)
            permissionListener.onAdded(pRejected.toArray(new String[]{}));

        if(pDeniedFinally.size() > 0)
            permissionListener.onRemoved(pDeniedFinally.toArray(new String[]{}));

        // The listener is removed only after a full result, so later results for this code are
        // ignored.
        permissionCallbacks.remove(requestCode);
    }
}
