/*
 * Base for the app's activities. It checks and requests both storage permissions, sets up an AdMob
 * banner, and keeps a per-screen open counter in PreferenceRepo that triggers a full-screen ad
 * request.
 */
package vis.smart.apps.wtsappgallery.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.repo.PreferenceRepo

/**
 * Storage access, the banner and the per-screen open count shared by the main screen and the seven
 * media screens.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Joins a relative path from Constant to the root of the device's external storage.
     */
    fun getStoragePath(relative: String): String =
        Environment.getExternalStorageDirectory().absolutePath + "/" + relative

    /**
     * True only when both permissions are granted; one missing is enough for false.
     */
    fun checkStoragePermission(): Boolean =
        STORAGE_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

    fun makePermissionRequest() {
        // The request code comes back in onRequestPermissionsResult, where it matches the answer
        // to this request.
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST)
    }

    /**
     * True when access is already there; otherwise asks for it and returns false, and the answer
     * arrives in onRequestPermissionsResult.
     */
    fun requestPermission(): Boolean {
        if (checkStoragePermission()) {
            return true
        }
        makePermissionRequest()
        return false
    }

    fun setAdView(adView: AdView) {
        // Initializes the ads SDK with the app id resource before the banner request.
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        adView.loadAd(AdRequest.Builder().build())
        // An empty listener, so ad events arrive and are ignored.
        adView.adListener = object : AdListener() {}
    }

    /**
     * Counts one more opening of the screen named by TAG; at Constant.VIEW_COUNT_ADD a full-screen
     * ad is asked for, shown if one loaded, and every count starts again.
     */
    fun setPreferenceCount(TAG: String) {
        val preferenceRepo = PreferenceRepo.getInstance(this)
        // This opening is added to the stored count. With VIEW_COUNT_ADD at 5, a stored 4 gives 5
        // and takes the ad branch, while a stored 3 saves 4.
        val count = preferenceRepo.getCount(TAG) + 1
        if (count >= Constant.VIEW_COUNT_ADD) {
            val interstitialAd = InterstitialAd(this)
            interstitialAd.loadAd(AdRequest.Builder().build())
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
            }
            preferenceRepo.clearAll()
        } else {
            // Below the limit, only TAG's count grows.
            preferenceRepo.saveCount(TAG, count)
        }
    }

    companion object {
        /**
         * Identifies this permission request among the activity's requests.
         */
        private const val STORAGE_PERMISSION_REQUEST = 100
        private val STORAGE_PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
