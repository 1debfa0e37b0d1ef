package mic.app.gastosdiarios_clasico.dropbox

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.dropbox.core.DbxException
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.oauth.DbxCredential
import java.lang.ref.WeakReference
import java.util.Locale
import mic.app.gastosdiarios_clasico.R
import mic.app.gastosdiarios_clasico.utils.Functions
import mic.app.gastosdiarios_clasico.utils.Theme

/**
 * Activity that handles the Dropbox authentication process using OAuth 2.0 PKCE flow.
 *
 * This activity:
 * - Initiates the Dropbox OAuth 2.0 authorization flow
 * - Handles the authentication response from Dropbox
 * - Stores the Dropbox credentials in SharedPreferences
 * - Provides user feedback about the authentication process
 */
class ActivityDropboxAuth : AppCompatActivity() {

	/**
	 * Companion object containing constants and a reference to the current activity instance.
	 */
	companion object {
		private const val TAG = "DROPBOX_V7"
		private var activityReference: WeakReference<Activity?> = WeakReference(null)

		val instance: Activity?
			get() = activityReference.get()
	}

	// Properties
	private lateinit var preferences: SharedPreferences
	private lateinit var textMessage: TextView
	private var isFirstOpen = true

	/**
	 * Retrieves the Dropbox credential if available.
	 *
	 * @return DbxCredential if authentication was successful, null otherwise
	 */
	private fun getCredential(): DbxCredential? {
		return try {
			Auth.getDbxCredential()
		} catch (e: DbxException) {
			Log.d(TAG, "Error getting credential: ${e.message}")
			// A read error is treated like a missing credential, so handleAuthResponse resets the
			// stored settings.
			null
		}
	}

	/**
	 * Processes the authentication response from Dropbox.
	 * Stores the credential if authentication was successful,
	 * or displays an error message if it failed.
	 */
	private fun handleAuthResponse() {
		Log.i(TAG, "handleAuthResponse()")
		val credential = getCredential()

		if (credential != null) {
			// Authentication successful
			textMessage.text = getString(R.string.message_drive_01)

			// Save Dropbox credential and mark Dropbox as connected
			preferences.edit {
				// The credential is stored as its toString() text; anything that reads it must
				// accept that same form.
				putString("DROPBOX_CREDENTIAL", credential.toString())
				// 1 marks Dropbox as connected, and the failure path writes 0.
				putInt("dropbox", 1)
				putBoolean("dropbox_continue", true)
			}
		} else {
			// Authentication failed
			textMessage.text = getString(R.string.message_error_try_again)

			// Reset Dropbox settings
			preferences.edit {
				putInt("dropbox", 0)
				putBoolean("dropbox_continue", false)
			}
		}
	}

	/**
	 * Initiates the Dropbox OAuth 2.0 PKCE authorization flow.
	 * Creates a request configuration with the app name and user locale,
	 * then opens the Dropbox authorization page.
	 */
	private fun startDropboxAuth() {
		Log.i(TAG, "startDropboxAuth()")
		try {
			val requestConfig = DbxRequestConfig
				.newBuilder(getString(R.string.app_name))
				.withUserLocale(Locale.getDefault().toString())
				.build()

			// The result does not return here. It is read in onResume once the user comes back.
			Auth.startOAuth2PKCE(
				this,
				"YOUR_DROPBOX_APP_KEY",
				requestConfig
			)
		} catch (ex: DbxException) {
			Log.e(TAG, "Error: ${ex.message}")
			// The exception message is appended so the cause is visible on screen.
			textMessage.text = "${getString(R.string.message_error_try_again)}\n\n(${ex.message})"
		}
	}

	/**
	 * Called when the activity is first created.
	 * Initializes the UI, sets up the theme, and starts the authentication process.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_dropbox_auth)

		preferences = Functions(this@ActivityDropboxAuth).getSharedPreferences()
		// The weak reference lets other code reach this activity through instance without keeping
		// it alive after it is destroyed.
		activityReference = WeakReference(this@ActivityDropboxAuth)

		// Apply theme configuration
		val theme = Theme(this@ActivityDropboxAuth, window.decorView.findViewById(android.R.id.content))

		theme.setLayoutMain(R.id.layoutMain)

		theme.setTextView(R.id.textTitle)

		textMessage = theme.setTextView(R.id.textMessage)

		// Event handler for close button
		theme.setButton(R.id.buttonClose)
			.setOnClickListener { finish() }

		// Start the authentication process
		startDropboxAuth()
	}

	/**
	 * Called when the activity is resumed.
	 * Processes the authentication response when the activity is resumed
	 * after the user returns from the Dropbox authorization page.
	 */
	override fun onResume() {
		super.onResume()
		Log.i(TAG, "onResume()")
		// Process authentication response when activity is resumed
		if (isFirstOpen) {
			// The first resume follows onCreate straight away, before the user has returned from
			// Dropbox. Handling it then would find no credential and reset the stored settings to
			// disconnected.
			isFirstOpen = false
		} else {
			// Every later resume handles the response, including a return where the user
			// cancelled, which stores the disconnected state.
			handleAuthResponse()
		}
	}
}
