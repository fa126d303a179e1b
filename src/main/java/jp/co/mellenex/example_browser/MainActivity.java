/*
 * Hosts the main screen and passes Android lifecycle events on to the native bridge, the billing
 * helper, the game-service manager and the push and analytics setup. onCreate sets full-screen
 * flags, builds the NativeBridge kept in hub, runs one-time push, core and analytics setup, sends
 * InitializeProject to the application and adds the launch fragment. onDestroy disposes billing
 * and sends FinalizeProject. onActivityResult turns a purchase result into a listener callback and
 * a tracked event, then handles game-service sign-in and error results. Callbacks that use hub
 * check it for null first, because it is created only in onCreate.
 */
package jp.co.mellenex.example_browser;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.b.b_2;
import com.b.b_2$1;
import com.raltalix.a_2;
import com.raltalix.a_2$1;
import com.raltalix.a_2$2;

import java.util.Arrays;
import java.util.HashMap;

import jp.co.mellenex.fw.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
{
	private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Created in onCreate. Its billing and gameCenter members may each be null, and billing is set
	 * to null in onDestroy.
	 */
	NativeBridge hub = null;
	Handler handler = null;
	private boolean initialized;
	Bundle savedInstanceState;

    /**
     * 課金画面からの応答.
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data データ
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.app.log.core.impl.Logger.log(Log.DEBUG, TAG, "onActivityResult");
		if(hub != null) {
			// A labeled block: each break below leaves purchase handling early but still falls
			// through to the game-service handling after it.
			billingResult: {
				if (hub.billing != null) {
					BillingHelper billing = hub.billing;
					if (requestCode == BillingHelper.REQUEST_CODE_BUY) {
						// Read only after checking that the result is not OK. It defaults to 0
						// when the extra is absent.
						int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
						if (resultCode != RESULT_OK) {
							// A user cancel is reported as RESULT_CANCELED. Any other failure
							// passes the raw response code to the listener.
							if (responseCode != BillingHelper.BILLING_RESPONSE_USER_CANCELED.intValue()) {
								if (billing.listener != null) {
									billing.listener.onPurchaseResult(responseCode, null);
								}
							} else if (billing.listener != null) {
								billing.listener.onPurchaseResult(BillingHelper.RESULT_CANCELED, null);
							}
						} else {
							String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
							String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
							// Both the purchase JSON and its signature are required. If either is
							// missing, RESULT_MISSING_DATA is reported.
							if (purchaseData != null && signature != null) {
								JSONObject purchase;
								try {
									purchase = new JSONObject(purchaseData);
								} catch (JSONException e) {
									if (billing.listener != null) {
										billing.listener.onPurchaseResult(BillingHelper.RESULT_PARSE_ERROR, null);
									}
									break billingResult;
								}
								String payload;
								try {
									payload = purchase.getString("developerPayload");
								} catch (JSONException e) {
									if (billing.listener != null) {
										billing.listener.onPurchaseResult(BillingHelper.RESULT_PARSE_ERROR, null);
									}
									break billingResult;
								}
								// The payload is compared only when one was stored. A null stored
								// payload accepts whatever the purchase carries.
								if (billing.developerPayload != null && !billing.developerPayload.equals(payload)) {
									if (billing.listener != null) {
										billing.listener.onPurchaseResult(BillingHelper.RESULT_PAYLOAD_MISMATCH, null);
									}
								} else {
									String purchaseToken;
									try {
										purchaseToken = purchase.getString("purchaseToken");
									} catch (JSONException e) {
										if (billing.listener != null) {
											billing.listener.onPurchaseResult(BillingHelper.RESULT_PARSE_ERROR, null);
										}
										break billingResult;
									}
									try {
										// The value is discarded. This only confirms that
										// purchaseState is present as an int, and reports
										// RESULT_PARSE_ERROR if it is not.
										purchase.getInt("purchaseState");
									} catch (JSONException e) {
										if (billing.listener != null) {
											billing.listener.onPurchaseResult(BillingHelper.RESULT_PARSE_ERROR, null);
										}
										break billingResult;
									}
									com.adjust.sdk.h event = new com.adjust.sdk.h("YOUR_ADJUST_EVENT_TOKEN");
									// Revenue is attached only when the product has an entry in
									// priceMap. Otherwise the event is still tracked, just with no
									// amount.
									if (billing.productId != null && billing.priceMap.containsKey(billing.productId)) {
										String price = billing.priceMap.get(billing.productId);
										if (price != null) {
											double amount = Double.parseDouble(price);
											Double revenue = amount;
											boolean valid;
											if (revenue != null) {
												// A negative price, for example "-1", sets valid to
												// false, so the event goes out without an amount or
												// currency.
												if (revenue < 0.0) {
													com.adjust.sdk.h.g.f("Invalid amount %.5f", revenue);
													valid = false;
												} else if ("JPY".equals("")) {
													com.adjust.sdk.h.g.f("Currency is empty");
													valid = false;
												} else {
													valid = true;
												}
											} else {
												com.adjust.sdk.h.g.f("Revenue must be set with currency");
												valid = false;
											}
											if (valid) {
												event.b = amount;
												event.c = "JPY";
											}
										}
									}
									// The event is tracked before the listener hears of the
									// purchase, and it is tracked whether or not an amount was
									// attached.
									com.adjust.sdk.e.a(event);
									if (billing.listener != null) {
										BillingHelper.PurchaseResult result = new BillingHelper.PurchaseResult();
										result.productId = billing.productId;
										result.purchaseData = purchaseData;
										result.signature = signature;
										result.purchaseToken = purchaseToken;
										// Reports success with the product id, raw purchase JSON,
										// signature and token, so the listener has all it needs to
										// handle the purchase afterwards.
										billing.listener.onPurchaseResult(BillingHelper.RESULT_PURCHASED, result);
									}
								}
							} else if (billing.listener != null) {
								billing.listener.onPurchaseResult(BillingHelper.RESULT_MISSING_DATA, null);
							}
						}
					}
				}
			}
			// Runs for every result that reaches hub, whether or not the billing block handled it
			// or broke out early.
			if (hub.gameCenter != null) {
				GameServiceManager playGames = hub.gameCenter;
				if (requestCode == GameServiceManager.requestCodeSignIn) {
					// Both flags are cleared whatever the outcome. A non-OK result shows an error
					// dialog built from the result code.
					playGames.resolvingError = false;
					playGames.signInClicked = false;
					if (resultCode == RESULT_OK) {
						if (!playGames.client.i()) {
							playGames.client.e();
						}
					} else {
						GameServiceManager.showErrorDialog(playGames.activity, resultCode);
					}
				} else if (requestCode == GameServiceManager.errorRequestCode) {
					// On result 10001 with a client present, auto-login is switched off under the
					// pgs_key setting. After that, onStart no longer calls client.e() until the
					// setting is turned back on.
					if (resultCode == 10001 && playGames.client != null) {
						playGames.client.g();
						GameServiceManager.setAutoLogin(playGames.activity, playGames.activity.getString(R.string.pgs_key), false);
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onConfigurationChanged");
		// Only logs. Neither orientation branch does anything.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// KitKat and later get sticky immersive mode on the decor view. Older versions can only
		// hide the bars on the container view, and before Jelly Bean only the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			findViewById(R.id.container).setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}else{
			findViewById(R.id.container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

        // Set to false here, so the init block below runs on every onCreate.
        initialized = false;
        handler = new Handler();

        this.savedInstanceState = savedInstanceState;

		hub = new NativeBridge(this, getApplicationContext());

		Resources res = getResources();

		// app_idを取得
		String appId = res.getString(R.string.growth_push_app_id);
		String credentialId = res.getString(R.string.growth_push_credential_id);
		a_2 push = a_2.a();
		Context applicationContext = getApplicationContext();
		com.raltalix.b.c environment;
		// The two literals differ, so production is always chosen, and the Development tag further
		// down is never set.
		if ("master".equals("develop")) {
			environment = com.raltalix.b.c.development;
		} else {
			environment = com.raltalix.b.c.production;
		}
		// Each setup block sets its flag before doing its work, so a later onCreate on the same
		// objects, as after recreation, skips it.
		if (!push.j) {
			push.j = true;
			if (applicationContext != null) {
				push.f = appId;
				push.g_3 = credentialId;
				push.i = environment;
				b_2 core = b_2.a();
				if (!core.e) {
					core.e = true;
					if (applicationContext != null) {
						core.d_3 = applicationContext.getApplicationContext();
						core.g = Arrays.asList(new com.b.b.a[]{new com.b.b.c(core.d_3), new com.b.b.b()});
						core.c.a = core.d_3;
						com.b.d.b client = com.b.d.b.a();
						// A client from com.b.d.b.a() is reused only when its app id matches
						// appId. Otherwise core.c.a() runs, core.f is cleared and a b_2$1 task
						// carrying the credential and app id goes onto core.b_3.
						if (client != null && client.b.a.equals(appId)) {
							com.b.d.d.c();
							core.f = client;
						} else {
							core.c.a();
							core.f = null;
							core.b_3.execute(new b_2$1(core, credentialId, appId));
						}
					}
				}
				com.b.c.a_2 analytics = com.b.c.a_2.a();
				if (!analytics.d_3) {
					analytics.d_3 = true;
					if (applicationContext != null) {
						analytics.b = appId;
						analytics.c = credentialId;
						analytics.g = false;
						// Records the setup time in epoch milliseconds.
						analytics.f_3 = System.currentTimeMillis();
						analytics.e = Arrays.asList(new com.b.c.a.a[]{new com.b.c.a.d(applicationContext),
								new com.b.c.a.b(applicationContext), new com.b.c.a.f(applicationContext)});
					}
				}
				// Copies core.d_3, so this must come after the core setup above. If core was set
				// up before this call, the value from that earlier setup is used.
				push.c.a = b_2.a().d_3;
				push.d_3.execute(new a_2$1(push, environment));
			}
		}

		if ("master".equals("develop")) {
			a_2.a().a("Development", "true");
		}

        com.app.log.core.impl.Logger.log(Log.DEBUG, TAG, "init");
        if(!initialized){
			BaseApplication baseApplication = (BaseApplication)getApplicationContext();
			HashMap<String, String> order = new HashMap<>();
			order.put("project", "[cache]/Project.[ext]");
			// Paired with the FinalizeProject message sent in onDestroy.
			baseApplication.sendMessageWithParams("InitializeProject", order);

			Resources resources = getResources();
			a_2 raltaLix = a_2.a();
			String senderId = resources.getString(R.string.notification_sender_id);
			// push.j is already true once the setup block above has run, so the sender id is
			// applied and the a_2$2 task is queued.
			if (raltaLix.j) {
				raltaLix.h = senderId;
				raltaLix.d_3.execute(new a_2$2(raltaLix));
			}
			// 起動トラッキング
			a_2.a().b("Launch");

			// Only on a fresh start. On recreation the fragment manager restores the fragment
			// tagged "Main", and adding another here would create a duplicate.
			if (savedInstanceState == null) {
			    MainFragment fragment = new MainFragment();
			    Bundle bundle = new Bundle();
			    bundle.putString("path", "[cache]/levels/launch.[ext]");
			    fragment.setArguments(bundle);
			    getFragmentManager().beginTransaction().add(R.id.container, fragment, "Main").commit();
			}
            initialized = true;
        }
    }

    @Override
    protected void onDestroy() {
    	com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onDestroy");
        super.onDestroy();
		if(hub != null) {
			if (hub.billing != null) {
				// Nulling billing after dispose makes any later onActivityResult skip purchase
				// handling.
				hub.billing.dispose();
				hub.billing = null;
			}
		}
		BaseApplication baseApplication = (BaseApplication)getApplicationContext();
		baseApplication.sendMessage("FinalizeProject");
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onKeyUp()");
		boolean result = false;
		switch (keyCode) {
		// Back is always consumed, even when hub is null, so the activity does not close by
		// default. The app is told of the press only when hub exists.
		case KeyEvent.KEYCODE_BACK: // 戻り
			if(hub != null) {
				((BaseApplication) getApplicationContext()).sendMessage("PushBackButton");
			}
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

    @Override
    protected void onPause() {
    	com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onPause");
        super.onPause();
		if(hub != null) {
			// onResume clears this flag again, so it is true only while the activity is paused.
			hub.pending = true;
		}
    }

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			com.app.log.core.impl.Logger.log(Log.DEBUG, TAG, "onRequestPermissionsResult:"+requestCode+":"+Arrays.toString(grantResults));
			switch (requestCode) {
				case 2:
					// An empty grantResults array, as when the request is interrupted, counts as a
					// refusal and shows the dialog.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						com.app.log.core.impl.Logger.log(Log.DEBUG, TAG, "WRITE_EXTERNAL_STORAGE Approve");
						// Message 12 is posted to the handler created in onCreate.
						handler.sendEmptyMessage(12);
					}else{
						com.app.log.core.impl.Logger.log(Log.DEBUG, TAG, "WRITE_EXTERNAL_STORAGE Reject");
						DialogHelper dialog = new DialogHelper();
						// The labels are negative, positive and neutral in that order. The empty
						// third label means no neutral button is added.
						String[] textList = new String[]{"終了する", "はい", ""};
						dialog.cancelCallback = new DialogHelper.CancelCallback() {

							@Override
							public void onCancel() {
								finish();
							}

						};
						dialog.confirmCallback = new DialogHelper.ConfirmCallback() {

							@Override
							public void onConfirm() {
								// Asks again with the same request code 2, so the answer comes
								// back to this method, and the dialog can repeat until the
								// permission is granted or the user quits.
								MainActivity.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
							}
						};
						String title = getString(R.string.app_name);
						dialog.builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
						dialog.message = "";
						View titleView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_title, null);
						TextView titleTextView = titleView.findViewById(R.id.dialog_title_text_view);
						titleTextView.setText(title);
						titleTextView.setTextColor(Color.BLACK);
						// Enlarges the title by a quarter. For example, a 40 px title becomes 50
						// px.
						titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView.getTextSize() * 1.25F);
						dialog.builder.setCustomTitle(titleView);
						View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_view, null);
						TextView helpTextView = contentView.findViewById(R.id.help_text_view);
						helpTextView.setText("許可をしないとアプリを開始できません。もう一度確認しますか？");
						helpTextView.setTextColor(Color.BLACK);
						dialog.builder.setView(contentView);
						// The first label is non-empty, so the dialog stays non-cancelable. The
						// user must pick quit, which calls finish, or yes, which asks again.
						dialog.builder.setCancelable(false);
						if (textList[0].length() == 0) {
							dialog.builder.setCancelable(true);
						}
						if (textList[0].length() > 0) {
							dialog.builder.setNegativeButton(textList[0], new CancelClickListener(dialog));
						}
						if (textList[1].length() > 0) {
							dialog.builder.setPositiveButton(textList[1], new ConfirmClickListener(dialog));
						}
						if (textList[2].length() > 0) {
							dialog.builder.setNeutralButton(textList[2], new DismissClickListener(dialog));
						}
						dialog.dialog = dialog.builder.create();
						dialog.dialog.show();
					}
					break;
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}

		}


    @Override
    protected void onResume() {
		com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onResume");
        super.onResume();
		if(hub != null) {
			hub.pending = false;
		}
    }

    @Override
    protected void onStart() {
    	com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onStart");
        super.onStart();

        // The intent's data URI is only logged here and is not passed on to anything else.
        Uri url = getIntent().getData();
        if(url != null) {
	        com.app.log.core.impl.Logger.log(Log.INFO, TAG, "url:" + url.toString());
        }

		if(hub != null) {
			if (hub.gameCenter != null) {
				GameServiceManager playGames = hub.gameCenter;
				if (playGames.client != null && playGames.activity != null) {
					// Calls client.e() only when auto-login is stored as on for the pgs_key
					// setting. The error-result path in onActivityResult can turn that setting
					// off.
					if (GameServiceManager.isAutoLogin(playGames.activity, playGames.activity.getString(R.string.pgs_key))) {
						playGames.client.e();
					}
				}
			}
		}
    }

    @Override
    protected void onStop() {
    	com.app.log.core.impl.Logger.log(Log.INFO, TAG, "onStop");
        super.onStop();
		if(hub != null) {
			if (hub.gameCenter != null) {
				// Calls connect() on the game-service manager whenever the activity stops.
				hub.gameCenter.connect();
			}
		}
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus) {
			// The system can show the bars again while focus is away, so the immersive flags are
			// set again each time the window regains focus.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

}
