/*
 * Opens a text-input dialog with limits taken from the request. The answer is EditTextRespond:
 * result "true" with the entered sentence, or "false" when no dialog can be shown.
 */
package jp.co.mellenex.example_browser;

import android.app.FragmentManager;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class EditTextReceiver implements RPC.Receiver {

    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        // The type value is passed to the dialog as its input mode, "normal" by default.
        String mode = NativeBridge.getParam(parameters, "type", "normal");
        int lines = Integer.parseInt(NativeBridge.getParam(parameters, "lines", "1"));
        int max_sentence = Integer.parseInt(NativeBridge.getParam(parameters, "length", "0"));
        String sentence = NativeBridge.getParam(parameters, "sentence", "");

        boolean is_use_buffer = true;
        String is_use_buffer_ = NativeBridge.getParam(parameters, "is_use_buff", "true");
        // Only the exact text "false" turns the buffer off; "False" or "0" leave it on.
        if( is_use_buffer_.equals("false"))
        {
            is_use_buffer = false;
        }

        // The length is the maximum input length; its default of 0 means no dialog opens.
        if( max_sentence > 0 )
        {
            FragmentManager fm = this.bridge.activity.getFragmentManager();

            // Without a fragment manager, the request is answered false at once.
            if (fm == null) {
                HashMap<String, String> int_params = new HashMap<String, String>();

                int_params.put("result", "false");
                bridge.mainView.queueMessageWithParams("EditTextRespond", int_params);
            } else {
                // Sends result true with the text only when the dialog reports input.
                InputDialogFragment.InputListener listener = new InputDialogFragment.InputListener() {
                    @Override
                    public void onInput(String value) {
                        HashMap<String, String> int_params = new HashMap<String, String>();
                        int_params.put("result", "true");
                        int_params.put("sentence", value);
                        bridge.mainView.queueMessageWithParams("EditTextRespond", int_params);
                    }
                };

                // Arguments: prefilled sentence, length limit, line count, buffer flag and mode,
                // in that order.
                InputDialogFragment edit_dialog = InputDialogFragment.newInstance( sentence, max_sentence, lines, is_use_buffer, mode, listener);
                // The dialog is shown under the tag input_edit_text, and the answer arrives later
                // from the listener, not from this call.
                edit_dialog.show(fm, "input_edit_text");
            }

        } else
        {
            // A length of 0 or less is answered false without opening a dialog.
            HashMap<String, String> int_params = new HashMap<String, String>();

            int_params.put("result", "false");
            bridge.mainView.queueMessageWithParams("EditTextRespond", int_params);
        }
    }

    EditTextReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
