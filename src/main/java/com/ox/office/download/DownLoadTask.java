package com.ox.office.download;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wxiwei.office.officereader.YJOffceView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class DownLoadTask extends AsyncTask<String, Integer, String> {
    private String mUrl;
    private YJOffceView mPreview;
    private Activity mActivity;

    public DownLoadTask(Activity activity, String url, YJOffceView preview) {
        this.mUrl = url;
        this.mActivity = activity;
        this.mPreview = preview;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... sUrl) {

        if (mUrl.startsWith("widget")) {
            mUrl = mUrl.replace(":/", "");
            File file = putAssetsToSDCard(mActivity, mUrl, FileUtils.getCachePath(mActivity));
            if (file != null) {
                mUrl = file.getAbsolutePath();
                return mUrl;
            }
            return "";
        }

        if (mUrl.startsWith("http://") || mUrl.startsWith("https://") || mUrl.startsWith("widevine://")) {
            String fileNmae = mUrl.substring(mUrl.lastIndexOf('/'));
            String outputPath = FileUtils.getCachePath(mActivity) + fileNmae;
            return download(mUrl, outputPath) ? outputPath : "";
        }

        if (mUrl.startsWith("file://")) {
            mUrl = mUrl.replace("file://", "");
            return mUrl;
        }

        return mUrl;


    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread; result may be "" after a failed copy or download, and it is still
        // passed on to show.
        mPreview.hideConcatProgressDialog();
        mPreview.show(mActivity, result);

    }


    private boolean download(String url, String path) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        File file = null;
        HttpURLConnection urlConnection = null;
        try {
            // Lowers the priority of the worker thread that runs doInBackground, not of the UI
            // thread.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            URL mUrl = new URL(url);
            urlConnection = (HttpURLConnection) mUrl.openConnection();
            // Gives up after 5 s without a connection or 60 s without data; either case ends in
            // the catch and returns false.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setDoInput(true);
            InputStream in = urlConnection.getInputStream();
            file = new File(path);

            // make the file readable by all
            if (file.exists()) {
                // Any earlier file at this path is replaced, and the new one is made readable and
                // writable by every user, not only the owner, because ownerOnly is false.
                file.delete();
            }
            file.createNewFile();
            file.setReadable(true, false);
            file.setWritable(true, false);

            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            try {
                for (int len; (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);

                }
                out.flush();
                // Syncing the descriptor forces the bytes to storage before true is returned.
                if (out instanceof FileOutputStream) {
                    ((FileOutputStream) out).getFD().sync();
                }
            } finally {

                closeSilently(out);
                closeSilently(in);
            }
            return true;
        } catch (Exception e) {
            // A partial or empty file left by a failed transfer is removed, so the caller gets ""
            // instead of its path.
            if (file != null) {
                file.delete();
            }
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            System.out.println("--------------------------------------"+path);
        }
    }

    /**
     * Closes streams and sockets while swallowing IOException, so a failing close in a finally
     * block cannot change the method's result; null is ignored.
     */
    private void closeSilently(Object obj) {
        //你给定的obj为null，直接返回
        if (obj == null) {
            return;
        }
        try {
            if (obj instanceof Closeable) {
                ((Closeable) obj).close();
            } else if (obj instanceof Socket) {
                ((Socket) obj).close();
            } else if (obj instanceof ServerSocket) {
                ((ServerSocket) obj).close();
            } else {
                //到这一步你给的obj就根本不是一个真正的socket还是流的话，故直接抛出异常
                throw new IllegalArgumentException("Unknown object to close");
            }
        } catch (IOException e) {
            //忽略该异常，意味着关闭失败，no matter!
        }
    }

    /**
     * 读取assets路径下的文件，并放到sd卡上
     *
     * @param ctx      传入上下文
     * @param fileName 文件名
     * @return 目标文件
     */
    private File putAssetsToSDCard(Context ctx, String fileName, String savePath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 查询所有 assets 目录下的文件
            String[] files = ctx.getAssets().list(fileName);
            // 表明 fileName 是一个文件
            if (files.length == 0) {
                is = ctx.getAssets().open(fileName);
                // An empty listing also comes back for a path that does not exist; open then
                // throws and the method returns null.
                int len;
                byte[] buffer = new byte[1024];
                File destFile = new File(savePath + File.separator + fileName.substring(fileName.lastIndexOf
                        ('/')));
                // An existing destination file is returned as is without being overwritten, so
                // later calls for the same asset skip the copy.
                if (!destFile.exists()) {
                    destFile.createNewFile();
                    fos = new FileOutputStream(destFile);

                    while ((len = is.read(buffer)) != -1) {

                        fos.write(buffer, 0, len);

                    }
                    fos.flush();
                    is.close();
                    fos.close();

                }
                return destFile;
            } else { // fileName 是文件夹，递归拷贝
                String fileDirPath = savePath + File.separator + fileName.substring(fileName.lastIndexOf('/'));
                File fileDir = new File(fileDirPath);
                // 如果拷贝文件夹，首先到sd卡目标路径创建一个相同的文件夹
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // 递归遍历读取
                for (String file : files) {
                    // Each child is copied into the new directory; a failure inside one is not
                    // reported, since the directory is returned regardless.
                    putAssetsToSDCard(ctx, fileName + File.separator + file, fileDirPath);
                }
                return fileDir;
            }
        } catch (Exception e) {
            return null;
        } finally {
            closeSilently(is);
            closeSilently(fos);
        }
    }
}
