/*
 * Singleton that asks the server whether a newer HTML resource package exists, downloads and
 * unzips it, and reports usability through the htmlResourceSuccess LiveData. init must run first
 * because the stored version, the preferences and FileProvider URIs all use mContext. The last
 * installed version and an htmlCanUse flag persist in the resource SharedPreferences between
 * checks. Downloads, unzipping and zipping all run on the shared ExecutorService from InitHolder.
 */
package com.web.old.fly.manager;

import android.content.Context;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.lzy.okrx2.adapter.ObservableBody;
import com.syvinix.http.common.imp.BaseProgressCallBack;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.rx.RxHttps;
import com.syvinix.http.okgoclient.rx.convert.JsonConvert;
import com.syvinix.http.okgoclient.service.DownloadService;
import com.syvinix.http.okgoclient.utils.RxUtils;
import com.web.old.fly.InitHolder;
import com.web.old.fly.bean.ErrorEntityNew;
import com.web.old.fly.bean.HttpResultNew;
import com.web.old.fly.bean.ResourceBean;
import com.web.old.fly.httpPlus.observer.RxObserver;
import com.web.old.fly.utils.CEmptyUtils;
import com.web.old.fly.utils.CFileUtils;
import com.web.old.fly.utils.CLogger;
import com.web.old.fly.utils.CToastUtils;
import com.web.old.fly.utils.GlobalPath;
import com.web.old.fly.utils.SpUtils;
import com.web.old.fly.utils.ZipUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

public class ResourceManager {

    private static final String RES_TAG = "ResourceManager";
    /**
     * Both error codes are passed to BaseProgressCallBack.onError. RESOURCE_ERROR_COMMON_CODE
     * covers an empty file name or a failure while preparing the download.
     */
    public static final int RESOURCE_ERROR_NETWORK_CODE = 1002;

    /**
     * Created lazily by getInstance. onDestroy clears it, so the next getInstance returns a fresh
     * instance that needs init again.
     */
    private static ResourceManager sOurInstance;

    public static final int RESOURCE_ERROR_COMMON_CODE = 1001;

    private DownloadService downloadService;

    private Context mContext;

    /**
     * Written with postValue because callbacks can arrive off the main thread. TRUE is posted only
     * when no update is offered and a usable unpacked index.html already exists. A successful
     * download does not post TRUE here; the unzip result goes only to the UnzipListener.
     */
    public final MutableLiveData<Boolean> htmlResourceSuccess = new MutableLiveData<>();

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (sOurInstance == null) {
            sOurInstance = new ResourceManager();
        }
        return sOurInstance;
    }


    /**
     * Stores the context and download service used by every later call.
     */
    public void init(Context context) {
        this.mContext = context;
        this.downloadService = DownloadService.getInstance();
    }

    /**
     * Only drops the static reference; holders of the old instance keep using it.
     */
    public void onDestroy() {
        sOurInstance = null;
    }

    /**
     * 检查资源更新
     */
    public void checkResourceUpdate(@Nullable final ZipUtils.UnzipListener unzipListener, String token, String version, String unique, String product, String appVersion) {
        // With nothing stored yet, the version sent is "0.0.1", so the server treats the device as
        // having the oldest package.
        String htmlVersion = SpUtils.getResourceSp(mContext).getString("htmlVersion", "0.0.1");
        // The version argument is sent as app_version and as the app-version header, while
        // appVersion becomes version_code. The anonymous JsonConvert subclass keeps the generic
        // type for parsing the response.
        RxHttps.getInstance().<HttpResultNew<ResourceBean>>get("https://api.learning.example/stu/word/checkupdate")
                .params("version", htmlVersion)
                .params("type", "publish")
                .params("token", token)
                .params("app_version", version)
                .params("version_code", appVersion)
                .headers("app-version", version)
                .headers("author-token", token)
                .headers("app-unique", unique)
                .headers("product", product)
                .converter(new JsonConvert<HttpResultNew<ResourceBean>>() {
                })

                .adapt(new ObservableBody<HttpResultNew<ResourceBean>>())
                .compose(RxUtils.<HttpResultNew<ResourceBean>>apply())
                .subscribe(new RxObserver<HttpResultNew<ResourceBean>>() {
                    // Overrides onNext without calling super. This observer is created without a
                    // progress bar, so there is nothing to dismiss.
                    @Override
                    public void onNext(@NonNull HttpResultNew<ResourceBean> resourceResult) {
                        ResourceBean data = resourceResult.getData();
                        if (resourceResult.getCode() == 0 && data != null) {
                            // is_update == 1 means a new package must be downloaded. Any other
                            // value checks whether the local copy can be used.
                            if (data.is_update() == 1) {

                                // The same name locates the downloaded zip when unzipping starts.
                                final String fileNameFromUrl = CFileUtils.getFileNameFromUrl(data.getUrl());
                                // Captured now but saved only in onSuccess. A failed download
                                // keeps the old version, so the next check offers the update
                                // again.
                                final String serverVersion = resourceResult.getData().getVersion();
                                // Submitted to the executor; downloadResource then submits the
                                // actual transfer again, so neither step blocks the caller.
                                getExecutors().submit(() -> downloadResource(data.getUrl(), GlobalPath.HTML_DOWNLOAD, new BaseProgressCallBack() {

                                    @Override
                                    public void onError(int errorCode, Throwable throwable) {
                                        // Any download failure, including an empty file name,
                                        // reports the package as unusable.
                                        htmlResourceSuccess.postValue(Boolean.FALSE);
                                        CLogger.e(RES_TAG, "前端资源包下载错误,错误信息=====>" + throwable.getMessage() + "   ,错误码=====>" + errorCode);
                                    }

                                    @Override
                                    public void onProgress(float progress, long lastRead, long total) {
                                        CLogger.e(RES_TAG, "前端资源包下载进度=====>" + progress);
                                    }

                                    @Override
                                    public void onStart() {
                                        CLogger.e(RES_TAG, "前端资源包开始下载,文件名=====>" + fileNameFromUrl);
                                    }

                                    @Override
                                    public void onSuccess(@NotNull String filePath) {
                                        /*存储版本号*/
                                        SpUtils.getResourceSp(mContext).edit().putString("htmlVersion", serverVersion).apply();
                                        // The new version is stored before unzipping, so an unzip
                                        // failure is visible only through the listener, which may
                                        // be null.
                                        CLogger.e(RES_TAG, "前端资源包下载成功,版本=====>" + serverVersion + " \n 存放路径=====>" + filePath);
                                        // An empty key is passed for the archive.
                                        ZipUtils.unzipFile(GlobalPath.HTML_DOWNLOAD, fileNameFromUrl, GlobalPath.HTML_PATH, "", unzipListener, getExecutors());
                                    }

                                }));
                            } else {

                                // Defaults to false when never stored, so a fresh install always
                                // takes the reset branch below.
                                final boolean htmlCanUse = SpUtils.getResourceSp(mContext).getBoolean("htmlCanUse", false);
                                boolean indexHtmlExist = CFileUtils.isFileExists(GlobalPath.HTML_PATH + "index.html");

                                // Both must hold. Example: index.html exists but htmlCanUse is
                                // false, so FALSE is posted and the stored state is reset.
                                if (indexHtmlExist && htmlCanUse) {
                                    htmlResourceSuccess.postValue(Boolean.TRUE);
                                    CLogger.e(RES_TAG, "前端资源包最新,无需更新, 当前版本=====>" + SpUtils.getResourceSp(mContext).getString("htmlVersion", ""));
                                } else {
                                    htmlResourceSuccess.postValue(Boolean.FALSE);
                                    // Resetting to "0.0.1" and clearing the flag makes the next
                                    // check request a full package.
                                    SpUtils.getResourceSp(mContext).edit().putString("htmlVersion", "0.0.1").putBoolean("htmlCanUse", false).apply();
                                    CLogger.e(RES_TAG, "前端资源不存在解压的文件或不能使用");
                                }

                            }
                        } else {
                            // Reached on a non-zero code or missing data.
                            htmlResourceSuccess.postValue(Boolean.FALSE);
                        }
                    }

                    // These typed handlers run from the base onError before the FALSE post below.
                    @Override
                    public void onFailed(ErrorEntityNew errorEntity) {
                        super.onFailed(errorEntity);
                        CToastUtils.showCustomerToast(errorEntity.getErrorMsg());

                    }

                    @Override
                    public void onNetError(ResultException e) {
                        super.onNetError(e);
                        CToastUtils.showCustomerToast(e.getToastMessage());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onCodeError(Throwable e) {
                        super.onCodeError(e);
                        CToastUtils.showCustomerToast(e.getMessage());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // super.onError dispatches to the typed handlers above and calls
                        // onComplete, then the package is marked unusable.
                        super.onError(e);
                        htmlResourceSuccess.postValue(Boolean.FALSE);
                        CLogger.e(RES_TAG, "前端资源包校验错误, 错误信息=====>" + e.getMessage());
                    }
                });
    }

    /**
     * 下载资源
     *
     * @param downloadUrl    下载地址
     * @param saveFolderPath 保存地址
     */
    public void downloadResource(String downloadUrl, String saveFolderPath, BaseProgressCallBack baseProgressCallBack) {
        // The file name comes from the URL, and an empty name reports RESOURCE_ERROR_COMMON_CODE
        // through the callback without downloading.
        String filename = CFileUtils.getFileNameFromUrl(downloadUrl);
        try {
            // mkdir creates only the last directory level, so the parent of saveFolderPath must
            // already exist.
            File momXCordovaFile = new File(saveFolderPath);
            if (!momXCordovaFile.exists()) {
                boolean r = momXCordovaFile.mkdir();
                CLogger.e(RES_TAG,"资源文件夹创建结果：" + (r?"创建成功":"已存在"));
            }

            if (!CEmptyUtils.isNotEmpty(filename)) {
                CLogger.e(RES_TAG, "资源下载出错,错误信息=====>" + "文件名为空");
                baseProgressCallBack.onError(RESOURCE_ERROR_COMMON_CODE, new Throwable("资源获取出错"));
                return;
            }
            File file = new File(saveFolderPath, filename);
            // An existing file of that name is deleted first, so the download writes a fresh copy.
            if (file.exists()) {
                boolean delete = file.delete();
                CLogger.e(RES_TAG,"下载文件已存在,文件删除结果："+delete);
            }

            // The transfer runs on the executor, so only exceptions raised while preparing it
            // reach the catch below; later failures arrive through the callback.
            getExecutors().submit(() -> downloadService.start(downloadUrl, saveFolderPath, filename, baseProgressCallBack));

        } catch (Exception e) {
            CLogger.e(RES_TAG, "资源下载出错,错误信息=====>" + e.getMessage());
            baseProgressCallBack.onError(RESOURCE_ERROR_COMMON_CODE, new Throwable("资源获取出错"));
        }
    }

    /**
     * 解压文件
     *
     * @param filePath 文件地址
     * @param zipName  文件名
     * @param desDir   目标地址
     * @param key      解密秘钥
     */
    public void unzipFile(String filePath, String zipName, String desDir, String key, @Nullable final ZipUtils.UnzipListener unzipListener) {
        // Delegates to ZipUtils with the shared executor; the listener may be null.
        ZipUtils.unzipFile(filePath, zipName, desDir, key, unzipListener, getExecutors());
    }


    /**
     * 压缩文件
     *
     * @param sourcePath 源文件路径
     * @param zipPath    压缩路径 (包含名称)
     */
    public void zipFile(String sourcePath, String zipPath) {
        // Runs the compression on the shared executor, so the method returns before the zip is
        // written.
        ZipUtils.zipFile(sourcePath, zipPath, getExecutors());
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * 获取ContentProvider URI文件String
     *
     * @param filePath 目录
     * @param fileName 文件名
     * @return 如content://...
     */
    public String getFileUriString(String filePath, String fileName) {
        // Returns an empty string when the directory or the file is missing. Otherwise the
        // authority is the package name plus ".provider", which must match the FileProvider
        // declared by the app, for example com.example.app.provider.
        File dstPath = new File(filePath);
        if (dstPath.exists()) {
            File outFile = new File(filePath, fileName);
            if (outFile.exists()) {
                return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", outFile).toString();
            }
        }
        return "";
    }

    /**
     * Looks up the executor from InitHolder on every call instead of caching it.
     */
    public ExecutorService getExecutors() {
        return InitHolder.getInstance().getExecutors();
    }
}
