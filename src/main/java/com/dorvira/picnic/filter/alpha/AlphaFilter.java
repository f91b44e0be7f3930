/*
 * Two-input mixture filter. Its shader source is the string that StringCipher returns for a string
 * resource, and its mix uniform is mixturePercent. Errors thrown while queued draw tasks run are
 * logged rather than rethrown.
 */
package com.dorvira.picnic.filter.alpha;

import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.util.StringCipher;
import com.dorvira.picnic.filter.base.MixtureFilter;
import com.tianmei.xj.R;

public class AlphaFilter extends MixtureFilter {
	private static final String TAG = "AlphaFilter";

	@Override
	protected void runPendingOnDrawTasks()
	{
		try
		{
			super.runPendingOnDrawTasks();
		}
		catch (Exception e)
		{
			Logger.d(TAG, "runPendingOnDrawTasks: " + e.getMessage());
		}
	}

	public AlphaFilter()
	{
		super(StringCipher.INSTANCE.getString(R.string.alpha_glsl_encrypted));
	}

	@Override
	public String getUniformName()
	{
		return "mixturePercent";
	}

}
