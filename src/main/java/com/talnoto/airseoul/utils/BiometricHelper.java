/*
 * Wraps the androidx BiometricPrompt for either an activity or a fragment and forwards the outcome
 * to a caller's OnResultListener. A constructor stores the host and builds the prompt with a
 * main-thread executor and the shared callback. setPromptInfo must then build the prompt text
 * before authenticate shows the prompt. The callback logs each result and calls the listener
 * stored by the latest authenticate call, so a new call replaces the earlier listener.
 */
package com.talnoto.airseoul.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;

public class BiometricHelper {
    private Executor executor;
    private AppCompatActivity activity;
    private Fragment fragment;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private OnResultListener listener;

    /**
     * succeeded and error end an attempt, while failed reports a biometric that was not recognized
     * with the prompt still open, so it may arrive several times before one of the other two.
     */
    public static abstract class OnResultListener {
        public abstract void succeeded();
        public abstract void error(int errorCode, CharSequence errString);
        public abstract void failed();
    }

    /**
     * Every listener call is null-checked, so results that come before authenticate has set a
     * listener are only logged.
     */
    private BiometricPrompt.AuthenticationCallback biometricPromptCallback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Logger.error(String.format("Biometric onAuthenticationError %s(%d)", errString, errorCode));

            if (listener != null)
                listener.error(errorCode, errString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            Logger.error("Biometric onAuthenticationSucceeded");
            Logger.error("  getAuthenticationType: " + result.getAuthenticationType());
            Logger.error("  getCryptoObject: " + result.getCryptoObject());

            if (listener != null)
                listener.succeeded();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Logger.error("Biometric onAuthenticationFailed");

            if (listener != null)
                listener.failed();
        }
    };

    public BiometricHelper(AppCompatActivity activity) {
        this.activity = activity;
        initialize();
    }

    public BiometricHelper(Fragment fragment) {
        this.fragment = fragment;
        initialize();
    }

    /**
     * Exactly one of activity and fragment is set, by whichever constructor ran. The fragment path
     * takes its executor from the fragment's host activity, while the prompt itself is bound to
     * the fragment.
     */
    private void initialize() {
        if (activity != null)
            executor = ContextCompat.getMainExecutor(activity);
        else
            executor = ContextCompat.getMainExecutor(fragment.getActivity());

        if (activity != null)
            biometricPrompt = new BiometricPrompt(activity, executor, biometricPromptCallback);
        else
            biometricPrompt = new BiometricPrompt(fragment, executor, biometricPromptCallback);
    }

    /**
     * Null arguments are skipped and leave that builder field unset. With biometric-only
     * authentication, build() rejects a missing title or negative button text, so in practice
     * titleText and negativeButtonText need to be non-null.
     */
    public void setPromptInfo(String titleText, String subTitleText, String negativeButtonText) {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();

        if (titleText != null)
            builder.setTitle(titleText);

        if (subTitleText != null)
            builder.setDescription(subTitleText);

        if (negativeButtonText != null)
            builder.setNegativeButtonText(negativeButtonText);

        promptInfo = builder.build();
    }

    public void authenticate(OnResultListener listener) {
        this.listener = listener;
        // Uses the promptInfo from the last setPromptInfo call, so setPromptInfo has to run before
        // this.
        biometricPrompt.authenticate(promptInfo);
    }
}
