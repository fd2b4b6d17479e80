/*
 * Asks the server's version service for the newest release and, when it is above the installed
 * versionName, offers it in a dialog; accepting downloads the APK on a worker thread and opens the
 * system installer. Control runs checkUpdate, then showNoticeDialog, then showDownloadDialog, then
 * mHandler, then installApk. mVersion is set by the check's reply and read by both dialogs and the
 * download thread, and mDownloadDialog is created before the thread starts, so each handler
 * message finds it. Only the handler touches the progress dialog, keeping UI work on the main
 * thread.
 */
package cn.com.welrara.tnsh.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.welrara.kpframe.api.http.ServiceGenerator;
import cn.com.welrara.kpframe.util.FileUtils;
import cn.com.welrara.kpframe.util.ToastUtil;
import cn.com.welrara.tnsh.app.APIConstants;
import cn.com.welrara.tnsh.ui.entity.HttpResult;
import cn.com.welrara.tnsh.ui.service.VersionService;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 版本检查与更新
 */
public class UpdateManager {

    /**
     * Message codes for mHandler: DOWN_UPDATE carries a percent in arg1, DOWN_OVER the finished
     * File in obj, DOWN_ERROR nothing.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;

    private Context mContext;
    // 是否提示“已是最新版本”“检查失败”
    private boolean isShowMsg;
    /**
     * Set from each check's reply, null when the body or its data is absent; later steps run only
     * after it passed the non-null test.
     */
    private VersionModel mVersion;
    private ProgressDialog mDownloadDialog;

    /**
     * Bound to the main looper, so messages sent by the download thread are handled where views
     * may be changed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mDownloadDialog.setProgress(msg.arg1);
                    break;
                case DOWN_OVER:
                    mDownloadDialog.dismiss();
                    // The dialog closes before the installer starts, so it is not left over the
                    // installer screen.
                    installApk((File) msg.obj);
                    break;
                case DOWN_ERROR:
                    mDownloadDialog.dismiss();
                    ToastUtil.showShortMsg(mContext, "下载失败");
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context, boolean isShowMsg) {
        this.mContext = context;
        this.isShowMsg = isShowMsg;
    }

    public void checkUpdate() {
        VersionService service = ServiceGenerator.createSerivce(VersionService.class);
        // Runs asynchronously; both callbacks arrive on the main thread through ServiceGenerator's
        // executor, so Toasts and dialogs can be shown here.
        service.checkUpdate().enqueue(new Callback<HttpResult<VersionModel>>() {
            @Override
            public void onResponse(Call<HttpResult<VersionModel>> call, Response<HttpResult<VersionModel>> response) {
                // Retrofit gives a null body for non-success responses, which ends in the
                // up-to-date branch here.
                HttpResult<VersionModel> result = response.body();
                mVersion = result == null ? null : result.getData();
                // Newer versions show the offer regardless of isShowMsg; only the up-to-date and
                // failure notices depend on it.
                if (mVersion != null && isNewer(mVersion.getTnVersion(), getVersionName())) {
                    showNoticeDialog();
                } else if (isShowMsg) {
                    ToastUtil.showShortMsg(mContext, "已经是最新版本");
                }
            }

            @Override
            public void onFailure(Call<HttpResult<VersionModel>> call, Throwable t) {
                if (isShowMsg) {
                    ToastUtil.showShortMsg(mContext, "检查更新失败");
                }
            }
        });
    }

    private String getVersionName() {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // 按“.”分段逐段比较版本号
    private static boolean isNewer(String newest, String current) {
        // split takes a regex, so the dot is escaped; unescaped it would match every character.
        String[] a = newest.split("\\.");
        String[] b = current.split("\\.");
        // Walks to the longer length, treating missing segments as 0: "1.10" vs "1.9" gives 10 >
        // 9, so true; "2.0" vs "2" is equal throughout.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                // The first differing segment decides; later ones are never compared.
                return x > y;
            }
        }
        // All segments equal means not newer.
        return false;
    }

    private void showNoticeDialog() {
        final NormalDialog dialog = new NormalDialog(mContext);
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.content("发现新版本 " + mVersion.getTnVersion() + "，是否更新？")
                .btnNum(2)
                .btnText("立即更新", "以后再说")
                .setOnBtnClickL(new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                        showDownloadDialog();
                                    }
                                },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }

    private void showDownloadDialog() {
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setMessage("正在下载新版本");
        // Not cancelable: it stays until mHandler dismisses it on completion or error.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(APIConstants.DEFAULT_SAVE_FILE_PATH);
                // The result of mkdirs is not checked; an existing directory is fine.
                dir.mkdirs();
                // Named after the URL's last segment, e.g. ".../download/tnsh.apk" gives
                // "tnsh.apk", overwriting an older download with that name.
                File apk = new File(dir, FileUtils.getFileName(mVersion.getTnDownUrl()));
                try {
                    URLConnection conn = new URL(mVersion.getTnDownUrl()).openConnection();
                    long length = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        long count = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            count += n;
                            // One message per read; with length 16384 and count 4096 the percent
                            // is 4096 * 100 / 16384 = 25.
                            mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100 / length), 0).sendToTarget();
                        }
                    }
                    // Sent after try-with-resources has closed the file, so the installer sees
                    // every byte written.
                    mHandler.obtainMessage(DOWN_OVER, apk).sendToTarget();
                } catch (IOException e) {
                    // Covers failures in opening the connection, reading and writing alike.
                    mHandler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }).start();
    }

    // 打开安装界面
    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // mContext may not be an Activity, and starting an activity outside one needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
