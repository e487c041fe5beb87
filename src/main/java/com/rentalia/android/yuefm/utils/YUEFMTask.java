/*
 * Abstract base for the app's tasks; it only hands the context and loading message to BaseTask.
 */
package com.rentalia.android.yuefm.utils;

import android.content.Context;

import com.rentalia.android.base.task.BaseTask;

public abstract class YUEFMTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {

	public YUEFMTask(Context context, String loadingMsg) {
		super(context, loadingMsg);
	}
}
