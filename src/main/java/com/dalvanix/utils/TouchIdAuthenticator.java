/*
 * Guards a screen with fingerprint authentication and reports the outcome through AuthCallback.
 * startTouchIdAuth reads the saved TouchId preference and device support, and reports success at
 * once when the check is off or cannot run. Otherwise it creates an AES key in the Android
 * keystore, wraps a cipher as the crypto object, starts the FingerprintManager scan with this
 * object as listener and shows a dialog. The framework callbacks below close the dialog and report
 * the result. Call setCallback before startTouchIdAuth; checkFingerprintAvailability must run
 * before authenticate because it sets fingerprintManager.
 */
package com.dalvanix.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalvanix.beans.TouchId;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class TouchIdAuthenticator extends FingerprintManager.AuthenticationCallback{
    private final Activity activity;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;
    private Dialog dialog;
    private TextView titleView;
    /**
     * Counts failed scans in the current session and is reset on every start.
     */
    private int failedAttempts = 0;
    /**
     * May be null, in which case outcomes only show in the UI.
     */
    private AuthCallback callback;
    private FingerprintManager.CryptoObject cryptoObject;

    public interface AuthCallback {
        void onResult(boolean result);
    }

    public TouchIdAuthenticator(Activity activity) {
        this.activity = activity;
        failedAttempts = 0;
    }

    private void generateKey() throws KeyStoreSetupException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The keystore must be loaded, here with no parameters, before it is used.
            keyStore.load(null);
            // The key is stored under the alias "yourKey", which initCipher reads back. Because
            // the key requires user authentication, it only works through the fingerprint scan,
            // which is why it is wrapped in a crypto object.
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("yourKey",
                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException e) {
            e.printStackTrace();
            // Checked keystore errors are wrapped so the caller handles a single type.
            throw new KeyStoreSetupException(e);
        }
    }

    public void startTouchIdAuth() {
        failedAttempts = 0;
        TouchId touchIdPrefs = new SavePrefs<TouchId>(activity,TouchId.class).load();
        if (touchIdPrefs == null)
            touchIdPrefs = new TouchId();
        int availble = checkFingerprintAvailability();
        // Only availability 1 goes on. When the preference is off, no fingerprint is enrolled, or
        // the device cannot check, the callback gets true and no dialog is shown.
        if (!touchIdPrefs.isEnable() ||availble == 2|| availble == 0) {
            if (callback != null)
                callback.onResult(true);
            return;
        }
        try {
            // A key setup failure is only printed. initCipher then returns false and the scan runs
            // without a crypto object.
            generateKey();
        } catch (KeyStoreSetupException e) {
            e.printStackTrace();
        }
        // Without a cipher the fingerprint is still checked, with no crypto object.
        if (initCipher()) {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
        }
        authenticate(fingerprintManager,cryptoObject);
        showAuthDialog();
    }

    /**
     * Returns 1 when fingerprint authentication can be used, 0 when it is unavailable
     * and 2 when no fingerprint is enrolled.
     */
    public int checkFingerprintAvailability() {
        // The checks run in order and each later one overwrites result. With no hardware result is
        // 0, but if hasEnrolledFingerprints is also false it becomes 2. A keyguard that is not
        // secure always ends at 0.
        int result = 1;
        try {
            keyguardManager = (KeyguardManager)
                    activity.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager)
                    activity.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null){
                if (!fingerprintManager.isHardwareDetected())
                    result = 0;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                    result = 0;
                if (!fingerprintManager.hasEnrolledFingerprints())
                    result = 2;
                if (!keyguardManager.isKeyguardSecure())
                    result = 0;
            } else
                result = 0;
        } catch (SecurityException e) {
            // A SecurityException leaves result at whatever value it had reached before the throw.
            Logger.logException(e);
        }
        return result;
    }

    public boolean initCipher() {
        try {
            // The transformation must match the block mode and padding the key was generated with.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES +
                    "/" + KeyProperties.BLOCK_MODE_CBC +
                    "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            // A missing cipher algorithm cannot be recovered from and is thrown. Key loading or
            // init failures below only return false.
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            SecretKey key;
            keyStore.load(null);
            // Reads the key created by generateKey. A missing key or a null keystore lands in the
            // catch and returns false.
            key = (SecretKey) keyStore.getKey("yourKey",null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void showAuthDialog() {
        dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the only ways out are the cancel button or an authentication
        // callback.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_touch_id);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.black));

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancellationSignal.cancel();
                if (callback != null)
                    callback.onResult(false);
            }
        });

        dialog.show();
    }

    public void authenticate(FingerprintManager fingerprintManager , FingerprintManager.CryptoObject cryptoObject) {
        // The signal is created before the permission check, so the cancel button and the failure
        // path always have one to cancel, even when no scan started.
        cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags are 0 and the handler is null; results arrive through the overrides below.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        try {
            // A lockout only adds a notice. Every error closes the dialog and reports false.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                Toast.makeText(activity, activity.getString(R.string.touch_id_try_again_in_30_sec), Toast.LENGTH_SHORT).show();
            }
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (callback != null)
                callback.onResult(false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        try {
            // failedAttempts starts at 0. The first two failures raise it to 1 and 2 and show the
            // retry message with a shake; the third failure cancels the scan and reports false.
            if (failedAttempts >= 2) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                cancellationSignal.cancel();
                if (callback != null)
                    callback.onResult(false);
            } else {
                failedAttempts++;
                titleView.setText(activity.getString(R.string.touch_id_try_again));
                titleView.setTextColor(ContextCompat.getColor(activity, R.color.red));

                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                titleView.startAnimation(shake);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        try {
            // Help messages only inform the user; the scan keeps running.
            Toast.makeText(activity,
                    "Authentication help\n" + helpString,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        try {
            // Success closes the dialog if it is showing and reports true.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wraps any of the keystore setup exceptions caught in generateKey.
     */
    private class KeyStoreSetupException extends Exception {
        public KeyStoreSetupException(Exception e) {
            super(e);
        }
    }
}
