/*
 * Shows the About screen with three rows: check for updates, open feedback, and exit. An update
 * check reports back through onUpdateFound, which stores the new version's details and turns the
 * status text red. The download path runs showDownloadDialog, then downApk, which calls download
 * to stream the file to external storage and opens the package installer when it succeeds. The
 * download loop and the UI share progress, isInterceptDownload and progressBar: the loop writes
 * progress and posts message 2 to the handler, and the dialog's cancel button sets the flag the
 * loop checks after every chunk.
 */
package com.galleren.meeting.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.receiver.UpdateFoundIntent;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.util.UpdateManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AboutActivity extends BaseActivity implements View.OnClickListener
														  ,UpdateFoundIntent.Handler{

	private RelativeLayout exit;
	private RelativeLayout feedback;
	private RelativeLayout update;
	private TextView hasNewVersion;
	
	/**
	 * Static so it can be read after this activity finishes; reset on every create and set only by
	 * the exit row.
	 */
	public static boolean exitFlag = false;
	
	private boolean isInterceptDownload = false;
	private AlertDialog dialog;
	private ProgressBar progressBar;
	
	private String versionNumber; //最新版本号
	private String fileName; //最新版集下载后保存到本地外置存储的名称
	private String fileStoreName; //版本文件在服务器上的完整名称
	private String versionDescription; //版本说明
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		
		exit = (RelativeLayout)findViewById(R.id.layout_exit);
		exit.setOnClickListener(this);
		
		feedback = (RelativeLayout)findViewById(R.id.layout_feedback);
		feedback.setOnClickListener(this);
		
		update = (RelativeLayout)findViewById(R.id.layout_update);
		update.setOnClickListener(this);
		
		hasNewVersion = (TextView)findViewById(R.id.new_version);
		hasNewVersion.setText("点击检查版本更新");
		
		exitFlag = false;
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_update:
				try {
					// The true argument is passed on to UpdateManager; any exception becomes a
					// toast instead of a crash.
					new UpdateManager().checkAppUpdate(this, true);
				} catch (Exception e) {
					UIHelper.toastMessage(this, "检查版本更新失败");
				}
				break;
				
			case R.id.layout_feedback:
				Intent i = new Intent(this, FeedbackActivity.class);
				startActivity(i);
				break;
				
			case R.id.layout_exit:
				
				// The flag is set before finish so it is already true when the activity closes.
				exitFlag = true;
				this.finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Stores the four values so a later download can use them; the row text only changes when an
	 * update is reported.
	 */
	@Override
	public void onUpdateFound(String versionNumber, 
			String fileName, String fileStoreName,String versionDescription) {
		hasNewVersion.setText("有新版本更新");
		hasNewVersion.setTextColor(getResources().getColor(R.color.red2));
		this.versionNumber = versionNumber;
		this.fileName = fileName;
		this.fileStoreName = fileStoreName;
		this.versionDescription = versionDescription;
	}
	
	public void showDownloadDialog() {
		// Cleared so a cancel from an earlier dialog does not stop the new download at once.
		isInterceptDownload = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新中...");
		// 构造该对话框的视图
		final View v = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		builder.setView(v);
		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 中断文件下载.
				isInterceptDownload = true;

			}
		});
		dialog = builder.create();// 生成对话框
		// Not cancelable, so only the cancel button closes it and sets the stop flag.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private int progress = 0;
	/**
	 * Created in a field initializer, so it runs messages on the thread that builds the activity
	 * and applies progress values written by the download loop.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 means progress changed; the null check covers the case where dissDialog
			// has already cleared progressBar.
			case 2:
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
				
				break;

			default:
			}
		};
	};

	/** 下载apk */
	public void downApk(String versionNumber,String fileName,
			String fileStoreName,String versionDescription) {
		// 创建文件
		File file = new File(
				String.format("%s/%s", Environment.getExternalStorageDirectory(),
						TextUtils.isEmpty(fileName) ? "meeting.apk": fileName));
		// An existing file is deleted only when the default name is used; for a named file,
		// FileOutputStream in download truncates it instead.
		if (TextUtils.isEmpty(fileName) && file.exists()) {// 如果文件已存在则删除
			file.delete();
		}
		
		try {
			// 调用download进行下载
			if (download(file,fileStoreName)) {
				// 跳转到安装页面
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK plus the package-archive MIME type opens the system installer on the
				// downloaded file.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		} catch (IOException e) {
			LogUtils.e("download apk error occurred!", e);
		}
	}

	/** 下载文件，并保存到指定文件中 */
	public boolean download(File file,String fileStoreName) throws IOException {
		// Both the server-side name and the local file name are URL-encoded into the query string;
		// the base address can be overridden by the update.server system property.
		URL url = new URL(String.format("%s/download?downloadFileName=%s&filename=%s",
				System.getProperty("update.server", "http://update.example:80/meeting"),URLEncoder.encode(fileStoreName, "UTF-8"),URLEncoder.encode(file.getName(),"UTF-8")));
		
		LogUtils.e("try to download --> " + url.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connection", "Keep-Alive");
		// Only the connect timeout is set (2000 ms); no read timeout is set, so a stalled transfer
		// waits in read.
		conn.setConnectTimeout(2000);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			int length = conn.getContentLength();

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());
			int count = 0;
			byte[] buf = new byte[1024];
			do {
				int numread;
				numread = bis.read(buf);
				// Example: with a 2048-byte body, the first 1024-byte read gives count 1024 and
				// progress (1024/2048)*100 = 50.
				count += numread;
				progress = (int) (((float) count / length) * 100);
				// 更新进度
				handler.sendEmptyMessage(2);
				// A read of zero or fewer bytes counts as end of stream, so the streams are
				// closed, the dialog dismissed and the download reported as successful.
				if (numread <= 0) {
					bos.close();
					bis.close();
					LogUtils.i(file + " downloaded!");
					dissDialog();
					return true;
				}
				bos.write(buf, 0, numread);
			} while (!isInterceptDownload);// 点击取消就停止下载.
			// Reached only when the cancel flag stops the loop; the partly written file is removed
			// and false is returned.
			file.delete();
		} else {
			LogUtils.e("try to download apk ,but response not HTTP_OK ."
					+ conn.getResponseCode());
		}
		return false;
	}
	
	/** 销毁升级提示框 */
	public void dissDialog() {
		// Clears progressBar before cancelling so queued progress messages skip it, and nulls
		// dialog so repeated calls do nothing.
		if (dialog != null) {
			progressBar = null;
			dialog.cancel();
			dialog = null;
		}
	}
}
