/*
 * Lets the signed-in user enter a new email address and submit it as a profile update.
 * onCreateView takes the user from the hosting MainActivity and binds the input and the save
 * button. Pressing the button runs attemptEmailChange, which validates the text and calls
 * changeEmail only when the checks pass. changeEmail sets the new address on a user object, sends
 * the whole user with the token from preferences, and on success stores it in preferences and
 * shows a confirmation dialog. A rejected or failed call shows an error dialog, and the field
 * keeps its text.
 */
package com.solvarix.takeaway;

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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChangeEmailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangeEmailFragment extends Fragment {
    private EditText newEmailEditText;
    private CircleButton saveEmailChangeButton;
    /**
     * Holds the address passed as the old email; replaced by the updated user after a successful
     * save.
     */
    private User currentUser;

    public ChangeEmailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment ChangeEmailFragment.
     */
    public static ChangeEmailFragment newInstance() {
        ChangeEmailFragment fragment = new ChangeEmailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and hides the order action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_change_email, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_change_email));

        currentUser = ((MainActivity) getActivity()).getSignedInUser();
        initUi(inflatedView);
        configureUi();
        return inflatedView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.toolbar_order);
        menuItem.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    private void initUi(View inflatedView) {
        newEmailEditText = (EditText) inflatedView.findViewById(R.id.new_email_edittext);
        saveEmailChangeButton = (CircleButton) inflatedView.findViewById(R.id.save_email_change_button);
    }

    private void configureUi() {
        saveEmailChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeEmailFragment.this.attemptEmailChange();
            }
        });
    }

    private void attemptEmailChange() {
        // Clears any error from an earlier attempt before checking again.
        newEmailEditText.setError(null);
        String email = newEmailEditText.getText().toString();
        boolean cancel = false;
        // With a single input, focus always returns to the email field when a check fails.
        View focusView = newEmailEditText;
        // The emptiness check comes first, so an empty field gets the required-field message and
        // never the invalid-email one.
        if (TextUtils.isEmpty(email)) {
            newEmailEditText.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (!isEmailValid(email)) {
            newEmailEditText.setError(getString(R.string.error_invalid_email));
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Reached only when both checks pass; the trimmed-free text is sent exactly as typed.
            changeEmail(currentUser.getEmail(), email);
        }
    }

    /**
     * The only rule is that an '@' is present, for example "a@" passes and "user.example.com"
     * fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");

    }

    private void changeEmail(String oldEmail, String newEmail){
        // The email is set on this object before the request is sent, and the whole object becomes
        // the request body.
        final User user = ((MainActivity) getActivity()).getSignedInUser();
        user.setEmail(newEmail);
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        // Uses an empty token when none is stored in preferences.
        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        service.updateUserProfile(token, user).enqueue(new Callback<UserEndpoint>() {
            @Override
            public void onResponse(Call<UserEndpoint> call, Response<UserEndpoint> response) {
                // Exceptions while handling the response, such as a null context after detaching,
                // are printed and no dialog is shown.
                try {
                    // Success needs a 2xx status and a body reporting success; anything else falls
                    // to the error dialog.
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        User.saveUserToPreferences(getContext(), user);
                        // Later attempts pass this updated address as the old email.
                        currentUser = user;
                        // Confirmation dialog with a title and an empty message.
                        Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.change_user_data_title), "").show();
                    } else {
                        Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.error), getString(R.string.change_user_data_error_message)).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<UserEndpoint> call, Throwable t) {
                // Network or conversion failures show the same error dialog as a rejected update.
                try {
                    t.printStackTrace();
                    Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.error), getString(R.string.change_user_data_error_message)).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

}
