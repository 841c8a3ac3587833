/*
 * Lists a meeting's shared files and lets the user preview, download or email them. After the
 * service connects, the meeting is read from the local database and its file list is fetched in
 * the background; the response is stored in `list`, and `handler` is told (arg1 0) to build the
 * adapter. Tapping a file with a known extension opens a server preview URL in a browser. Any
 * other file is opened from external storage if it is already there, or downloaded on a separate
 * thread that reports progress through `handler` and stops early when `isInterceptDownload` is
 * set. Emailing goes from the send button through a reused dialog to `emailHandler`, which checks
 * the addresses and calls the service.
 */
package com.galleren.meeting.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.ShareFileListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.AndroidFileUtil;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.ShareFileVo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra key for the meeting id; a missing extra leaves `id` at -1.
	 */
	public static final String ID_KEY="id";
	ProgressDialog m_pDialog;
	private ListView shareFileList;
	/**
	 * Replaced wholesale by the server response; onItemClick and openOrDownload index it by list
	 * position, so it must match the rows the adapter shows.
	 */
	private List<ShareFileVo> list=new ArrayList<ShareFileVo>();
	private ShareFileListAdapter adapter;
	private int id;
	private TextView noShareFileListText;
	
	private LinearLayout proLayout;
	private TextView top_name;
	private MeetingVo vo;
	private Dialog alertDialog;
	private EditText edtInput;
	private ProgressDialog progress;
	/**
	 * Set by the download dialog's cancel button on the main thread and read by the download
	 * thread after each written chunk; reset before every new download.
	 */
	private boolean isInterceptDownload=false;
	private Pattern emailPattern=Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_share_file_list);
		id=getIntent().getIntExtra(ID_KEY, -1);
		shareFileList=(ListView)findViewById(R.id.share_file_list);
		shareFileList.setOnItemClickListener(this);
		noShareFileListText=(TextView)findViewById(R.id.no_share_file_list_text);
		proLayout=(LinearLayout)findViewById(R.id.progress_layout);
		top_name=(TextView)findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}
	
	/**
	 * The dialog is inflated once and then only shown or hidden, so `edtInput` keeps its text
	 * between openings.
	 */
	public void showAlertDialog(){
		if(alertDialog==null){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(R.layout.show_email_dialog, null);
			alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.addContentView(mLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			alertDialog.show();
			edtInput=(EditText)mLayout.findViewById(R.id.edtInput);
			mLayout.findViewById(R.id.dismiss_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.hide();
				}
			});
			mLayout.findViewById(R.id.greet_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validation and sending are done by emailHandler message 0, not here.
					emailHandler.sendEmptyMessage(0);
				}
			});
		}else{
			alertDialog.show();
		}
	}
	
	Handler emailHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if(TextUtils.isEmpty(edtInput.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "请输入邮箱地址!!", Toast.LENGTH_SHORT).show();
				}else{
					String[] addresses=edtInput.getText().toString().split(";");
					for (int i = 0; i < addresses.length; i++) {
						addresses[i]=addresses[i].trim();
						Matcher m=emailPattern.matcher(addresses[i]);
						if(!m.matches()){
							Toast.makeText(getApplicationContext(), "请输入正确的邮箱地址!!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// Reached when the input is only semicolons, such as ";;": split drops
					// trailing empty strings and returns an empty array.
					if(addresses.length<1){
						Toast.makeText(getApplicationContext(), "请输入邮箱地址!!", Toast.LENGTH_SHORT).show();
					}else{
						proLayout.setVisibility(View.VISIBLE);
						progress=ProgressDialog.show(ShareFileListActivity.this, "", "正在发送,请稍候...");
						// Sends the meeting's web id, every address and the adapter's selected
						// items. The callback first posts message 1 to close the progress dialog.
						// Any exception while reading `gr` shows the generic failure toast.
						mService.sendEmail(vo.getWebId(), addresses, adapter.getSelectItem(), new IResponseListener() {
							@Override
							public void onResponse(GeneralResult gr) {
								emailHandler.sendEmptyMessage(1);
								proLayout.setVisibility(View.GONE);
								try {
									if(gr.getResult()==0){
										Toast.makeText(getApplicationContext(), "发送成功!", Toast.LENGTH_LONG).show();
										if(alertDialog!=null){
											alertDialog.hide();
										}
									}else{
										Toast.makeText(getApplicationContext(), gr.getReason(), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(), "发送失败,请检查邮箱是否输入正确...", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
				break;
			case 1:
				if(progress!=null){
					progress.dismiss();
					progress=null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void topBak(View view) {
		this.finish();
	}
	
	/**
	 * Does nothing until the list has loaded and the adapter exists. At least one file must be
	 * selected before the dialog opens.
	 */
	public void sendEmail(View view){
		if(adapter!=null){
			if(adapter.getSelectItem().length<1){
				Toast.makeText(ShareFileListActivity.this, "请选择发送文件!", Toast.LENGTH_LONG).show();
			}else{
				showAlertDialog();
			}
		}
	}

	@Override
	protected void onServiceConnected() {
		// `vo` must be set before initList, which reads its web id.
		vo=mService.getDB().queryMeetingById(id);
		initList();
	}
	
	/**
	 * Dispatches on arg1, not on what. arg1 0 means the list has loaded, 1 carries a progress
	 * percent in arg2, 2 closes the download dialog, and 3 closes it and says the download failed.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				// With an empty list the "no files" text stays visible, but an adapter is still
				// set.
				if(list!=null){
					if(list.size()>0){
						noShareFileListText.setVisibility(View.GONE);
					}
					adapter=new ShareFileListAdapter(ShareFileListActivity.this, list);
					shareFileList.setAdapter(adapter);
					adapter.setAppManager(mService);
				}
				break;
			case 1:
				// arg2 is a percent computed in download.
				if(m_pDialog!=null) m_pDialog.setProgress(msg.arg2);
				break;
			case 2:
				if(m_pDialog!=null) {
					m_pDialog.cancel();
					m_pDialog=null;
				}
				break;
			case 3:
				if(m_pDialog!=null) {
					m_pDialog.cancel();
					m_pDialog=null;
				}
				Toast.makeText(ShareFileListActivity.this, "下载文件失败！！！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only the service call runs on the AsyncTask. The callback just stores the list and posts
	 * arg1 0, and the views are built in `handler`. An entity that is not a List is ignored, so no
	 * adapter is created.
	 */
	public void initList(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					mService.getShareFiles(vo.getWebId(), new IResponseListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onResponse(GeneralResult gr) {
							Object obj=gr.getEntity();
							if((obj instanceof List) && (handler!=null)){
								list=(List<ShareFileVo>)obj;
								Message msg=handler.obtainMessage();
								msg.arg1=0;
								handler.sendMessage(msg);
							}
						}
					});
				} catch (Exception e) {
					// A failed request is only printed, and the list stays empty.
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}
	
	/**
	 * Maps the first matching extension found anywhere in the name to a preview type code, with -1
	 * when none matches. ".docx" and ".xlsx" are tested before ".doc" and ".xls" because "a.docx"
	 * also contains ".doc". "a.pptx" gives 4 through ".ppt".
	 */
	public int encodeFileName(String fileName){
		if(fileName!=null){
			if(fileName.contains(".docx")){
				return 9;
			}
			if(fileName.contains(".doc")){
				return 0;
			}
			if(fileName.contains(".pdf")){
				return 1;
			}
			if(fileName.contains(".xlsx")){
				return 3;
			}
			if(fileName.contains(".xls")){
				return 2;
			}
			if(fileName.contains(".ppt")){
				return 4;
			}
		}
		return -1;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShareFileVo vo=list.get(position);
		int fileType=encodeFileName(vo.getFileName());
		if(fileType==-1){
			openOrDownload(position);
		}else{
			// Only type 1 (".pdf") passes true to openMyBrower.
			if(fileType==1){
				// The server base comes from the "meeting.server" system property, with a fixed
				// default.
				String url=String.format("%s/previewHtml?fileStoreName=%s&fileType=%d", System.getProperty("meeting.server", "http://meeting.example:80/meeting"),vo.getFileStoreName(),fileType);
				UIHelper.openMyBrower(ShareFileListActivity.this, url,true);
			}else{
				String url=String.format("%s/previewHtml?fileStoreName=%s&fileType=%d", System.getProperty("meeting.server", "http://meeting.example:80/meeting"),vo.getFileStoreName(),fileType);
				UIHelper.openMyBrower(ShareFileListActivity.this, url,false);
			}
			
		}
	}
	
	/**
	 * Example: meetingId 5, id 12 and fileName "a.txt" give
	 * "<external>/jshb/meeting_download/5_12a.txt". The path is checked to resolve inside that
	 * folder before anything is opened or downloaded.
	 */
	public void openOrDownload(int index){
		final ShareFileVo vo=list.get(index);
		boolean isDownload=false;
		try {
			final File localFile = new File(
					Environment.getExternalStorageDirectory()+"/jshb/meeting_download"
					+ File.separator + vo.getMeetingId()+"_"+vo.getId()+vo.getFileName());
			if(!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "jshb/meeting_download"), localFile)){
				Toast.makeText(ShareFileListActivity.this, "下载文件失败！！！", Toast.LENGTH_LONG).show();
				return;
			}
			// With an empty file name, `isDownload` stays false and the file is downloaded.
			if(!TextUtils.isEmpty(vo.getFileName())){
				if(localFile.exists()) isDownload=true;
				else isDownload=false;
			}
			if(isDownload){
				// Builds the same path as `localFile`, with "/" as the separator.
				Intent intent=AndroidFileUtil.openFile(Environment.getExternalStorageDirectory()+"/jshb/meeting_download"+"/"+vo.getMeetingId()+"_"+vo.getId()+vo.getFileName());
				if(intent!=null){
					startActivity(intent);
				}else{
					Toast.makeText(ShareFileListActivity.this, "系统找不到此文件！！！", Toast.LENGTH_LONG).show();
				}
			}else{
				// Any earlier progress dialog is closed before it is replaced.
				if(m_pDialog!=null){
					m_pDialog.cancel();
					m_pDialog=null;
				}
				
				m_pDialog = new ProgressDialog(
						ShareFileListActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_pDialog.setTitle("提示");
				m_pDialog.setMessage("正在下载中....");
				m_pDialog.setIcon(R.drawable.share_file);
				m_pDialog.setIndeterminate(false);
				m_pDialog.setProgress(100);
				m_pDialog.setCancelable(false);
				
				// The download thread sees the flag only after its next written chunk, so one more
				// chunk may be written.
				m_pDialog.setButton("取消", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) 
					{ 
						dialog.dismiss(); 
						isInterceptDownload=true;
					} 
				});

				m_pDialog.show();
				
				// a previous cancel must not abort this new download
				isInterceptDownload=false;
				Runnable downloadRunnable = new Runnable() {
					@Override
					public void run() {
						// A failure is told on the main thread through handler, so this thread ends.
						try {
							download(localFile,vo.getFileStoreName());
						} catch (IOException e) {
							e.printStackTrace();
							// obtainMessage(0, 3, 0) sets arg1 to 3, the handler's failure code
							// that closes the dialog and shows a toast.
							handler.sendMessage(handler.obtainMessage(0, 3, 0));
						}catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(0, 3, 0));
						}
					}
				};
				Thread downLoadThread = new Thread(downloadRunnable);
				downLoadThread.start();
			}
		} catch (Exception e) {
			Toast.makeText(ShareFileListActivity.this, "未找到程序打开此文件！！！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks. Requiring the trailing separator rejects the base
	 * folder itself and siblings such as "meeting_download2".
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
	
	// 下载文件
		public boolean download(File file,String fileStoreName) throws IOException {
			if(file.exists()){
				Message msg = handler.obtainMessage();
				msg.arg1=2;
				handler.sendMessage(msg);
				return true;
			}else{
				// Both query values are URL-encoded as UTF-8. The filename sent is the local name,
				// including the meeting and file id prefix.
				URL url = new URL(String.format("%s/download?downloadFileName=%s&filename=%s", System.getProperty("meeting.server", "http://meeting.example:80/meeting"),URLEncoder.encode(fileStoreName,"UTF-8"),URLEncoder.encode(file.getName(),"UTF-8")));
				LogUtils.e("try to download --> " + url.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// A 2000 ms connect timeout; no read timeout is set.
				conn.setConnectTimeout(2000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int length = conn.getContentLength();
					// Creates meeting_download if it does not yet exist.
					file.getParentFile().mkdirs();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

					int count = 0;
					byte[] buf = new byte[1024];
					// A failed read or write deletes the partial file, so it is not opened later as
					// complete.
					try {
						for (;;) {
							int numRead = bis.read(buf);
							count += numRead;
							Message msg = handler.obtainMessage();
							msg.arg1=1;
							// Example: with length 2048, after the first 1024-byte chunk count is
							// 1024 and arg2 is 50.
							msg.arg2 = (int) (((float) count / length) * 100);
							handler.sendMessage(msg);
							// The progress message is posted before this check, so the final read
							// also sends an update.
							if (numRead <= 0) {
								break;
							}
							bos.write(buf, 0, numRead);
							// The flag is checked after each written chunk. On cancel, the streams
							// are closed, the partial file is deleted and false is returned.
							if (isInterceptDownload) {
								bos.close();
								bis.close();
								file.delete();
								return false;
							}
						}
						bos.close();
						bis.close();
					} catch (IOException e) {
						file.delete();
						bos.close();
						bis.close();
						throw e;
					}
					LogUtils.i(file + " downloaded!");
					Message msg = handler.obtainMessage();
					msg.arg1=2;
					handler.sendMessage(msg);
					return true;
				} else {
					// A non-OK response is reported here, so the caller's catch is not involved.
					LogUtils.e("try to download apk ,but response not HTTP_OK ." + conn.getResponseCode());
					handler.sendMessage(handler.obtainMessage(0, 3, 0));
					return false;
				}
			}
		}
}
