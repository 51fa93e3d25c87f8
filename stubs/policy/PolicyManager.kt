// Replacement for the play_policy consent library's PolicyManager (the library itself is not
// served): the disclaimer and the GDPR consent are asked in plain dialogs, the answers are kept in
// SharedPreferences, and each answer goes to the listener as 201 accept, 202 quit or 203 pro
// (request 1 = disclaimer, 2 = GDPR consent).
package policy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import com.tellavio.library.play_policy.Language
import com.tellavio.library.play_policy.PolicyProvider
import com.tellavio.library.play_policy.PolicyType

class PolicyManager private constructor(context: Context, private val types: List<PolicyType>) {

    interface PolicyListener {
        fun onPolicyCheckPassed()
        fun onPolicyCheckFailed()
    }

    interface ConsentListener {
        fun onResult(requestCode: Int, resultCode: Int)
    }

    class ConsentInfo(private val consentGiven: Boolean) {
        fun isConsentGiven(): Boolean = consentGiven
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private var providers: List<PolicyProvider> = emptyList()
    private var privacyPolicy = ""
    private var termsOfUse = ""
    private var description = ""
    private var cancelable = false
    private var proPackageName: String? = null

    fun setProviders(vararg providers: PolicyProvider): PolicyManager =
        apply { this.providers = providers.toList() }

    fun setPrivacyPolicy(title: String, url: String): PolicyManager =
        apply { privacyPolicy = "${title.ifEmpty { "Privacy policy" }}: $url" }

    fun setDescription(description: String): PolicyManager =
        apply { this.description = description }

    fun setTermsOfUse(title: String, url: String): PolicyManager =
        apply { termsOfUse = "${title.ifEmpty { "Terms of use" }}: $url" }

    // The replacement's dialogs are in English only.
    fun setLanguages(vararg languages: Language): PolicyManager = this

    // The replacement has no other settings to fill in.
    fun setDefaults(): PolicyManager = this

    fun setCancelable(cancelable: Boolean): PolicyManager = apply { this.cancelable = cancelable }

    fun setProPackageName(packageName: String): PolicyManager =
        apply { proPackageName = packageName }

    private fun isStored(type: PolicyType) = prefs.getBoolean(type.name, false)

    /**
     * Stores the answer (a quit or pro answer leaves the policy unaccepted) and reports it.
     */
    private fun answer(type: PolicyType, resultCode: Int, listener: ConsentListener?) {
        prefs.edit().putBoolean(type.name, resultCode == ACCEPT).apply()
        listener?.onResult(if (type == PolicyType.DISCLAIMER) 1 else 2, resultCode)
    }

    private fun showDialog(activity: Activity, type: PolicyType, listener: ConsentListener?) {
        val builder = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnCancelListener { answer(type, QUIT, listener) }
            .setPositiveButton("Accept") { _, _ -> answer(type, ACCEPT, listener) }
            .setNegativeButton("Quit") { _, _ -> answer(type, QUIT, listener) }
        if (type == PolicyType.DISCLAIMER) {
            builder.setTitle("Disclaimer")
                .setMessage(listOf(description, termsOfUse).joinToString("\n\n"))
        } else {
            val partners = providers.joinToString { it.label }
            builder.setTitle("Your data")
                .setMessage("This app and its partners ($partners) use data about your use of " +
                        "the app to show ads and to improve it.\n\n$privacyPolicy")
            if (proPackageName != null) {
                builder.setNeutralButton("Pro version") { _, _ -> answer(type, PRO, listener) }
            }
        }
        builder.show()
    }

    companion object {
        private const val PREFERENCES_NAME = "play_policy"
        private const val ACCEPT = 201
        private const val QUIT = 202
        private const val PRO = 203

        private var instance: PolicyManager? = null

        private fun get(): PolicyManager =
            checkNotNull(instance) { "PolicyManager.init must run first" }

        fun init(context: Context, vararg types: PolicyType): PolicyManager =
            PolicyManager(context.applicationContext, types.toList()).also { instance = it }

        fun isAccepted(type: PolicyType): Boolean = get().isStored(type)

        fun getConsentInfo(): ConsentInfo = ConsentInfo(get().isStored(PolicyType.GDPR))

        /**
         * Passes when every policy is accepted. Otherwise an unaccepted disclaimer is shown (its
         * answer goes to the listener if it is also a ConsentListener), and a missing GDPR
         * consent fails the check, so the caller can ask for it with showGdprConsent.
         */
        fun showPolicy(activity: Activity, listener: PolicyListener) {
            val manager = get()
            val pending = manager.types.firstOrNull { !manager.isStored(it) }
            when (pending) {
                null -> listener.onPolicyCheckPassed()
                PolicyType.DISCLAIMER ->
                    manager.showDialog(activity, pending, listener as? ConsentListener)
                PolicyType.GDPR -> listener.onPolicyCheckFailed()
            }
        }

        fun showGdprConsent(activity: Activity, listener: ConsentListener) {
            get().showDialog(activity, PolicyType.GDPR, listener)
        }
    }
}
