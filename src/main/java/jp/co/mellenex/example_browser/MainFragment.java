package jp.co.mellenex.example_browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.util.debug.log.Logger;
import com.bandainamcoent.citywars.R;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.mellenex.fw.BaseApplication;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public final class MainFragment extends android.support.v4.a.j {
    static String TAG = "MainFragment";
    private Boolean muted = false;

    // 割り込み系レシーバ
    private MainFragment.HeadsetReceiver headsetReceiver = null;        // ヘッドセット
    private MainFragment.RingerModeReceiver ringerReceiver = null;      // ベル
    private MainFragment.VolumeReceiver volumeReceiver = null;          // 音量

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        Logger.log(4, TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        MainView glView = (MainView) view.findViewById(R.id.glView);
        if (glView != null) {
            glView.addReceiver("ShowTextInput", new RPC.Receiver() {
                @Override
                public final void onMessage(HashMap<String, String> params) {
                    TextInputDialog dialog = new TextInputDialog();

                    Bundle args = new Bundle();
                    if (params.containsKey("id")) {
                        args.putString("id", params.get("id"));
                    }

                    if (params.containsKey("text")) {
                        args.putString("text", params.get("text"));
                    }

                    dialog.f(args);
                    dialog.a(z, "dialog");
                }
            });

            MainActivity f = (MainActivity) f();
            if (f.hub != null) {
                // ネイティブ側のリクエストを受け付けるレシーバを登録する
                RequestHub hub = f.hub;
                if (glView != null) {
                    hub.glView = glView;
                }
                if (hub.glView != null) {
                    hub.glView.addReceiver("RaltaLixRequest", new RaltaLixRequestHandler(hub));
                    hub.glView.addReceiver("SmartBeatRequest", new SmartBeatRequestHandler(hub));
                    hub.glView.addReceiver("GameCenterReportAchievementRequest", new GameCenterReportAchievementRequestHandler(hub));
                    hub.glView.addReceiver("GameCenterShowAchievementRequest", new GameCenterShowAchievementRequestHandler(hub));
                    hub.glView.addReceiver("EventTrackingOnCompletedTutorial", new EventTrackingOnCompletedTutorialHandler(hub));
                    hub.glView.addReceiver("CheckStoreHistoryRequest", new CheckStoreHistoryRequestHandler(hub));
                    hub.glView.addReceiver("ConsumeProductRequest", new ConsumeProductRequestHandler(hub));
                    hub.glView.addReceiver("BuyProductRequest", new BuyProductRequestHandler(hub));
                    hub.glView.addReceiver("GetProductListRequest", new GetProductListRequestHandler(hub));
                    hub.glView.addReceiver("ShutDownRequest", new ShutDownRequestHandler(hub));
                    hub.glView.addReceiver("SleepDevice", new SleepDeviceHandler(hub));
                    hub.glView.addReceiver("SBBreadcrumb", new SBBreadcrumbHandler(hub));
                    hub.glView.addReceiver("SBLog", new SBLogHandler(hub));
                    hub.glView.addReceiver("EditTextRequest", new EditTextRequestHandler(hub));
                    hub.glView.addReceiver("WebViewOpenRequest", new WebViewOpenRequestHandler(hub));
                    hub.glView.addReceiver("ChangeFpsRequest", new ChangeFpsRequestHandler(hub));
                    hub.glView.addReceiver("GetAvailableDiskSizeRequest", new GetAvailableDiskSizeRequestHandler(hub));
                    hub.glView.addReceiver("RemoveSavedStringRequest", new RemoveSavedStringRequestHandler(hub));
                    hub.glView.addReceiver("GetSavedStringRequest", new GetSavedStringRequestHandler(hub));
                    hub.glView.addReceiver("SetSavedStringRequest", new SetSavedStringRequestHandler(hub));
                    hub.glView.addReceiver("RemoveSecStringRequest", new RemoveSecStringRequestHandler(hub));
                    hub.glView.addReceiver("GetSecStringRequest", new GetSecStringRequestHandler(hub));
                    hub.glView.addReceiver("SetSecStringRequest", new SetSecStringRequestHandler(hub));
                    hub.glView.addReceiver("RemoveSecStringRequest2", new RemoveSecStringRequest2Handler(hub));
                    hub.glView.addReceiver("GetSecStringRequest2", new GetSecStringRequest2Handler(hub));
                    hub.glView.addReceiver("SetSecStringRequest2", new SetSecStringRequest2Handler(hub));
                    hub.glView.addReceiver("OpenWebBrowserRequest", new OpenWebBrowserRequestHandler(hub));
                    hub.glView.addReceiver("GetAppInfoRequest", new GetAppInfoRequestHandler(hub));
                    hub.glView.addReceiver("GetDeviceTokenRequest", new GetDeviceTokenRequestHandler(hub));
                    hub.glView.addReceiver("HttpConnectionRequest", new HttpConnectionRequestHandler(hub));
                }
            }
        }

        return view;
    }


    // フラグメント生成・アタッチ時に呼び出される
    @Override
    public final void a(Bundle savedInstanceState) {
        Logger.log(4, TAG, "onCreate");

        super.a(savedInstanceState);

        HashMap<String, String> params = new HashMap<>();
        params.put("path", p.getString("path"));

        BaseApplication application = (BaseApplication) f().getApplicationContext();
        application.sendMessageWithParams("OpenLevel", params);

        volumeReceiver = new VolumeReceiver(this);
    }

    @Override
    public final void b() {
        Logger.log(4, TAG, "onStart");
        super.b();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        f().registerReceiver(volumeReceiver, intentFilter);
    }


    @Override
    public final void c() {
        Logger.log(4, TAG, "onStop");
        super.c();

        f().unregisterReceiver(volumeReceiver);
    }


    @Override
    public final void d() {
        Logger.log(4, TAG, "onDestroyView");

        if (P != null) {
            MainView glView = (MainView) P.findViewById(R.id.glView);
            if (glView != null) {
                glView.destroy();
            }
        }

        super.d();
    }

    // フラグメントの再開時に呼び出される
    @Override
    public final void n() {
        Logger.log(4, TAG, "onResume");
        super.n();

        if (P != null) {
            MainView glView = (MainView) P.findViewById(R.id.glView);
            if (glView != null) {
                glView.queueMessage("Activate");

                // FPSに合わせた間隔で描画タスクを開始する
                long fps = BaseGLView.fps;
                long interval = 1000L / fps;
                glView.frameFuture = glView.frameExecutor.scheduleAtFixedRate(glView.frameTask, 0L, interval, TimeUnit.MILLISECONDS);
                glView.frameTimer.setInterval(1.0 / fps);
            }
        }
    }


    // フラグメントの中断時に呼び出される
    @Override
    public final void o() {
        Logger.log(4, TAG, "onPause");
        super.o();

        if (P != null) {
            MainView glView = (MainView) P.findViewById(R.id.glView);
            if (glView != null) {
                glView.queueMessage("Deactivate");
                glView.frameFuture.cancel(true);
            }
        }
    }


    // フラグメントの破棄時に呼び出される
    @Override
    public final void p() {
        Logger.log(4, TAG, "onDestroy");
        super.p();

        HashMap<String, String> params = new HashMap<>();
        params.put("path", p.getString("path"));

        BaseApplication application = (BaseApplication) f().getApplicationContext();
        application.sendMessageWithParams("CloseLevel", params);

        headsetReceiver = null;
        ringerReceiver = null;
        volumeReceiver = null;
    }

    /**
     * 音量変更受信用レシーバ
     */
    public final class VolumeReceiver extends BroadcastReceiver {
        private final int audioStream = AudioManager.STREAM_MUSIC;
        private MainFragment owner = null;
        int currentVolume;
        Boolean ready = false;

        VolumeReceiver(MainFragment context) {
            owner = context;

            AudioManager audioManager = (AudioManager)owner.f().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                currentVolume = audioManager.getStreamVolume(audioStream);
                Logger.log(4, TAG, "value: " + currentVolume);
            } else {
                Logger.log(4, TAG, "AudioManager null");
                currentVolume = 0;
            }

            ready = true;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                Logger.log(4, TAG, "VOLUME_CHANGED_ACTION");
                if (audioStream == intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)) {
                    Logger.log(4, TAG, "VOLUME_CHANGED_ACTION CHECK_STREAM");
                    int value = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    if (value != currentVolume) {
                        currentVolume = value;
                        Logger.log(4, TAG, "value: " + value);

                        if (owner.volumeReceiver.ready) {
                            // ボリュームが0になったかチェック
                            Boolean isMuteTarget2 = false;
                            if (owner.volumeReceiver != null) {
                                if (owner.volumeReceiver.currentVolume > 0) {
                                    isMuteTarget2 = false;
                                } else {
                                    isMuteTarget2 = true;
                                }
                            }
                            MainView glView = (MainView) owner.P.findViewById(R.id.glView);
                            if (glView != null) {
                                if (owner.muted != isMuteTarget2) {
                                    // ボリューム状態が変化した
                                    if (isMuteTarget2) {
                                        glView.queueMessage("Mute");
                                    } else {
                                        glView.queueMessage("Unmute");
                                    }
                                    owner.muted = isMuteTarget2;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * マナーモード受信用レシーバ
     */
    public final class RingerModeReceiver extends BroadcastReceiver {
        private MainFragment owner = null;
        private int ringerMode;
        private Boolean ringerChanged;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);

                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    Logger.log(4, MainFragment.TAG, "onChangeRingerMode: NORMAL");
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    Logger.log(4, MainFragment.TAG, "onChangeRingerMode: VIBRATE");
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    Logger.log(4, MainFragment.TAG, "onChangeRingerMode: SILENT");
                }

                ringerChanged = true;

                // ボリュームが0になったかチェック
                Boolean isMuteTarget2 = false;

                if (owner.volumeReceiver.ready) {
                    if (owner.volumeReceiver != null) {
                        if (owner.volumeReceiver.currentVolume > 0) {
                            isMuteTarget2 = false;
                        } else {
                            isMuteTarget2 = true;
                        }
                    }
                    MainView glView = (MainView) owner.P.findViewById(R.id.glView);
                    if (glView != null) {
                        if (owner.muted != isMuteTarget2) {
                            // ボリューム状態が変化した
                            if (isMuteTarget2) {
                                glView.queueMessage("Mute");
                            } else {
                                glView.queueMessage("Unmute");
                            }
                            owner.muted = isMuteTarget2;
                        }
                    }
                }
            }
        }
    }

    /**
     * ヘッドセット受信用レシーバ
     */
    public final class HeadsetReceiver extends BroadcastReceiver {
        private MainFragment owner = null;
        private String headsetName;
        private Boolean stateChanged;
        private Boolean hasMicrophone;
        private boolean pluggedIn;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Logger.log(4, MainFragment.TAG, "onReceive: ACTION_HEADSET_PLUG");
                int state = intent.getIntExtra("state", 0);
                if (state > 0) {
                    // 接続
                    Logger.log(4, MainFragment.TAG, "onChangeHeadsetState: Plugged");
                } else {
                    // 取り外し
                    Logger.log(4, MainFragment.TAG, "onChangeHeadsetState: Unplugged");
                }

                // イヤホンが刺さっているか
                pluggedIn = state > 0;

                headsetName = intent.getStringExtra("name");
                hasMicrophone = intent.getIntExtra("microphone", 0) == 1;

                stateChanged = true;

                // ボリュームが0になったかチェック
                Boolean isMuteTarget2 = false;

                if (owner.volumeReceiver.ready) {
                    if (owner.volumeReceiver != null) {
                        if (owner.volumeReceiver.currentVolume > 0) {
                            isMuteTarget2 = false;
                        } else {
                            isMuteTarget2 = true;
                        }
                    }
                    MainView glView = (MainView) owner.P.findViewById(R.id.glView);
                    if (glView != null) {
                        if (owner.muted != isMuteTarget2) {
                            // ボリューム状態が変化した
                            if (isMuteTarget2) {
                                glView.queueMessage("Mute");
                            } else {
                                glView.queueMessage("Unmute");
                            }
                            owner.muted = isMuteTarget2;
                        }
                    }
                }
            }
        }
    }
}
