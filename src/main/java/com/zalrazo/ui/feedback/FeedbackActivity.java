/*
 * sendFeedback checks the fields, shows an error on each failing input layout, and only then sends
 * the message through the feedback repository on the IO scheduler. Results come back on the main
 * thread. On success the dialog closes, a toast is shown and the screen finishes. On failure the
 * error is logged, a toast is shown and the form stays filled for another try. The subscription is
 * held so onDestroy can unsubscribe from a send that is still running.
 */
package com.zalrazo.ui.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.TextUtils;
import com.zalrazo.utils.ViewUtils;

import rx.Subscription;

/**
 * Feedback form: name, e-mail and message, sent as a contact message once the e-mail is valid and
 * the message is not empty.
 */
public class FeedbackActivity extends AbsActivity {

    private EditText name;
    private EditText email;
    private EditText message;
    private TextInputLayout emailInputLayout;
    private TextInputLayout messageInputLayout;
    /**
     * The latest send, kept so that onDestroy can end it.
     */
    private Subscription subscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        name = ViewUtils.findById(this, R.id.name);
        email = ViewUtils.findById(this, R.id.email);
        message = ViewUtils.findById(this, R.id.message);
        emailInputLayout = ViewUtils.findById(this, R.id.emailInputLayout);
        messageInputLayout = ViewUtils.findById(this, R.id.messageInputLayout);
        ViewUtils.findById(this, R.id.send).setOnClickListener(v -> sendFeedback());
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops a late response, so its callback does not dismiss a dialog or finish
        // a screen that is already gone.
        RxUtils.unsubscribe(subscription);
        super.onDestroy();
    }

    private void sendFeedback() {
        String emailText = email.getText().toString().trim();
        String messageText = message.getText().toString().trim();
        // Both errors are set before returning, so the user sees every problem at once. A field
        // that is now valid gets null, which clears its earlier error.
        boolean emailValid = TextUtils.isEmailValid(emailText);
        emailInputLayout.setError(emailValid ? null : getString(R.string.feedback_email_error));
        // The text is trimmed, so a message of only spaces counts as empty. The name is optional
        // and never checked.
        messageInputLayout.setError(messageText.isEmpty() ? getString(R.string.feedback_message_error) : null);
        if (!emailValid || messageText.isEmpty()) {
            return;
        }

        // The dialog stays up while the request runs, and each of the two callbacks dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.feedback_sending));
        // The repository takes the e-mail first and the sender's name second.
        subscription = Dependencies.INSTANCE.getFeedbackRepository()
                .sendFeedback(emailText, name.getText().toString().trim(), messageText,
                        Dependencies.INSTANCE.getPreferences())
                .subscribeOn(RxUtils.schedulerIO())
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(response -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_LONG).show();
                    finish();
                }, error -> {
                    RxUtils.logError(error);
                    progressDialog.dismiss();
                    // The screen stays open with the entered text, so the user can tap send again.
                    Toast.makeText(this, R.string.feedback_not_sent, Toast.LENGTH_LONG).show();
                });
    }
}
