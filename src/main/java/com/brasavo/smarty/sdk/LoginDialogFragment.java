/*
 * Shows a dialog that asks for a user name and password, logs the current account out, then logs
 * in with the entered values. The OK and Cancel handlers are attached to the button views once the
 * dialog is shown, so tapping OK doesn't close the dialog; it stays open behind a progress dialog
 * until login succeeds, logout fails or the connection drops. Between onStart and onStop it
 * registers connection and authentication listeners with Smarty and adds an ImpatientVoter to the
 * autologin voting, which votes true after a successful login. A failed login shows a toast with
 * the error and leaves the dialog open for another try.
 */
package com.brasavo.smarty.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

public class LoginDialogFragment extends DialogFragment {

    private Smarty smarty;
    private UserAccountManager userAccountManager;
    private UnanimousVoting autologinVoting;
    private ErrorPrinter errorPrinter;

    private EditText inputUserName;
    private EditText inputPassword;
    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;
    private DialogPresenter dialogPresenter;

    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UnanimousVoting.ImpatientVoter loginDialogVoter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners are created once and kept, so onStop can remove the same instances that
        // onStart adds, across repeated start and stop cycles.
        smarty = SmartyProvider.getInstance().getSmarty();
        errorPrinter = new ErrorPrinter(getActivity());
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(getString(R.string.smarty__login__text_title));

        // The view is inflated against this FrameLayout so its layout parameters are resolved, and
        // then added to it, since inflation doesn't attach it.
        FrameLayout frameLayout = new FrameLayout(builder.getContext());
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflateView(inflater, frameLayout);
        frameLayout.addView(view);
        builder.setView(frameLayout);

        final AlertDialog dialog = builder.create();
        // The empty listeners only create the buttons. The real handlers are set in onShow,
        // because an AlertDialog button dismisses the dialog when its own click listener runs.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, which is why this is
                // done in the show listener.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onOKClick();
                    }
                });

                button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onCancelClick();
                    }
                });
            }
        });

        dialogPresenter = new DialogPresenter();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.smarty__common__dialog__text_sending));
        // Not cancelable, so the user can't close the progress dialog while logout and login are
        // still running.
        progressDialog.setCancelable(false);

        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
        errorDialogBuilder.setTitle(getString(R.string.smarty__common__dialog__title_error));
        errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
        errorDialog = errorDialogBuilder.create();

        return dialog;
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        // The inputs are kept in fields because getLogin and getPassword read them later, from the
        // network callbacks.
        View res = inflater.inflate(R.layout.smarty_dialog_login, container, false);

        inputUserName = (EditText) res.findViewById(R.id.smarty__dialog_login__input_user_name);
        inputPassword = (EditText) res.findViewById(R.id.smarty__dialog_login__input_password);

        return res;
    }

    @Override
    public void onStart() {
        super.onStart();

        userAccountManager = smarty.getUserAccountManager();
        autologinVoting = smarty.getAutologinVoting();
        // ImpatientVoter is an inner class of UnanimousVoting, so it is created through the voting
        // instance, here with false.
        loginDialogVoter = autologinVoting.new ImpatientVoter(false);
        autologinVoting.addVoter(loginDialogVoter);

        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
    }

    @Override
    public void onStop() {
        // Reverses onStart in the same pairs, then clears the fields so a later start picks up
        // fresh ones from Smarty.
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);

        autologinVoting.removeVoter(loginDialogVoter);
        loginDialogVoter = null;

        userAccountManager = null;
        autologinVoting = null;

        super.onStop();
    }

    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnectionLost(Smarty smarty) {
                // A lost connection closes any progress dialog and the login dialog, since neither
                // request can finish.
                dialogPresenter.dismiss();
                dismiss();
            }

            @Override
            public void onConnection(Smarty smarty) {
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
            }
        };
    }

    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }

            @Override
            public void onLogout(Smarty smarty) {
            }
        };
    }


    private void onOKClick() {
        logoutAndLogin();
    }

    private void onCancelClick() {
        dismiss();
    }

    /**
     * Runs as a chain: show progress, log out, then log in with the current field values and
     * Smarty's zone name. Login success votes true and closes everything, login failure keeps the
     * dialog and shows a toast, and logout failure closes everything without trying to log in.
     */
    private void logoutAndLogin() {
        dialogPresenter.show(progressDialog);
        // The callbacks may come after onStop has cleared these fields, so they use these copies.
        final UserAccountManager userAccountManager = this.userAccountManager;
        final UnanimousVoting.ImpatientVoter loginDialogVoter = this.loginDialogVoter;

        userAccountManager.logout(new LogoutRequest.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // The credentials are read from the inputs only after logout succeeds, not at the
                // moment OK was tapped.
                userAccountManager.login(getLogin(), getPassword(),
                        smarty.getZoneName(), new LoginRequest.OnLoginListener() {
                            @Override
                            public void onLoginSuccess(String userName) {
                                // notify autologin voting
                                loginDialogVoter.setVote(true);
                                // stop progress and close dialog
                                dialogPresenter.dismiss();
                                // dismissAllowingStateLoss is used because the callback can arrive
                                // after the activity has saved its state, when a plain dismiss
                                // would throw.
                                LoginDialogFragment.this.dismissAllowingStateLoss();
                            }

                            @Override
                            public void onLoginFailed(Error error) {
                                // stop progress
                                dialogPresenter.dismiss();
                                Toast.makeText(getActivity(), errorPrinter.print(error), Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void onLogoutFailed() {
                // stop progress and close dialog
                dialogPresenter.dismiss();
                LoginDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    private String getLogin() {
        return inputUserName.getText().toString();
    }

    private String getPassword() {
        return inputPassword.getText().toString();
    }
}
