package com.zalnovio.app.pages.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;

/**
 * A text field with a send button, with the hint, initial text and button text that
 * ConduitFragAct.showInputBox gives; send hands the text to the activity's input box listener.
 */
public class InputBoxFrag extends Fragment {
	public interface InputBoxListener {
		void sendButtonClicked(String text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.input_box, container, false);
		final EditText text = (EditText) root.findViewById(R.id.input_box_et);
		// The arguments must be set; a missing key gives null hint, text or button label.
		text.setHint(getArguments().getString("hintTxt"));
		text.setText(getArguments().getString("initialTxt"));
		Button send = (Button) root.findViewById(R.id.input_box_send_btn);
		send.setText(getArguments().getString("sendBtnTxt"));
		// The text is read when send is tapped. The host activity must be a ConduitFragAct.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ConduitFragAct) getActivity()).inputSendClicked(text.getText().toString());
			}
		});
		return root;
	}
}
