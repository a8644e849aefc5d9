/*
 * Store landing screen with three buttons that open the store list, the map and the search
 * activity. The fragment is the click listener for all three and picks the target activity by view
 * id. Each time it starts, it records through StorageManager that the Partner view was opened.
 */
package com.aldalia.base.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.network.AdvancedNetworkManager;

public class StoreFragment extends Fragment implements View.OnClickListener {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_store, container, false);
    view.findViewById(R.id.store_button_merchant).setOnClickListener(this);
    view.findViewById(R.id.store_button_map).setOnClickListener(this);
    view.findViewById(R.id.store_button_search).setOnClickListener(this);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart runs on every return to the screen, so the timestamp updates each time, not only on
    // first creation.
    StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.Partner);
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    final Intent intent;
    if (id == R.id.store_button_merchant) {
      intent = new Intent(getActivity(), StoreListActivity.class);
    } else if (id == R.id.store_button_map) {
      intent = new Intent(getActivity(), StoreMapActivity.class);
    } else if (id == R.id.store_button_search) {
      intent = new Intent(getActivity(), StoreSearchActivity.class);
    } else {
      // Any other id starts nothing.
      intent = null;
    }
    if (intent != null) {
      startActivity(intent);
    }
  }

}
