package com.zalnovio.app.pages.inbox;

import android.support.v4.app.Fragment;

public class InputBoxFrag extends Fragment {
	public interface InputBoxListener {
		void sendButtonClicked(String text);
	}
}
