/*
 * First intro screen: the user picks a default currency and signs in with Google, and the account
 * email is then checked on the server for a license. onCreateView seeds the currency table if it
 * is empty and selects USD. The Google button calls signInGoogle, which shows a loading dialog and
 * starts the sign-in through requestSignInGoogle. handleSignInResult passes the email to
 * requestSearchLicense, whose server callback handleLicenseSearchResult either shows the purchased
 * state and a dialog that saves preferences and opens ActivityMain, or falls back to doSomething.
 * The dialogLoading field is shared by both loading phases.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.server.RequestLicense;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

public class FragmentIntro01 extends Fragment {

    private static final String TAG = "FRAGMENT_INTRO";

    /**
     * Set in onAttach and used by every later method, so nothing here works before the fragment is
     * attached.
     */
    private Context context;
    private Activity activity;

    /**
     * Assigned in onCreateView; setCurrency and showDialogCurrencies need it, so they must not run
     * before the view is created.
     */
    private Database database;
    /**
     * Shared by the found, not-found and error dialogs; showDialogCurrencies builds its own
     * instance instead.
     */
    private CustomDialog customDialog;
    /**
     * Holds whichever loading dialog is current: the Google one from signInGoogle or the email one
     * from showDialogLoading.
     */
    private DialogLoading dialogLoading;

    private TextView spinnerCurrency;
    private Button buttonGoogle, buttonHuawei;

    private TextView textMessage01, textMessage02, textEmail;

    public FragmentIntro01(){
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity)context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro_01, container, false);

        customDialog = new CustomDialog(context);
        database = new Database(context);

        // Currencies are seeded only when the table has no rows, so reopening this screen does not
        // insert them twice.
        if(database.isTableEmpty("table_currencies")){
            database.createCurrencies();
        }

        spinnerCurrency = view.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.setOnClickListener(v -> showDialogCurrencies());

        buttonGoogle = view.findViewById(R.id.buttonGoogle);
        buttonHuawei = view.findViewById(R.id.buttonHuawei);
        textMessage01 = view.findViewById(R.id.textMessage01);
        textMessage02 = view.findViewById(R.id.textMessage02);
        textEmail = view.findViewById(R.id.textEmail);

        // The email label and Huawei button stay hidden; handleLicenseSearchResult shows the email
        // once a license is found.
        textEmail.setVisibility(View.GONE);
        buttonHuawei.setVisibility(View.GONE);

        buttonGoogle.setOnClickListener(v -> signInGoogle());

        // Each time the view is created, USD is written to the database as the selected currency.
        setCurrency("USD");

        return view;
    }

    /**
     * Se marca o desmarca la divisa en el objeto Database
     * @param isoCode Nombre en iso de la divisa
     */
    public void setCurrency(String isoCode){
        // Every selection is cleared before the new one is stored, so only one currency stays
        // marked; the label is updated last to match the database.
        database.unSelectAllCurrencies();
        database.updateCurrencyAccounts(isoCode);
        database.setISOCode(isoCode);
        spinnerCurrency.setText(isoCode);
    }

    /**
     * Se muestra el dialog con el listado de las divisas.
     */
    void showDialogCurrencies(){

        CustomDialog customDialog = new CustomDialog(context);

        List<ModelCurrency> mList = database.getListRowCurrencies("USD");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listCurrencies = customDialog.setListViewDialog(R.id.listView);
        listCurrencies.setAdapter(new AdapterCurrencies(context, mList));
        // Tapping a row routes through setCurrency; for example, choosing the EUR row clears all
        // marks, stores EUR, shows "EUR" on the label, and closes the list.
        listCurrencies.setOnItemClickListener((adapterView, view, position, id) -> {
            setCurrency(mList.get(position).getIsoCode());
            dialog.dismiss();
        });
    }

    /**
     * La cuenta de correo ya tiene una licencia pagada e investigada desde el servidor
     * @param idEmail Correo electrónico de la cuenta.
     */
    private void showDialogFound(final String idEmail){

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);
        // The dialog cannot be cancelled, so its close button is the only exit, and that button
        // always saves preferences and opens the main activity.
        dialog.setCancelable(false);

        TextView textLine01 = customDialog.setTextDialog(R.id.text1);
        TextView textLine02 = customDialog.setTextDialog(R.id.text2);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // text1 is left with whatever text the layout gives it.
        textLine02.setText(R.string.message_found_01);
        textEmail.setText(idEmail);

        buttonClose.setOnClickListener(v -> dismissFoundAndStart(dialog, v));
    }

    /**
     * Mensaje mostrado cuando no se encuentra el correo buscado.
     * @param idEmail El correo utilizado para la búsqueda.
     */
    private void showDialogNotFound(String idEmail){
        // Three lines: the not-found text, the searched email, and the version text followed by "
        // 2".
        String a1 = getString(R.string.message_not_found_email) + "\n"
                    + idEmail + "\n" + getString(R.string.message_for_version) + " 2";
        String a2 = getString(R.string.license_text_help) + "\n" + getString(R.string.support_email);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
        dialog.setCancelable(false);

        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(a1);
        textLine2.setText(a2);

        buttonOk.setText(R.string.button_ok);
        // OK only closes the dialog, so the user stays on this screen and can try to sign in
        // again.
        buttonOk.setOnClickListener(v -> dismissNotFound(dialog, v));
    }

    /**
     * Mostrar el dialogo de carga.
     */
    private void showDialogLoading(String idEmail){
        // Replaces the reference to the Google loading dialog, which handleSignInResult has
        // already dismissed.
        dialogLoading = DialogLoading.initEmail(context, idEmail);
        dialogLoading.show(getParentFragmentManager(), "");
    }

    /**
     * Ocultar el dialogo de carga.
     */
    private void hideDialogLoading(){
        // Null check covers calls made before any loading dialog was shown.
        if(dialogLoading!=null) dialogLoading.dismiss();
    }

    /**
     * Solicitar la comprobación de la licencia con el correo.
     */
    private void requestSearchLicense(String idEmail){

        PurchaseManager purchaseManager = new PurchaseManager(context);
        // The email is stored before the search starts, whatever the search result turns out to
        // be.
        purchaseManager.setUserEmail(idEmail);

        Log.i(TAG, "requestSearchLicense(): " + idEmail);

        showDialogLoading(idEmail);

        RequestLicense requestLicense = new RequestLicense(context);
        // The same email is forwarded to the callback so the result handler can show and save it.
        requestLicense.search(idEmail, (found, message) -> handleLicenseSearchResult(idEmail, found, message));
    }

    /**
     * Guardar las preferencias del primer uso.
     */
    private void savePreferences(){
        // Mode 0 is Context.MODE_PRIVATE. first_open false marks the intro as done; each value is
        // written with its own apply.
        SharedPreferences sharedPreferences = context.getSharedPreferences("store_values", 0);
        sharedPreferences.edit().putBoolean("first_open", false).apply();
        sharedPreferences.edit().putBoolean("tour_add_expense", false).apply();
        sharedPreferences.edit().putString("is_screen_pro", "si").apply();
    }

    /**
     * Guardar el correo para las copia de seguridad.
     */
    private void saveEmailForBackups(String idEmail){
        Functions functions = new Functions(context);
        // The backup email goes to the preferences returned by Functions, not to the
        // "store_values" file used by savePreferences.
        SharedPreferences sharedPreferences = functions.getSharedPreferences();
        sharedPreferences.edit().putString("backup_email", idEmail).apply();
    }

    /**
     * Abrir la actividad principal del programa.
     */
    private void startActivityMain(){
        // Runs 1000 ms later on the main thread; IllegalStateException is caught and logged
        // because the fragment may no longer be attached when startActivity runs.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Intent intent = new Intent(activity, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.finish();
            } catch (IllegalStateException e) {
                Log.i(TAG, "error: " + e.getMessage());
            }
        }, 1000L);
    }

    /**
     * Sin licencia en el servidor: si existe el paquete de licencia válido se abre su registro,
     * si no existe se avisa que no se encontró el correo.
     */
    private void doSomething(final String idEmail){
        // A license package that exists and is valid opens ActivityLicenseRegister with a slide-in
        // animation; if the package does not exist, the not-found dialog is shown.
        Functions functions = new Functions(context);
        if(functions.existPackageLicence()){
            if(functions.isValidLicense()){
                Activity activity = (Activity)context;
                startActivity(new Intent(activity, ActivityLicenseRegister.class));
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
            }
        } else {
            showDialogNotFound(idEmail);
        }
    }

    /**
     * Iniciar la autentificación con el correo de Google.
     *
     * @see #requestSignInGoogle
     */
    void signInGoogle(){
        Log.i(TAG, "signInWithGoogle()");
        // Shown before the sign-in intent starts; handleSignInResult dismisses it first, whatever
        // the result.
        dialogLoading = DialogLoading.initGoogle(context, "");
        dialogLoading.show(getParentFragmentManager(), "");

        // requestEmail is needed so that the returned account carries the email used for the
        // license search.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        requestSignInGoogle.launch(signInIntent);
    }

    /**
     * Información sobre la autentificación de Google.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleSignInResult);

    private void handleSignInResult(ActivityResult result) {
    // The Task returned from this call is always completed, no need to attach
    // a listener.
        hideDialogLoading();
        // Any result other than RESULT_OK, such as the user backing out, only closes the loading
        // dialog.
        if(result.getResultCode() == Activity.RESULT_OK) {
        Intent intent = result.getData();
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            final GoogleSignInAccount account = task.getResult(ApiException.class);
            // A null account shows the empty-email error instead of starting a search.
            if(account!=null) {
                requestSearchLicense(account.getEmail());
            } else {
                String a6 = getString(R.string.message_empty_email);
                showDialogMessageError(a6);
            }
        } catch (ApiException e) {
            // Sign-in failures are logged and shown to the user as a long toast with the exception
            // message.
            Log.e(TAG, "onActivityResult(): " + e.getMessage());
            Toast message = Toast.makeText(context, "onActivityResult(): "
                    + e.getMessage(), Toast.LENGTH_LONG);
            message.show();
        }
    }
}

    private void dismissFoundAndStart(Dialog dialog, View view) {
        // The dialog is dismissed, then the first-run flags are saved, then the main activity is
        // scheduled to open.
        dialog.dismiss();
        savePreferences();
        startActivityMain();
    }

    public void handleLicenseSearchResult(String idEmail, boolean found, String message) {
        // The email loading dialog is dismissed before either branch runs.
        dialogLoading.dismiss();
        if(found) {
            // On success the intro switches to its purchased state: new messages, the email shown,
            // both sign-in buttons hidden.
            textMessage01.setText(R.string.promo_bought_02);
            textMessage02.setText(R.string.message_found_01);

            textEmail.setText(idEmail);
            textEmail.setVisibility(View.VISIBLE);

            buttonGoogle.setVisibility(View.GONE);
            buttonHuawei.setVisibility(View.GONE);
            saveEmailForBackups(idEmail);
            showDialogFound(idEmail);
        } else {
            doSomething(idEmail);
        }
    }

    private static void dismissNotFound(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Mensaje de error.
     *
     * @param message Mensaje a mostrar.
     */
    private void showDialogMessageError(String message){
        // The title is the try-again string resource; the given text fills the body of the
        // attention layout.
        customDialog.showDialog(
                R.string.message_error_try_again, message,
                R.layout.dialog_attention);
    }


}
