package jp.co.mellenex.example_browser;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.j;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.bandainamcoent.citywars.R;

import java.util.HashMap;

import jp.co.mellenex.fw.GameView;

/**
 * Full-screen transparent dialog that edits one text and sends it back with the id from its
 * arguments.
 */
public final class TextInputDialog extends i {

	public static String TAG = "DialogTextInput";

	@Override
	public final Dialog c(Bundle savedInstanceState) {
		com.a.a.a.a.a.a(android.util.Log.INFO, TAG, "onCreateDialog");
		Dialog dialog = new Dialog(f());
		// requestFeature must come before setContentView, or the window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		);
		dialog.setContentView(R.layout.dialog_textinput);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// id取得
		Bundle args = p;
		// Without arguments, inputId keeps its initial value and the field is left unset.
		if (args != null) {
			inputId = args.getString("id");
		}

		// EditText初期化
		EditText editText = (EditText)dialog.findViewById(R.id.name);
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
				MainActivity activity = (MainActivity)f();
				String id = inputId;
				j fragment = activity.c().a("Main");
				// With no "Main" fragment or no glView, the text is dropped. The dialog still
				// closes.
				if (fragment != null) {
					// 入力されたテキストをGLビューへ通知
					j mainFragment = (MainFragment)fragment;
					com.a.a.a.a.a.a(android.util.Log.INFO, MainFragment.TAG, "onChangeText");
					GameView gameView = (MainView)mainFragment.P.findViewById(R.id.glView);
					if (gameView != null) {
						HashMap<String, String> params = new HashMap<>();
						params.put("id", id);
						params.put("text", text);
						// The event carries exactly two keys, "id" and "text".
						gameView.sendEvent("ChangeText", params);
					}
				}
				a(false);
			}
		});

		return dialog;
	}

	/**
	 * ID
	 */
	private String inputId = "";
}
