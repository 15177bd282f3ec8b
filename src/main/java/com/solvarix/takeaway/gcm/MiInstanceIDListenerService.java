/*
 * Reacts to a new Firebase instance token by reporting it to the server along with the token
 * stored before, and then saving the new one as the last known token. The stored value must be
 * read before it is overwritten, so the server receives both the old and the new token.
 */
package com.solvarix.takeaway.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;

public class MiInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG="MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the token to the server together with the previous one and stores it.
     *
     * @param gcmToken The new token.
     */
    private void sendRegistrationToServer(String gcmToken) {
        try{
            // An empty token is skipped; a null token throws here and is caught below.
            if (!gcmToken.equals("")) {
                // Defaults to an empty string when no token has been saved yet, as on the first
                // refresh.
                String lastGCMToken = Utils.getValueFromPreferences(getApplicationContext(), R.string.preferences_key_general_last_gcm_token, "");

                //Enviamos al servidor el nuevo código Gcm junto con el anterior
                Utils.sendDeviceGcmKeyToServer(gcmToken, lastGCMToken, Constants.USER_NOT_DEFINED, getApplicationContext());
                //Save the GCM code
                Utils.saveValueToPreferences(getApplicationContext(), R.string.preferences_key_general_last_gcm_token, gcmToken);
            }
        }
        catch (Exception ex){
            // If sending throws, the save is never reached, so the previous token stays stored.
            ex.printStackTrace();
        }
    }

}
