/*
 * Extends EditText so that keys pressed before the input method sees them can be handed to a
 * listener, and adds a one-call way to cap text length. It also keeps its own copy of the
 * max-lines setting so getMaxLines returns the last value passed in.
 */
package jp.co.mellenex.example_browser;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * カスタマイズしたエディットテキスト.
 */
public class EditTextEx extends EditText {
    /**
     * キーフック時のイベントリスナー.
     */
    private OnKeyPreImeListener keyPreImeListener;

    /**
     * Set only by the setMaxLines override, so it reads 0 until that method runs on this instance.
     */
    private int maxLines;

    public EditTextEx(Context context) {
        super(context);
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }
    @Override
    public int getMaxLines() {
        return maxLines;
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // 編集中にキーが押された場合のイベントをかすめ取って来る
        boolean bRet = false;
        // super.onKeyPreIme is never called. The result comes from the listener alone, and is
        // false when no listener is set.
        if(keyPreImeListener != null){
            bRet = keyPreImeListener.onKeyPreIme(keyCode, event);
        }
        return bRet;
    }

    /**
     * 最大文字数を設定する
     * @param maxLength 書き込み文字列の長さ
     */
    public void setMaxLength(int maxLength)
    {
        // Replaces the whole filter array with one LengthFilter, so any filters set earlier are
        // dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * キーが押された場合に通知される.
     */
    public interface OnKeyPreImeListener {
        /**
         *  キーが押された場合イベント
         *
         * @return キーが必要ない場合 false をかえす。 <br>　※ 自身で使用している場合は true を返す。
         */
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    /**
     * キー入力をフックするためのリスナー
     */
    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        // Passing null removes the listener, and onKeyPreIme then returns false.
        keyPreImeListener = listener;
    }
}
