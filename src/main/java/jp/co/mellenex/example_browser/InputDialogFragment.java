/*
 * Shows a non-cancelable text-entry dialog near the top of the screen, set up from the arguments
 * newInstance packs, and reports the trimmed, length-capped text to an InputListener.
 * onCreateDialog reads the arguments and derives the input type, the field's maximum length and
 * the line count. It then wires Enter, IME done or search, Back or Home, and the OK button so each
 * calls submit and then closeDialog. The listener is kept in a field rather than in the Bundle, so
 * a fragment the system recreates has a null listener and submit delivers nothing.
 */
package jp.co.mellenex.example_browser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;


import java.lang.ref.WeakReference;

public class InputDialogFragment extends DialogFragment {

    /**
     * The caller's length limit, without the extra buffer. It caps both the initial text and the
     * submitted text.
     */
    private int maxLength;
    /**
     * Held weakly and read through get() in submit and onCreateDialog.
     */
    private WeakReference<EditTextEx> inputView = null;
    private WeakReference<Button> okButton = null;

    public interface InputListener {
        void onInput(String value);
    }

    private InputListener listener = null;

    /**
     * mode and text must not be null, since onCreateDialog calls equals on mode and length on
     * text. mode "normal", "number" or "password" picks an input type; any other value keeps the
     * layout's type.
     */
    public static InputDialogFragment newInstance(String text, int len, int lines,
                                                  boolean isUseBuff, String mode, InputListener listener) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();

        args.putString("text", text);
        args.putInt("length", len);
        args.putInt("lines", lines);
        args.putString("mode", mode);
        args.putBoolean("is_use_buff", isUseBuff);

        fragment.setArguments(args);
        fragment.listener = listener;

        return fragment;
    }

    /**
     * This does nothing unless the dialog is showing. Leading and trailing whitespace is trimmed,
     * then the text is cut to a positive maxLength. The listener never gets more than that many
     * characters, even when the field allows a buffer beyond it.
     */
    public final void submit() {
        Dialog dialog = getDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        EditTextEx editText = inputView.get();
        if (editText == null) {
            return;
        } else {

            String ret = editText.getText().toString().trim();
            // 入力文字列の文字数チェック
            if (maxLength > 0 && ret.length() > maxLength) {
                ret = ret.substring(0, maxLength);
            }

            if (listener != null) {
                listener.onInput(ret);
            }
        }
    }

    /**
     * Does nothing when no dialog exists.
     */
    public final void closeDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String text = getArguments().getString("text");
        int len = getArguments().getInt("length");
        int lines = getArguments().getInt("lines");
        String mode = getArguments().getString("mode");
        boolean isUseBuff = getArguments().getBoolean("is_use_buff");

        int variation = 0;
        int inputClass = 0;
        int flags = 0;

        if (mode.equals("normal")) {
            variation |= InputType.TYPE_TEXT_VARIATION_NORMAL;
            inputClass |= InputType.TYPE_CLASS_TEXT;
        } else if (mode.equals("number")) {
            flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            inputClass |= InputType.TYPE_CLASS_NUMBER;
        } else if (mode.equals("password")) {
            variation |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            inputClass |= InputType.TYPE_CLASS_TEXT;
        }

        int inputType = variation | inputClass | flags;
        {
            maxLength = len;

            final int BUF_LEN = 8;
            // Outside password mode with isUseBuff set, the field accepts 8 characters beyond
            // maxLength, and submit cuts the surplus. For example, len 20 lets 28 be typed, but
            // only 20 are delivered.
            if (mode.equals("password") || !isUseBuff) {
                // パスワードの場合、8文字バッファなし
            } else {
                len = maxLength + BUF_LEN;
            }

            // 複数行入力の場合の最小数を算定
            // 横幅32文字 * 1行
            final int WIDTH = 32;
            // Allows 32 characters per line. For example, maxLength 70 gives 1 + 2 = 3, so a
            // requested 1 line becomes 3. A maxLength of 0 or less gives 1.
            int minLines = 1 + (maxLength / WIDTH);
            if (lines < minLines) {
                lines = minLines;
            }
        }

        //プロンプトダイアログの土台となるフラグメントクラスの生成処理
        setCancelable(false);
        // setCancelable(false) stops Back or an outside touch from cancelling. Back is caught in
        // onKeyPreIme instead, which submits before closing.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_edittext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // With TOP gravity, this places the dialog 30 px below the top edge.
        params.y = 30;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // IMEを常に表示
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        // 入力欄のアクセサ生成
        View view = dialog.findViewById(R.id.editText1);
        if (view != null && view instanceof EditTextEx) {
            inputView = new WeakReference<>((EditTextEx) view);
        }

        view = dialog.findViewById(R.id.button1);
        if (view != null && view instanceof Button) {
            okButton = new WeakReference<>((Button) view);
        }

        //プロンプトダイアログに表示する文字列の設定
        EditTextEx editText = inputView.get();
        if (editText != null) {
            // 引数サイズによって最大入力数決定
            if (len > 0) {
                editText.setMaxLength(len);
            }

            // Single-line only when exactly 1 line results. After the minimum above, lines is
            // always at least 1.
            editText.setSingleLine(lines == 1);
            if (lines > 0) {
                editText.setMaxLines(lines);
            }

            editText.setImeOptions(
                    EditorInfo.IME_FLAG_NO_FULLSCREEN |
                            EditorInfo.IME_ACTION_DONE
            );

            if (inputType != 0) {
                editText.setInputType(inputType);
            }
            // 入力文字列の文字数チェック
            if (maxLength > 0 && text.length() > maxLength) {
                text = text.substring(0, maxLength);
            }
            editText.setText(text);
            assert text != null;
            editText.setSelection(text.length());
            editText.requestFocus();
            // Handles only the ACTION_DOWN of Enter and consumes it, so no newline reaches the
            // field.
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            submit();
                            closeDialog();
                            ret = true;
                        }
                    }
                    return ret;
                }
            });

            // Fires for the done or search action, or for a raw Enter press from keyboards that
            // send one with the action.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    boolean ret = false;

                    // done
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            // search
                            || actionId == EditorInfo.IME_ACTION_SEARCH
                            // normal enter
                            || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                            && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        submit();
                        InputDialogFragment.this.closeDialog();
                        ret = true;
                    }

                    return ret;
                }
            });

            // Acts on the ACTION_UP of Back or Home, so leaving with Back delivers the typed text
            // rather than discarding it.
            editText.setOnKeyPreImeListener(new EditTextEx.OnKeyPreImeListener() {
                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
                    boolean ret = false;
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_HOME ||
                                keyCode == KeyEvent.KEYCODE_BACK
                                ) {
                            submit();
                            InputDialogFragment.this.closeDialog();
                            ret = true;
                        }
                    }
                    return ret;
                }
            });

            if (mode.equals("password")) {
                final String pattern = "^[0-9A-Za-z]+$";

                // The whole inserted chunk is tested, so a chunk with any character outside 0-9,
                // A-Z and a-z is dropped entirely. For example, pasting "ab1" is kept, but "ab-1"
                // inserts nothing.
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        CharSequence ret = source;
                        if (!ret.toString().matches(pattern)) {
                            ret = "";
                        }
                        return ret;
                    }
                };

                editText.setFilters(new InputFilter[]{filter});
            }
        }

        // The OK button follows the same submit-then-close path as the keyboard handlers.
        Button button = okButton.get();
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                    closeDialog();
                }
            });
        }

        return dialog;
    }
}
