/*
 * Shows the signed-in user's name, email and phone and lets the phone, first name and last name be
 * edited and saved. onCreateView takes the user from the hosting MainActivity, then initUi binds
 * the views and configureUi fills them and attaches the click handlers, in that order, because
 * configureUi dereferences both the views and the user. Saving copies the edited fields onto a
 * user object, sends it with a token read from preferences through an asynchronous Retrofit call,
 * and on success stores it in preferences and refills the screen. The host must be a MainActivity
 * with a support action bar, since both are cast without checks.
 */
package com.solvarix.takeaway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Use the {@link AccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountFragment extends Fragment {
    private TextView nameTextView;
    private TextView emailTextview;

    private ImageView userPhotoImageView;
    private CardView changePasswordCardView;

    private EditText editTextPhone;
    private EditText editTextName;
    private EditText editTextLastName;
    private CircleButton buttonSave;

    /**
     * User whose values fill the screen; replaced by the saved object after a successful update,
     * so configureUi then shows the new values.
     */
    private User currentUser;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu below is not called for this fragment and the order
        // action would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_account, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_account));

        // Must be set before configureUi, which reads its fields; the cast throws
        // ClassCastException if the host is not a MainActivity.
        currentUser = ((MainActivity) getActivity()).getSignedInUser();
        initUi(inflatedView);
        configureUi();

        return inflatedView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the order action while this screen is shown; the activity's menu is expected to
        // contain that item, since findItem returns null otherwise.
        MenuItem menuItem = menu.findItem(R.id.toolbar_order);
        menuItem.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }


    //region uiMethods
    private void initUi(View inflatedView) {
        nameTextView = (TextView) inflatedView.findViewById(R.id.name_textview);
        emailTextview = (TextView) inflatedView.findViewById(R.id.email_textview);
        userPhotoImageView = (ImageView) inflatedView.findViewById(R.id.user_photo_imageView);
        changePasswordCardView = (CardView) inflatedView.findViewById(R.id.card_view_password);
        editTextPhone = (EditText) inflatedView.findViewById(R.id.phone_edittext);
        editTextName = (EditText) inflatedView.findViewById(R.id.name_edittext);
        editTextLastName = (EditText) inflatedView.findViewById(R.id.last_name_edittext);
        buttonSave = (CircleButton) inflatedView.findViewById(R.id.save_button);
    }

    private void configureUi() {
        // The header shows only the first name, not the last name.
        nameTextView.setText(currentUser.getFirstName());
        emailTextview.setText(currentUser.getEmail());
        editTextPhone.setText(currentUser.getPhone());
        editTextName.setText(currentUser.getFirstName());
        editTextLastName.setText(currentUser.getLastName());

        // Opens the change-password screen in this container; addToBackStack(null) lets the back
        // button return to this profile screen.
        changePasswordCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance();

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, changePasswordFragment);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountFragment.this.attempToSaveData();

            }
        });
    }


    private void attempToSaveData() {
        final String phone = editTextPhone.getText().toString();
        final String name = editTextName.getText().toString();
        final String lastName = editTextLastName.getText().toString();
        // The setters below change this object before the server answers, and this object is what
        // is sent as the request body.
        final User user = ((MainActivity) getActivity()).getSignedInUser();
        user.setPhone(phone);
        user.setFirstName(name);
        user.setLastName(lastName);
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        //obtenemos el token de las preferencias

        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        Call<UserEndpoint> call = service.updateUserProfile(token, user);
        // enqueue returns at once, and the outcome arrives in one of the two callbacks below.
        call.enqueue(new Callback<UserEndpoint>() {
            @Override
            public void onResponse(Call<UserEndpoint> call, Response<UserEndpoint> response) {
                // Any exception in the handling, for example from getContext() returning null
                // after the fragment is detached, is only printed, and no dialog appears.
                try{
                // Success needs both a 2xx status and a body whose isSuccess is true; if the 2xx
                // body is null, the exception is caught below.
                if (response.isSuccessful() && response.body().isSuccess()) {

                    // Stores the user locally first, then calls configureUi again, which rewrites
                    // the fields and attaches new click listeners.
                    User.saveUserToPreferences(getContext(),user);
                    currentUser = user;
                    configureUi();

                    // Confirmation uses only the title with an empty message; the OK handler is
                    // empty, so pressing it just closes the dialog.
                    AlertDialog.Builder dialog = Utils.createDialogMessageWithAcceptButton(getContext(), AccountFragment.this.getString(R.string.change_user_data_title),"");
                    dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
                    dialog.show();

                } else {

                    Utils.createDialogMessageWithAcceptButton(getContext(), AccountFragment.this.getString(R.string.error), AccountFragment.this.getString(R.string.change_user_data_error_message)).show();

                }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<UserEndpoint> call, Throwable t) {
                // A network or conversion failure shows the same error dialog as a rejected
                // update.
                try {
                    t.printStackTrace();
                    Utils.createDialogMessageWithAcceptButton(getContext(), AccountFragment.this.getString(R.string.error), AccountFragment.this.getString(R.string.change_user_data_error_message)).show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }
    //endregion
}
