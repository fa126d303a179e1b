/*
 * Shows a dialog covering most of the screen that loads a URL in a WebView, by GET or POST, and
 * reports back through a WebViewCallback. newInstance puts the method, body and URL into the
 * arguments and keeps the callback and URL in fields. onCreateDialog reads the arguments, looks up
 * the web view, progress bar and close button, and wires their handlers. The back key, the close
 * button, navigation to the app's own scheme, and load errors each stop or close the dialog and
 * call onResult: true for user-ended closes and scheme results, false for errors. Link navigation
 * splits three ways: a marker-prefixed URI goes to an external browsable activity, http and https
 * load in place, and any other scheme is blocked.
 */
package jp.co.mellenex.example_browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.app.log.core.impl.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * WebViewを含む用のダイアログFragment
 * 生成時に各種設定を行う
 * 閉じた時にコールバックへ結果を通知する
 */
public final class WebViewDialogFragment extends DialogFragment {
    /**
     * The views are held through weak references, and each use checks get() for null before
     * touching the view.
     */
    private WeakReference<ImageButton> closeButtonRef = null;
    private WeakReference<WebView> webViewRef = null;
    private WeakReference<ProgressBar> progressBarRef = null;

    /**
     * Set only by newInstance and never read back from the arguments. It is the URL reported to
     * the callback on back, close and error. Like callback, it lives only in the field, so a
     * fragment rebuilt by the framework from its arguments has it null.
     */
    private String url;
    private WebViewCallback callback = null;
    /**
     * Used for starting external intents and as the first choice of owner for error dialogs.
     * onDetach clears it.
     */
    private Activity activity = null;
    private Context context = null;

    /**
     * WebViewの通信結果通知先コールバック
     */
    public interface WebViewCallback {
        void onResult(boolean isSuccessful, String url);
    }

    /**
     * インスタンス生成メソッド
     * Bundleに通信用のデータを埋める
     * @param methodType    リクエストタイプ（GET/POST)
     * @param data          リクエストデータ
     * @param url           リクエストURL
     * @param callback      結果通知先
     * @return インスタンス
     */
    public static WebViewDialogFragment newInstance(final String methodType, final String data, final String url, WebViewCallback callback) {
        // The request data goes into the arguments because onCreateDialog reads it from there. The
        // callback cannot be put in a Bundle, so it is assigned directly.
        final WebViewDialogFragment fragment = new WebViewDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putString("method_type", methodType);
        bundle.putString("send_data", data);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.url = url;
        Logger.log(Log.INFO, "WebViewDialogFragment", "url:" + url);

        fragment.callback = callback;

        return fragment;
    }

    /**
     * Dialogを閉じる
     */
    final void dismissDialog() {
        // Hides, then dismisses, the framework dialog. When no dialog exists yet, or it is already
        // gone, this does nothing.
        final Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.hide();
            dialog.dismiss();
        }
    }

    /**
     * 読み込みを強制的に止める
     */
    final void stopWebView() {
        // webViewRef is assigned in onCreateDialog, so this must only run after the dialog has
        // been created.
        WebView webView = webViewRef.get();

        if (webView != null) {
            webView.stopLoading();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(final Activity activity) {
        Logger.log(Log.DEBUG, "WebViewDialogFragment", "onAttach Activity");
        super.onAttach(activity);

        // On API 23 and later the framework calls onAttach(Context), whose super call in turn
        // invokes this overload, so activity is set on every API level. context is stored here
        // only on API 22 and below, where the Context overload is not called.
        this.activity = activity;

        // 5.1以下の場合、Activity側のコンテキストを保持しておく
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.context = activity;
        }
    }

    @Override
    public final void onAttach(final Context context) {
        Logger.log(Log.DEBUG, "WebViewDialogFragment", "onAttach Context");
        super.onAttach(context);

        // On API 23 and later this is where context is set.
        this.context = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // All three values come from the Bundle filled by newInstance. method_type and send_data
        // may be null.
        String method_type = getArguments().getString("method_type");
        String post_data = getArguments().getString("send_data");
        String url = getArguments().getString("url");

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so this order cannot be
        // swapped.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ダイアログにレイアウト定義を流し込む
        dialog.setContentView(R.layout.webview_dialog);
        dialog.setCanceledOnTouchOutside(false);    // 外枠はタッチで閉じない

        // 背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // ダイアログのサイズを指定
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each side keeps 7/8 of the screen using integer division. Example: a width of 1080 gives
        // 1080 - 135 = 945 px, and a height of 1920 gives 1920 - 240 = 1680 px.
        params.width = metrics.widthPixels - (metrics.widthPixels / 8);
        params.height = metrics.heightPixels - (metrics.heightPixels / 8);
        dialog.getWindow().setAttributes(params);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;

                // The down event returns false and the up event for Back is consumed here. The
                // dialog's own back handling therefore does not run, and a back press always
                // closes through this path with a true result.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // バックキーをタッチ終了で操作
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Logger.log(Log.INFO, "WebViewDialogFragment", "WebView::onKey BACK_KEY pressed");
                        stopWebView();
                        dismissDialog();
                        // dismissDialog closes the framework dialog, and dismiss() also removes
                        // this DialogFragment from its fragment manager.
                        dismiss();

                        if (callback != null) {
                            callback.onResult(true, WebViewDialogFragment.this.url);
                        }

                        result = true;
                    }
                }

                return result;
            }
        });

        // WebView
        View view = dialog.findViewById(R.id.webView1);
        if (view != null){
            if (view instanceof WebView) {
                // The reference is assigned only when the view exists and has the expected type.
                // Otherwise it stays null.
                webViewRef = new WeakReference<>((WebView) view);
            }
        }

        // ProgressBar
        view = dialog.findViewById(R.id.progressBar1);
        if (view != null){
            if (view instanceof ProgressBar) {
                progressBarRef = new WeakReference<> ((ProgressBar)view);
            }
        }

        // Buuton
        view = dialog.findViewById(R.id.button1);
        if (view != null) {
            if (view instanceof ImageButton) {
                closeButtonRef = new WeakReference<> ((ImageButton) view);
            }
        }

        // WebViewの設定
        WebView webView = webViewRef.get();
        if (webView != null) {
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setJavaScriptEnabled(true);
            // POSTかつ送信データがある場合はPOST、それ以外はGETで読み込む
            if ("POST".equals(method_type) && post_data != null) {
                webView.postUrl(url, post_data.getBytes());
            } else {
                webView.loadUrl(url);
            }

            // 固定で表示
            webView.setVisibility(android.webkit.WebView.VISIBLE);

            // WebView内のページ遷移とエラーを扱う
            webView.setWebViewClient(new WebViewClient() {
                /**
                 * エラーダイアログを表示する
                 *
                 * @param errorCode エラーコード
                 */
                private void showError(int errorCode) {
                    // The stored activity is preferred, with getActivity() as a fallback. If both
                    // are null, no error dialog is shown.
                    Activity errorActivity = activity;
                    if (errorActivity == null) {
                        errorActivity = getActivity();
                    }

                    if (errorActivity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(errorActivity);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        // 未対応スキームの場合
                        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                            builder.setTitle("\u30a8\u30e9\u30fc");
                            builder.setMessage("URL\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
                        } else {
                            builder.setTitle("\u901a\u4fe1\u30a8\u30e9\u30fc");
                            builder.setMessage(String.format(Locale.getDefault(),
                                    "\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\n\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9:%d",
                                    Integer.valueOf(errorCode)));
                        }
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public final void onPageFinished(WebView view, String url) {

                    // A null or empty finishing URL is treated as a failed load: the dialog
                    // closes, the callback gets false, and showError(404) shows the general error
                    // with code 404.
                    if (!"".equals(url) && url != null) {
                        super.onPageFinished(view, url);
                        Logger.log(Log.INFO, "WebViewDialogFragment", "onPageFinished() url:" + url);
                        ProgressBar progressBar = progressBarRef.get();
                        if (progressBar != null) {
                            // Pairs with onPageStarted, which shows the progress bar again for
                            // each new page.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        dismissDialog();
                        if (callback != null) {
                            callback.onResult(false, WebViewDialogFragment.this.url);
                        }

                        showError(404);
                    }
                }

                /**
                 * ページが開始された時のイベント
                 *
                 * @param view 対象の WebView オブジェクト
                 * @param url 開始したページの URL
                 * @param favicon ページのアイコン
                 */
                @Override
                public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                    ProgressBar progressBar = progressBarRef.get();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                /**
                 * WebViewの読み込み処理でエラーが発生した際のイベント(API23未満)
                 *
                 * @param view 対象の WebView オブジェクト
                 * @param errorCode エラーコード
                 * @param description 詳細
                 * @param failingUrl エラー発生時にロード中だった URL
                 */
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    // API23以上では下のonReceivedErrorで処理する
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        dismissDialog();

                        if (callback != null) {
                            callback.onResult(false, WebViewDialogFragment.this.url);
                        }

                        showError(errorCode);
                    }
                }

                /**
                 * WebViewの読み込み処理でエラーが発生した際のイベント (API23以上)
                 *
                 * @param view 対象の WebView オブジェクト
                 * @param request 対象のページに対するリクエストオブジェクト
                 * @param error 発生したエラー
                 */
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // 画像などサブリソースのエラーではページを閉じない
                    if (!request.isForMainFrame()) {
                        return;
                    }

                    dismissDialog();
                    if (callback != null) {
                        callback.onResult(false, WebViewDialogFragment.this.url);
                    }

                    // The platform error code decides which message showError uses.
                    showError(error.getErrorCode());
                }


                /**
                 * WebViewでリンクを開こうとしたときに実行される
                 * スキームが自身で管理しているアプリのスキームの場合にはtrueを返し、WebView内のページ遷移を止めてActivity側に結果を引き継ぐ
                 * http/httpsの場合はfalse
                 *
                 * @param view     コールバックを提供する WebView
                 * @param request  リンク先へのリクエスト
                 * @return 戻り値が true の場合は、WebView は URL を開かない。
                 * 戻り値が false の時、WebView は URL を開く。
                 */
                @Override
                @TargetApi(Build.VERSION_CODES.N)
                public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // On API 24 and later this overload is called instead of the String variant.
                    // Both apply the same three-way rule.
                    final Uri uri = request.getUrl();

                    Logger.log(Log.INFO, "WebViewDialogFragment", "Uri =" + uri);
                    final String scheme = uri.getScheme();

                    final String str[] = uri.toString().split("rider_cw_action://", 0);
                    if(str.length >= 2) {
                        // rider_cw_action:// 以降のURIを外部に渡し、WebViewの読み込みを止める
                        Uri data = Uri.parse(str[1]);
                        final Intent it = new Intent(Intent.ACTION_VIEW, data);
                        // The browsable category, together with the cleared component and
                        // selector, makes the intent resolve by action, data and category alone.
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it.setComponent(null);
                        it.setSelector(null);
                        activity.startActivity(it);

                        stopWebView();

                        // Returning true keeps the WebView from loading the marker URI itself.
                        return true;
                    } else {
                        // 自身のアプリスキームの場合はダイアログを閉じて結果を通知する
                        if (scheme.equals("com.bandainamcoent.citywars-a")) {
                            stopWebView();
                            dismissDialog();

                            // スキームの方 web側から引き渡されたuriの方でどうするかはactivity側にまかせる
                            if (callback != null) {
                                // Unlike the back key and close button, this reports the full
                                // navigated URI rather than the initial URL, and the receiver
                                // decides what to do with it.
                                callback.onResult(true, uri.toString());
                            }

                            return true;
                        } else {
                            if (scheme.equals("http") || scheme.equals("https") ) {
                                // Returning false lets the WebView load http and https links in
                                // place.
                                return false;
                            } else {
                                // Any other scheme has loading stopped and falls through to return
                                // true, so the navigation is blocked without a callback.
                                stopWebView();

                            }
                        }
                    }

                    return true;
                }

                /**
                 * WebViewでリンクを開こうとしたときに実行される (API24未満)
                 * スキームが自身で管理しているアプリのスキームの場合にはtrueを返し、WebView内のページ遷移を止めてActivity側に結果を引き継ぐ
                 * http/httpsの場合はfalse
                 *
                 * @param view     コールバックを提供する WebView
                 * @param urlstring リンク先のURL
                 * @return 戻り値が true の場合は、WebView は URL を開かない。
                 * 戻り値が false の時、WebView は URL を開く。
                 */
                @SuppressWarnings("deprecation")
                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String urlstring) {
                    // Used below API 24. It parses the string into a Uri and then follows the same
                    // marker, own-scheme and http/https branches as the request overload.
                    final Uri uri = Uri.parse(urlstring);
                    Logger.log(Log.INFO, "WebViewDialogFragment", "Uri =" + uri);
                    final String scheme = uri.getScheme();

                    final String str[] = uri.toString().split("rider_cw_action://", 0);
                    if(str.length >= 2) {
                        // rider_cw_action:// 以降のURIを外部に渡し、WebViewの読み込みを止める
                        Uri data = Uri.parse(str[1]);
                        final Intent it = new Intent(Intent.ACTION_VIEW, data);
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it.setComponent(null);
                        it.setSelector(null);
                        // The external intent is started from the stored activity, not from the
                        // WebView's context.
                        activity.startActivity(it);

                        stopWebView();

                        return true;
                    } else {
                        // 自身のアプリスキームの場合はダイアログを閉じて結果を通知する
                        if (scheme.equals("com.bandainamcoent.citywars-a")) {
                            stopWebView();
                            dismissDialog();

                            // スキームの方 web側から引き渡されたuriの方でどうするかはactivity側にまかせる
                            if (callback != null) {
                                callback.onResult(true, uri.toString());
                            }

                            return true;
                        } else {
                            // Only plain http and https continue in the WebView.
                            if (scheme.equals("http") || scheme.equals("https") ) {
                                return false;
                            } else {
                                stopWebView();

                            }
                        }
                    }

                    return true;

                }
            });
        }

        // ダイアログを閉じるボタンにダイアログ＋WebViewを終了させる動作をセット
        try {
            // If the button lookup failed, closeButtonRef is still null and get() throws
            // NullPointerException. That exception is caught, so the dialog is returned without a
            // close handler.
            ImageButton button = closeButtonRef.get();
            if (button != null) {
                button.setOnClickListener(v -> {
                    stopWebView();
                    dismissDialog();
                    if (callback != null) {
                        // The close button reports true with the initial URL. Unlike the back key,
                        // it calls dismissDialog but not the fragment's dismiss().
                        callback.onResult(true, WebViewDialogFragment.this.url);
                    }
                });
            }
        } catch (NullPointerException ignore) {
        }

        return dialog;
    }

    @Override
    public final void onDetach() {
        Logger.log(Log.DEBUG, "WebViewDialogFragment", "onDetach");
        super.onDetach();

        // 保持しているコンテキストを破棄
        activity = null;
        // After this, showError falls back to getActivity(), and the held activity is no longer
        // used.
        context = null;
    }
}
