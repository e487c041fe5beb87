/*
 * Downloads one URL to a file while a modal dialog shows a percentage bar and a byte count, then
 * hands the saved path to the request's callback. The constructor builds the dialog, whose button
 * only sets interceptFlag. doInBack streams the response in 1 KB chunks until end of stream or
 * until that flag is set, publishing each percentage. onProgressUpdate moves the bar and posts
 * runnableUi to redraw the counts. interceptFlag is shared between the dialog's thread and the
 * worker, and onSuccess still runs after a user stop but then skips the callback.
 */
package com.rentalia.android.base.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.http.HttpClient;
import com.rentalia.android.base.http.HttpResponse;
import com.rentalia.android.base.utils.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class DownloadTask extends BaseTask<DownloadCallback,Integer,Boolean>{
	private TextView progressText;
	private int progressCount;
	private long progressLength;
	private Dialog downloadDialog;
	private ProgressBar progressBar;
	private HttpClient httpClient;
	/**
	 * Written by the dialog button and read by the download loop before every chunk.
	 */
	private Boolean interceptFlag = false;
	private DownloadCallback downloadCallback;
	private Handler handler;
	private Runnable runnableUi = new Runnable(){
		@Override
		public void run() {
			progressText.setText(convertProgressString(progressCount, progressLength));
		}
	};

	public DownloadTask(Context context,HttpClient httpClient) {
		super(context);
		this.httpClient = httpClient;
		// Binds to the constructing thread's looper, and runnableUi runs there.
		handler = new Handler();
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		RelativeLayout layout = new RelativeLayout(context);
        layout.addView(progressBar,new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 20));
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        lp.setMargins(0, 20, 0, 0);
        progressText = new TextView(context);
        progressText.setLayoutParams(lp);
        layout.addView(progressText);
		this.downloadDialog = new AlertDialog.Builder(context).setView(layout).setTitle("文件下载中")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				}).create();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.interceptFlag = false;
		this.progressBar.setProgress(0);
		// The back key cannot close the dialog; its button is what stops the download.
		this.downloadDialog.setCancelable(false);
		this.downloadDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		this.progressBar.setProgress(values[0]);
		this.handler.post(runnableUi);
	}
	
	@Override
	protected void onError() {
		super.onError();
		this.progressBar.setProgress(0);
		this.downloadDialog.dismiss();
	}
	
	@Override
	protected void onSuccess(Boolean result) {
		this.progressBar.setProgress(100);
		this.downloadDialog.dismiss();
		if(!this.interceptFlag){
			downloadCallback.doCallback();
		}
	}

	@Override
	protected Boolean doInBack(DownloadCallback... params) throws HttpException, IOException, TaskResultException {
		downloadCallback = params[0];
		HttpResponse rp = httpClient.get(downloadCallback.getUrl(), downloadCallback.getParams());
		Long length = rp.getContentLength();
		InputStream is = rp.asStream();
		File saveFile = new File(downloadCallback.getSavePath());
		// A plain file where the parent directory should be is removed so that mkdirs can create
		// the directory.
		if(saveFile.getParentFile().exists() && saveFile.getParentFile().isFile()){
			saveFile.getParentFile().delete();
		}
		saveFile.getParentFile().mkdirs();
		FileOutputStream os;
		try{
			os = new FileOutputStream(saveFile);
		}catch(IOException e){
			// The response stream is closed even when the file cannot be created.
			is.close();
			throw e;
		}
		try{
			Integer count = 0;
			Integer numread = -1;
			byte[] buf = new byte[1024];
			int progress;
			while(!this.interceptFlag){
				numread = is.read(buf);
				if(numread == -1){
					break;
				}
				os.write(buf, 0, numread);
				count += numread;
				// For example, 307200 of 1228800 bytes gives 25.
				progress = (int)(((float)count / (float)length) * 100);
				this.progressCount = count;
				this.progressLength = length;
				this.publishProgress(progress);
			}
			// A connection closed early ends the stream as a whole file does.
			if(!this.interceptFlag && length >= 0 && count < length){
				throw new IOException("download cut off at " + count + " of " + length + " bytes");
			}
			os.flush();
			// False means the user stopped the loop.
			return !this.interceptFlag;
		}finally{
			// Nested so the response stream is closed even when closing the file throws.
			try{
				os.close();
			}finally{
				is.close();
			}
		}
	}
	
	private String convertProgressString(int progressCount,long progressLength){
		return convertSizeString(progressCount) + "/" + convertSizeString(progressLength);
	}
	
	/**
	 * Up to 1024 bytes, including an unknown length of -1, shows the unknown-size label. Below
	 * 1048576 the size is given in KB, otherwise in MB, with two decimals: 1536 gives 1.50KB and
	 * 3145728 gives 3.00MB.
	 */
	private String convertSizeString(long number){
		String s, unit;
		if(number <= 1024){
			s = "未知大小";
		}else{
			float size;
			if(number< 1048576){
				size = number / 1024f;
				unit = "KB";
			}else{
				size = number / 1048576f;
				unit = "MB";
			}
			DecimalFormat formater=new DecimalFormat("#0.00");
			s = formater.format(size)+unit;
		}
		return s;
	}
}
