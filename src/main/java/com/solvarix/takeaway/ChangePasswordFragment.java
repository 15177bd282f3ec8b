/*
 * Lets the signed-in user change their password. The save button runs client-side checks; if they
 * pass, the form is swapped for a progress spinner and the current and new passwords are sent with
 * the stored token to the update-password endpoint. The asynchronous reply shows either a
 * confirmation dialog, whose OK pops this fragment off the back stack, or an error dialog, and in
 * both cases brings the form back. The host must be a MainActivity with a support action bar,
 * because the fragment casts to both.
 */
package com.solvarix.takeaway;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import at.markushi.ui.CircleButton;

import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.UserEndpoint;
import com.solvarix.takeaway.entities.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {

    /**
     * Signed-in user read from the host when the view is built; changePassword reads the user from
     * the activity again rather than using this field.
     */
    private User currentUser;

    private View mProgressView;
    private View mChangePasswordView;
    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmNewPasswordEditText;
    private CircleButton savePasswordChangeButton;

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called, which hides the order item while this
        // screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_change_password, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_change_password));
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        currentUser = ((MainActivity)getActivity()).getSignedInUser();
        // initUi must run before configureUi, because configureUi attaches the click listener to
        // the button that initUi finds.
        initUi(inflatedView);
        configureUi();
        return inflatedView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.toolbar_order);
        // The host's menu must contain toolbar_order for this item to be found and hidden.
        menuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    private void initUi(View inflatedView) {
        mProgressView = inflatedView.findViewById(R.id.change_password_progress);
        mChangePasswordView = inflatedView.findViewById(R.id.change_password_form);
        currentPasswordEditText =  (EditText) inflatedView.findViewById(R.id.current_password_edittext);
        newPasswordEditText =  (EditText) inflatedView.findViewById(R.id.new_password_edittext);
        confirmNewPasswordEditText =  (EditText) inflatedView.findViewById(R.id.confirm_new_password_edittext);
        savePasswordChangeButton = (CircleButton) inflatedView.findViewById(R.id.save_password_change_button);
    }

    private void configureUi(){
        savePasswordChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
            }
        });
    }

    private void attemptChangePassword() {
        // Reset errors.
        currentPasswordEditText.setError(null);
        newPasswordEditText.setError(null);
        confirmNewPasswordEditText.setError(null);

        // Store values at the time of the change password attempt.
        String currentPassword = currentPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmNewPassword = confirmNewPasswordEditText.getText().toString();

        // cancel records whether any check failed. Each failing check overwrites focusView, so the
        // last failing field in check order gets focus. For example, an empty current password
        // plus a mismatched confirmation marks both fields and focuses the confirmation.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordEditText.setError(getString(R.string.error_no_password));
            focusView = currentPasswordEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordEditText.setError(getString(R.string.error_no_password));
            focusView = newPasswordEditText;
            cancel = true;
        }
        // Skips empty input, so an empty new password gets only the no-password message and never
        // both messages.
        if (!TextUtils.isEmpty(newPassword) && !isPasswordValid(newPassword)) {
            newPasswordEditText.setError(getString(R.string.error_invalid_password));
            focusView = newPasswordEditText;
            cancel = true;
        }
        // Also runs when the new password is empty, so an empty new password with a filled
        // confirmation marks both fields.
        if(!newPassword.equals(confirmNewPassword)){
            confirmNewPasswordEditText.setError(getString(R.string.error_invalid_password_no_match));
            focusView = confirmNewPasswordEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt change password
            // and focus the last form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user changePassword.
            showProgress(true);
            // The spinner is shown before the request, and both callbacks in changePassword hide
            // it again.
            changePassword(currentPassword, newPassword);
        }
    }

    private boolean isPasswordValid(String password) {
        // Requires strictly more than 4 characters: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Shows the progress UI and hides the change password form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Alpha targets for the fades: 1 is fully opaque and 0 is transparent.
        final float shownAlpha = 1;
        final float hiddenAlpha = 0;
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and set again in onAnimationEnd, so each view ends in the
            // requested state after its fade completes.
            mChangePasswordView.setVisibility(show ? View.GONE : View.VISIBLE);
            mChangePasswordView.animate().setDuration(shortAnimTime).alpha(
                    show ? hiddenAlpha : shownAlpha).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mChangePasswordView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? shownAlpha : hiddenAlpha).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Below API 18 the views only toggle visibility, with no fade.
            mChangePasswordView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void changePassword(String oldPassword, String newPassword){
        // Create a retrofit service
        User user = ((MainActivity)getActivity()).getSignedInUser();
        // A fresh API proxy is built from the shared Retrofit instance held by MyApplication on
        // every attempt.
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        // The auth token from preferences goes into the request together with the user's id and
        // both passwords.
        Call<UserEndpoint> responseCall = service.updatePassword(token, user.getUserId(), oldPassword, newPassword);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views.
        responseCall.enqueue(new Callback<UserEndpoint>() {
            @Override
            public void onResponse(Call<UserEndpoint> call, final Response<UserEndpoint> response) {
                // A screen left while the request was in flight has no context for the dialogs.
                if (!isAdded()) return;
                // Success needs both a 2xx HTTP status and a body whose isSuccess flag is true.
                // The dialog text comes from the server's result code.
                if(response.isSuccessful() && response.body().isSuccess()){

                    AlertDialog.Builder dialog = Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.change_password_message_title), Utils.getMessageFromCode(getContext(), response.body().getCode()));
                    dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Returns to the previous screen once the user acknowledges the
                            // change.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
                    dialog.show();
                }
                else {
                    // Unsuccessful HTTP responses carry no body
                    String message = response.body() != null
                            ? Utils.getMessageFromCode(getContext(), response.body().getCode())
                            : getString(R.string.update_password_generic_error);
                    // The fields are not cleared, so the user can correct them and try again.
                    Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.error), message).show();
                }
                // Runs after either dialog is shown and brings the form back behind it.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<UserEndpoint> call, Throwable t) {
                // Logged before the isAdded check, so the failure is recorded even after the
                // screen is gone.
                t.printStackTrace();
                if (!isAdded()) return;
                Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.update_password_error_title), getString(R.string.update_password_generic_error)).show();
                showProgress(false);
            }
        });
    }
}
