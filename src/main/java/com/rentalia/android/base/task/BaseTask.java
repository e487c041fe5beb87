/*
 * Runs a subclass's doInBack on AsyncTask's worker thread and turns its outcome into feedback on
 * the main thread. onPreExecute shows a cancelable progress dialog when the constructor got a
 * non-empty loading message. doInBackground catches every exception from doInBack, records a
 * message and an HTTP status code, and sets error. onPostExecute then closes the dialog and calls
 * either onError or onSuccess. A cancel, from the dialog's back key or from doCancel, goes through
 * onCancelled instead, which closes the dialog and shows an abort toast.
 */
package com.rentalia.android.base.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpAuthException;
import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.HttpRefusedException;
import com.rentalia.android.base.exception.HttpServerException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;

import java.io.IOException;

public abstract class BaseTask<Params,Progress,Result> extends AsyncTask<Params,Progress,Result>{
	private final static String tag = BaseTask.class.getName();
	
	protected Context context;
	protected String message;
	protected Boolean error = false;
	protected Boolean hasLoadMask = false;
	protected ProgressDialog loadMask;
	/**
	 * Stays -1 unless one of the three HTTP exceptions supplies a status code.
	 */
	protected int httpStatusCode = -1;
	
	public BaseTask(Context context){
		this.context = context;
	}
	/**
	 * @param context
	 * @param msgResId 加载进度提示文字，如果为空则不显示进度条，有则显示并锁定界面
	 */
	public BaseTask(Context context,int msgResId){
		this.context = context;
		String msg = this.context.getString(msgResId);
		// An empty resource string leaves hasLoadMask false, so no dialog is shown.
		this.hasLoadMask = NullUtils.isNotEmpty(msg);
		this.message = msg;
	}
	/**
	 * @param context
	 * @param loadingMsg 加载进度提示文字，如果为空则不显示进度条，有则显示并锁定界面
	 */
	public BaseTask(Context context,String loadingMsg){
		this.context = context;
		this.hasLoadMask = NullUtils.isNotEmpty(loadingMsg);
		this.message = loadingMsg;
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		// A normal return skips the error path below; any exception falls through to set error and
		// return null.
		try {
			return doInBack(params);
		}catch(HttpAuthException e){
			this.httpStatusCode = e.getStatusCode();
			this.message = "你无权访问该页面。";
			Log.d(tag, e.getUrl());
			Log.d(tag, e.getParams().toString());
		}catch(HttpRefusedException e){
			this.httpStatusCode = e.getStatusCode();
			this.message = "服务器拒绝访问。";
			Log.d(tag, e.getUrl());
			Log.d(tag, e.getParams().toString());
		}catch(HttpServerException e){
			this.httpStatusCode = e.getStatusCode();
			this.message = "系统调用异常， 服务器返回代码：" + e.getStatusCode();
			Log.d(tag, e.getUrl());
			Log.d(tag, e.getParams().toString());
		} catch (IOException e) {
			// cancel(true) interrupts this thread, so an I/O failure during a cancel is reported
			// as an abort rather than a network error.
			this.message = this.isCancelled() ? "操作中止。" : "网络错误，请稍后再试。";
		} catch (Exception e) {
			this.message = this.isCancelled() ? "操作中止。" : e.getMessage();
			e.printStackTrace();
		}
		this.error = true;
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(this.hasLoadMask){
			this.loadMask.dismiss();
		}
		// error is checked first, so a failed task never reaches onSuccess.
		if(this.error){
			this.onError();
		}else if(!this.isCancelled()){
			this.onSuccess(result);
		}
	}
	
	protected String getString(int resId){
		return this.context.getString(resId);
	}

	protected void onError(){
		Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onPreExecute() {
		if(this.hasLoadMask){
			if(NullUtils.isNull(loadMask)){
				this.loadMask = ProgressDialog.show(this.context, null, this.message);
				this.loadMask.setCancelable(true);
				// Only the back key cancels the dialog; a touch outside it does not.
				this.loadMask.setCanceledOnTouchOutside(false);
				this.loadMask.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						doCancel();
					}
				});
			}else{
				this.loadMask.setMessage(this.message);
				this.loadMask.show();
			}
		}
	}
	
	/**
	 * cancel(true) also interrupts the thread running doInBack.
	 */
	public void doCancel(){
		this.cancel(true);
	}
	
	@Override
	public void onCancelled() {
		// onPostExecute is skipped for a cancelled task, so a doCancel call not made through the
		// dialog's back button must close the dialog here.
		if(this.hasLoadMask){
			this.loadMask.dismiss();
		}
		Toast.makeText(context, "操作中止。", Toast.LENGTH_LONG).show();
	}
	
	abstract protected Result doInBack(Params... params) throws HttpException, IOException, TaskResultException;
	/**
	 * Receives doInBack's result on the main thread, and only when no exception was caught.
	 */
	abstract protected void onSuccess(Result result);
}
