/*
 * Runs the NetManager singleton's HTTP GET, POST and file-upload calls as tasks on the executor
 * from ThreadManager, so callers return at once and outcomes go to the given HttpCallBack through
 * NetManager. Each operation has one form taking a caller-chosen id and one that takes nextId,
 * which counts up from 1000 per NetService instance. doDownloadFile instead runs on the caller's
 * thread, writing the response body to a file and reporting progress. Only the ResultListener
 * constructor also creates the Handler that sendToMain posts to.
 */
package com.jalsavik.zhaimao.http;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求的业务功能类，运行在子线程中
 * 方便结果的监听
 */
public class NetService {
    public interface ResultListener {
        public void onNetResult(int id, String retContent);
    }

    private ResultListener resultListener;
    private Handler handler;
    private ExecutorService mExecutor;
    /**
     * Read and incremented inside each submitted task, so an id is taken when the task runs rather
     * than when it is submitted; the first auto-id request gets 1000.
     */
    private int nextId = 1000;

    public NetService() {
        mExecutor = ThreadManager.getInstance().getExecutorService();
    }

    public NetService(ResultListener resultListener) {
        // new Handler() binds to the looper of the constructing thread, which is where sendToMain
        // later delivers results.
        handler = new Handler();
        this.resultListener = resultListener;
        mExecutor = ThreadManager.getInstance().getExecutorService();

    }

    /**
     * The id is forwarded as is to NetManager; the auto-id overload below differs only in using
     * nextId.
     */
    public void doAsynGetRequest(final int id, final String url, final List<BasicNameValuePair> nameValuePairs, final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendGetRequest(id, url, nameValuePairs, callback);
            }
        });
    }

    public void doAsynGetRequest(final String url, final List<BasicNameValuePair> nameValuePairs, final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendGetRequest(nextId++, url, nameValuePairs, callback);
            }
        });
    }

    public void doAsynPostRequest(final int id, final String url, final List<BasicNameValuePair> nameValuePairs, final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendPostRequest(id, url, nameValuePairs, callback);
            }
        });
    }

    public void doAsynPostRequest(final String url, final List<BasicNameValuePair> nameValuePairs, final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendPostRequest(nextId++, url, nameValuePairs, callback);
            }
        });
    }

    //下载文件的回调
    public interface DownloadListener {
        public void onTotalLength(long totalLength);

        public void onDownloadLength(long current, int pro);
    }

    // 同步下载文件并返回，失败时返回null
    // 此方法不能更新界面，有需要可通过DownloadListener监听获取数据后，在主线程中更新界面
    public File doDownloadFile(final String sUrl, final String savePath, DownloadListener listener) {
        File mFile = null;

        HttpEntity httpEntity = NetManager.getInstance().doDownloadFile(sUrl);

        try {
            if (httpEntity != null) {
                // getContentLength is negative when the server sends no length, which makes the
                // reported percentage negative too.
                long totalLength = httpEntity.getContentLength();
                listener.onTotalLength(totalLength);

                mFile = new File(savePath);
                String parent = mFile.getParent();
                File fileParent = new File(parent);
                // Missing parent directories are created so the FileOutputStream can open
                // savePath.
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(mFile);
                InputStream is = httpEntity.getContent();
                byte[] buffer = new byte[1024];
                int len = -1;
                long current = 0;
                // Copies in 1 KB chunks, reporting progress after each chunk.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    current += len;

                    // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 * 100 = 25,
                    // where integer division would give 0 until the end.
                    int pro = (int) (((float) current / (float) totalLength) * 100);
                    listener.onDownloadLength(current, pro);
                }
                fos.flush();
                fos.close();
                is.close();
                // Returned only after the whole body is written and both streams are closed.
                return mFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when NetManager returns no entity or an IOException occurs while writing.
        return null;
    }

    public void doAsynPostFile(final int id, final String pathToOurFile, final String url, final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendPostFile(id, pathToOurFile, url, callback);
            }
        });
    }

    public void doAsynPostFile(final String pathToOurFile, final String url, final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendPostFile(nextId++, pathToOurFile, url, callback);
            }
        });
    }

    /**
     * This overload takes param before url, while the auto-id one takes url before param; both
     * pass url, then param, to sendLoadFile.
     */
    public void doAsynUpFile(final int id, final String pathToOurFile,
                             final Map<String, String> param, final String url,
                             final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendLoadFile(id, pathToOurFile, url, param, callback);
            }
        });
    }

    public void doAsynUpFile(final String pathToOurFile,
                             final String url, final Map<String, String> param,
                             final HttpCallBack callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetManager.getInstance().sendLoadFile(nextId++, pathToOurFile, url, param, callback);
            }
        });
    }

    /**
     * Posts to the handler so resultListener runs on the handler's thread; the handler is set only
     * by the ResultListener constructor.
     */
    private void sendToMain(final int id, final String retContent) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onNetResult(id, retContent);
                }
            }
        });
    }
}
