/*
 * Shows a full-screen splash and runs the disclaimer and GDPR consent flow through PolicyManager.
 * After a delay it loads the saved users and opens either the main screen or the add-user screen.
 * PolicyManager reports back through onPolicyCheckPassed, onPolicyCheckFailed and onResult. A
 * consent result of 201 records the acceptance and calls showPolicy again, so the flow repeats
 * until a policy check sees both the disclaimer and consent accepted. Navigation is posted on a
 * main-looper Handler as navigateRunnable, which goes through the companion's startUserLoad into
 * loadUsersAndRoute; that method observes the users LiveData tied to this activity's lifecycle.
 */
package com.tellavio.fakechat.telefun

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.tellavio.fakechat.telefun.dialogs.OptionsDialog
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.library.play_policy.PolicyType
import app.util.ActivityNavigator
import app.util.ShareHelper
import app.ads.GeneralPreferences
import app.ads.UserManager
import policy.PolicyManager
import app.chat.data.ChatDataRepository

/**
 * Activity that shows a SplashScreen.
 */
class SplashScreenActivity : BaseActivity(), OptionsDialog.ButtonClickListener,
    PolicyManager.PolicyListener, PolicyManager.ConsentListener {
    /**
     * Set by scheduleNavigation, which creates a new main-looper Handler each time it runs.
     */
    private var handler: Handler? = null

    /**
     * Returning users get a longer splash: with splashDelayMillis at 1000, the delay is 1500 ms
     * once the intro is complete and 1000 ms otherwise. Both branches post the same runnable.
     */
    private fun scheduleNavigation() {
        if (GeneralPreferences.getInstance().isIntroComplete(applicationContext)) {
            // show splash and navigate
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed(
                navigateRunnable,
                (splashDelayMillis + 500).toLong())
        } else {
            // show splash and navigate
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed(
                navigateRunnable,
                splashDelayMillis.toLong())
        }
    }

    /**
     * A property, so every post uses one Runnable instance; it passes this activity to the
     * companion's startUserLoad.
     */
    private val navigateRunnable =
        Runnable { startUserLoad(this@SplashScreenActivity) }

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState the previously saved state, or null for a new activity instance
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags are added before super.onCreate so the layout can extend past the
        // screen insets; a failure is only printed.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        try {
            val decorView = window.decorView
            // Hides the status bar through systemUiVisibility; any Throwable is caught so the
            // policy flow below still starts.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            actionBar?.hide()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        GeneralPreferences.getInstance().isAlertShown("TermsAndCondition")
        GeneralPreferences.getInstance().isAlertShown("GDPRConsent")
        GeneralPreferences.getInstance().isLicenceVerified()
        GeneralPreferences.getInstance().getLastLicenseCheck()
        // Starts the policy flow; all navigation after this waits for PolicyManager to call back
        // into this activity.
        showTermsAndConsent()
    }

    private fun showTermsAndConsent() {
        PolicyManager.showPolicy(this, this)
    }

    // result codes: 201 continues, 202 closes the app, 203 opens the pro version
    override fun onResult(requestCode: Int, resultCode: Int) {
        // termsRequestCode is 1. Result 201 stores the TermsAndCondition flag and re-runs the
        // flow, 202 finishes, and any other code does nothing.
        if (requestCode == termsRequestCode) {
            if (resultCode == 201) {
                GeneralPreferences.getInstance().setAlertShown("TermsAndCondition", true)
                showTermsAndConsent()
            } else if (resultCode == 202) {
                finish()
            }
        } else if (requestCode == gdprRequestCode) {
            // For gdprRequestCode 2, result 201 also stores the current time in milliseconds as
            // the consent timestamp. Result 203 passes the pro package to ShareHelper.rateApp and
            // then finishes.
            if (resultCode == 201) {
                GeneralPreferences.getInstance().setAlertShown("GDPRConsent", true)
                GeneralPreferences.getInstance().setConsentTimestamp(System.currentTimeMillis())
                showTermsAndConsent()
            } else if (resultCode == 202) {
                finish()
            } else if (resultCode == 203) {
                ShareHelper.rateApp(this, "com.tellavio.fakechat.telefun.pro")
                finish()
            }
        }
    }

    override fun onPolicyCheckPassed() {
        // Navigation is scheduled only when the disclaimer is accepted and consent is given;
        // otherwise the splash closes.
        if (PolicyManager.isAccepted(
                PolicyType.DISCLAIMER) &&
            (PolicyManager.getConsentInfo().isConsentGiven())
        ) {
            scheduleNavigation()
        } else {
            finish()
        }
    }

    /**
     * A failed check still navigates if both are accepted; otherwise it shows the GDPR consent
     * dialog, whose answer arrives in onResult with gdprRequestCode.
     */
    override fun onPolicyCheckFailed() {
        if (PolicyManager.isAccepted(
                PolicyType.DISCLAIMER) &&
            (PolicyManager.getConsentInfo().isConsentGiven())
        ) {
            scheduleNavigation()
        } else {
            PolicyManager.showGdprConsent(
                this,
                this)
        }
    }

    private fun openFirstUserProfile() {
        ActivityNavigator.openAddUser(this, null)
    }

    /**
     * When there are no users, the move-files flag is cleared before the add-user screen opens
     * with a null argument.
     */
    private fun routeByUsers(hasUsers: Boolean) {
        if (hasUsers) {
            // Users exist, proceed to main
            proceedToMain()
        } else {
            // No users, open the add user screen
            GeneralPreferences.getInstance().setMoveFilesToNewLocation(false)
            openFirstUserProfile()
        }
    }

    private fun proceedToMain() {
        openMainAndFinish()
    }

    /**
     * finish() only schedules this activity's end, so starting MainActivity afterwards still works
     * from this context.
     */
    private fun openMainAndFinish() {
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun loadUsersAndRoute() {
        val usersLiveData =
            ChatDataRepository.UserRepository.observeUsers(
                applicationContext)
        // Registered with observe(this, …), so updates arrive only while this activity is started
        // and the observer is dropped on destroy.
        val usersObserver: Observer<Any> =
            object : Observer<Any> {
                override fun onChanged(users: Any) {
                    onUsersLoaded(users as List<UserEntity>?)
                }

                fun onUsersLoaded(users: List<UserEntity>?) {
                    // With one user it calls switchUser on that user; with several it hands the
                    // whole list to setUsers. For example, 3 users go to setUsers.
                    if (users != null && !users.isEmpty()) {
                        if (users.size == 1) {
                            UserManager.getInstance().switchUser(
                                applicationContext,
                                users.get(0))
                        } else {
                            UserManager.getInstance().setUsers(users)
                        }
                        // Detached after a non-empty list, so later data changes do not route
                        // again. A null or empty list leaves it attached.
                        usersLiveData.removeObserver(this)
                        routeByUsers(true)
                    } else {
                        routeByUsers(false)
                    }
                }
            }
        usersLiveData.observe(this, usersObserver)
    }

    /**
     * startUserLoad receives the activity as a parameter because the companion object has no
     * instance of its own.
     */
    companion object {
        /**
         * Loads the saved users for the given activity.
         */
        private fun startUserLoad(activity: SplashScreenActivity) {
            activity.loadUsersAndRoute()
        }
    }

    private val termsRequestCode = 1

    private val gdprRequestCode = 2

    /**
     * Base splash delay in milliseconds; scheduleNavigation adds 500 to it for users who have
     * finished the intro.
     */
    private val splashDelayMillis = 1000
}
