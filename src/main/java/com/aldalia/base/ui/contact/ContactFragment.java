/*
 * Shows four contact buttons, and each one starts its own contact activity. The fragment is itself
 * the click listener for all of them and tells them apart by view id.
 */
package com.aldalia.base.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.aldalia.base.R;

public class ContactFragment extends Fragment implements View.OnClickListener {

    //------------------------
    //---- Fragment Stuff ----
    //------------------------

    public ContactFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        Button infoButton = rootView.findViewById(R.id.contact_button_info);
        Button messageButton = rootView.findViewById(R.id.contact_button_message);
        Button newsletterButton = rootView.findViewById(R.id.contact_button_newsletter);
        Button pushButton = rootView.findViewById(R.id.contact_button_push);
        // All four buttons share this one listener, so onClick has to branch on the clicked view's
        // id.
        infoButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        newsletterButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The ids are checked one after another; at most one can match, and a click from any other
        // view starts nothing.
        if (v.getId() == R.id.contact_button_info) {
            Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.contact_button_message) {
            Intent intent = new Intent(getActivity(), ContactMessageActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.contact_button_newsletter) {
            Intent intent = new Intent(getActivity(), ContactNewsletterActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.contact_button_push) {
            Intent intent = new Intent(getActivity(), ContactPushActivity.class);
            startActivity(intent);
        }
    }

}
