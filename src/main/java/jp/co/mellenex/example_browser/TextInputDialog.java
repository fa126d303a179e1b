/*
 * DialogFragment that shows a full-screen, untitled input over a transparent background, prefilled
 * from the "text" argument, and remembers the "id" argument. When the button is tapped it reads
 * the EditText and looks for the fragment tagged "Main" in the hosting MainActivity. If that
 * fragment's view holds a BaseGLView, it queues a ChangeText message carrying the id and entered
 * text. The dialog closes whether or not the message was sent.
 */
package jp.co.mellenex.example_browser;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;


import java.util.HashMap;

import jp.co.mellenex.fw.BaseGLView;

public final class TextInputDialog extends DialogFragment {

	public static String TAG = "DialogTextInput";

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		com.app.log.core.impl.Logger.log(android.util.Log.INFO, TAG, "onCreateDialog");
		Dialog dialog = new Dialog(getActivity());
		// requestFeature must run before setContentView, since the window rejects feature requests
		// once content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		dialog.setContentView(R.layout.dialog_textinput);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// id取得
		Bundle args = getArguments();
		// Without arguments inputId stays the empty string and the EditText keeps its layout text.
		if (args != null) {
			inputId = args.getString("id");
		}

		// EditText初期化
		EditText editText = dialog.findViewById(R.id.name);
		if (editText != null) {
			if (args != null) {
				editText.setText(args.getString("text"));
			}
		}

		// OKボタン
		dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				String text = ((EditText)view.getRootView().findViewById(R.id.name)).getText().toString();
				// The cast requires the host to be MainActivity; any other host throws
				// ClassCastException.
				MainActivity activity = (MainActivity)getActivity();
				String id = inputId;
				Fragment fragment = activity.getFragmentManager().findFragmentByTag("Main");
				// If no Main fragment or no glView is found, the typed text is dropped but the
				// dialog still closes.
				if (fragment != null) {
					// 入力されたテキストをGLビューへ通知
					com.app.log.core.impl.Logger.log(android.util.Log.INFO, MainFragment.TAG, "onChangeText");
					BaseGLView gameView = fragment.getView().findViewById(R.id.glView);
					if (gameView != null) {
						HashMap<String, String> params = new HashMap<>();
						params.put("id", id);
						params.put("text", text);
						gameView.queueMessageWithParams("ChangeText", params);
					}
				}
				dismiss();
			}
		});

		return dialog;
	}

	/**
	 * ID
	 */
	private String inputId = "";
}
