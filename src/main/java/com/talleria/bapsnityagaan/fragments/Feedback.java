/*
 * Collects a free-text message and saves it in the background as a new Parse object of class
 * "Feedback" with one field, Message. A toast then reports whether the save succeeded.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/**
 * Sends a feedback message to the server as a "Feedback" object.
 */
public class Feedback extends Fragment {

    public static final String TAG = Feedback.class.getSimpleName();

    /**
     * These are fields so that sendFeedback and the save callback can read and clear the message.
     */
    private EditText textFeedbackMessage;
    private Button btnSendFeedback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_feedback, container, false);
        textFeedbackMessage = (EditText) mView.findViewById(R.id.text_feedback_message);
        btnSendFeedback = (Button) mView.findViewById(R.id.btn_send_feedback);

        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        getParent().setTitle("Feedback");
        return mView;
    }

    /**
     * A blank message is refused on the field itself and nothing is saved.
     */
    private void sendFeedback() {
        String message = textFeedbackMessage.getText().toString();
        // The text is trimmed only for this check, so input such as three spaces counts as blank,
        // while a real message is stored exactly as typed, surrounding spaces included.
        if (TextUtils.isEmpty(message.trim())) {
            textFeedbackMessage.setError("Please enter your feedback !!");
            return;
        }

        ParseObject feedback = new ParseObject("Feedback");
        feedback.put("Message", message);
        // Each tap creates a new object, so tapping again before the first save finishes sends the
        // message twice.
        feedback.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The fragment may have been left while saving.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    Toast.makeText(getActivity(), "Thank you for your feedback !!", Toast.LENGTH_SHORT).show();
                    // The field is cleared only on success. After a failure the text stays, so the
                    // user can send it again.
                    textFeedbackMessage.setText("");
                } else {
                    Log.e(TAG, "Feedback not saved: " + e.getMessage());
                    Toast.makeText(getActivity(), "Unable to send feedback, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The cast is unchecked, so this fragment works only inside MainActivity.
     */
    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }
}
