/*
 * Hosts the GL view that runs a level and binds native-side request names to Java receivers.
 * onCreate asks the application to open the level named by the "path" argument and builds three
 * broadcast receivers. onCreateView wires RPC message names on the view to receivers that share
 * the activity's NativeBridge. onStart and onStop register and unregister the receivers, onResume
 * and onPause activate the view and start or cancel a fixed-rate render task, and onDestroy closes
 * the level. The volume, ringer and headset broadcasts each recompute whether the music stream is
 * at zero, and they queue Mute or Unmute only when that result differs from the shared muted flag.
 */
package jp.co.mellenex.example_browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.log.core.impl.Logger;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.mellenex.fw.BaseApplication;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public final class MainFragment extends android.app.Fragment {
    /**
     * Shared tag for this fragment's log lines and for its inner receivers.
     */
    static String TAG = "MainFragment";
    /**
     * Last mute state sent to the view, starting as unmuted. Each receiver compares its freshly
     * computed state against this, so Mute and Unmute are queued only on a transition and never
     * twice in a row.
     */
    private Boolean muted = false;

    // 割り込み系レシーバ
    private MainFragment.HeadsetReceiver headsetReceiver = null;        // ヘッドセット
    private MainFragment.RingerModeReceiver ringerReceiver = null;      // ベル
    private MainFragment.VolumeReceiver volumeReceiver = null;          // 音量

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(Log.INFO, TAG, "onCreateView");

        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        MainView glView = view.findViewById(R.id.glView);
        if (glView != null) {
            // A ShowTextInput message opens a TextInputDialog. Only the "id" and "text" keys
            // actually present in the params are copied into its arguments, so an absent key stays
            // absent rather than being stored as null.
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

                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "dialog");
                }
            });

            // The cast requires the host activity to be a MainActivity. The bridge is set up only
            // when that activity already has a hub.
            MainActivity activity = (MainActivity) getActivity();
            if (activity.hub != null) {
                // ネイティブ側のリクエストを受け付けるレシーバを登録する
                NativeBridge hub = activity.hub;
                if (glView != null) {
                    // The bridge is pointed at the view inflated just now, so the receivers
                    // registered below are attached to the current view. Each request name coming
                    // from the native side is bound to its own receiver object, built with the
                    // same hub.
                    hub.mainView = glView;
                }
                if (hub.mainView != null) {
                    hub.mainView.addReceiver("RaltaLixRequest", new RaltaLixReceiver(hub));
                    hub.mainView.addReceiver("SmartBeatRequest", new SmartBeatReceiver(hub));
                    hub.mainView.addReceiver("GameCenterReportAchievementRequest", new GameCenterReportAchievementReceiver(hub));
                    hub.mainView.addReceiver("GameCenterShowAchievementRequest", new GameCenterShowAchievementReceiver(hub));
                    hub.mainView.addReceiver("EventTrackingOnCompletedTutorial", new EventTrackingOnCompletedTutorialReceiver(hub));
                    hub.mainView.addReceiver("CheckStoreHistoryRequest", new CheckStoreHistoryReceiver(hub));
                    hub.mainView.addReceiver("ConsumeProductRequest", new ConsumeProductReceiver(hub));
                    hub.mainView.addReceiver("BuyProductRequest", new BuyProductReceiver(hub));
                    hub.mainView.addReceiver("GetProductListRequest", new GetProductListReceiver(hub));
                    hub.mainView.addReceiver("ShutDownRequest", new ShutDownReceiver(hub));
                    hub.mainView.addReceiver("SleepDevice", new SleepDeviceReceiver(hub));
                    hub.mainView.addReceiver("SBBreadcrumb", new SBBreadcrumbReceiver(hub));
                    hub.mainView.addReceiver("SBLog", new SBLogReceiver(hub));
                    hub.mainView.addReceiver("EditTextRequest", new EditTextReceiver(hub));
                    hub.mainView.addReceiver("WebViewOpenRequest", new WebViewOpenReceiver(hub));
                    hub.mainView.addReceiver("ChangeFpsRequest", new ChangeFpsReceiver(hub));
                    hub.mainView.addReceiver("GetAvailableDiskSizeRequest", new GetAvailableDiskSizeReceiver(hub));
                    hub.mainView.addReceiver("RemoveSavedStringRequest", new RemoveSavedStringReceiver(hub));
                    hub.mainView.addReceiver("GetSavedStringRequest", new GetSavedStringReceiver(hub));
                    hub.mainView.addReceiver("SetSavedStringRequest", new SetSavedStringReceiver(hub));
                    hub.mainView.addReceiver("RemoveSecStringRequest", new RemoveSecStringReceiver(hub));
                    hub.mainView.addReceiver("GetSecStringRequest", new GetSecStringReceiver(hub));
                    hub.mainView.addReceiver("SetSecStringRequest", new SetSecStringReceiver(hub));
                    hub.mainView.addReceiver("RemoveSecStringRequest2", new RemoveSecString2Receiver(hub));
                    hub.mainView.addReceiver("GetSecStringRequest2", new GetSecString2Receiver(hub));
                    hub.mainView.addReceiver("SetSecStringRequest2", new SetSecString2Receiver(hub));
                    hub.mainView.addReceiver("OpenWebBrowserRequest", new OpenWebBrowserReceiver(hub));
                    hub.mainView.addReceiver("GetAppInfoRequest", new GetAppInfoReceiver(hub));
                    hub.mainView.addReceiver("GetDeviceTokenRequest", new GetDeviceTokenReceiver(hub));
                    hub.mainView.addReceiver("HttpConnectionRequest", new HttpConnectionReceiver(hub));
                }
            }
        }

        // When the layout has no glView, the view is still returned, but no RPC receivers are
        // registered.
        return view;
    }


    // フラグメント生成・アタッチ時に呼び出される
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.log(Log.INFO, TAG, "onCreate");

        // The "path" argument must be present. The same key is read again in onDestroy for
        // CloseLevel, so the open and close messages name the same level.
        super.onCreate(savedInstanceState);

        HashMap<String, String> params = new HashMap<>();
        params.put("path", getArguments().getString("path"));

        BaseApplication application = (BaseApplication) getActivity().getApplicationContext();
        application.sendMessageWithParams("OpenLevel", params);

        // VolumeReceiver reads the current music volume through getActivity() in its constructor,
        // so it has to be built after the fragment is attached. All three receivers are built once
        // here and reused for every onStart and onStop cycle.
        volumeReceiver = new VolumeReceiver(this);
        headsetReceiver = new HeadsetReceiver(this);
        ringerReceiver = new RingerModeReceiver(this);
    }

    @Override
    public final void onStart() {
        Logger.log(Log.INFO, TAG, "onStart");
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        // The volume-change action is added by its literal string, and onReceive compares against
        // the same literal.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The receivers are registered on the activity, so onStop must unregister these exact
        // instances. Unregistering a receiver that is not registered throws
        // IllegalArgumentException, which is why the two methods stay paired.
        getActivity().registerReceiver(volumeReceiver, intentFilter);
        getActivity().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        getActivity().registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }


    @Override
    public final void onStop() {
        Logger.log(Log.INFO, TAG, "onStop");
        super.onStop();

        // This mirrors the registration in onStart. The receiver fields stay non-null until
        // onDestroy, so the same objects that were registered are the ones removed.
        getActivity().unregisterReceiver(volumeReceiver);
        getActivity().unregisterReceiver(headsetReceiver);
        getActivity().unregisterReceiver(ringerReceiver);
    }


    @Override
    public final void onDestroyView() {
        Logger.log(Log.INFO, TAG, "onDestroyView");

        // getView() is null when no view was created, and the null check skips the teardown in
        // that case.
        if (getView() != null) {
            MainView glView = getView().findViewById(R.id.glView);
            if (glView != null) {
                // The GL view is destroyed before super.onDestroyView() lets the fragment release
                // its view.
                glView.destroy();
            }
        }

        super.onDestroyView();
    }

    // フラグメントの再開時に呼び出される
    @Override
    public final void onResume() {
        Logger.log(Log.INFO, TAG, "onResume");
        super.onResume();

        if (getView() != null) {
            MainView glView = getView().findViewById(R.id.glView);
            if (glView != null) {
                // Activate is queued before the render task starts, so the view is told to resume
                // before the first scheduled frame.
                glView.queueMessage("Activate");

                // FPSに合わせた間隔で描画タスクを開始する
                long fps = BaseGLView.frameRate;
                // Worked example: a frame rate of 60 gives 1000 / 60 = 16 ms by integer division,
                // while the renderer receives 1.0 / 60 ≈ 0.0167 s. The timer period is therefore
                // rounded down. frameRate must be positive, or this division throws
                // ArithmeticException.
                long interval = 1000L / fps;
                // The task starts with no delay. The returned future is kept on the view so that
                // onPause can cancel exactly this schedule.
                glView.scheduledRender = glView.scheduler.scheduleAtFixedRate(glView.renderRequest, 0L, interval, TimeUnit.MILLISECONDS);
                glView.renderer.setFrameInterval(1.0 / fps);
            }
        }
    }


    // フラグメントの中断時に呼び出される
    @Override
    public final void onPause() {
        Logger.log(Log.INFO, TAG, "onPause");
        super.onPause();

        if (getView() != null) {
            MainView glView = getView().findViewById(R.id.glView);
            if (glView != null) {
                glView.queueMessage("Deactivate");
                // cancel(true) also interrupts a render request that is running. The next onResume
                // schedules a fresh task.
                glView.scheduledRender.cancel(true);
            }
        }
    }


    // フラグメントの破棄時に呼び出される
    @Override
    public final void onDestroy() {
        Logger.log(Log.INFO, TAG, "onDestroy");
        super.onDestroy();

        // Builds the same path parameter as onCreate so the application closes the level it
        // opened.
        HashMap<String, String> params = new HashMap<>();
        params.put("path", getArguments().getString("path"));

        BaseApplication application = (BaseApplication) getActivity().getApplicationContext();
        application.sendMessageWithParams("CloseLevel", params);

        // The receivers were already unregistered in onStop, so only the references are dropped
        // here.
        headsetReceiver = null;
        ringerReceiver = null;
        volumeReceiver = null;
    }

    /**
     * 音量変更受信用レシーバ
     */
    public final class VolumeReceiver extends BroadcastReceiver {
        /**
         * Only the music stream is tracked. Broadcasts for any other stream type are ignored in
         * onReceive.
         */
        private final int audioStream = AudioManager.STREAM_MUSIC;
        private MainFragment owner = null;
        /**
         * Last volume seen for the music stream. It is seeded from AudioManager, so a first
         * broadcast that repeats the current level is not treated as a change. The ringer and
         * headset receivers read this value too.
         */
        int currentVolume;
        /**
         * Set to true only once the constructor has seeded currentVolume. All three receivers
         * check it before acting on the volume.
         */
        Boolean ready = false;

        VolumeReceiver(MainFragment context) {
            owner = context;

            // If no AudioManager is returned, the volume starts at 0.
            AudioManager audioManager = (AudioManager)owner.getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                currentVolume = audioManager.getStreamVolume(audioStream);
                Logger.log(Log.INFO, TAG, "value: " + currentVolume);
            } else {
                Logger.log(Log.INFO, TAG, "AudioManager null");
                currentVolume = 0;
            }

            ready = true;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                Logger.log(Log.INFO, TAG, "VOLUME_CHANGED_ACTION");
                // The -1 default matches no stream type, so a broadcast without the stream extra
                // is skipped.
                if (audioStream == intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)) {
                    Logger.log(Log.INFO, TAG, "VOLUME_CHANGED_ACTION CHECK_STREAM");
                    int value = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    // A broadcast that repeats the known level is dropped. Example: with
                    // currentVolume 5, a value of 5 does nothing, while a value of 0 stores 0 and
                    // goes on to the mute check.
                    if (value != currentVolume) {
                        currentVolume = value;
                        Logger.log(Log.INFO, TAG, "value: " + value);

                        // owner.volumeReceiver is this same receiver, so this reads its own ready
                        // flag and the volume stored just above.
                        if (owner.volumeReceiver.ready) {
                            // ボリュームが0になったかチェック
                            Boolean shouldMute = false;
                            if (owner.volumeReceiver != null) {
                                // Trace: volume 0 makes shouldMute true, and if muted was false,
                                // Mute is queued and muted becomes true. A later volume of 3 makes
                                // shouldMute false, which queues Unmute and clears the flag.
                                if (owner.volumeReceiver.currentVolume > 0) {
                                    shouldMute = false;
                                } else {
                                    shouldMute = true;
                                }
                            }
                            // The mute message goes to the glView found in the fragment's current
                            // view.
                            MainView glView = owner.getView().findViewById(R.id.glView);
                            if (glView != null) {
                                if (owner.muted != shouldMute) {
                                    // ボリューム状態が変化した
                                    if (shouldMute) {
                                        glView.queueMessage("Mute");
                                    } else {
                                        glView.queueMessage("Unmute");
                                    }
                                    owner.muted = shouldMute;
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

        RingerModeReceiver(MainFragment context) {
            owner = context;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // When the extra is missing the mode reads as -1. Only the three known modes are
                // logged, but every broadcast still goes on to the mute check.
                ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);

                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    Logger.log(Log.INFO, MainFragment.TAG, "onChangeRingerMode: NORMAL");
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    Logger.log(Log.INFO, MainFragment.TAG, "onChangeRingerMode: VIBRATE");
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    Logger.log(Log.INFO, MainFragment.TAG, "onChangeRingerMode: SILENT");
                }

                ringerChanged = true;

                // ボリュームが0になったかチェック
                Boolean shouldMute = false;

                // A ringer change reads no volume of its own. It re-evaluates the mute state from
                // the volume last stored by VolumeReceiver, so its result follows that receiver's
                // currentVolume.
                if (owner.volumeReceiver.ready) {
                    if (owner.volumeReceiver != null) {
                        if (owner.volumeReceiver.currentVolume > 0) {
                            shouldMute = false;
                        } else {
                            shouldMute = true;
                        }
                    }
                    // Same transition logic as in VolumeReceiver: a message is queued only when
                    // the computed state differs from owner.muted.
                    MainView glView = owner.getView().findViewById(R.id.glView);
                    if (glView != null) {
                        if (owner.muted != shouldMute) {
                            // ボリューム状態が変化した
                            if (shouldMute) {
                                glView.queueMessage("Mute");
                            } else {
                                glView.queueMessage("Unmute");
                            }
                            owner.muted = shouldMute;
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

        HeadsetReceiver(MainFragment context) {
            owner = context;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Logger.log(Log.INFO, MainFragment.TAG, "onReceive: ACTION_HEADSET_PLUG");
                // A state above 0 means plugged in. A missing extra defaults to 0 and is treated
                // as unplugged.
                int state = intent.getIntExtra("state", 0);
                if (state > 0) {
                    // 接続
                    Logger.log(Log.INFO, MainFragment.TAG, "onChangeHeadsetState: Plugged");
                } else {
                    // 取り外し
                    Logger.log(Log.INFO, MainFragment.TAG, "onChangeHeadsetState: Unplugged");
                }

                // イヤホンが刺さっているか
                pluggedIn = state > 0;

                // The microphone extra counts as present only when it equals exactly 1.
                headsetName = intent.getStringExtra("name");
                hasMicrophone = intent.getIntExtra("microphone", 0) == 1;

                stateChanged = true;

                // ボリュームが0になったかチェック
                Boolean shouldMute = false;

                // As with ringer changes, a plug event re-checks muting against the volume
                // VolumeReceiver last stored, not against the headset state.
                if (owner.volumeReceiver.ready) {
                    if (owner.volumeReceiver != null) {
                        if (owner.volumeReceiver.currentVolume > 0) {
                            shouldMute = false;
                        } else {
                            shouldMute = true;
                        }
                    }
                    // The Mute or Unmute message is queued on the current glView only when the
                    // state changes.
                    MainView glView = owner.getView().findViewById(R.id.glView);
                    if (glView != null) {
                        if (owner.muted != shouldMute) {
                            // ボリューム状態が変化した
                            if (shouldMute) {
                                glView.queueMessage("Mute");
                            } else {
                                glView.queueMessage("Unmute");
                            }
                            owner.muted = shouldMute;
                        }
                    }
                }
            }
        }
    }
}
