/*
 * Displays a fixed privacy policy. It inflates its layout, copies the privacy_policy string
 * resource into the single TextView and sets the activity title.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicy extends Fragment {

    public static final String TAG = PrivacyPolicy.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        TextView textPrivacyPolicy = (TextView) mView.findViewById(R.id.text_privacy_policy);
        textPrivacyPolicy.setText(getString(R.string.privacy_policy));

        getParent().setTitle("Privacy Policy");
        return mView;
    }

    private MainActivity getParent() {
        // The cast is unchecked, so this fragment works only inside MainActivity, and the title
        // call in onCreateView depends on that.
        return (MainActivity) getActivity();
    }
}
