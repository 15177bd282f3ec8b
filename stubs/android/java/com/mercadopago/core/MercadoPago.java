// Stand-in for the MercadoPago SDK (com.mercadopago.core.MercadoPago): tokens made on the device, and the card-vault screen.
package com.mercadopago.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mercadopago.CardVaultActivity;
import com.mercadopago.callbacks.Callback;
import com.mercadopago.model.ApiException;
import com.mercadopago.model.DecorationPreference;
import com.mercadopago.model.SavedCardToken;
import com.mercadopago.model.Token;
import com.mercadopago.util.JsonUtil;

public class MercadoPago {
    public static final int CARD_VAULT_REQUEST_CODE = 15;

    private final Context context;
    private final String publicKey;

    private MercadoPago(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    /**
     * Checks the saved card's id and security code (3 or 4 digits) and answers later on the main
     * thread: a new token, or an ApiException with status 400.
     */
    public void createToken(final SavedCardToken savedCardToken, final Callback<Token> callback) {
        // Nothing is sent here: the checks and the token's random id are all local, while the
        // MercadoPago SDK sends the saved card to MercadoPago's API and reports its answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!savedCardToken.validateCardId()) {
                    callback.failure(new ApiException("invalid card id", 400, "invalid_card_id"));
                } else if (!savedCardToken.validateSecurityCode()) {
                    callback.failure(new ApiException("invalid security code", 400, "invalid_security_code"));
                } else {
                    callback.success(new Token(publicKey, savedCardToken.getCardId(), null, null, null, null,
                            savedCardToken.getSecurityCode().length()));
                }
            }
        });
    }

    public static class Builder {
        private Context context;
        private String publicKey;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public MercadoPago build() {
            if (context == null) {
                throw new IllegalStateException("context is null");
            }
            if (publicKey == null) {
                throw new IllegalStateException("public key is null");
            }
            return new MercadoPago(context, publicKey);
        }
    }

    public static class StartActivityBuilder {
        private Activity activity;
        private String publicKey;
        private DecorationPreference decorationPreference;

        public StartActivityBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public StartActivityBuilder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public StartActivityBuilder setDecorationPreference(DecorationPreference decorationPreference) {
            this.decorationPreference = decorationPreference;
            return this;
        }

        /** The screen answers to onActivityResult with CARD_VAULT_REQUEST_CODE. */
        public void startCardVaultActivity() {
            if (activity == null) {
                throw new IllegalStateException("activity is null");
            }
            Intent intent = new Intent(activity, CardVaultActivity.class);
            intent.putExtra(CardVaultActivity.EXTRA_PUBLIC_KEY, publicKey);
            if (decorationPreference != null) {
                intent.putExtra(CardVaultActivity.EXTRA_DECORATION_PREFERENCE, JsonUtil.getInstance().toJson(decorationPreference));
            }
            activity.startActivityForResult(intent, CARD_VAULT_REQUEST_CODE);
        }
    }
}
