package com.rentalia.android.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.http.HttpClient;
import com.rentalia.android.base.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images from http(s) URLs or local paths on one background thread. Bitmaps are kept in a
 * soft-referenced cache keyed by URL and delivered through the handler to an ImageView or
 * LoadCallBack, with resId shown in the meantime.
 */
public class AsynImageLoader {
	// Both are shared by the worker and the UI thread.
	private Map<String,SoftReference<Bitmap>> caches = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	private List<Task> taskQueue = Collections.synchronizedList(new ArrayList<Task>());
	/**
	 * Static, so every loader posts through the most recently created handler, which is bound to
	 * the looper of the thread that built that loader.
	 */
	private static ImageLoaderHandler handler;
	private HttpClient httpClient;
	private Context context;
	private Runnable runnable;
	/**
	 * Whether a worker thread is running; read and written only while holding runnable.
	 */
	private boolean running;
	
	private static final String tag = "AsynImageLoader";
	
	public interface LoadCallBack{
		void setImageResource(Integer resId);
		void setImageBitmap(Bitmap bitmap);
	}
	
	/**
	 * One request. The target is held softly so a discarded view can be collected before its image
	 * arrives.
	 */
	private class Task{
		String url;
		SoftReference<?> imageView;
		Integer resId;
		Boolean isValidUrl;
		int maxWidth = -1;
		int maxHeight = -1;
		
		private Task(String url,SoftReference<?> imageView,Integer resId){
			this.url = url;
			this.imageView = imageView;
			this.resId = resId;
			this.isValidUrl = true;
		}
		private Task(String url,SoftReference<?> imageView,Integer resId,int maxWidth,int maxHeight){
			this.url = url;
			this.imageView = imageView;
			this.resId = resId;
			this.isValidUrl = true;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}
		/**
		 * Runs on the handler's thread. If the bitmap is still missing, the placeholder is shown;
		 * the request is queued again when its soft reference was cleared, unless loading failed
		 * and so marked the URL invalid.
		 */
		public void loadDone(){
			if(NullUtils.isNotNull(this.imageView.get())){
				if(caches.containsKey(this.url) && NullUtils.isNotNull(caches.get(this.url).get())){
					if(this.imageView.get() instanceof ImageView){
						((ImageView)this.imageView.get()).setImageBitmap(caches.get(this.url).get());
					}else if(this.imageView.get() instanceof LoadCallBack){
						((LoadCallBack)this.imageView.get()).setImageBitmap(caches.get(this.url).get());
					}
				}else{
					if(this.imageView.get() instanceof ImageView){
						((ImageView)this.imageView.get()).setImageResource(resId);
					}else if(this.imageView.get() instanceof LoadCallBack){
						((LoadCallBack)this.imageView.get()).setImageResource(resId);
					}
					if(this.isValidUrl){
						// Size limits are kept only when both are positive.
						if(maxWidth > 0 && maxHeight > 0){
							addTask(this.imageView,url, resId, maxWidth, maxHeight);
						}else{
							addTask(this.imageView,url, resId);
						}
					}
				}
			}
		}
	}
	
	public AsynImageLoader(HttpClient client,Context context){
		this.context= context;
		this.init(client);
	}
	
	private void init(HttpClient client){
		this.httpClient = client;
		this.runnable = new Runnable(){
			@Override
			public void run() {
				Task task;
				// The worker takes requests in arrival order and ends once the queue is empty, so a
				// loader no longer used keeps no thread (nor its context); addTask starts a new worker.
				// An exception from one request is printed and the loop continues.
				while(true){
					if(taskQueue.size() > 0){
						task = taskQueue.remove(0);
						try{
							if(URLUtil.isHttpUrl(task.url) || URLUtil.isHttpsUrl(task.url)){
								loadViaHttp(task);
							}else{
								loadFromFile(task);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						// addTask checks running on this same monitor after adding to the queue.
						synchronized(runnable){
							if(taskQueue.isEmpty()){
								running = false;
								return;
							}
						}
					}
				}
			}
		};
		handler = new ImageLoaderHandler();
		this.running = true;
		new Thread(this.runnable).start();
	}
	
	/**
	 * 异步读入图片
	 * @param imageView
	 * @param url
	 * @param resId
	 */
	public void showImageAsyn(SoftReference<?> imageView,String url,Integer resId){
		// A cache hit is applied at once on the calling thread and is not queued.
		if(this.caches.containsKey(url) && NullUtils.isNotNull(caches.get(url).get())){
			Bitmap bitmap = caches.get(url).get();
			if(imageView.get() instanceof ImageView){
				((ImageView) imageView.get()).setImageBitmap(bitmap);
			}else if(imageView.get() instanceof LoadCallBack){
				((LoadCallBack) imageView.get()).setImageBitmap(bitmap);
			}
			Log.i(tag, "load from cach.");
		}else{
			if(imageView.get() instanceof ImageView){
				((ImageView) imageView.get()).setImageResource(resId);
			}else if(imageView.get() instanceof LoadCallBack){
				((LoadCallBack) imageView.get()).setImageResource(resId);
			}
			this.addTask(imageView, url, resId);
		}
	}
	/**
	 * 异步读入图片
	 * @param imageView
	 * @param url
	 * @param resId
	 * @param maxWidth,maxHeight(值为-1时按照imageview的设置缩放)
	 */
	public void showImageAsyn(SoftReference<?> imageView,String url,Integer resId,int maxWidth,int maxHeight){
		// Works like the three-argument form, but the bitmap is subsampled to fit maxWidth and
		// maxHeight when both are positive.
		if(this.caches.containsKey(url) && NullUtils.isNotNull(caches.get(url).get())){
			Bitmap bitmap = caches.get(url).get();
			if(imageView.get() instanceof ImageView){
				((ImageView) imageView.get()).setImageBitmap(bitmap);
			}else if(imageView.get() instanceof LoadCallBack){
				((LoadCallBack) imageView.get()).setImageBitmap(bitmap);
			}
			Log.i(tag, "load from cach.");
		}else{
			if(imageView.get() instanceof ImageView){
				((ImageView) imageView.get()).setImageResource(resId);
			}else if(imageView.get() instanceof LoadCallBack){
				((LoadCallBack) imageView.get()).setImageResource(resId);
			}
			this.addTask(imageView, url, resId,maxWidth,maxHeight);
		}
	}
	
	private void addTask(SoftReference<?> imageView,String url,Integer resId){
		taskQueue.add(new Task(url, imageView, resId));
		synchronized(runnable){
			if(!running){
				running = true;
				new Thread(runnable).start();
			}
		}
	}
	
	private void addTask(SoftReference<?> imageView,String url,Integer resId,int maxWidth,int maxHeight){
		taskQueue.add(new Task(url, imageView, resId,maxWidth,maxHeight));
		synchronized(runnable){
			if(!running){
				running = true;
				new Thread(runnable).start();
			}
		}
	}
	
	/**
	 * A missing file falls back to decoding resId. With neither, no message is sent and the target
	 * keeps the placeholder.
	 */
	private void loadFromFile(Task task){
		if(NullUtils.isNotNull(this.context)){
			File file = new File(task.url);
			if(file.exists() && file.isFile()){
				this.caches.put(task.url,new SoftReference<Bitmap>(this.postParseBitmap(task.url,task)));
				// A file that is no image is not queued again by loadDone.
				if(NullUtils.isNull(this.caches.get(task.url).get())){
					task.isValidUrl = false;
				}
				Message msg = handler.obtainMessage();
				msg.obj = task;
				handler.sendMessage(msg);
			}else if(NullUtils.isNotNull(task.resId) && task.resId > 0){
				Bitmap bm = BitmapFactory.decodeResource(this.context.getResources(), task.resId);
				this.caches.put(task.url,new SoftReference<Bitmap>(bm));
				Message msg = handler.obtainMessage();
				msg.obj = task;
				handler.sendMessage(msg);
			}
		}
	}
	
	private void loadViaHttp(Task task){
		// Skips the download when an earlier queued request for the same URL has already filled
		// the cache.
		if(!this.caches.containsKey(task.url) || NullUtils.isNull(this.caches.get(task.url).get())){
			// 如不在缓存或缓存被销毁则
			InputStream is = null;
			try {
				synchronized(this.httpClient){
					URI url = URI.create(task.url);
					File cacheDir = this.context.getCacheDir();
					// Only the URL path is used, so a path /a/b.png becomes cacheDir/a/b.png. URLs
					// that differ only in host or query share one file.
					File file = new File(cacheDir,url.getPath());
					// Rejects paths whose ".." segments resolve outside cacheDir. The exception
					// lands in the generic catch and marks the URL invalid.
					if(!isInDirectory(cacheDir, file)){
						throw new IllegalArgumentException("image path is outside the cache directory: " + task.url);
					}
					// An empty file counts as not downloaded, so an earlier failed copy is fetched
					// again.
					if(!file.exists() || file.length() == 0){
						file.getParentFile().mkdirs();
						// The cached copy is removed when the VM exits normally.
						file.deleteOnExit();
						file.createNewFile();
						HttpResponse rp = this.httpClient.get(task.url);
						is = rp.asStream();
						OutputStream output = new FileOutputStream(file);
						try {
							try {
								byte[] buffer = new byte[10 * 1024];
								int read;
								while ((read = is.read(buffer)) != -1) {
									output.write(buffer, 0, read);
								}
								output.flush();
								// A connection closed early ends the stream as a whole body does.
								if(rp.getContentLength() >= 0 && file.length() != rp.getContentLength()){
									throw new IOException("image cut off at " + file.length() + " bytes: " + task.url);
								}
							} finally {
								output.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A partial copy is not kept, so the next request fetches it again.
							file.delete();
							throw e;
						}
						Log.i(tag, "load from url: " + task.url);
					}
					if(NullUtils.isNotNull(this.context)){
						this.caches.put(task.url,new SoftReference<Bitmap>(this.postParseBitmap(file.getPath(),task)));
					}else{
						Bitmap bm = BitmapFactory.decodeFile(file.getPath());
						if(NullUtils.isNotNull(bm)){
							this.caches.put(task.url,new SoftReference<Bitmap>(bm));
						}
					}
				}
			}catch(HttpException e){
				task.isValidUrl = false;
				Log.i(tag, "error occured while loading from: " + task.url);
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				task.isValidUrl = false;
				e.printStackTrace();
				Log.i(tag, "error occured while loading from2: " + task.url);
			}finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}else{
			Log.i(tag, "already have.");
		}
		// The task is delivered even on failure, so loadDone can show the placeholder. A load that
		// gave no bitmap (an error, a body that is no image) is not queued again.
		if(!this.caches.containsKey(task.url) || NullUtils.isNull(this.caches.get(task.url).get())){
			task.isValidUrl = false;
		}
		Message msg = handler.obtainMessage();
		msg.obj = task;
		handler.sendMessage(msg);
	}
	
	/**
	 * Appending the separator stops a sibling directory such as "cache2" from matching the prefix
	 * "cache".
	 */
	private static boolean isInDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	private Bitmap postParseBitmap(String path,Task task){
		File file = new File(path);
		Bitmap bitmap;
		
		if(file.exists() && file.isFile()){
			// 读入文件作为图片
			if(task.maxWidth > 0 && task.maxHeight > 0){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first pass reads only the dimensions and allocates no pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path,opt);
				int picWidth = opt.outWidth;
				int picHeight = opt.outHeight;
				// The sample size is the integer ratio on the side that exceeds its limit the most. For
				// example, 1000x600 with limits 300x300 gives 1000/300 = 3.
				if(picWidth > task.maxWidth || picHeight > task.maxHeight){
					if(picWidth * task.maxHeight > picHeight * task.maxWidth){
						opt.inSampleSize = picWidth / task.maxWidth;
					}else{
						opt.inSampleSize = picHeight / task.maxHeight;
					}
				}else{
					opt.inSampleSize = 1;
				}
				opt.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path,opt);
			}else{
				bitmap = BitmapFactory.decodeFile(path);
			}
		}else{
			// Reached only when the path is not a regular file.
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), task.resId);
		}
		
		return bitmap;
	}
	
	private static class ImageLoaderHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task)msg.obj;
			task.loadDone();
		}
	}
}
