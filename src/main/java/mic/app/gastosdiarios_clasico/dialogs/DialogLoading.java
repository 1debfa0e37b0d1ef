/*
 * Shows a logo, a title, an account address, a progress bar and a message, and cannot be cancelled
 * by back or by an outside touch. A caller builds it through one of the init factories and shows
 * it. While the work goes on, the caller uses setMessage; at the end it calls setMessageFinal,
 * which hides the progress and shows the close button. The fields are copied into the saved state
 * bundle, so a recreated dialog shows the same stage.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Progress shown while a service (backup server, Google or e-mail) works for the given account.
 * setMessage changes the line under the progress; setMessageFinal ends the progress, shows the
 * outcome and lets the user close the dialog. Messages set before the view exists are shown when
 * it is created.
 */
public class DialogLoading extends DialogFragment {

    /**
     * Drawable and string resource ids; 0 leaves the layout's own image or title.
     */
    private int logo;
    private int title;
    private String email = "";
    private String message = "";
    /**
     * Once this is true the progress is over and only the close button remains; nothing sets it
     * back.
     */
    private boolean isFinal;

    private ProgressBar progressBar;
    private TextView textMessage;
    private Button buttonClose;

    public DialogLoading() {
        // Required empty public constructor
    }

    /**
     * The message id is resolved to text here, so setMessage can later replace it with plain
     * strings. Because the dialog is not cancellable, closing waits for the close button.
     */
    private static DialogLoading init(Context context, int logo, int title, String email, int message) {
        DialogLoading dialog = new DialogLoading();
        dialog.logo = logo;
        dialog.title = title;
        dialog.email = email == null ? "" : email;
        dialog.message = context.getString(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static DialogLoading initServer(Context context, String email, int message) {
        return init(context, R.drawable.server_medium, R.string.server, email, message);
    }

    public static DialogLoading initGoogle(Context context, String email) {
        return init(context, R.drawable.drive_medium, R.string.dialog_loading_google, email, R.string.message_progress_07);
    }

    public static DialogLoading initEmail(Context context, String email) {
        return init(context, R.drawable.email_medium, R.string.email, email, R.string.message_progress_07);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores what onSaveInstanceState stored, replacing the empty defaults a recreated
        // fragment starts with.
        if (savedInstanceState != null) {
            logo = savedInstanceState.getInt("logo");
            title = savedInstanceState.getInt("title");
            email = savedInstanceState.getString("email", "");
            message = savedInstanceState.getString("message", "");
            isFinal = savedInstanceState.getBoolean("isFinal");
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        Theme theme = new Theme(requireContext(), view);
        theme.setDialogLinearLayout(R.id.layoutMain);

        ImageView imageLogo = view.findViewById(R.id.imageLogo);
        TextView textTitle = theme.setTitleDialog(R.id.textTitle);
        TextView textEmail = theme.setTextDialog(R.id.textEmail);
        progressBar = view.findViewById(R.id.progressAction);
        textMessage = theme.setTextDialog(R.id.textMessage);
        buttonClose = theme.setButtonDialog(R.id.buttonClose);

        if (logo != 0) {
            imageLogo.setImageResource(logo);
        }
        if (title != 0) {
            textTitle.setText(title);
        }
        textEmail.setText(email);
        // Without an account address the line is hidden.
        textEmail.setVisibility(email.isEmpty() ? View.GONE : View.VISIBLE);
        buttonClose.setOnClickListener(v -> dismiss());
        update();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("logo", logo);
        outState.putInt("title", title);
        outState.putString("email", email);
        outState.putString("message", message);
        outState.putBoolean("isFinal", isFinal);
    }

    /**
     * Before onCreateView the views are still null and the call returns; the values wait in the
     * fields and onCreateView applies them. The progress bar and the close button are always shown
     * one at a time.
     */
    private void update() {
        if (textMessage == null) {
            return;
        }
        textMessage.setText(message);
        progressBar.setVisibility(isFinal ? View.GONE : View.VISIBLE);
        buttonClose.setVisibility(isFinal ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        this.message = message;
        update();
    }

    /**
     * Ends the progress; after this the close button is the only way out.
     */
    public void setMessageFinal(String message) {
        this.message = message;
        this.isFinal = true;
        update();
    }
}
