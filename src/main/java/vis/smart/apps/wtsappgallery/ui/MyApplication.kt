/*
 * Sets up app-wide services at startup: it initializes the Mobile Ads SDK with the app id from
 * resources, then asks Firebase for the instance ID and logs either its token or the failure with
 * its exception.
 */
package vis.smart.apps.wtsappgallery.ui

import android.app.Application
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import vis.smart.apps.wtsappgallery.R

open class MyApplication : Application() {
    val TAG = "MyApplication"
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        val mFirebaseInstanceId =
            FirebaseInstanceId.getInstance();
        // The listener runs later, after onCreate has returned, so nothing at startup waits for
        // the token.
        mFirebaseInstanceId.getInstanceId()
            .addOnCompleteListener(OnCompleteListener<InstanceIdResult>{ task ->
            if (task.isSuccessful()) {
                val mToken = task.getResult()?.getToken();
                Log.e(TAG, mToken)
            }
            else{
                Log.e(TAG, "getInstanceId failed", task.getException())
            }
        })
    }
}
