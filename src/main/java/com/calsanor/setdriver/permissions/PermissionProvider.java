/*
 * Checks Android runtime permissions and, for any not yet granted, shows an explanation dialog
 * before asking the system for them, then reports the outcome to a CheckPermissionStateListener. A
 * caller builds a PermissionRequest and passes it to checkOrRequest. When the user presses Allow,
 * the request is stored in a static map under a generated request code and handed to
 * ActivityCompat.requestPermissions. The hosting Activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here so each code can be matched back to
 * its stored request, which is then removed. A very quick denial sends the user to the app's
 * settings screen, and the return from that screen re-checks every permission.
 */
package com.calsanor.setdriver.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calsanor.setdriver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class PermissionProvider {

    /**
     * Pending requests keyed by the request code given to the system. The map is static, so it is
     * shared by every activity. putRequest adds entries, and the result handlers remove them once
     * a result for that code arrives.
     */
    private static HashMap<Integer, PermissionRequest> requests = new HashMap<>();
    /**
     * Lowest request code used. putRequest adds 0 to 99 to it, so the codes range from 125 to 224.
     */
    private static final int PERMISSION_REQUEST_CODE = 125;
    public static final String PHOTO = "android.permission.CAMERA";
    public static final String WRITE_FILE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_FILE = "android.permission.READ_EXTERNAL_STORAGE";

    public static boolean checkPermission(Context context, String permission)
    {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);// recheck to make sure you are having permission
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkOrRequest(Activity activity, PermissionRequest request)
    {
        // Collects only the permissions still missing, so neither the dialog nor the system prompt
        // mentions one already granted.
        List<String> notAllowed = new ArrayList<>();
        for(int i = 0; i < request.getPermissions().length; i++)
        {
            if(!checkPermission(activity, request.getPermissions()[i]))
                notAllowed.add(request.getPermissions()[i]);
        }
        // When everything is already granted, the listener is told at once and no dialog appears.
        // An empty permissions array also takes this path.
        if(notAllowed.size() == 0)
            request.getListener().getPermissions();
        else
        {
            // Narrows the request to the missing permissions in place, so the later result
            // handlers check only those.
            request.setPermissions(notAllowed.toArray(new String[notAllowed.size()]));
            requestMultiplePermissions(activity, request);
        }
    }


    /**
     * Builds the dialog text from the request's messages. Allow asks the system and No reports
     * refusal through the listener. Back cancels the dialog without calling either listener
     * method, because the cancel listener is empty, and a touch outside does not dismiss it.
     */
    public static void requestMultiplePermissions(Activity activity, PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Alert);
        builder.setTitle(R.string.app_name);
        builder.setMessage(request.getMessages(activity));
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.createTime = System.currentTimeMillis();
                ActivityCompat.requestPermissions(activity,
                        request.getPermissions(),
                        putRequest(request));
            }
        });
        builder.setNeutralButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.getListener().notGetPermissions();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Draws random codes in 125..224 until one is not used by a pending request, then stores the
     * request under it. For example, nextInt(100) returning 37 gives code 162.
     */
    private static int putRequest(PermissionRequest request) {
        Random random = new Random();
        int randomCode = random.nextInt(100) + PERMISSION_REQUEST_CODE;
        while(requests.containsKey(randomCode))
            randomCode = random.nextInt(100) + PERMISSION_REQUEST_CODE;
        requests.put(randomCode, request);
        return randomCode;
    }


    /**
     * Opens the system app-details screen for this package. The request is registered again under
     * a fresh code, so onActivityResult can find it when the user comes back.
     */
    public static void openApplicationSettings(Activity activity, PermissionRequest request) {
        Intent intent =
                new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, putRequest(request));
    }

    /**
     * Codes not in the map are ignored, so results for prompts that did not come from here pass
     * through untouched. The first non-granted entry ends handling. An empty grantResults array
     * skips the loop and reaches the success path.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity)
    {
        if(!requests.containsKey(requestCode))
            return;

        PermissionRequest request = requests.get(requestCode);
        for(int i = 0; i < grantResults.length; i++)
        {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                // The entry is removed before branching because openApplicationSettings registers
                // the same request again under a new code.
                requests.remove(requestCode);
                // A denial that arrives within TIME_TO_AUTO_CANCEL ms of asking the system is
                // treated as an automatic refusal, and the user is sent to the app settings. A
                // slower denial counts as the user's own choice. The timer starts when the user
                // presses Allow in the explanation dialog.
                if((System.currentTimeMillis() - request.getCreateTime())<PermissionRequest.TIME_TO_AUTO_CANCEL)
                    openApplicationSettings(activity, request);
                else
                    request.getListener().notGetPermissions();
                return;
            }
        }
        // Reached only when every result in grantResults is granted.
        request.getListener().getPermissions();
        requests.remove(requestCode);
    }

    /**
     * Handles the return from the settings screen. That screen sends back no grant results, so
     * each permission in the request is re-checked with checkPermission. The first one still
     * missing reports refusal, and the entry is removed on both outcomes.
     */
    public static void onActivityResult(Activity activity, int requestCode)
    {
        if(!requests.containsKey(requestCode))
            return;

        PermissionRequest request = requests.get(requestCode);
        for(int i=0; i < request.getPermissions().length; i++)
        {
            if(!checkPermission(activity, request.getPermissions()[i]))
            {
                request.getListener().notGetPermissions();
                requests.remove(requestCode);
                return;
            }
        }
        request.getListener().getPermissions();
        requests.remove(requestCode);
    }

    /**
     * Holds the listener, the permissions to ask for and a timestamp. createTime is set in the
     * constructor and overwritten when Allow is pressed; the enclosing class writes the private
     * field directly.
     */
    public static class PermissionRequest
    {
        /**
         * Milliseconds. A denial that comes sooner than this after asking is taken as automatic.
         */
        public static final long TIME_TO_AUTO_CANCEL = 300;

        private CheckPermissionStateListener listener;
        private String[] permissions;
        private long createTime;

        public PermissionRequest(CheckPermissionStateListener listener, String[] permissions)
        {
            this.listener = listener;
            this.permissions = permissions;
            createTime = System.currentTimeMillis();
        }

        public long getCreateTime() {
            return createTime;
        }

        public CheckPermissionStateListener getListener() {
            return listener;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        /**
         * Maps each permission to a string resource and collects the results in a set, so asking
         * for both storage permissions shows the text once. makeString then joins the texts with
         * blank lines between them.
         */
        public String getMessages(Activity activity)
        {
            HashSet<Integer> types = new HashSet<>();
            for(String permission : permissions)
                types.add(convertPermission(permission));
            return makeString(types, activity);
        }

        private String makeString(HashSet<Integer> types, Activity activity)
        {
            String result = "";
            // HashSet iteration order is not defined, so several distinct texts may appear in any
            // order.
            for(Integer type : types) {
                if(!result.isEmpty())
                    result += "\n\n";
                result += activity.getString(type);
            }
            return result;
        }

        /**
         * Every branch, and any unknown permission, returns the same storage explanation resource.
         */
        private Integer convertPermission(String permission) {
            switch (permission) {
                case READ_FILE:
                case WRITE_FILE:
                    return R.string.ui_why_need_storage;
                case PHOTO:
                    return R.string.ui_why_need_storage;
            }
            return R.string.ui_why_need_storage;
        }
    }

    /**
     * Outcome callback: getPermissions once everything is granted, notGetPermissions on refusal.
     */
    public interface CheckPermissionStateListener
    {
        void getPermissions();
        void notGetPermissions();
    }
}
