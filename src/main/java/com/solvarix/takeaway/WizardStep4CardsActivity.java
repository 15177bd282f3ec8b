/*
 * Shows the customer's saved payment cards for an order and turns the chosen card plus a typed
 * security code into a MercadoPago token, which goes back to the calling activity. onCreate reads
 * the order from the intent as JSON, builds the MercadoPago client with the shop's key and fetches
 * the customer's cards from the server. If the customer has no cards, it opens the MercadoPago
 * card vault instead, and the vault's result is forwarded as is. The listCards list is shared by
 * the adapter, the selection indexes and the purchase step. The selected card's type sets the CVV
 * image, text, length limit and submit rule.
 */
package com.solvarix.takeaway;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mercadopago.core.MercadoPago;
import com.mercadopago.exceptions.MPException;
import com.mercadopago.model.ApiException;
import com.mercadopago.model.DecorationPreference;
import com.mercadopago.model.SavedCardToken;
import com.mercadopago.model.Token;
import com.mercadopago.util.JsonUtil;
import com.solvarix.takeaway.adapters.ItemCardSelectAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.CustomerEndpoint;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.SimpleStringEndpoint;
import com.solvarix.takeaway.entities.Card;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class WizardStep4CardsActivity extends AppCompatActivity {

    /**
     * Parsed from the launching intent; obtainShopInfoFromExtra falls back to a new Order, so it
     * is not null once onCreate has run.
     */
    Order order;
    /**
     * Built in configureUI with the shop's key; confirmPurchase uses it to turn the saved card and
     * CVV into a token.
     */
    MercadoPago mercadoPago;
    /**
     * Kept from onCreateOptionsMenu so showDeleteIcon can toggle the delete item; showDeleteIcon
     * relies on it having been set.
     */
    Menu menu;
    /**
     * Same list instance the adapter holds; reloads clear and refill it in place so the adapter
     * keeps seeing it.
     */
    private List<Card> listCards;

    private Button submitButton;

    /**
     * Index in listCards of the card used for the purchase; a reload resets it to 0.
     */
    int itemSelected = 0;
    /**
     * Index of the card marked for deletion by a long press; -1 means none, as set after a reload
     * and by a plain tap.
     */
    int itemLongSelected = 0;
    boolean isCardLongSelected = false;

    WizardControl wizardControl;
    private RecyclerView recyclerView;
    private ItemCardSelectAdapter adapter;

    private EditText securityCode;

    private ImageView cVVImageCustom;
    private TextView cVVDescriptorCustom;

    /**
     * Card type whose digit count gates submitButton and caps the CVV field; configureUI starts it
     * as VISA.
     */
    Constants.TypeCard typeCardSelected;

    FloatingActionButton btnAddCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initUi must find the views and obtainShopInfoFromExtra must set order
        // before configureUI reads the shop key and getCardsFromUser reads the shop id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step4_cards);
        initToolbar();
        obtainShopInfoFromExtra();
        initUi();
        configureUI();
        getCardsFromUser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        // The delete item stays hidden until a long press marks a card.
        showDeleteIcon(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through home sets no result, so by the platform default the caller receives
        // RESULT_CANCELED.
        int id = item.getItemId();

        switch (id) {
            case R.id.toolbar_clear_items:
                confirmDeleteCardSelected();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the card vault activity
        if (requestCode == MercadoPago.CARD_VAULT_REQUEST_CODE) {
            // A new card needs no CVV step here: the vault's token and paymentMethod extras are
            // passed to the caller unchanged.
            if (resultCode == RESULT_OK) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("token", data.getExtras().getString("token"));
                returnIntent.putExtra("paymentMethod", data.getExtras().getString("paymentMethod"));
                setResult(RESULT_OK, returnIntent);
                finish();
            } else if ((data != null) && (data.hasExtra("mpException"))){
                MPException mpException = JsonUtil.getInstance().fromJson(data.getStringExtra("mpException"), MPException.class);
                Log.e("MERCADOPAGO", mpException.getErrorDetail());
            } else {
                // A plain cancel closes this activity too, including when the vault was opened
                // because the customer had no cards.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the catch then leaves the toolbar without title or
        // up button instead of crashing.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.wizard_delivery_4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void obtainShopInfoFromExtra() {
        // A missing bundle, missing key or unparsable JSON all end with an empty Order rather than
        // null.
        try {
            Gson jsonParser = new Gson();
            Bundle bundle = getIntent().getExtras();
            String orderJSON = bundle.getString(CartFragment.KEY_ORDER);
            order = jsonParser.fromJson(orderJSON, Order.class);
            if (order == null)
                order = new Order();
        } catch (Exception ex) {
            ex.printStackTrace();
            order = new Order();
        }
    }

    private void initUi() {
        wizardControl = (WizardControl) findViewById(R.id.wizard);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_items);
        securityCode = (EditText) findViewById(R.id.securityCode);
        cVVImageCustom = (ImageView) findViewById(R.id.cVVImageCustom);
        cVVDescriptorCustom = (TextView) findViewById(R.id.cVVDescriptorCustom);
        submitButton = (Button) findViewById(R.id.submitButton);
        btnAddCard = (FloatingActionButton) findViewById(R.id.add_card_button);
    }

    private void configureUI() {
        mercadoPago = new MercadoPago.Builder()
                .setContext(this)
                .setPublicKey(order.getShop().getMpSecret())
                .build();

        listCards = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Marks this screen as step 4 of the wizard indicator.
        wizardControl.setStatesWizard(4);

        // Gives typeCardSelected a value before any card loads, because the CVV text watcher reads
        // it on every edit.
        configureCardSelected(Constants.TypeCard.VISA);

        adapter = new ItemCardSelectAdapter(this, listCards);
        adapter.setOnClickListener(new ItemCardSelectAdapter.ClickListener() {
            @Override
            public void onclick(int position) {
                selectCard(position);
                selectLongCard(-1);
                showDeleteIcon(false);
                configureCardSelected(Constants.TypeCard.VISA.getTypeByValue(listCards.get(position).getPayment_method().getId()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(int position) {
                selectLongCard(position);
                selectCard(position);
                // As for a plain tap, the payment card's type sets the CVV rule.
                configureCardSelected(Constants.TypeCard.VISA.getTypeByValue(listCards.get(position).getPayment_method().getId()));
                showDeleteIcon(true);
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        securityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled only at exactly the required length: for a type needing 3 digits, "12"
                // keeps it off and "123" turns it on.
                submitButton.setEnabled(securityCode.getText().toString().length() == typeCardSelected.getCantDigits());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPurchase();
            }
        });

        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewCardPayment();
            }
        });
    }

    /**
     * Clears every long-selected flag first, so at most one card is marked; -1 clears them all
     * without marking any.
     */
    private void selectLongCard(int position) {
        isCardLongSelected = true;
        itemLongSelected = position;
        for (int i=0; i<listCards.size(); i++) {
            listCards.get(i).setLongSelected(false);
        }
        if (position >=0)
            listCards.get(position).setLongSelected(true);
    }

    /**
     * Single selection: all flags are cleared before one is set, and the position must be a valid
     * index.
     */
    private void selectCard(int position) {
        for (int i=0; i<listCards.size(); i++)
            listCards.get(i).setSelected(false);

        itemSelected = position;

        listCards.get(position).setSelected(true);
    }

    private void showDeleteIcon(boolean value) {
        menu.findItem(R.id.toolbar_clear_items).setVisible(value);
    }

    private void confirmDeleteCardSelected() {
        // Deletion runs only from the positive button; cancelling or dismissing the dialog leaves
        // the list unchanged.
        AlertDialog.Builder builder = Utils.createDialogMessage(this, "¿Está seguro?", "Va a eliminar una tarjeta de crédito.");
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callServiceDeleteCardSelected();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void callServiceDeleteCardSelected() {

        // Takes the card from itemLongSelected, which the long press that revealed the delete icon
        // has set.
        final Card cardSelectedToDelete = listCards.get(itemLongSelected);
        User.getUserFromPreferences(this);

        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        // The user token comes from preferences and is empty when none is stored.
        String token = Utils.getValueFromPreferences(this, R.string.preferences_key_user_token, "");

        final ProgressDialog dialog = Utils.showProgressDialog(this);
        // The request names the shop by id, given as a string, and the card by its customer id and
        // card id.
        Call<SimpleStringEndpoint> call = service.deleteCardByCustomerIdAndCardId(token, String.valueOf(order.getShopId()), cardSelectedToDelete.getCustomer_id(), cardSelectedToDelete.getId());

        call.enqueue(new retrofit2.Callback<SimpleStringEndpoint>() {
            @Override
            public void onResponse(Call<SimpleStringEndpoint> call, Response<SimpleStringEndpoint> response) {
                dialog.dismiss();
                // An HTTP error status comes with no body and counts as a refusal.
                if (response.body() != null && response.body().isSuccess()) {
                    // On success the list is reloaded from the server rather than edited locally,
                    // and that reload resets the selection to the first card. The deleted card's
                    // delete icon goes away with it.
                    showDeleteIcon(false);
                    if (response.body().getData() != null) {
                        // The reload runs only when the success response also carries data.
                        getCardsFromUser();
                    }
                } else {
                    // On a refusal the list and selection stay as they were and only an error
                    // dialog shows.
                    Utils.createDialogMessageWithAcceptButton(WizardStep4CardsActivity.this, getString(R.string.confirm_delivery_error_title),
                            getString(R.string.no_card_deleted)).show();
                }
            }

            @Override
            public void onFailure(Call<SimpleStringEndpoint> call, Throwable t) {
                dialog.dismiss();
                // A network failure shows the generic connection error message.
                Utils.createDialogMessageWithAcceptButton(WizardStep4CardsActivity.this, getString(R.string.confirm_delivery_error_title),
                        Utils.getMessageFromCode(WizardStep4CardsActivity.this, Constants.ResponseApiCode.MP_ERROR_CONNECTION)).show();
            }
        });

    }

    private void configureCardSelected(Constants.TypeCard typeCard) {
        // Must be assigned first: configureMaxLengthCVV clears the text, which fires the text
        // watcher, and the watcher reads typeCardSelected.
        typeCardSelected = typeCard;
        configureCVVNumber(typeCard);
        configureCVVDescriptor(typeCard);
        configureMaxLengthCVV(typeCard);
    }

    private void configureCVVNumber(Constants.TypeCard typeCard) {
        switch (typeCard) {
            case VISA: cVVImageCustom.setImageResource(R.drawable.img_tc_visa);
                break;
            case MASTER: cVVImageCustom.setImageResource(R.drawable.img_tc_master);
                break;
            case AMEX: cVVImageCustom.setImageResource(R.drawable.img_tc_amex);
                break;
            // Types other than these three fall back to the Visa image.
            default: cVVImageCustom.setImageResource(R.drawable.img_tc_visa);
        }
    }

    private void configureCVVDescriptor(Constants.TypeCard typeCard) {
        if (typeCard.equals(Constants.TypeCard.AMEX)) {
            // AMEX gets its own descriptor string; both strings are formatted with the type's
            // digit count.
            cVVDescriptorCustom.setText(String.format(getString(R.string.mpsdk_cod_seg_desc_amex), typeCard.getCantDigits()));
        }
        else {
            cVVDescriptorCustom.setText(String.format(getString(R.string.mpsdk_cod_seg_desc), typeCard.getCantDigits()));
        }
    }

    private void configureMaxLengthCVV(Constants.TypeCard typeCard) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //source -> New character that is added
                // start, end -> Starting and ending position
                // dest -> The character already present in the EditText
                // dStart, dEnd -> Starting and ending index

                for (int i = start; i < end; i++) {
                    // If any inserted character is not a digit, returning "" drops the whole
                    // insertion; pasting "12a" inserts nothing, while returning null keeps "123".
                    if(!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches())
                    {
                        return "";
                    }
                }
                return null;

            }
        };
        // The digit filter runs first, then LengthFilter caps the field at the card type's digit
        // count.
        securityCode.setFilters(new InputFilter[]{
                filter, new InputFilter.LengthFilter(typeCard.getCantDigits())
        });

        // Clears a code typed for the previous card, and the watcher then disables submitButton
        // again.
        securityCode.setText("");
    }

    private void getCardsFromUser() {
        final ProgressDialog dialog = Utils.showProgressDialog(this, getString(R.string.loading_title), getString(R.string.loading_text));

        // The stored user's email is the key for the customer lookup.
        User user = User.getUserFromPreferences(this);

        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(this, R.string.preferences_key_user_token, "");

        // Looks up the customer and saved cards for this shop by email, with the stored token.
        Call<CustomerEndpoint> call = service.getCustomerByEmail(token, order.getShopId(), user.getEmail());
        call.enqueue(new retrofit2.Callback<CustomerEndpoint>() {
            @Override
            public void onResponse(Call<CustomerEndpoint> call, Response<CustomerEndpoint> response) {
                dialog.dismiss();
                // An HTTP error status comes with no body; its status code goes back instead.
                if (response.body() != null && response.body().isSuccess()) {
                    // A success without data only dismisses the progress dialog and leaves the
                    // list as it was.
                    if (response.body().getData() != null) {
                        // A non-empty list replaces the old one, selects the first card, sets the
                        // CVV rules from its payment method and clears the long selection to -1.
                        if ((response.body().getData().getCards() != null) && (response.body().getData().getCards().size() > 0)) {
                            listCards.clear();
                            listCards.addAll(response.body().getData().getCards());

                            for (int i=0; i<listCards.size(); i++)
                                listCards.get(i).setSelected( i == 0);
                            itemSelected = 0;
                            configureCardSelected(Constants.TypeCard.VISA.getTypeByValue(listCards.get(0).getPayment_method().getId()));
                            itemLongSelected = -1;
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            // The customer exists but has no cards, so card entry opens directly.
                            openNewCardPayment();
                        }
                    }
                } else if (response.body() != null && ((response.body().getCode() == Constants.ResponseApiCode.MP_CUSTOMER_NOT_FOUND) || (response.body().getCode() == Constants.ResponseApiCode.MP_CUSTOMER_FOUND_NO_CARDS))) { // Customer without registered cards: go straight to card entry.
                    openNewCardPayment();
                } else {
                    // Other errors finish with RESULT_OK but no token; errorFromService holds the
                    // API code, or the HTTP status such as 500 when there is no body.
                    final Intent returnIntent = new Intent();
                    returnIntent.putExtra("errorFromService", response.body() != null ? response.body().getCode() : response.code());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CustomerEndpoint> call, Throwable t) {
                dialog.dismiss();
                // A network failure cancels the whole step.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

    }

    private void openNewCardPayment() {
        DecorationPreference decorationPreference = new DecorationPreference();
        // Tints the vault screens with the app's primary color.
        decorationPreference.setBaseColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // The card vault result comes back through onActivityResult under MercadoPago.CARD_VAULT_REQUEST_CODE.
        new MercadoPago.StartActivityBuilder()
                .setActivity(this)
                .setPublicKey(order.getShop().getMpSecret())
                .setDecorationPreference(decorationPreference)
                .startCardVaultActivity();
    }

    private void confirmPurchase() {
        // The dialog opens before validation, so the success, failure and exception paths each
        // dismiss it.
        final ProgressDialog dialog = Utils.showProgressDialog(this, getString(R.string.loading_title), getString(R.string.loading_text));

        // Pairs the selected card's id with the typed code; the card number never passes through
        // this screen.
        SavedCardToken savedCardToken = new SavedCardToken(listCards.get(itemSelected).getId(), securityCode.getText().toString());
        try {
            // Throws before any network call when the length is wrong; the catch shows its message
            // in a snackbar.
            validateSecurityCode(securityCode.getText().toString(), typeCardSelected);
            mercadoPago.createToken(savedCardToken, new com.mercadopago.callbacks.Callback<Token>() {
                @Override
                public void success(Token token) {
                    dialog.dismiss();

                    final Intent returnIntent = new Intent();
                    // Token and payment method go back as JSON under the same keys the vault path
                    // uses, so the caller handles both paths the same way.
                    returnIntent.putExtra("token", JsonUtil.getInstance().toJson(token));
                    returnIntent.putExtra("paymentMethod", JsonUtil.getInstance().toJson(listCards.get(itemSelected).getPayment_method()));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

                @Override
                public void failure(ApiException apiException) {
                    dialog.dismiss();
                    // Any tokenization failure shows the generic connection message, whatever the
                    // API error was.
                    Utils.createDialogMessageWithAcceptButton(WizardStep4CardsActivity.this, getString(R.string.confirm_delivery_error_title),
                            Utils.getMessageFromCode(WizardStep4CardsActivity.this, Constants.ResponseApiCode.MP_ERROR_CONNECTION)).show();
                }
            });
        }
        catch (Exception ex) {
            dialog.dismiss();
            Utils.showSnackBar(this, wizardControl, ex.getMessage(), "Ok", Snackbar.LENGTH_LONG, null);
        }
    }

    /**
     * Checks length only, since the input filter already keeps out non-digits; the message
     * includes the typed length, for example 2.
     */
    public void validateSecurityCode(String securityCode, Constants.TypeCard typeCard) throws Exception {
        int cvvLength = securityCode.length();

        if (typeCard.getCantDigits() != securityCode.length())
            throw new Exception(getString(R.string.mpsdk_invalid_cvv_length, cvvLength));
    }

}
