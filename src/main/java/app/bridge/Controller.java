/*
 * Drives startup and failure handling for the web-based controller. The constructor posts
 * initialization to the main thread. Initialization builds a MobileController with its helpers,
 * starts a 200-second timeout and starts a download. An exception, a timeout or an abort leads to
 * fail, which installs a FailedState. onReady cancels the timer and starts controllerExecutor, the
 * executor that executeCommand queues work on.
 */
package app.bridge;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.download.Downloader;
import app.listeners.product.ApiCallback;
import app.model.DemandSource;
import app.model.FileInfo;
import app.model.LoadState;
import app.services.ApiService;
import app.utils.FileUtils;
import app.utils.StringUtils;
import support.outline.Outlines;

import java.util.HashMap;
import java.util.Map;

public class Controller implements ControllerApi {

    /**
     * A shared main-looper handler; initialization and the switch to a failed state are both
     * posted here so they run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * nativeExecutor is reset and started at the end of both initialize and fail;
     * controllerExecutor is reset and started only in onReady.
     */
    public CommandExecutor nativeExecutor;
    public CommandExecutor controllerExecutor;

    public CountDownTimer timeoutTimer;
    public WebController webController;

    public String tag = Controller.class.getSimpleName();
    public LoadState state = LoadState.None;

    public Controller(Activity activity, ApiService apiService, ResultCallback resultCallback) {
        nativeExecutor = new CommandExecutor("NativeCommandExecutor");
        controllerExecutor = new CommandExecutor("ControllerCommandsExecutor");
        mainHandler.post(new InitTask(this, activity, apiService, resultCallback));
    }

    public static void initialize(Controller controller, Activity activity, ApiService apiService,
                                   ResultCallback resultCallback) throws Exception {
        Analytics.track(AnalyticsEvents.CONTROLLER_INIT);
        MobileController mobileController = new MobileController(activity, resultCallback, controller);
        controller.webController = mobileController;
        mobileController.commandDispatcher = new CommandDispatcher(activity.getApplicationContext(), apiService);
        mobileController.deviceInfo = new DeviceInfo(activity.getApplicationContext());
        mobileController.storageInfo = new StorageInfo(activity.getApplicationContext());
        (mobileController.controllerDelegate = new ControllerDelegate()).delegate = mobileController.getControllerDelegate();
        mobileController.networkMonitor = new NetworkMonitor(activity.getApplicationContext());

        // Sets a timeout of 200000 ms, which is 200 seconds, ticking every 1000 ms. If it finishes
        // before onReady cancels it, DownloadTimer destroys the web controller and fails with a
        // download timeout.
        controller.timeoutTimer = new DownloadTimer(controller, 200000L, 1000L);
        controller.timeoutTimer.start();
        FileUtils.copyAsset(mobileController.assetDir, "", "mobileController.html");
        // Uses StringUtils.DEFAULT_STRING as the download path when it is non-empty, and an empty
        // path otherwise.
        String filePath = !TextUtils.isEmpty(StringUtils.DEFAULT_STRING) ? StringUtils.DEFAULT_STRING : "";
        FileInfo fileInfo = new FileInfo(filePath, "");
        // Start the controller download unless one is already running.
        Thread downloadThread = mobileController.downloader.thread;
        // A live download thread is left running; a new DownloadTask thread starts only when there
        // is no thread or the previous one has ended.
        if (!(downloadThread != null && downloadThread.isAlive())) {
            Downloader downloader = mobileController.downloader;
            Downloader.DownloadTask task = new Downloader.DownloadTask(fileInfo, downloader.directory,
                    downloader.handler, downloader.options());
            (downloader.thread = new Thread(task)).start();
        }
        controller.nativeExecutor.reset();
        controller.nativeExecutor.start();
    }

    /**
     * Records the reason for analytics under callfailreason when one is given, then installs a
     * FailedState that holds that reason as the web controller.
     */
    public static void fail(Controller controller, String reason) {
        Map map = new HashMap();
        if(null != reason)
            Outlines.putValue(reason, map, "callfailreason");
        Analytics.report(AnalyticsEvents.CONTROLLER_FAILED, map);
        FailedState failedState = new FailedState(controller);
        controller.webController = failedState;
        failedState.reason = reason;
        controller.nativeExecutor.reset();
        controller.nativeExecutor.start();
    }

    public final boolean isReady() {
        return LoadState.Ready.equals(state);
    }

    public void abortWithReason(final String reason) {
        Map map = new HashMap();
        if(null != reason) {
            Outlines.putValue(reason, map, "callfailreason");
        }
        Analytics.report(AnalyticsEvents.CONTROLLER_ABORTED, map);
        // Cancels the timeout so the timer cannot trigger a second failure, then destroys the
        // current web controller before failing.
        CountDownTimer timer = this.timeoutTimer;
        if(null != timer) {
            timer.cancel();
        }
        WebController webController = this.webController;
        if(null != webController) {
            webController.destroy();
        }
        // fail is posted instead of called directly, so the switch to FailedState happens on the
        // main thread whichever thread abortWithReason runs on.
        mainHandler.post(new Runnable() {
            public void run() {
                Controller.fail(Controller.this, reason);
            }
        });
    }

    public void onReady() {
        Analytics.track(AnalyticsEvents.CONTROLLER_READY);
        // The state becomes Ready before the web controller is notified, so isReady already
        // returns true during notifyReady.
        this.state = LoadState.Ready;
        CountDownTimer timer = this.timeoutTimer;
        if(null != timer) {
            timer.cancel();
        }
        this.controllerExecutor.reset();
        this.controllerExecutor.start();
        this.webController.notifyReady();
    }

    public void executeCommand(final String commandName, final String command,
                               final DemandSource demandSource, final ApiCallback callback) {
        // The web controller is read inside the task when the executor runs it, so a replacement
        // installed in the meantime receives the command.
        controllerExecutor.execute(new Runnable() {
            public void run() {
                Controller.this.webController.execute(commandName, command, demandSource, callback);
            }
        });
    }
}
